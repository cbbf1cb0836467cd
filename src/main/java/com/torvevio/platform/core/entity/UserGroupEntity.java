/*
 * Persists a user group in engine_group. It links the group many-to-many to users and roles
 * through the engine_group_user_mapping and engine_group_role_mapping join tables, and this entity
 * owns both links. The group name is unique and at most 64 characters, and the description is at
 * most 512. Status is stored as an int described as 0 disabled and 1 enabled. Both collections
 * load lazily, so reading them after the persistence session has closed can fail. Each collection
 * is ordered on load by the target's createTime or createDate property.
 */
package com.torvevio.platform.core.entity;

import com.torvevio.platform.saturn.engine.annotation.SaturnColumn;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.util.Date;
import java.util.Set;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.JoinColumn;
import javax.persistence.JoinTable;
import javax.persistence.ManyToMany;
import javax.persistence.OrderBy;
import javax.persistence.Table;

/**
 * 一个关联用户以及角色的相关功能的定义
 */
@ApiModel(value = "UserGroupEntity", description = "一个关联用户以及角色的相关功能的定义")
@Entity
@Table(name = "engine_group")
@org.hibernate.annotations.Table(appliesTo = "engine_group", comment = "一个关联用户以及角色的相关功能的定义")
public class UserGroupEntity extends UuidEntity {
  private static final long serialVersionUID = -1585035267307956140L;

  /**
   * 用户分组的名称信息，用于唯一标识该用户分组
   */
  @ApiModelProperty(name = "groupName", value = "用户组名称", required = true)
  @Column(name = "group_name", length = 64, nullable = false, unique = true, columnDefinition = "varchar(64) COMMENT '用户组名称'")
  @SaturnColumn(description = "用户组名称")
  private String groupName;

  /**
   * 该用户分组的说明和描述信息
   */
  @ApiModelProperty(name = "groupDescription", value = "用户组描述", required = true)
  @Column(name = "group_description", nullable = false, length = 512, columnDefinition = "varchar(512) COMMENT '用户组描述'")
  @SaturnColumn(description = "用户组描述")
  private String groupDescription;

  /**
   * 该用户分组目前的状态（启用或是禁用）
   */
  @ApiModelProperty(name = "groupStatus", value = "用户组状态(0:禁用,1:启用)", required = true)
  @Column(name = "group_status", nullable = false, columnDefinition = "int(11) COMMENT '用户组状态(0:禁用,1:启用)'")
  @SaturnColumn(description = "用户组状态")
  private Integer tstatus;

  /**
   * 该用户分组的创建时间
   */
  @ApiModelProperty(name = "createTime", value = "创建时间", required = false)
  @Column(name = "create_time", nullable = false, columnDefinition = "datetime COMMENT '创建时间'")
  @SaturnColumn(description = "创建时间")
  private Date createTime = new Date();

  /**
   * 用户组绑定的用户信息
   */
  @ApiModelProperty(name = "users", value = "用户组绑定的用户信息", hidden = true, required = true)
  @ManyToMany(fetch = FetchType.LAZY)
  @JoinTable(name = "engine_group_user_mapping", joinColumns = {
      @JoinColumn(name = "group_id")
  }, inverseJoinColumns = {
      @JoinColumn(name = "user_id")
  })
  @SaturnColumn(description = "用户组绑定的用户信息")
  @OrderBy("createTime")
  private Set<UserEntity> users;

  /**
   * 这个用户组绑定的角色信息，每一个用户组可以绑定多个角色，而一个角色也可以被多个用户组所绑定
   */
  @ApiModelProperty(name = "roles", value = "这个用户组绑定的角色信息", hidden = true, required = true)
  @ManyToMany(fetch = FetchType.LAZY, targetEntity = RoleEntity.class)
  @JoinTable(name = "engine_group_role_mapping", joinColumns = {
      @JoinColumn(name = "group_id")
  }, inverseJoinColumns = {
      @JoinColumn(name = "role_id")
  })
  @SaturnColumn(description = "用户组绑定的角色信息")
  @OrderBy("createDate")
  private Set<RoleEntity> roles;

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

  /**
   * Returns the raw status code. Nothing here checks that it is 0 or 1, so any integer passed to
   * setTstatus is persisted.
   */
  public Integer getTstatus() {
    return tstatus;
  }

  public void setTstatus(Integer tstatus) {
    this.tstatus = tstatus;
  }

  /**
   * createTime is set when the object is built. A new group therefore has a time even if this
   * setter is never called, while a loaded group gets the stored value instead. Passing null here
   * conflicts with the non-null column.
   */
  public Date getCreateTime() {
    return createTime;
  }

  public void setCreateTime(Date createTime) {
    this.createTime = createTime;
  }

  public Set<UserEntity> getUsers() {
    return users;
  }

  /**
   * Replaces the whole user set. Because this side owns the join table, the rows in
   * engine_group_user_mapping are written to match this set when the entity is flushed.
   */
  public void setUsers(Set<UserEntity> users) {
    this.users = users;
  }

  public Set<RoleEntity> getRoles() {
    return roles;
  }

  /**
   * Works like setUsers, with engine_group_role_mapping as the join table.
   */
  public void setRoles(Set<RoleEntity> roles) {
    this.roles = roles;
  }
}
