/*
 * JPA entity in engine_competence that covers both menus and API endpoints, told apart by viewItem
 * (see CompetenceTypeEnum). Competences form a tree through the lazy parent link. Roles and
 * buttons reach them through join tables owned by RoleEntity.competences and
 * ButtonEntity.competences. With @DynamicInsert, inserts list only non-null columns, so a null
 * field takes its column default; for example, an unset extractUri is stored as 0.
 */
package com.torvevio.platform.core.entity;

import com.torvevio.platform.core.common.constant.Constants;
import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;
import java.util.Date;
import java.util.Set;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToMany;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

/**
 * 功能（菜单和接口）信息
 */
@ApiModel(value = "CompetenceEntity", description = "功能（菜单和接口）信息")
@Entity
@Table(name = "engine_competence")
@org.hibernate.annotations.Table(appliesTo = "engine_competence", comment = "功能（菜单和接口）信息")
@org.hibernate.annotations.DynamicInsert
public class CompetenceEntity extends UuidEntity {

    /**
     * Fixed so that serialized competences stay readable after compatible changes to the class.
     */
    private static final long serialVersionUID = -1297064527380812755L;

    /**
     * 资源路径（URL）
     */
    @ApiModelProperty(name = "resource", value = "资源路径（URL）")
    @Column(name = "resource", length = 512, columnDefinition = "varchar(512) COMMENT '资源路径'")
    private String resource;

    /**
     * 请求方法，例如GET、POST
     */
    @ApiModelProperty(name = "methods", value = "请求方法，例如GET、POST")
    @Column(name = "methods", length = 255, columnDefinition = "varchar(255) COMMENT '请求方法'")
    private String methods;

    /**
     * 功能说明
     */
    @ApiModelProperty(name = "comment", value = "功能说明")
    @Column(name = "comment", length = 2000, nullable = false, columnDefinition = "varchar(2000) COMMENT '功能说明'")
    private String comment;

    /**
     * 是否菜单 1：菜单；0：接口
     */
    @ApiModelProperty(name = "viewItem", value = "是否菜单 1：菜单；0：接口")
    @Column(name = "view_item", nullable = false, columnDefinition = "int(11) COMMENT '是否菜单 1：菜单；0：接口'")
    private Integer viewItem;

    /**
     * 状态 1：启用；0：禁用
     */
    @ApiModelProperty(name = "tstatus", value = "状态 1：启用；0：禁用")
    @Column(name = "tstatus", nullable = false, columnDefinition = "int(11) default 1 COMMENT '状态 1：启用；0：禁用'")
    private Integer tstatus = 1;

    /**
     * 排序
     */
    @ApiModelProperty(name = "sortIndex", value = "排序")
    @Column(name = "sort_index", columnDefinition = "int(11) default 100 COMMENT '排序'")
    private Integer sortIndex = Constants.DEFAULT_COMPETENCE_SORT_INDEX;

    /**
     * 路径是否含有参数 1：是；0：否
     */
    @ApiModelProperty(name = "extractUri", value = "路径是否含有参数 1：是；0：否")
    @Column(name = "extract_uri", columnDefinition = "int(11) default 0 COMMENT '路径是否含有参数 1：是；0：否'")
    private Integer extractUri;

    /**
     * 图标
     */
    @ApiModelProperty(name = "icon", value = "图标")
    @Column(name = "icon", length = 255, columnDefinition = "varchar(255) COMMENT '图标'")
    private String icon;

    /**
     * 标签
     */
    @ApiModelProperty(name = "tag", value = "标签")
    @Column(name = "tag", length = 255, columnDefinition = "varchar(255) COMMENT '标签'")
    private String tag;

    /**
     * 创建时间
     */
    @ApiModelProperty(name = "createDate", value = "创建时间")
    @Column(name = "create_date", columnDefinition = "datetime COMMENT '创建时间'")
    private Date createDate = new Date();

    /**
     * 修改时间
     */
    @ApiModelProperty(name = "modifyDate", value = "修改时间")
    @Column(name = "modify_date", columnDefinition = "datetime COMMENT '修改时间'")
    private Date modifyDate = new Date();

    /**
     * 父级功能
     */
    @ApiModelProperty(name = "parent", value = "父级功能", hidden = true)
    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "parent_id")
    private CompetenceEntity parent;

    /**
     * 绑定功能的角色
     */
    @ApiModelProperty(name = "roles", value = "绑定功能的角色", hidden = true)
    @ManyToMany(fetch = FetchType.LAZY, mappedBy = "competences")
    private Set<RoleEntity> roles;

    /**
     * 绑定接口的按钮
     */
    @ApiModelProperty(name = "buttons", value = "绑定接口的按钮", hidden = true)
    @ManyToMany(fetch = FetchType.LAZY, mappedBy = "competences")
    private Set<ButtonEntity> buttons;

    public String getResource() {
        return resource;
    }

    /**
     * Nullable and at most 512 characters.
     */
    public void setResource(String resource) {
        this.resource = resource;
    }

    public String getMethods() {
        return methods;
    }

    /**
     * Kept as one string of up to 255 characters; this class does not split it.
     */
    public void setMethods(String methods) {
        this.methods = methods;
    }

    public String getComment() {
        return comment;
    }

    /**
     * comment has no column default and no initializer, so set it before insert. It is non-null,
     * as are viewItem and tstatus.
     */
    public void setComment(String comment) {
        this.comment = comment;
    }

    public Integer getViewItem() {
        return viewItem;
    }

    /**
     * Non-null with no default anywhere. Use 0 for an API endpoint and 1 for a menu.
     */
    public void setViewItem(Integer viewItem) {
        this.viewItem = viewItem;
    }

    public Integer getTstatus() {
        return tstatus;
    }

    /**
     * New instances start at 1 (enabled, the same as NormalStatusEnum.ENABLE); 0 disables.
     */
    public void setTstatus(Integer tstatus) {
        this.tstatus = tstatus;
    }

    public Integer getSortIndex() {
        return sortIndex;
    }

    /**
     * Starts from Constants.DEFAULT_COMPETENCE_SORT_INDEX. If set to null, dynamic insert omits
     * the column and the column default 100 is used.
     */
    public void setSortIndex(Integer sortIndex) {
        this.sortIndex = sortIndex;
    }

    public Integer getExtractUri() {
        return extractUri;
    }

    /**
     * The field starts null, so dynamic insert lets the database store 0. The in-memory value
     * stays null until the entity is reloaded.
     */
    public void setExtractUri(Integer extractUri) {
        this.extractUri = extractUri;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public Date getCreateDate() {
        return createDate;
    }

    /**
     * Set to construction time. Loading from the database replaces it with the stored value.
     */
    public void setCreateDate(Date createDate) {
        this.createDate = createDate;
    }

    public Date getModifyDate() {
        return modifyDate;
    }

    /**
     * Also set at construction. Nothing here updates it on later changes, so callers set it
     * themselves.
     */
    public void setModifyDate(Date modifyDate) {
        this.modifyDate = modifyDate;
    }

    /**
     * Lazy. It is null for a root competence.
     */
    public CompetenceEntity getParent() {
        return parent;
    }

    /**
     * parent_id is nullable; null makes this competence a root.
     */
    public void setParent(CompetenceEntity parent) {
        this.parent = parent;
    }

    /**
     * Inverse side of RoleEntity.competences. It is loaded lazily.
     */
    public Set<RoleEntity> getRoles() {
        return roles;
    }

    /**
     * Because of mappedBy, changes made only here are not persisted. Update the role's set
     * instead.
     */
    public void setRoles(Set<RoleEntity> roles) {
        this.roles = roles;
    }

    /**
     * Inverse side of ButtonEntity.competences, so it lists the buttons bound to this endpoint.
     */
    public Set<ButtonEntity> getButtons() {
        return buttons;
    }

    /**
     * Because of mappedBy, changes made only here are not persisted. Update
     * ButtonEntity.competences instead.
     */
    public void setButtons(Set<ButtonEntity> buttons) {
        this.buttons = buttons;
    }
}
