/*
 * Describes a competence, which is either a menu or an interface. It holds a resource path,
 * request methods, status and ordering flags, timestamps, and an optional parent that links
 * competences into a tree. Equality and hashing rest on the id alone, so hash-based sets of
 * competences collapse entries that share an id.
 */
package com.torvevio.platform.rbac.server.vo;

import java.io.Serializable;
import java.util.Date;
import java.util.Objects;

/**
 * 功能（菜单和接口）信息
 */
public class CompetenceVo implements Serializable {

  private static final long serialVersionUID = 7720916407322416745L;

  /**
   * 数据编号
   */
  private String id;

  /**
   * 资源路径
   */
  private String resource;

  /**
   * 请求方法
   */
  private String methods;

  /**
   * 功能说明
   */
  private String comment;

  /**
   * 是否菜单 1：菜单；0：接口
   */
  private Integer viewItem;

  /**
   * 状态 1：启用；0：禁用
   */
  private Integer tstatus;

  /**
   * 排序
   */
  private Integer sortIndex;

  /**
   * 路径是否含有参数 1：是；0：否
   */
  private Integer extractUri;

  /**
   * 图标
   */
  private String icon;

  /**
   * 标签
   */
  private String tag;

  /**
   * 创建时间
   */
  private Date createDate;

  /**
   * 修改时间
   */
  private Date modifyDate;

  /**
   * 父级功能
   */
  private CompetenceVo parent;

  public String getId() {
    return id;
  }

  public void setId(String id) {
    this.id = id;
  }

  public String getResource() {
    return resource;
  }

  public void setResource(String resource) {
    this.resource = resource;
  }

  public String getMethods() {
    return methods;
  }

  public void setMethods(String methods) {
    this.methods = methods;
  }

  public String getComment() {
    return comment;
  }

  public void setComment(String comment) {
    this.comment = comment;
  }

  /**
   * viewItem, tstatus and extractUri are Integer flags rather than booleans, so besides the
   * documented values they may also be null.
   */
  public Integer getViewItem() {
    return viewItem;
  }

  public void setViewItem(Integer viewItem) {
    this.viewItem = viewItem;
  }

  public Integer getTstatus() {
    return tstatus;
  }

  public void setTstatus(Integer tstatus) {
    this.tstatus = tstatus;
  }

  public Integer getSortIndex() {
    return sortIndex;
  }

  public void setSortIndex(Integer sortIndex) {
    this.sortIndex = sortIndex;
  }

  public Integer getExtractUri() {
    return extractUri;
  }

  public void setExtractUri(Integer extractUri) {
    this.extractUri = extractUri;
  }

  public String getIcon() {
    return icon;
  }

  public void setIcon(String icon) {
    this.icon = icon;
  }

  public String getTag() {
    return tag;
  }

  public void setTag(String tag) {
    this.tag = tag;
  }

  public Date getCreateDate() {
    return createDate;
  }

  public void setCreateDate(Date createDate) {
    this.createDate = createDate;
  }

  public Date getModifyDate() {
    return modifyDate;
  }

  public void setModifyDate(Date modifyDate) {
    this.modifyDate = modifyDate;
  }

  public CompetenceVo getParent() {
    return parent;
  }

  /**
   * The parent is linked as the given instance, not copied, so later changes to that object show
   * through this one.
   */
  public void setParent(CompetenceVo parent) {
    this.parent = parent;
  }

  /**
   * 以数据编号判定是否是同一条数据
   */
  @Override
  public boolean equals(Object obj) {
    if (this == obj) {
      return true;
    }
    // instanceof also accepts subclasses of CompetenceVo, and it rejects null because null is
    // never an instance.
    if (!(obj instanceof CompetenceVo)) {
      return false;
    }
    // A null id never matches, so two unsaved objects are equal only when they are the same
    // instance. Two objects that both have id "a1" are equal even if every other field differs.
    return this.id != null && Objects.equals(this.id, ((CompetenceVo) obj).id);
  }

  @Override
  public int hashCode() {
    // When id is null the method falls back to the identity hash, matching equals above. The hash
    // changes once an id is set, so an object must not get its id while it is in a hash-based set,
    // or lookups will miss it.
    return this.id == null ? System.identityHashCode(this) : this.id.hashCode();
  }
}
