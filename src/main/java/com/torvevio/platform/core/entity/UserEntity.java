/*
 * Maps a user account in engine_user: login account, name, password, contact and identity fields,
 * status, key dates, and the ids of the user's main organization and main position. All four
 * association sets are the inverse side of a users property on RoleEntity, OrganizationEntity,
 * UserGroupEntity and PositionEntity. Memberships are therefore stored from those entities, and
 * this class only exposes them for reading. Jackson treats the password as write-only: it is
 * accepted from incoming JSON but left out when the entity is serialized. mainOrg and mainPosition
 * are plain id strings rather than joins, so nothing here checks that they match an entry in orgs
 * or positions.
 */
package com.torvevio.platform.core.entity;

import com.fasterxml.jackson.annotation.JsonProperty;
import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.util.Date;
import java.util.Set;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.ManyToMany;
import javax.persistence.Table;

/**
 * 用户信息
 */
@ApiModel(value = "UserEntity", description = "用户信息")
@Entity
@Table(name = "engine_user")
@org.hibernate.annotations.Table(appliesTo = "engine_user", comment = "用户信息")
public class UserEntity extends UuidEntity {

    /**
     * Fixed serialization version; keep it unchanged while serialized instances must stay
     * readable.
     */
    private static final long serialVersionUID = 2470284937518467329L;

    /**
     * 用户账号（唯一）
     */
    @ApiModelProperty(name = "account", value = "用户账号", required = true)
    @Column(name = "user_account", length = 64, nullable = false, unique = true, columnDefinition = "varchar(64) COMMENT '用户账号'")
    private String account;

    /**
     * Display name; unlike account it is not unique, so two users may share it, but it must not be
     * null.
     */
    @ApiModelProperty(name = "userName", value = "用户姓名", required = true)
    @Column(name = "user_name", length = 64, nullable = false, columnDefinition = "varchar(64) COMMENT '用户姓名'")
    private String userName;

    /**
     * 加密后的密码
     */
    @ApiModelProperty(name = "password", value = "密码", hidden = true)
    @JsonProperty(access = JsonProperty.Access.WRITE_ONLY)
    @Column(name = "password", length = 255, nullable = false, columnDefinition = "varchar(255) COMMENT '密码'")
    private String password;

    /**
     * Optional, at most 64 characters, and not validated in this class.
     */
    @ApiModelProperty(name = "phone", value = "联系电话")
    @Column(name = "phone", length = 64, columnDefinition = "varchar(64) COMMENT '联系电话'")
    private String phone;

    /**
     * 1：启用；0：禁用
     */
    @ApiModelProperty(name = "useStatus", value = "状态 1：启用；0：禁用")
    @Column(name = "use_status", nullable = false, columnDefinition = "int(11) COMMENT '状态 1：启用；0：禁用'")
    private Integer useStatus;

    /**
     * Initialized at construction, so a new user already satisfies the not-null column; for a
     * loaded user Hibernate overwrites it with the stored value.
     */
    @ApiModelProperty(name = "createTime", value = "创建时间")
    @Column(name = "create_time", nullable = false, columnDefinition = "datetime COMMENT '创建时间'")
    private Date createTime = new Date();

    /**
     * Optional; it stays null unless it is set explicitly.
     */
    @ApiModelProperty(name = "entryTime", value = "入职时间")
    @Column(name = "entry_time", columnDefinition = "datetime COMMENT '入职时间'")
    private Date entryTime;

    /**
     * Null until something records a login; no logic in this class updates it.
     */
    @ApiModelProperty(name = "lastloginTime", value = "最后登录时间")
    @Column(name = "lastlogin_time", columnDefinition = "datetime COMMENT '最后登录时间'")
    private Date lastloginTime;

    /**
     * Optional string of up to 255 characters, stored and returned as given.
     */
    @ApiModelProperty(name = "userHead", value = "头像")
    @Column(name = "user_head", length = 255, columnDefinition = "varchar(255) COMMENT '头像'")
    private String userHead;

    /**
     * Optional, at most 64 characters, and stored and returned as given without any format check.
     */
    @ApiModelProperty(name = "idcard", value = "身份证号")
    @Column(name = "idcard", length = 64, columnDefinition = "varchar(64) COMMENT '身份证号'")
    private String idcard;

    /**
     * 主组织机构的id
     */
    @ApiModelProperty(name = "mainOrg", value = "主组织机构id")
    @Column(name = "main_org", length = 255, columnDefinition = "varchar(255) COMMENT '主组织机构id'")
    private String mainOrg;

    /**
     * 主岗位的id
     */
    @ApiModelProperty(name = "mainPosition", value = "主岗位id")
    @Column(name = "main_position", length = 255, columnDefinition = "varchar(255) COMMENT '主岗位id'")
    private String mainPosition;

    /**
     * 直接绑定的角色（engine_role_user_mapping，由RoleEntity.users维护）
     */
    @ApiModelProperty(name = "roles", value = "角色", hidden = true)
    @ManyToMany(fetch = FetchType.LAZY, mappedBy = "users")
    private Set<RoleEntity> roles;

    /**
     * Inverse side of OrganizationEntity.users; changes made only to this set are not saved.
     */
    @ApiModelProperty(name = "orgs", value = "组织机构", hidden = true)
    @ManyToMany(fetch = FetchType.LAZY, mappedBy = "users")
    private Set<OrganizationEntity> orgs;

    /**
     * Inverse side of UserGroupEntity.users; change group membership from the group side for it to
     * be persisted.
     */
    @ApiModelProperty(name = "groups", value = "用户组", hidden = true)
    @ManyToMany(fetch = FetchType.LAZY, mappedBy = "users")
    private Set<UserGroupEntity> groups;

    /**
     * Inverse side of PositionEntity.users; changes made only to this set are not saved.
     */
    @ApiModelProperty(name = "positions", value = "岗位", hidden = true)
    @ManyToMany(fetch = FetchType.LAZY, mappedBy = "users")
    private Set<PositionEntity> positions;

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
     * Returns the stored value for use inside the server; Jackson will not write it into a
     * response because of the write-only access setting.
     */
    public String getPassword() {
        return password;
    }

    /**
     * Stores exactly the string given, with no hashing in this setter, so the caller must pass the
     * value in the form that should be persisted.
     */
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
     * Holds an id string only, with no mapped foreign key or join, so nothing here changes it if
     * that organization is removed.
     */
    public void setMainOrg(String mainOrg) {
        this.mainOrg = mainOrg;
    }

    public String getMainPosition() {
        return mainPosition;
    }

    public void setMainPosition(String mainPosition) {
        this.mainPosition = mainPosition;
    }

    public Set<RoleEntity> getRoles() {
        return roles;
    }

    /**
     * Has no effect on engine_role_user_mapping, because RoleEntity.users owns that table. To
     * grant a role, add the user there or insert the row through RoleRepository.bindUser.
     */
    public void setRoles(Set<RoleEntity> roles) {
        this.roles = roles;
    }

    public Set<OrganizationEntity> getOrgs() {
        return orgs;
    }

    public void setOrgs(Set<OrganizationEntity> orgs) {
        this.orgs = orgs;
    }

    public Set<UserGroupEntity> getGroups() {
        return groups;
    }

    public void setGroups(Set<UserGroupEntity> groups) {
        this.groups = groups;
    }

    public Set<PositionEntity> getPositions() {
        return positions;
    }

    public void setPositions(Set<PositionEntity> positions) {
        this.positions = positions;
    }
}
