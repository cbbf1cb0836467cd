/*
 * JPA entity in engine_datasource that holds the settings for connecting to an external database:
 * type, address, port, database name, account, password and extra URL parameters, plus status,
 * project and creation time. The type string matches the names returned by
 * DataSourceTypeEnum.getDatabase. Each field carries a @SaturnColumn description. There is no
 * dynamic insert, so JPA writes null fields as null instead of using column defaults.
 */
package com.torvevio.platform.core.entity;

import com.torvevio.platform.saturn.engine.annotation.SaturnColumn;

import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Table;

/**
 * 第三方数据源实体（数据视图可基于第三方数据源进行查询）
 */
@Entity
@Table(name = "engine_datasource")
@org.hibernate.annotations.Table(appliesTo = "engine_datasource", comment = "第三方数据源信息")
public class DataSourceEntity extends UuidEntity {

    /**
     * Fixed so that serialized data sources stay readable after compatible changes to the class.
     */
    private static final long serialVersionUID = 4190431286322318372L;

    /**
     * 数据源编号
     */
    @Column(name = "code", length = 64, nullable = false, unique = true, columnDefinition = "varchar(64) COMMENT '数据源编号'")
    @SaturnColumn(description = "数据源编号")
    private String code;

    /**
     * 数据库类型：mysql、oracle
     */
    @Column(name = "type", length = 32, nullable = false, columnDefinition = "varchar(32) COMMENT '数据库类型：mysql、oracle'")
    @SaturnColumn(description = "数据库类型")
    private String type;

    /**
     * 数据库地址
     */
    @Column(name = "address", nullable = false, columnDefinition = "varchar(255) COMMENT '数据库地址'")
    @SaturnColumn(description = "数据库地址")
    private String address;

    /**
     * 数据库端口
     */
    @Column(name = "port", nullable = false, columnDefinition = "int(11) COMMENT '数据库端口'")
    @SaturnColumn(description = "数据库端口")
    private Integer port;

    /**
     * 数据库名（oracle为SID）
     */
    @Column(name = "db_name", nullable = false, columnDefinition = "varchar(255) COMMENT '数据库名'")
    @SaturnColumn(description = "数据库名")
    private String dbName;

    /**
     * 连接账号
     */
    @Column(name = "user_name", nullable = false, columnDefinition = "varchar(255) COMMENT '连接账号'")
    @SaturnColumn(description = "连接账号")
    private String userName;

    /**
     * 连接密码
     */
    @Column(name = "password", nullable = false, columnDefinition = "varchar(255) COMMENT '连接密码'")
    @SaturnColumn(description = "连接密码")
    private String password;

    /**
     * 连接附加参数
     */
    @Column(name = "url_params", nullable = true, columnDefinition = "varchar(1024) COMMENT '连接附加参数'")
    @SaturnColumn(description = "连接附加参数")
    private String urlParams;

    /**
     * 状态：1、启用 0、禁用
     */
    @Column(name = "t_status", nullable = false, columnDefinition = "int(11) default 1 COMMENT '状态：1、启用 0、禁用'")
    @SaturnColumn(description = "状态")
    private Integer tstatus = 1;

    /**
     * 所属项目名
     */
    @Column(name = "project_name", nullable = true, columnDefinition = "varchar(255) COMMENT '项目名'")
    @SaturnColumn(description = "项目名")
    private String projectName;

    /**
     * 创建时间
     */
    @Column(name = "create_time", nullable = false, columnDefinition = "datetime COMMENT '创建时间'")
    @SaturnColumn(description = "创建时间")
    private Date createTime;

    public String getCode() {
        return code;
    }

    /**
     * Non-null, unique and at most 64 characters. A duplicate fails on the unique constraint when
     * the row is written.
     */
    public void setCode(String code) {
        this.code = code;
    }

    public String getType() {
        return type;
    }

    /**
     * Non-null, at most 32 characters. Expected to be "mysql" or "oracle".
     */
    public void setType(String type) {
        this.type = type;
    }

    public String getAddress() {
        return address;
    }

    /**
     * Non-null, at most 255 characters. The port is stored separately.
     */
    public void setAddress(String address) {
        this.address = address;
    }

    public Integer getPort() {
        return port;
    }

    /**
     * Non-null column, and the field has no initializer, so set it before insert.
     */
    public void setPort(Integer port) {
        this.port = port;
    }

    public String getDbName() {
        return dbName;
    }

    public void setDbName(String dbName) {
        this.dbName = dbName;
    }

    public String getUserName() {
        return userName;
    }

    /**
     * Non-null, at most 255 characters.
     */
    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getPassword() {
        return password;
    }

    /**
     * This class does no encoding of its own; the value is written to the column exactly as set.
     */
    public void setPassword(String password) {
        this.password = password;
    }

    public String getUrlParams() {
        return urlParams;
    }

    /**
     * Nullable, at most 1024 characters.
     */
    public void setUrlParams(String urlParams) {
        this.urlParams = urlParams;
    }

    public Integer getTstatus() {
        return tstatus;
    }

    /**
     * Maps to the t_status column, unlike the tstatus column of engine_competence. It starts at 1.
     */
    public void setTstatus(Integer tstatus) {
        this.tstatus = tstatus;
    }

    public String getProjectName() {
        return projectName;
    }

    /**
     * Nullable, at most 255 characters.
     */
    public void setProjectName(String projectName) {
        this.projectName = projectName;
    }

    public Date getCreateTime() {
        return createTime;
    }

    /**
     * Non-null and not initialized here, so set it before persisting or the insert fails.
     */
    public void setCreateTime(Date createTime) {
        this.createTime = createTime;
    }
}
