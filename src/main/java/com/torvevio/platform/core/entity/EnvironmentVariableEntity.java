/*
 * Maps one global environment variable to a row of engine_env_var. The row holds the variable's
 * code, key, value, type and enabled flag, plus who created and last changed it and when. Code and
 * key each carry a database unique constraint, so two rows cannot share either value. The setters
 * store whatever they are given without checks, so a duplicate or missing value shows up only when
 * Hibernate writes the row. The two user links load lazily, and the audit dates are plain columns
 * that the saving code must fill.
 */
package com.torvevio.platform.core.entity;

import com.torvevio.platform.saturn.engine.annotation.SaturnColumn;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

/**
 * 全局环境变量实体
 */
@ApiModel(value = "EnvironmentVariableEntity", description = "全局环境变量")
@Entity
@Table(name = "engine_env_var")
@org.hibernate.annotations.Table(appliesTo = "engine_env_var", comment = "全局环境变量")
public class EnvironmentVariableEntity extends UuidEntity {

    /**
     * Java serialization compares this stamp with the one in a serialized stream; changing it
     * makes instances serialized earlier unreadable.
     */
    private static final long serialVersionUID = 2860613127946512386L;

    /**
     * 环境变量编码
     */
    @Column(name = "param_code", length = 64, nullable = false, unique = true, columnDefinition = "varchar(64) COMMENT '环境变量编码'")
    @ApiModelProperty(name = "paramCode", value = "环境变量编码", required = true)
    @SaturnColumn(description = "环境变量编码")
    private String paramCode;

    /**
     * 环境变量的键
     */
    @Column(name = "param_key", length = 128, nullable = false, unique = true, columnDefinition = "varchar(128) COMMENT '环境变量的键'")
    @ApiModelProperty(name = "paramKey", value = "环境变量的键", required = true)
    @SaturnColumn(description = "环境变量的键")
    private String paramKey;

    /**
     * 环境变量的值
     */
    @Column(name = "param_value", length = 1024, columnDefinition = "varchar(1024) COMMENT '环境变量的值'")
    @ApiModelProperty(name = "paramValue", value = "环境变量的值")
    @SaturnColumn(description = "环境变量的值")
    private String paramValue;

    /**
     * 环境变量的类型
     */
    @Column(name = "param_type", length = 64, columnDefinition = "varchar(64) COMMENT '环境变量的类型'")
    @ApiModelProperty(name = "paramType", value = "环境变量的类型")
    @SaturnColumn(description = "环境变量的类型")
    private String paramType;

    /**
     * 状态：1启用，0禁用
     */
    @Column(name = "param_status", nullable = false, columnDefinition = "int(11) COMMENT '状态：1启用，0禁用'")
    @ApiModelProperty(name = "paramStatus", value = "状态：1启用，0禁用")
    @SaturnColumn(description = "状态")
    private Integer paramStatus;

    /**
     * 创建人
     */
    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "create_user")
    @SaturnColumn(description = "创建人")
    private UserEntity createUser;

    /**
     * 修改人
     */
    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "modify_user")
    @SaturnColumn(description = "修改人")
    private UserEntity modifyUser;

    /**
     * 创建时间
     */
    @Column(name = "create_date", columnDefinition = "datetime COMMENT '创建时间'")
    @ApiModelProperty(name = "createDate", value = "创建时间")
    @SaturnColumn(description = "创建时间")
    private Date createDate;

    /**
     * 修改时间
     */
    @Column(name = "modify_date", columnDefinition = "datetime COMMENT '修改时间'")
    @ApiModelProperty(name = "modifyDate", value = "修改时间")
    @SaturnColumn(description = "修改时间")
    private Date modifyDate;

    public String getParamCode() {
        return paramCode;
    }

    /**
     * No length or null check happens here. param_code is varchar(64) and NOT NULL, so a code that
     * is too long, or null, fails only when the row is flushed.
     */
    public void setParamCode(String paramCode) {
        this.paramCode = paramCode;
    }

    public String getParamKey() {
        return paramKey;
    }

    /**
     * The same rules apply as for the code, with a 128-character limit. A key already used by
     * another row breaks the unique constraint at flush, not in this call.
     */
    public void setParamKey(String paramKey) {
        this.paramKey = paramKey;
    }

    public String getParamValue() {
        return paramValue;
    }

    /**
     * param_value accepts NULL and up to 1024 characters. The value is kept as a String whatever
     * paramType holds; nothing in this class converts it.
     */
    public void setParamValue(String paramValue) {
        this.paramValue = paramValue;
    }

    public String getParamType() {
        return paramType;
    }

    public void setParamType(String paramType) {
        this.paramType = paramType;
    }

    public Integer getParamStatus() {
        return paramStatus;
    }

    /**
     * The column comment gives 1 for enabled and 0 for disabled, but any Integer is accepted here.
     * A null breaks the NOT NULL column when the row is written.
     */
    public void setParamStatus(Integer paramStatus) {
        this.paramStatus = paramStatus;
    }

    /**
     * This is a lazy link. Outside an open Hibernate session it may be an uninitialised proxy, and
     * reading its fields then throws.
     */
    public UserEntity getCreateUser() {
        return createUser;
    }

    public void setCreateUser(UserEntity createUser) {
        this.createUser = createUser;
    }

    /**
     * The link is lazy in the same way as createUser. modify_user is nullable, so a row that has
     * never been changed can leave this empty.
     */
    public UserEntity getModifyUser() {
        return modifyUser;
    }

    public void setModifyUser(UserEntity modifyUser) {
        this.modifyUser = modifyUser;
    }

    /**
     * Neither date is stamped by this class; the code that saves the entity must set createDate
     * and modifyDate itself.
     */
    public Date getCreateDate() {
        return createDate;
    }

    public void setCreateDate(Date createDate) {
        this.createDate = createDate;
    }

    public Date getModifyDate() {
        return modifyDate;
    }

    public void setModifyDate(Date modifyDate) {
        this.modifyDate = modifyDate;
    }
}
