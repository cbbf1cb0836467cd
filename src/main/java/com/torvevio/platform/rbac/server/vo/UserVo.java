/*
 * Carries one user account: identity and contact fields, status, several timestamps, the ids of a
 * main organization and a main position, and sets of roles, positions, groups and organizations.
 * The password field is marked write-only for Jackson, so JSON input can fill it but JSON output
 * leaves it out. Every other field is a plain value with a getter and a setter.
 */
package com.torvevio.platform.rbac.server.vo;

import com.fasterxml.jackson.annotation.JsonProperty;
import java.io.Serializable;
import java.util.Date;
import java.util.Set;

/**
 * 用户信息
 */
public class UserVo implements Serializable {

  /**
   * Kept constant so serialized users keep loading after compatible field changes.
   */
  private static final long serialVersionUID = -6214570236714628517L;

  /**
   * 数据编号
   */
  private String id;

  /**
   * 用户账号
   */
  private String account;

  /**
   * 用户姓名
   */
  private String userName;

  /**
   * 密码（只接收，不输出）
   */
  @JsonProperty(access = JsonProperty.Access.WRITE_ONLY)
  private String password;

  /**
   * 联系电话
   */
  private String phone;

  /**
   * 状态 1：启用；0：禁用
   */
  private Integer useStatus;

  /**
   * 创建时间
   */
  private Date createTime;

  /**
   * 入职时间
   */
  private Date entryTime;

  /**
   * 最后登录时间
   */
  private Date lastloginTime;

  /**
   * 头像
   */
  private String userHead;

  /**
   * 身份证号
   */
  private String idcard;

  /**
   * 主组织机构id
   */
  private String mainOrg;

  /**
   * 主岗位id
   */
  private String mainPosition;

  /**
   * 角色
   */
  private Set<RoleVo> roles;

  /**
   * 岗位
   */
  private Set<PositionVo> positions;

  /**
   * 用户组
   */
  private Set<UserGroupVo> groups;

  /**
   * 组织机构
   */
  private Set<OrganizationVo> orgs;

  public String getId() {
    return id;
  }

  public void setId(String id) {
    this.id = id;
  }

  public String getAccount() {
    return account;
  }

  public void setAccount(String account) {
    this.account = account;
  }

  public String getUserName() {
    return userName;
  }

  public void setUserName(String userName) {
    this.userName = userName;
  }

  /**
   * The Jackson restriction applies to JSON only: this getter still returns the stored password to
   * Java callers, and because the field is not transient, Java serialization writes it too.
   */
  public String getPassword() {
    return password;
  }

  public void setPassword(String password) {
    this.password = password;
  }

  public String getPhone() {
    return phone;
  }

  public void setPhone(String phone) {
    this.phone = phone;
  }

  public Integer getUseStatus() {
    return useStatus;
  }

  public void setUseStatus(Integer useStatus) {
    this.useStatus = useStatus;
  }

  public Date getCreateTime() {
    return createTime;
  }

  public void setCreateTime(Date createTime) {
    this.createTime = createTime;
  }

  public Date getEntryTime() {
    return entryTime;
  }

  public void setEntryTime(Date entryTime) {
    this.entryTime = entryTime;
  }

  public Date getLastloginTime() {
    return lastloginTime;
  }

  public void setLastloginTime(Date lastloginTime) {
    this.lastloginTime = lastloginTime;
  }

  public String getUserHead() {
    return userHead;
  }

  public void setUserHead(String userHead) {
    this.userHead = userHead;
  }

  public String getIdcard() {
    return idcard;
  }

  public void setIdcard(String idcard) {
    this.idcard = idcard;
  }

  public String getMainOrg() {
    return mainOrg;
  }

  /**
   * mainOrg holds only an id; nothing here checks that it matches one of the organizations in
   * orgs.
   */
  public void setMainOrg(String mainOrg) {
    this.mainOrg = mainOrg;
  }

  public String getMainPosition() {
    return mainPosition;
  }

  /**
   * As with mainOrg, this id is not tied to the positions set by any code here.
   */
  public void setMainPosition(String mainPosition) {
    this.mainPosition = mainPosition;
  }

  public Set<RoleVo> getRoles() {
    return roles;
  }

  /**
   * Replaces the whole roles set; RoleVo keeps no link back to users, so this is the only side to
   * set.
   */
  public void setRoles(Set<RoleVo> roles) {
    this.roles = roles;
  }

  public Set<PositionVo> getPositions() {
    return positions;
  }

  public void setPositions(Set<PositionVo> positions) {
    this.positions = positions;
  }

  public Set<UserGroupVo> getGroups() {
    return groups;
  }

  /**
   * Each group's users set is not updated here.
   */
  public void setGroups(Set<UserGroupVo> groups) {
    this.groups = groups;
  }

  public Set<OrganizationVo> getOrgs() {
    return orgs;
  }

  public void setOrgs(Set<OrganizationVo> orgs) {
    this.orgs = orgs;
  }
}
