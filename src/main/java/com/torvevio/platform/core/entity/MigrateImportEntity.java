/*
 * Records one uploaded migration file in engine_migrate_import. It holds a unique import code, the
 * name the file was uploaded under, and the name and relative path it is stored under, together
 * with whether, when and by whom it was executed. Code, stored name, path, executed, createTime
 * and creator are NOT NULL, so an upload must fill them before saving. executeTime and executor
 * are nullable, so a record can exist before any run. MigrateConfigAnalysisEntity rows point back
 * to this entity through migrate_import_id.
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
 * 迁入文件记录：上传的迁移文件（zip）及其执行情况
 */
@ApiModel(value = "MigrateImportEntity", description = "迁入文件记录")
@Entity
@Table(name = "engine_migrate_import")
@org.hibernate.annotations.Table(appliesTo = "engine_migrate_import", comment = "迁入文件记录")
public class MigrateImportEntity extends UuidEntity {

    /**
     * Java serialization compares this stamp with the one in a serialized stream; changing it
     * breaks reading import records serialized earlier.
     */
    private static final long serialVersionUID = -1764430523806727516L;

    /**
     * 迁入编号
     */
    @Column(name = "code", length = 128, nullable = false, unique = true, columnDefinition = "varchar(128) COMMENT '迁入编号'")
    @ApiModelProperty(name = "code", value = "迁入编号", required = true)
    @SaturnColumn(description = "迁入编号")
    private String code;

    /**
     * 原始文件名
     */
    @Column(name = "original_file_name", columnDefinition = "varchar(255) COMMENT '原始文件名'")
    @ApiModelProperty(name = "originalFileName", value = "原始文件名")
    @SaturnColumn(description = "原始文件名")
    private String originalFileName;

    /**
     * 重命名后的文件名
     */
    @Column(name = "file_name", nullable = false, columnDefinition = "varchar(255) COMMENT '重命名后的文件名'")
    @ApiModelProperty(name = "fileName", value = "重命名后的文件名")
    @SaturnColumn(description = "重命名后的文件名")
    private String fileName;

    /**
     * 文件存储的相对路径
     */
    @Column(name = "relative_local", nullable = false, columnDefinition = "varchar(255) COMMENT '文件存储的相对路径'")
    @ApiModelProperty(name = "relativeLocal", value = "文件存储的相对路径")
    @SaturnColumn(description = "文件存储的相对路径")
    private String relativeLocal;

    /**
     * 迁入说明
     */
    @Column(name = "migrate_desc", columnDefinition = "varchar(255) COMMENT '迁入说明'")
    @ApiModelProperty(name = "migrateDesc", value = "迁入说明")
    @SaturnColumn(description = "迁入说明")
    private String migrateDesc;

    /**
     * 项目名
     */
    @Column(name = "project_name", length = 128, columnDefinition = "varchar(128) default '' COMMENT '项目名'")
    @ApiModelProperty(name = "projectName", value = "项目名")
    @SaturnColumn(description = "项目名")
    private String projectName;

    /**
     * 是否已执行
     */
    @Column(name = "executed", nullable = false, columnDefinition = "bit(1) COMMENT '是否已执行'")
    @ApiModelProperty(name = "executed", value = "是否已执行")
    @SaturnColumn(description = "是否已执行")
    private Boolean executed;

    /**
     * 上传时间
     */
    @Column(name = "create_time", nullable = false, columnDefinition = "datetime COMMENT '上传时间'")
    @ApiModelProperty(name = "createTime", value = "上传时间")
    @SaturnColumn(description = "上传时间")
    private Date createTime;

    /**
     * 执行时间
     */
    @Column(name = "execute_time", columnDefinition = "datetime COMMENT '执行时间'")
    @ApiModelProperty(name = "executeTime", value = "执行时间")
    @SaturnColumn(description = "执行时间")
    private Date executeTime;

    /**
     * 上传人
     */
    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "creator", nullable = false)
    @SaturnColumn(description = "上传人")
    private UserEntity creator;

    /**
     * 执行人
     */
    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "executor")
    @SaturnColumn(description = "执行人")
    private UserEntity executor;

    public String getCode() {
        return code;
    }

    /**
     * The code is unique and NOT NULL, with at most 128 characters. The database rejects a
     * duplicate or a null at flush, not this setter.
     */
    public void setCode(String code) {
        this.code = code;
    }

    public String getOriginalFileName() {
        return originalFileName;
    }

    public void setOriginalFileName(String originalFileName) {
        this.originalFileName = originalFileName;
    }

    public String getFileName() {
        return fileName;
    }

    /**
     * fileName and relativeLocal are both NOT NULL and together locate the stored file.
     * originalFileName, by contrast, may be null.
     */
    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getRelativeLocal() {
        return relativeLocal;
    }

    /**
     * The path is stored as given, without normalising separators or checking that the file
     * exists.
     */
    public void setRelativeLocal(String relativeLocal) {
        this.relativeLocal = relativeLocal;
    }

    public String getMigrateDesc() {
        return migrateDesc;
    }

    public void setMigrateDesc(String migrateDesc) {
        this.migrateDesc = migrateDesc;
    }

    /**
     * The column default of '' applies only to SQL inserts that leave the column out. Hibernate
     * normally writes every mapped column, so a null set here is stored as NULL.
     */
    public String getProjectName() {
        return projectName;
    }

    public void setProjectName(String projectName) {
        this.projectName = projectName;
    }

    /**
     * This is a boxed Boolean, so it is null on a new object until it is set, and unboxing it in a
     * condition then throws. The column is NOT NULL, so it must be set before saving.
     */
    public Boolean getExecuted() {
        return executed;
    }

    public void setExecuted(Boolean executed) {
        this.executed = executed;
    }

    public Date getCreateTime() {
        return createTime;
    }

    public void setCreateTime(Date createTime) {
        this.createTime = createTime;
    }

    /**
     * The execution time is nullable, like executor, so it stays empty until someone records a
     * run.
     */
    public Date getExecuteTime() {
        return executeTime;
    }

    public void setExecuteTime(Date executeTime) {
        this.executeTime = executeTime;
    }

    /**
     * This is a lazy link. creator is NOT NULL, so it must be set before the first save.
     */
    public UserEntity getCreator() {
        return creator;
    }

    public void setCreator(UserEntity creator) {
        this.creator = creator;
    }

    public UserEntity getExecutor() {
        return executor;
    }

    public void setExecutor(UserEntity executor) {
        this.executor = executor;
    }
}
