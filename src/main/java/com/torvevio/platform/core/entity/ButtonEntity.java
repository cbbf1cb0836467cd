/*
 * JPA entity for a button, stored in engine_button. A button has a unique code, a name, a system
 * flag and timestamps. It belongs to one menu competence and is bound to the API competences it
 * may call. It owns the engine_button_competence_mapping join table, while the link to roles is
 * owned by RoleEntity.buttons. Every association loads lazily.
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
 * 按钮信息
 */
@ApiModel(value = "ButtonEntity", description = "按钮信息")
@Entity
@Table(name = "engine_button")
@org.hibernate.annotations.Table(appliesTo = "engine_button", comment = "按钮信息")
public class ButtonEntity extends UuidEntity {

    /**
     * Fixed so that serialized buttons stay readable after compatible changes to the class.
     */
    private static final long serialVersionUID = 6094817326412377802L;

    /**
     * 按钮编码（唯一）
     */
    @ApiModelProperty(name = "code", value = "按钮编码（唯一）")
    @Column(name = "code", length = 128, nullable = false, unique = true, columnDefinition = "varchar(128) COMMENT '按钮编码'")
    private String code;

    /**
     * 按钮名称
     */
    @ApiModelProperty(name = "name", value = "按钮名称")
    @Column(name = "name", length = 128, nullable = false, columnDefinition = "varchar(128) COMMENT '按钮名称'")
    private String name;

    /**
     * 按钮描述
     */
    @ApiModelProperty(name = "buttonDesc", value = "按钮描述")
    @Column(name = "button_desc", length = 255, columnDefinition = "varchar(255) COMMENT '按钮描述'")
    private String buttonDesc;

    /**
     * 是否系统按钮（系统按钮不能修改、删除）
     */
    @ApiModelProperty(name = "system", value = "是否系统按钮（系统按钮不能修改、删除）")
    @Column(name = "is_system", nullable = false, columnDefinition = "bit(1) default 0 COMMENT '是否系统按钮'")
    private Boolean system = false;

    /**
     * 创建时间
     */
    @ApiModelProperty(name = "createTime", value = "创建时间")
    @Column(name = "create_time", nullable = false, columnDefinition = "datetime COMMENT '创建时间'")
    private Date createTime;

    /**
     * 修改时间
     */
    @ApiModelProperty(name = "modifyTime", value = "修改时间")
    @Column(name = "modify_time", columnDefinition = "datetime COMMENT '修改时间'")
    private Date modifyTime;

    /**
     * 按钮所在的菜单
     */
    @ApiModelProperty(name = "competence", value = "按钮所在的菜单", hidden = true)
    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "competence_id", nullable = false)
    private CompetenceEntity competence;

    /**
     * 按钮绑定的功能接口
     */
    @ApiModelProperty(name = "competences", value = "按钮绑定的功能接口", hidden = true)
    @ManyToMany(fetch = FetchType.LAZY)
    @JoinTable(name = "engine_button_competence_mapping", joinColumns = {@JoinColumn(name = "button_id")}, inverseJoinColumns = {@JoinColumn(name = "competence_id")})
    private Set<CompetenceEntity> competences;

    /**
     * 绑定按钮的角色
     */
    @ApiModelProperty(name = "roles", value = "绑定按钮的角色", hidden = true)
    @ManyToMany(fetch = FetchType.LAZY, mappedBy = "buttons")
    private Set<RoleEntity> roles;

    public String getCode() {
        return code;
    }

    /**
     * The code column is non-null, unique and at most 128 characters. A duplicate is rejected by
     * the unique constraint when the row is written.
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

    public String getButtonDesc() {
        return buttonDesc;
    }

    public void setButtonDesc(String buttonDesc) {
        this.buttonDesc = buttonDesc;
    }

    public Boolean getSystem() {
        return system;
    }

    /**
     * The column is non-null, so pass true or false. New buttons start as false.
     */
    public void setSystem(Boolean system) {
        this.system = system;
    }

    public Date getCreateTime() {
        return createTime;
    }

    /**
     * create_time is non-null and no value is set here, so set it before persisting or the insert
     * fails.
     */
    public void setCreateTime(Date createTime) {
        this.createTime = createTime;
    }

    public Date getModifyTime() {
        return modifyTime;
    }

    /**
     * This column is nullable, and nothing in this class fills it on update.
     */
    public void setModifyTime(Date modifyTime) {
        this.modifyTime = modifyTime;
    }

    /**
     * Lazy: the value may be an uninitialized Hibernate proxy until it is accessed inside an open
     * session.
     */
    public CompetenceEntity getCompetence() {
        return competence;
    }

    /**
     * competence_id is non-null, so every button needs a menu before it is inserted.
     */
    public void setCompetence(CompetenceEntity competence) {
        this.competence = competence;
    }

    public Set<CompetenceEntity> getCompetences() {
        return competences;
    }

    /**
     * This is the owning side, so changes to this set are what write rows to
     * engine_button_competence_mapping.
     */
    public void setCompetences(Set<CompetenceEntity> competences) {
        this.competences = competences;
    }

    /**
     * Inverse side of RoleEntity.buttons. It is loaded lazily.
     */
    public Set<RoleEntity> getRoles() {
        return roles;
    }

    /**
     * Because of mappedBy, changes made only to this set are not persisted. Update
     * RoleEntity.buttons instead.
     */
    public void setRoles(Set<RoleEntity> roles) {
        this.roles = roles;
    }
}
