/*
 * Carries one user group: name, description, status and creation time, plus the users and roles
 * bound to it.
 */
package com.torvevio.platform.rbac.server.vo;

import java.io.Serializable;
import java.util.Date;
import java.util.Set;

/**
 * 用户组信息
 */
public class UserGroupVo implements Serializable {

  private static final long serialVersionUID = 5523087411908265176L;

  /**
   * 数据编号
   */
  private String id;

  /**
   * 用户组名称
   */
  private String groupName;

  /**
   * 用户组描述
   */
  private String groupDescription;

  /**
   * 状态 0：禁用；1：启用
   */
  private Integer tstatus;

  /**
   * 创建时间，新建的用户组默认为当前时间
   */
  private Date createTime = new Date();

  /**
   * 用户组绑定的用户
   */
  private Set<UserVo> users;

  /**
   * 用户组绑定的角色
   */
  private Set<RoleVo> roles;

  public String getId() {
    return id;
  }

  public void setId(String id) {
    this.id = id;
  }

  public String getGroupName() {
    return groupName;
  }

  public void setGroupName(String groupName) {
    this.groupName = groupName;
  }

  public String getGroupDescription() {
    return groupDescription;
  }

  public void setGroupDescription(String groupDescription) {
    this.groupDescription = groupDescription;
  }

  public Integer getTstatus() {
    return tstatus;
  }

  public void setTstatus(Integer tstatus) {
    this.tstatus = tstatus;
  }

  /**
   * createTime starts as the moment the object was constructed; under Java deserialization the
   * initializer does not run and the value comes from the stream instead.
   */
  public Date getCreateTime() {
    return createTime;
  }

  /**
   * Overwrites that construction-time default, so passing null leaves the group without a creation
   * time.
   */
  public void setCreateTime(Date createTime) {
    this.createTime = createTime;
  }

  public Set<UserVo> getUsers() {
    return users;
  }

  /**
   * Only this side of the membership changes; each user's groups set is left as it was.
   */
  public void setUsers(Set<UserVo> users) {
    this.users = users;
  }

  public Set<RoleVo> getRoles() {
    return roles;
  }

  public void setRoles(Set<RoleVo> roles) {
    this.roles = roles;
  }
}
