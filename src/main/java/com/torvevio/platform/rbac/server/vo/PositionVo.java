/*
 * Carries one position: its id, code, name, status and creation time, the organization it belongs
 * to, and the roles and users bound to it, each held by a plain getter and setter pair.
 */
package com.torvevio.platform.rbac.server.vo;

import java.io.Serializable;
import java.util.Date;
import java.util.Set;

/**
 * 岗位信息
 */
public class PositionVo implements Serializable {

  /**
   * Kept constant so serialized positions written before a compatible change still deserialize.
   */
  private static final long serialVersionUID = -1887306412249513562L;

  /**
   * 数据编号
   */
  private String id;

  /**
   * 岗位编码
   */
  private String code;

  /**
   * 岗位名称
   */
  private String name;

  /**
   * 状态 1：启用；0：禁用
   */
  private Integer tstatus;

  /**
   * 创建时间
   */
  private Date createTime;

  /**
   * 岗位所在的组织机构
   */
  private OrganizationVo organization;

  /**
   * 岗位绑定的角色
   */
  private Set<RoleVo> roles;

  /**
   * 岗位上的用户
   */
  private Set<UserVo> users;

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

  public Integer getTstatus() {
    return tstatus;
  }

  public void setTstatus(Integer tstatus) {
    this.tstatus = tstatus;
  }

  public Date getCreateTime() {
    return createTime;
  }

  public void setCreateTime(Date createTime) {
    this.createTime = createTime;
  }

  public OrganizationVo getOrganization() {
    return organization;
  }

  /**
   * Stores only this side of the link; the organization's positions set is not touched, so the
   * caller must set both sides for the graph to agree.
   */
  public void setOrganization(OrganizationVo organization) {
    this.organization = organization;
  }

  public Set<RoleVo> getRoles() {
    return roles;
  }

  public void setRoles(Set<RoleVo> roles) {
    this.roles = roles;
  }

  public Set<UserVo> getUsers() {
    return users;
  }

  public void setUsers(Set<UserVo> users) {
    this.users = users;
  }
}
