/*
 * Maps a role row in engine_role together with the links that attach it to users, functions,
 * buttons, user groups, organizations, positions and a parent role. The role owns three join
 * tables: engine_role_user_mapping, engine_role_competence_mapping and engine_role_button_mapping.
 * Edits to those three sets are therefore what Hibernate writes. The groups, orgs and positions
 * sets are the inverse side of a roles property on the other entities, so Hibernate only reads
 * them from this side. Parent and children form a tree through parent_id, and the parent reference
 * is the side that is stored. Every association is lazy, so it must be touched while the
 * persistence session is open.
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
 * 角色信息
 */
@ApiModel(value = "RoleEntity", description = "角色信息")
@Entity
@Table(name = "engine_role")
@org.hibernate.annotations.Table(appliesTo = "engine_role", comment = "角色信息")
public class RoleEntity extends UuidEntity {

    /**
     * Fixed serialization version; keep it unchanged while serialized instances must stay
     * readable.
     */
    private static final long serialVersionUID = -4750396535472948210L;

    /**
     * 角色名称（大写，唯一）
     */
    @ApiModelProperty(name = "roleName", value = "角色名称（大写，唯一）")
    @Column(name = "role_name", length = 64, nullable = false, unique = true, columnDefinition = "varchar(64) COMMENT '角色名称'")
    private String roleName;

    /**
     * 角色编号（唯一）
     */
    @ApiModelProperty(name = "roleCode", value = "角色编号（唯一）")
    @Column(name = "role_code", length = 64, unique = true, columnDefinition = "varchar(64) COMMENT '角色编号'")
    private String roleCode;

    /**
     * 角色说明
     */
    @ApiModelProperty(name = "comment", value = "角色说明")
    @Column(name = "role_comment", length = 255, columnDefinition = "varchar(255) COMMENT '角色说明'")
    private String comment;

    /**
     * 状态 1：启用；0：禁用
     */
    @ApiModelProperty(name = "tstatus", value = "状态 1：启用；0：禁用")
    @Column(name = "tstatus", nullable = false, columnDefinition = "int(11) COMMENT '状态 1：启用；0：禁用'")
    private Integer tstatus;

    /**
     * 创建时间
     */
    @ApiModelProperty(name = "createDate", value = "创建时间")
    @Column(name = "create_date", nullable = false, columnDefinition = "datetime COMMENT '创建时间'")
    private Date createDate;

    /**
     * 父级角色
     */
    @ApiModelProperty(name = "parent", value = "父级角色", hidden = true)
    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "parent_id")
    private RoleEntity parent;

    /**
     * 子级角色
     */
    @ApiModelProperty(name = "children", value = "子级角色", hidden = true)
    @OneToMany(fetch = FetchType.LAZY, mappedBy = "parent")
    private Set<RoleEntity> children;

    /**
     * 直接绑定的用户
     */
    @ApiModelProperty(name = "users", value = "直接绑定的用户", hidden = true)
    @ManyToMany(fetch = FetchType.LAZY)
    @JoinTable(name = "engine_role_user_mapping", joinColumns = {@JoinColumn(name = "role_id")}, inverseJoinColumns = {@JoinColumn(name = "user_id")})
    private Set<UserEntity> users;

    /**
     * 绑定的功能
     */
    @ApiModelProperty(name = "competences", value = "绑定的功能", hidden = true)
    @ManyToMany(fetch = FetchType.LAZY)
    @JoinTable(name = "engine_role_competence_mapping", joinColumns = {@JoinColumn(name = "role_id")}, inverseJoinColumns = {@JoinColumn(name = "competence_id")})
    private Set<CompetenceEntity> competences;

    /**
     * 绑定的按钮
     */
    @ApiModelProperty(name = "buttons", value = "绑定的按钮", hidden = true)
    @ManyToMany(fetch = FetchType.LAZY)
    @JoinTable(name = "engine_role_button_mapping", joinColumns = {@JoinColumn(name = "role_id")}, inverseJoinColumns = {@JoinColumn(name = "button_id")})
    private Set<ButtonEntity> buttons;

    /**
     * 绑定的用户组
     */
    @ApiModelProperty(name = "groups", value = "绑定的用户组", hidden = true)
    @ManyToMany(fetch = FetchType.LAZY, mappedBy = "roles")
    private Set<UserGroupEntity> groups;

    /**
     * 绑定的组织机构
     */
    @ApiModelProperty(name = "orgs", value = "绑定的组织机构", hidden = true)
    @ManyToMany(fetch = FetchType.LAZY, mappedBy = "roles")
    private Set<OrganizationEntity> orgs;

    /**
     * 绑定的岗位
     */
    @ApiModelProperty(name = "positions", value = "绑定的岗位", hidden = true)
    @ManyToMany(fetch = FetchType.LAZY, mappedBy = "roles")
    private Set<PositionEntity> positions;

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

    /**
     * Lazy, so this may return an uninitialized proxy, and reading its fields after the session is
     * closed fails with a lazy initialization error. Null marks a root role, which is what
     * findByParentIsNull in RoleRepository selects.
     */
    public RoleEntity getParent() {
        return parent;
    }

    /**
     * parent_id is written from this field alone, so this is how a role moves in the tree. The
     * parent's children set is not updated in memory; add the role to it as well if that set is
     * read in the same session.
     */
    public void setParent(RoleEntity parent) {
        this.parent = parent;
    }

    public Set<RoleEntity> getChildren() {
        return children;
    }

    /**
     * Replacing this set writes nothing, because it is mapped by parent; call setParent on each
     * child to change the tree.
     */
    public void setChildren(Set<RoleEntity> children) {
        this.children = children;
    }

    public Set<UserEntity> getUsers() {
        return users;
    }

    /**
     * This side owns engine_role_user_mapping, so on flush the set given here decides which
     * user_id rows are stored for this role; UserEntity.roles only mirrors it.
     */
    public void setUsers(Set<UserEntity> users) {
        this.users = users;
    }

    public Set<CompetenceEntity> getCompetences() {
        return competences;
    }

    public void setCompetences(Set<CompetenceEntity> competences) {
        this.competences = competences;
    }

    public Set<ButtonEntity> getButtons() {
        return buttons;
    }

    /**
     * Owning side of engine_role_button_mapping; on flush Hibernate brings that role's rows in
     * line with this set, alongside any rows written directly by RoleRepository.bindButton.
     */
    public void setButtons(Set<ButtonEntity> buttons) {
        this.buttons = buttons;
    }

    public Set<UserGroupEntity> getGroups() {
        return groups;
    }

    /**
     * Inverse side (mappedBy roles), so changes made only to this set are not saved; update the
     * roles set of each UserGroupEntity instead. The same holds for setOrgs and setPositions with
     * their own entities.
     */
    public void setGroups(Set<UserGroupEntity> groups) {
        this.groups = groups;
    }

    public Set<OrganizationEntity> getOrgs() {
        return orgs;
    }

    public void setOrgs(Set<OrganizationEntity> orgs) {
        this.orgs = orgs;
    }

    public Set<PositionEntity> getPositions() {
        return positions;
    }

    public void setPositions(Set<PositionEntity> positions) {
        this.positions = positions;
    }
}
