/*
 * Maps a job position in engine_position, with a unique code, a name, a status and a creation
 * time. It also holds the organisation the position belongs to and the roles and users bound to
 * it. This side owns all three links: org_id holds the organisation, and the
 * engine_position_role_mapping and engine_position_user_mapping join tables hold the roles and
 * users. Changing these fields is therefore what persists the relations. All three links load
 * lazily.
 */
package com.torvevio.platform.core.entity;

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
import javax.persistence.ManyToOne;
import javax.persistence.Table;

/**
 * 岗位信息
 */
@ApiModel(value = "PositionEntity", description = "岗位信息")
@Entity
@Table(name = "engine_position")
@org.hibernate.annotations.Table(appliesTo = "engine_position", comment = "岗位信息")
public class PositionEntity extends UuidEntity {

    /**
     * Java serialization compares this stamp with the one in a serialized stream; changing it
     * breaks reading positions serialized earlier.
     */
    private static final long serialVersionUID = -8164227017394858351L;

    /**
     * 岗位编码（唯一）
     */
    @ApiModelProperty(name = "code", value = "岗位编码（唯一）")
    @Column(name = "code", length = 128, nullable = false, unique = true, columnDefinition = "varchar(128) COMMENT '岗位编码'")
    private String code;

    /**
     * 岗位名称
     */
    @ApiModelProperty(name = "name", value = "岗位名称")
    @Column(name = "name", length = 128, nullable = false, columnDefinition = "varchar(128) COMMENT '岗位名称'")
    private String name;

    /**
     * 状态 1：启用；0：禁用
     */
    @ApiModelProperty(name = "tstatus", value = "状态 1：启用；0：禁用")
    @Column(name = "tstatus", nullable = false, columnDefinition = "int(11) COMMENT '状态 1：启用；0：禁用'")
    private Integer tstatus;

    /**
     * 创建时间
     */
    @ApiModelProperty(name = "createTime", value = "创建时间")
    @Column(name = "create_time", columnDefinition = "datetime COMMENT '创建时间'")
    private Date createTime;

    /**
     * 岗位所在的组织机构
     */
    @ApiModelProperty(name = "organization", value = "岗位所在的组织机构", hidden = true)
    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "org_id")
    private OrganizationEntity organization;

    /**
     * 岗位绑定的角色
     */
    @ApiModelProperty(name = "roles", value = "岗位绑定的角色", hidden = true)
    @ManyToMany(fetch = FetchType.LAZY)
    @JoinTable(name = "engine_position_role_mapping", joinColumns = {@JoinColumn(name = "position_id")}, inverseJoinColumns = {@JoinColumn(name = "role_id")})
    private Set<RoleEntity> roles;

    /**
     * 岗位上的用户
     */
    @ApiModelProperty(name = "users", value = "岗位上的用户", hidden = true)
    @ManyToMany(fetch = FetchType.LAZY)
    @JoinTable(name = "engine_position_user_mapping", joinColumns = {@JoinColumn(name = "position_id")}, inverseJoinColumns = {@JoinColumn(name = "user_id")})
    private Set<UserEntity> users;

    public String getCode() {
        return code;
    }

    /**
     * The code is unique and NOT NULL, so a duplicate or a null is rejected when the row is
     * flushed, not here.
     */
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

    /**
     * The column comment gives 1 for enabled and 0 for disabled; any Integer is accepted here, and
     * a null fails the NOT NULL column.
     */
    public void setTstatus(Integer tstatus) {
        this.tstatus = tstatus;
    }

    public Date getCreateTime() {
        return createTime;
    }

    public void setCreateTime(Date createTime) {
        this.createTime = createTime;
    }

    public OrganizationEntity getOrganization() {
        return organization;
    }

    /**
     * This sets org_id, and OrganizationEntity.positions reflects it when that set is loaded. An
     * organisation whose set is already in memory is not updated by this call.
     */
    public void setOrganization(OrganizationEntity organization) {
        this.organization = organization;
    }

    public Set<RoleEntity> getRoles() {
        return roles;
    }

    /**
     * At flush, the engine_position_role_mapping rows for this position follow the contents of
     * this set.
     */
    public void setRoles(Set<RoleEntity> roles) {
        this.roles = roles;
    }

    public Set<UserEntity> getUsers() {
        return users;
    }

    /**
     * At flush, the engine_position_user_mapping rows follow this set in the same way.
     */
    public void setUsers(Set<UserEntity> users) {
        this.users = users;
    }
}
