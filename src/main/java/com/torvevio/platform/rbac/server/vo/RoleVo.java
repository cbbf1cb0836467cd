/*
 * Carries one role: name, code, remark, status, creation date and source, with an optional parent
 * role and a set of child roles that together form a hierarchy. The creation time here is named
 * createDate, unlike createTime on the other value classes, which matters to anything that maps
 * fields by name.
 */
package com.torvevio.platform.rbac.server.vo;

import java.io.Serializable;
import java.util.Date;
import java.util.Set;

/**
 * 角色信息
 */
public class RoleVo implements Serializable {

  private static final long serialVersionUID = 2093781436158806321L;

  /**
   * 数据编号
   */
  private String id;

  /**
   * 角色名称
   */
  private String roleName;

  /**
   * 角色编号
   */
  private String roleCode;

  /**
   * 角色说明
   */
  private String comment;

  /**
   * 状态 1：启用；0：禁用
   */
  private Integer tstatus;

  /**
   * 创建时间
   */
  private Date createDate;

  /**
   * 角色来源（user、group、org、position，多个以逗号分隔）
   */
  private String source;

  /**
   * 父级角色
   */
  private RoleVo parent;

  /**
   * 子级角色
   */
  private Set<RoleVo> children;

  public String getId() {
    return id;
  }

  public void setId(String id) {
    this.id = id;
  }

  public String getRoleName() {
    return roleName;
  }

  public void setRoleName(String roleName) {
    this.roleName = roleName;
  }

  public String getRoleCode() {
    return roleCode;
  }

  public void setRoleCode(String roleCode) {
    this.roleCode = roleCode;
  }

  public String getComment() {
    return comment;
  }

  public void setComment(String comment) {
    this.comment = comment;
  }

  public Integer getTstatus() {
    return tstatus;
  }

  public void setTstatus(Integer tstatus) {
    this.tstatus = tstatus;
  }

  public Date getCreateDate() {
    return createDate;
  }

  public void setCreateDate(Date createDate) {
    this.createDate = createDate;
  }

  public String getSource() {
    return source;
  }

  /**
   * The comma-separated source list is stored as one raw string; nothing here splits, trims or
   * checks the values.
   */
  public void setSource(String source) {
    this.source = source;
  }

  public RoleVo getParent() {
    return parent;
  }

  /**
   * Setting a parent does not add this role to that parent's children set; both sides have to be
   * set by the caller.
   */
  public void setParent(RoleVo parent) {
    this.parent = parent;
  }

  public Set<RoleVo> getChildren() {
    return children;
  }

  public void setChildren(Set<RoleVo> children) {
    this.children = children;
  }
}
