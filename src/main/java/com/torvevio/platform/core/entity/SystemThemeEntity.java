/*
 * Maps one theme file record to the engine_form_sys_theme_file table. It holds who committed and
 * last updated the file, when that happened, the renamed file name, the original name, a relative
 * path and a project name. All access goes through plain get/set pairs with no checks. The two
 * user fields and the two time fields are mapped as non-nullable, so all four must be set before
 * the entity is saved.
 */
package com.torvevio.platform.core.entity;

import com.torvevio.platform.saturn.engine.annotation.SaturnColumn;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Table;

@Entity
@Table(name = "engine_form_sys_theme_file")
@ApiModel(value = "SystemThemeEntity", description = "系统主题文件")
@org.hibernate.annotations.Table(appliesTo = "engine_form_sys_theme_file", comment = "系统主题文件")
public class SystemThemeEntity extends UuidEntity {

  /**
   * Changing this value makes instances serialized under the old value fail to deserialize.
   */
  private static final long serialVersionUID = 1L;
  /**
   * 提交人员账号
   */
  @Column(name = "commit_user", nullable = false, columnDefinition = "varchar(255) COMMENT '提交人员账号'")
  @ApiModelProperty(name = "commitUser", value = "提交人员账号", required = true)
  @SaturnColumn(description = "提交人员账号")
  private String commitUser;
  /**
   * 更新人员账号
   */
  @Column(name = "update_user", nullable = false, columnDefinition = "varchar(255) COMMENT '更新人员账号'")
  @ApiModelProperty(name = "updateUser", value = "更新人员账号", required = true)
  @SaturnColumn(description = "更新人员账号")
  private String updateUser;
  /**
   * 创建时间
   */
  @Column(name = "create_time", nullable = false, columnDefinition = "datetime COMMENT '创建时间'")
  @ApiModelProperty(name = "createTime", value = "创建时间", required = true)
  @SaturnColumn(description = "创建时间")
  private Date createTime;
  /**
   * 更新时间
   */
  @Column(name = "update_time", nullable = false, columnDefinition = "datetime COMMENT '更新时间'")
  @ApiModelProperty(name = "updateTime", value = "更新时间", required = true)
  @SaturnColumn(description = "更新时间")
  private Date updateTime;

  /**
   * 主题重命名后的文件名称
   */
  @Column(name = "file_name", nullable = true, columnDefinition = "varchar(255) COMMENT '主题重命名后的文件名称'")
  @ApiModelProperty(name = "fileName", value = "主题重命名后的文件名称", required = true)
  @SaturnColumn(description = "主题重命名后的文件名称")
  private String fileName;
  /**
   * 主题原始文件名称
   */
  @Column(name = "original_name", nullable = true, columnDefinition = "varchar(255) COMMENT '主题原始文件名称'")
  @ApiModelProperty(name = "originalName", value = "主题原始文件名称", required = true)
  @SaturnColumn(description = "主题原始文件名称")
  private String originalName;
  /**
   * 主题相对路径
   */
  @Column(name = "relative_local", nullable = true, columnDefinition = "varchar(255) COMMENT '主题相对路径'")
  @ApiModelProperty(name = "relativeLocal", value = "主题相对路径", required = true)
  @SaturnColumn(description = "主题相对路径")
  private String relativeLocal;

  /**
   * This column sets no nullable flag, so JPA's default allows null. The empty-string default in
   * the column definition applies only to inserts that omit the column; a normal Hibernate insert
   * lists every mapped column, so a null field is stored as null.
   */
  @ApiModelProperty("项目名")
  @SaturnColumn(description = "项目名")
  @Column(name = "project_name", length = 128, columnDefinition = "varchar(128) default '' COMMENT '项目名'")
  private String projectName;

  /**
   * The getters hand back the stored references and the setters keep the given ones, so changing a
   * returned Date also changes this entity's state.
   */
  public Date getUpdateTime() {
    return updateTime;
  }

  public void setUpdateTime(Date updateTime) {
    this.updateTime = updateTime;
  }

  public String getUpdateUser() {
    return updateUser;
  }

  public void setUpdateUser(String updateUser) {
    this.updateUser = updateUser;
  }

  public Date getCreateTime() {
    return createTime;
  }

  public void setCreateTime(Date createTime) {
    this.createTime = createTime;
  }

  public String getCommitUser() {
    return commitUser;
  }

  public void setCommitUser(String commitUser) {
    this.commitUser = commitUser;
  }

  public String getFileName() {
    return fileName;
  }

  public void setFileName(String fileName) {
    this.fileName = fileName;
  }

  public String getOriginalName() {
    return originalName;
  }

  public void setOriginalName(String originalName) {
    this.originalName = originalName;
  }

  public String getRelativeLocal() {
    return relativeLocal;
  }

  public void setRelativeLocal(String relativeLocal) {
    this.relativeLocal = relativeLocal;
  }

  public String getProjectName() {
    return projectName;
  }

  public void setProjectName(String projectName) {
    this.projectName = projectName;
  }
}
