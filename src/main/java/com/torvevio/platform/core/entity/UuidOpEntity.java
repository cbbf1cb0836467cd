/*
 * Extends UuidEntity with audit data: lazy references to the creating and modifying users, stored
 * as the create_user and modify_user foreign keys, plus the two matching timestamps. None of these
 * values is filled in automatically here, so the code that saves an entity must set all four.
 */
package com.torvevio.platform.core.entity;

import io.swagger.annotations.ApiModelProperty;

import java.util.Date;

import javax.persistence.Column;
import javax.persistence.FetchType;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.MappedSuperclass;

/**
 * 带有创建人、修改人以及创建时间、修改时间的实体父类，使用uuid作为主键
 */
@MappedSuperclass
public class UuidOpEntity extends UuidEntity {

    /**
     * Fixed serialization version; keep it unchanged while serialized instances must stay
     * readable.
     */
    private static final long serialVersionUID = 5872134026361908734L;

    /**
     * 创建人
     */
    @ApiModelProperty(name = "createUser", value = "创建人", hidden = true)
    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "create_user")
    private UserEntity createUser;

    /**
     * 修改人
     */
    @ApiModelProperty(name = "modifyUser", value = "修改人", hidden = true)
    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "modify_user")
    private UserEntity modifyUser;

    /**
     * 创建时间
     */
    @ApiModelProperty(name = "createTime", value = "创建时间")
    @Column(name = "create_time", columnDefinition = "datetime COMMENT '创建时间'")
    private Date createTime;

    /**
     * 修改时间
     */
    @ApiModelProperty(name = "modifyTime", value = "修改时间")
    @Column(name = "modify_time", columnDefinition = "datetime COMMENT '修改时间'")
    private Date modifyTime;

    public UserEntity getCreateUser() {
        return createUser;
    }

    /**
     * Only the user's id is written to create_user, and no cascade is declared, so the referenced
     * user must already be persisted or flushing fails with a transient reference error.
     */
    public void setCreateUser(UserEntity createUser) {
        this.createUser = createUser;
    }

    public UserEntity getModifyUser() {
        return modifyUser;
    }

    public void setModifyUser(UserEntity modifyUser) {
        this.modifyUser = modifyUser;
    }

    public Date getCreateTime() {
        return createTime;
    }

    /**
     * Unlike UserEntity.createTime there is no default value, so the column stays null unless this
     * is called.
     */
    public void setCreateTime(Date createTime) {
        this.createTime = createTime;
    }

    public Date getModifyTime() {
        return modifyTime;
    }

    public void setModifyTime(Date modifyTime) {
        this.modifyTime = modifyTime;
    }
}
