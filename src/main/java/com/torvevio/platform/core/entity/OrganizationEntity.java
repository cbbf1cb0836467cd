/*
 * Models a node of the organisation tree in engine_org, with a name, a unique code, a type, a
 * status and a sort order. Each node points to its parent through parent_id, and child is the
 * inverse view of that same column. The tree is therefore changed by setting a node's parent, not
 * by editing child. Users and roles attach through the engine_org_user_mapping and
 * engine_org_role_mapping join tables, which this side owns. positions is the inverse of
 * PositionEntity.organization. All relations load lazily and are hidden from the Swagger model.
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
import javax.persistence.OneToMany;
import javax.persistence.Table;

/**
 * 组织机构信息
 */
@ApiModel(value = "OrganizationEntity", description = "组织机构信息")
@Entity
@Table(name = "engine_org")
@org.hibernate.annotations.Table(appliesTo = "engine_org", comment = "组织机构信息")
public class OrganizationEntity extends UuidEntity {

    /**
     * Java serialization compares this stamp with the one in a serialized stream; changing it
     * breaks reading organisations serialized earlier.
     */
    private static final long serialVersionUID = 3928401755380624118L;

    /**
     * 组织机构名称
     */
    @ApiModelProperty(name = "orgName", value = "组织机构名称")
    @Column(name = "org_name", length = 128, nullable = false, columnDefinition = "varchar(128) COMMENT '组织机构名称'")
    private String orgName;

    /**
     * 组织机构编码（唯一）
     */
    @ApiModelProperty(name = "code", value = "组织机构编码（唯一）")
    @Column(name = "code", length = 128, nullable = false, unique = true, columnDefinition = "varchar(128) COMMENT '组织机构编码'")
    private String code;

    /**
     * 描述
     */
    @ApiModelProperty(name = "description", value = "描述")
    @Column(name = "description", length = 255, columnDefinition = "varchar(255) COMMENT '描述'")
    private String description;

    /**
     * 类型（字典orgType的值，0：部门；1：单位）
     */
    @ApiModelProperty(name = "type", value = "类型（字典orgType的值，0：部门；1：单位）")
    @Column(name = "org_type", length = 64, columnDefinition = "varchar(64) COMMENT '类型 0：部门；1：单位'")
    private String type;

    /**
     * 状态 1：启用；0：禁用
     */
    @ApiModelProperty(name = "tstatus", value = "状态 1：启用；0：禁用")
    @Column(name = "tstatus", nullable = false, columnDefinition = "int(11) COMMENT '状态 1：启用；0：禁用'")
    private Integer tstatus;

    /**
     * 排序
     */
    @ApiModelProperty(name = "sortIndex", value = "排序")
    @Column(name = "sort_index", columnDefinition = "int(11) COMMENT '排序'")
    private Integer sortIndex;

    /**
     * 创建时间
     */
    @ApiModelProperty(name = "createTime", value = "创建时间")
    @Column(name = "create_time", nullable = false, columnDefinition = "datetime COMMENT '创建时间'")
    private Date createTime;

    /**
     * 上级组织机构
     */
    @ApiModelProperty(name = "parent", value = "上级组织机构", hidden = true)
    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "parent_id")
    private OrganizationEntity parent;

    /**
     * 下级组织机构
     */
    @ApiModelProperty(name = "child", value = "下级组织机构", hidden = true)
    @OneToMany(fetch = FetchType.LAZY, mappedBy = "parent")
    private Set<OrganizationEntity> child;

    /**
     * 组织机构的用户
     */
    @ApiModelProperty(name = "users", value = "组织机构的用户", hidden = true)
    @ManyToMany(fetch = FetchType.LAZY)
    @JoinTable(name = "engine_org_user_mapping", joinColumns = {@JoinColumn(name = "org_id")}, inverseJoinColumns = {@JoinColumn(name = "user_id")})
    private Set<UserEntity> users;

    /**
     * 组织机构绑定的角色
     */
    @ApiModelProperty(name = "roles", value = "组织机构绑定的角色", hidden = true)
    @ManyToMany(fetch = FetchType.LAZY)
    @JoinTable(name = "engine_org_role_mapping", joinColumns = {@JoinColumn(name = "org_id")}, inverseJoinColumns = {@JoinColumn(name = "role_id")})
    private Set<RoleEntity> roles;

    /**
     * 组织机构的岗位
     */
    @ApiModelProperty(name = "positions", value = "组织机构的岗位", hidden = true)
    @OneToMany(fetch = FetchType.LAZY, mappedBy = "organization")
    private Set<PositionEntity> positions;

    public String getOrgName() {
        return orgName;
    }

    public void setOrgName(String orgName) {
        this.orgName = orgName;
    }

    public String getCode() {
        return code;
    }

    /**
     * The code is unique and NOT NULL, so a duplicate or a null is rejected when the row is
     * flushed.
     */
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

    /**
     * The type is stored as text. The column comment lists "0" for department and "1" for unit,
     * but any string of up to 64 characters is accepted.
     */
    public void setType(String type) {
        this.type = type;
    }

    public Integer getTstatus() {
        return tstatus;
    }

    /**
     * The column comment gives 1 for enabled and 0 for disabled; this setter does not check the
     * value, and a null fails the NOT NULL column on write.
     */
    public void setTstatus(Integer tstatus) {
        this.tstatus = tstatus;
    }

    public Integer getSortIndex() {
        return sortIndex;
    }

    /**
     * sortIndex is nullable, so code that sorts by it must cope with null values.
     */
    public void setSortIndex(Integer sortIndex) {
        this.sortIndex = sortIndex;
    }

    public Date getCreateTime() {
        return createTime;
    }

    public void setCreateTime(Date createTime) {
        this.createTime = createTime;
    }

    public OrganizationEntity getParent() {
        return parent;
    }

    /**
     * This is the owning side of the tree: the value here is what is written to parent_id. Setting
     * null leaves parent_id empty, which makes the node a top-level one.
     */
    public void setParent(OrganizationEntity parent) {
        this.parent = parent;
    }

    public Set<OrganizationEntity> getChild() {
        return child;
    }

    /**
     * This is the inverse side (mappedBy parent), so Hibernate ignores this set when writing.
     * Adding a node here without calling setParent on that node changes nothing in the database.
     */
    public void setChild(Set<OrganizationEntity> child) {
        this.child = child;
    }

    public Set<UserEntity> getUsers() {
        return users;
    }

    /**
     * This is the owning side of the user mapping. At flush, the engine_org_user_mapping rows for
     * this organisation follow the contents of this set.
     */
    public void setUsers(Set<UserEntity> users) {
        this.users = users;
    }

    public Set<RoleEntity> getRoles() {
        return roles;
    }

    /**
     * At flush, the engine_org_role_mapping rows for this organisation follow this set in the same
     * way.
     */
    public void setRoles(Set<RoleEntity> roles) {
        this.roles = roles;
    }

    public Set<PositionEntity> getPositions() {
        return positions;
    }

    /**
     * This is the inverse of PositionEntity.organization. To move a position to another
     * organisation, set that position's organization instead of editing this set.
     */
    public void setPositions(Set<PositionEntity> positions) {
        this.positions = positions;
    }
}
