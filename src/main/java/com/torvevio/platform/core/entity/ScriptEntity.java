/*
 * Maps a script record in engine_script: its unique name, language, description and project, plus
 * where its text lives as a relative path and a file name. The script body itself is kept in that
 * file and not in the table. UuidOpEntity adds the generated id and the creator, modifier and time
 * columns. The accessors hold no logic, so keeping the stored location consistent with the actual
 * file is left to whoever writes the record.
 */
package com.torvevio.platform.core.entity;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Table;

/**
 * 脚本（目前为groovy脚本），脚本正文保存在文件中
 */
@ApiModel(value = "ScriptEntity", description = "脚本信息")
@Entity
@Table(name = "engine_script")
@org.hibernate.annotations.Table(appliesTo = "engine_script", comment = "脚本信息")
public class ScriptEntity extends UuidOpEntity {

    /**
     * Fixed serialization version; keep it unchanged while serialized instances must stay
     * readable.
     */
    private static final long serialVersionUID = 3378945651532815734L;

    /** 脚本名称（唯一） */
    @ApiModelProperty(name = "name", value = "脚本名称（唯一）", required = true)
    @Column(name = "name", nullable = false, unique = true, columnDefinition = "varchar(255) COMMENT '脚本名称（唯一）'")
    private String name;

    /** 脚本语言 */
    @ApiModelProperty(name = "language", value = "脚本语言", required = true)
    @Column(name = "language", nullable = false, columnDefinition = "varchar(64) COMMENT '脚本语言'")
    private String language;

    /** 脚本说明 */
    @ApiModelProperty(name = "description", value = "脚本说明")
    @Column(name = "description", columnDefinition = "varchar(255) COMMENT '脚本说明'")
    private String description;

    /** 脚本文件所在的相对路径 */
    @ApiModelProperty(name = "fileCode", value = "脚本文件所在的相对路径")
    @Column(name = "file_code", columnDefinition = "varchar(255) COMMENT '脚本文件所在的相对路径'")
    private String fileCode;

    /** 脚本文件名 */
    @ApiModelProperty(name = "fileName", value = "脚本文件名")
    @Column(name = "file_name", columnDefinition = "varchar(255) COMMENT '脚本文件名'")
    private String fileName;

    /** 项目名 */
    @ApiModelProperty(name = "projectName", value = "项目名")
    @Column(name = "project_name", columnDefinition = "varchar(255) COMMENT '项目名'")
    private String projectName;

    public String getName() {
        return name;
    }

    /**
     * The name is unique and not null in the table; a duplicate is rejected only when the row is
     * flushed, not by this setter.
     */
    public void setName(String name) {
        this.name = name;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * Holds only the directory part of the location; the file name is kept separately in fileName,
     * and both are needed to reach the script body.
     */
    public String getFileCode() {
        return fileCode;
    }

    public void setFileCode(String fileCode) {
        this.fileCode = fileCode;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getProjectName() {
        return projectName;
    }

    public void setProjectName(String projectName) {
        this.projectName = projectName;
    }
}
