/*
 * Maps one row of engine_remote_service_address: a named base address for calling a remote
 * service, with its protocol type, connection type, status, description and owning project.
 * UuidEntity supplies the string primary key, which is generated on insert. Every other column is
 * a plain value read and written through the accessor pairs, which hold no logic of their own.
 * Uniqueness of code and alias and the not-null columns are declared only in the column mappings,
 * so they are enforced by database constraints and not by these setters, and a violation shows up
 * as an error on flush or commit.
 */
package com.torvevio.platform.core.entity;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Table;

/**
 * 远端调用源（远端服务的基础地址）
 */
@ApiModel(value = "RemoteServiceAddressEntity", description = "远端调用源")
@Entity
@Table(name = "engine_remote_service_address")
@org.hibernate.annotations.Table(appliesTo = "engine_remote_service_address", comment = "远端调用源")
public class RemoteServiceAddressEntity extends UuidEntity {

    /**
     * Fixed serialization version; keep it unchanged while serialized instances of this class must
     * stay readable.
     */
    private static final long serialVersionUID = 6107325183409235921L;

    /** 远端调用源编码（唯一） */
    @ApiModelProperty(name = "code", value = "远端调用源编码（唯一）", required = true)
    @Column(name = "code", nullable = false, unique = true, columnDefinition = "varchar(255) COMMENT '远端调用源编码（唯一）'")
    private String code;

    /** 远端调用源别名（唯一） */
    @ApiModelProperty(name = "alias", value = "远端调用源别名（唯一）", required = true)
    @Column(name = "alias", nullable = false, unique = true, columnDefinition = "varchar(255) COMMENT '远端调用源别名（唯一）'")
    private String alias;

    /** 协议类型 */
    @ApiModelProperty(name = "protocolType", value = "协议类型", required = true)
    @Column(name = "protocol_type", nullable = false, columnDefinition = "int(11) COMMENT '协议类型'")
    private Integer protocolType;

    /** 连接类型 */
    @ApiModelProperty(name = "connectionType", value = "连接类型", required = true)
    @Column(name = "connection_type", nullable = false, columnDefinition = "int(11) COMMENT '连接类型'")
    private Integer connectionType;

    /** 连接地址（基础URL，不以/结尾） */
    @ApiModelProperty(name = "address", value = "连接地址（基础URL，不以/结尾）", required = true)
    @Column(name = "address", nullable = false, columnDefinition = "varchar(255) COMMENT '连接地址'")
    private String address;

    /** 连接地址说明 */
    @ApiModelProperty(name = "addressDesc", value = "连接地址说明")
    @Column(name = "address_desc", columnDefinition = "varchar(255) COMMENT '连接地址说明'")
    private String addressDesc;

    /** 状态：0：禁用；1：启用；2：未启用 */
    @ApiModelProperty(name = "addressStatus", value = "状态：0：禁用；1：启用；2：未启用")
    @Column(name = "address_status", nullable = false, columnDefinition = "int(11) COMMENT '状态：0：禁用；1：启用；2：未启用'")
    private Integer addressStatus;

    /** 创建时间 */
    @ApiModelProperty(name = "createDate", value = "创建时间")
    @Column(name = "create_date", columnDefinition = "datetime COMMENT '创建时间'")
    private Date createDate;

    /** 项目名 */
    @ApiModelProperty(name = "projectName", value = "项目名")
    @Column(name = "project_name", columnDefinition = "varchar(255) COMMENT '项目名'")
    private String projectName;

    public String getCode() {
        return code;
    }

    /**
     * No check is made here; a blank value or a code already in use is only rejected by the
     * unique, not-null column when the row is flushed.
     */
    public void setCode(String code) {
        this.code = code;
    }

    public String getAlias() {
        return alias;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    public Integer getProtocolType() {
        return protocolType;
    }

    public void setProtocolType(Integer protocolType) {
        this.protocolType = protocolType;
    }

    public Integer getConnectionType() {
        return connectionType;
    }

    public void setConnectionType(Integer connectionType) {
        this.connectionType = connectionType;
    }

    public String getAddress() {
        return address;
    }

    /**
     * Stored exactly as given; this setter neither trims the value nor removes a trailing slash.
     */
    public void setAddress(String address) {
        this.address = address;
    }

    public String getAddressDesc() {
        return addressDesc;
    }

    public void setAddressDesc(String addressDesc) {
        this.addressDesc = addressDesc;
    }

    public Integer getAddressStatus() {
        return addressStatus;
    }

    /**
     * Accepts any Integer; only 0, 1 and 2 carry a documented meaning, and null fails the not-null
     * column on flush.
     */
    public void setAddressStatus(Integer addressStatus) {
        this.addressStatus = addressStatus;
    }

    public Date getCreateDate() {
        return createDate;
    }

    /**
     * Not filled in automatically, and the column is nullable, so a row saved without calling this
     * has no creation time.
     */
    public void setCreateDate(Date createDate) {
        this.createDate = createDate;
    }

    public String getProjectName() {
        return projectName;
    }

    public void setProjectName(String projectName) {
        this.projectName = projectName;
    }
}
