/*
 * Carries one organization unit between layers: its id, name, code, description, type and status,
 * plus links to a parent unit, child units, and the users, roles and positions attached to it.
 * Each method only reads or replaces one field, so a collection getter hands back the very set
 * that was stored, or null if none was. None of the value classes here overrides equals or
 * hashCode, so these sets hold elements by object identity. Two instances with the same id
 * therefore count as different members.
 */
package com.torvevio.platform.rbac.server.vo;

import java.io.Serializable;
import java.util.Date;
import java.util.Set;

/**
 * 组织机构信息
 */
public class OrganizationVo implements Serializable {

  /**
   * Kept constant so that Java serialization still accepts streams written before a compatible
   * field change; changing it makes existing serialized instances fail to load with
   * InvalidClassException.
   */
  private static final long serialVersionUID = 4403719205619844312L;

  /**
   * 数据编号
   */
  private String id;

  /**
   * 组织机构名称
   */
  private String orgName;

  /**
   * 组织机构编码
   */
  private String code;

  /**
   * 描述
   */
  private String description;

  /**
   * 类型 0：部门；1：单位
   */
  private String type;

  /**
   * 状态 1：启用；0：禁用
   */
  private Integer tstatus;

  /**
   * 排序
   */
  private Integer sortIndex;

  /**
   * 创建时间
   */
  private Date createTime;

  /**
   * 上级组织机构
   */
  private OrganizationVo parent;

  /**
   * 下级组织机构
   */
  private Set<OrganizationVo> child;

  /**
   * 组织机构的用户
   */
  private Set<UserVo> users;

  /**
   * 组织机构绑定的角色
   */
  private Set<RoleVo> roles;

  /**
   * 组织机构的岗位
   */
  private Set<PositionVo> positions;

  public String getId() {
    return id;
  }

  public void setId(String id) {
    this.id = id;
  }

  public String getOrgName() {
    return orgName;
  }

  public void setOrgName(String orgName) {
    this.orgName = orgName;
  }

  public String getCode() {
    return code;
  }

  public void setCode(String code) {
    this.code = code;
  }

  public String getDescription() {
    return description;
  }

  public void setDescription(String description) {
    this.description = description;
  }

  public String getType() {
    return type;
  }

  public void setType(String type) {
    this.type = type;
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

  public Date getCreateTime() {
    return createTime;
  }

  public void setCreateTime(Date createTime) {
    this.createTime = createTime;
  }

  public OrganizationVo getParent() {
    return parent;
  }

  /**
   * Only this field changes: the parent's child set is not updated, so callers building a tree
   * must keep parent and child in step themselves.
   */
  public void setParent(OrganizationVo parent) {
    this.parent = parent;
  }

  public Set<OrganizationVo> getChild() {
    return child;
  }

  public void setChild(Set<OrganizationVo> child) {
    this.child = child;
  }

  public Set<UserVo> getUsers() {
    return users;
  }

  public void setUsers(Set<UserVo> users) {
    this.users = users;
  }

  public Set<RoleVo> getRoles() {
    return roles;
  }

  public void setRoles(Set<RoleVo> roles) {
    this.roles = roles;
  }

  public Set<PositionVo> getPositions() {
    return positions;
  }

  public void setPositions(Set<PositionVo> positions) {
    this.positions = positions;
  }
}
