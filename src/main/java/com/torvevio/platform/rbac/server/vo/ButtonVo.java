/*
 * Describes a button: its identity and texts, a system flag, timestamps, the menu it sits in, the
 * interface competences bound to it and the roles that hold it. The class only stores these
 * values, and the linked CompetenceVo and RoleVo objects are held by reference.
 */
package com.torvevio.platform.rbac.server.vo;

import java.io.Serializable;
import java.util.Date;
import java.util.Set;

/**
 * 按钮信息
 */
public class ButtonVo implements Serializable {

  private static final long serialVersionUID = -3017784362158890413L;

  /**
   * 数据编号
   */
  private String id;

  /**
   * 按钮编码
   */
  private String code;

  /**
   * 按钮名称
   */
  private String name;

  /**
   * 按钮描述
   */
  private String buttonDesc;

  /**
   * 是否系统按钮
   */
  private Boolean system;

  /**
   * 创建时间
   */
  private Date createTime;

  /**
   * 修改时间
   */
  private Date modifyTime;

  /**
   * 按钮所在的菜单
   */
  private CompetenceVo competence;

  /**
   * 按钮绑定的功能接口
   */
  private Set<CompetenceVo> competences;

  /**
   * 绑定按钮的角色
   */
  private Set<RoleVo> roles;

  /**
   * Equality does not use this id. ButtonVo keeps Object's equals and hashCode, so two instances
   * with the same id are separate elements of a Set<ButtonVo>.
   */
  public String getId() {
    return id;
  }

  public void setId(String id) {
    this.id = id;
  }

  public String getCode() {
    return code;
  }

  public void setCode(String code) {
    this.code = code;
  }

  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }

  public String getButtonDesc() {
    return buttonDesc;
  }

  public void setButtonDesc(String buttonDesc) {
    this.buttonDesc = buttonDesc;
  }

  public Boolean getSystem() {
    return system;
  }

  public void setSystem(Boolean system) {
    this.system = system;
  }

  public Date getCreateTime() {
    return createTime;
  }

  public void setCreateTime(Date createTime) {
    this.createTime = createTime;
  }

  public Date getModifyTime() {
    return modifyTime;
  }

  public void setModifyTime(Date modifyTime) {
    this.modifyTime = modifyTime;
  }

  public CompetenceVo getCompetence() {
    return competence;
  }

  public void setCompetence(CompetenceVo competence) {
    this.competence = competence;
  }

  /**
   * CompetenceVo compares by id, so adding two competences with the same non-null id to a
   * hash-based set keeps only the first.
   */
  public Set<CompetenceVo> getCompetences() {
    return competences;
  }

  public void setCompetences(Set<CompetenceVo> competences) {
    this.competences = competences;
  }

  public Set<RoleVo> getRoles() {
    return roles;
  }

  public void setRoles(Set<RoleVo> roles) {
    this.roles = roles;
  }
}
