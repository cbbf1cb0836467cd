/*
 * Describes one non-association field of a persistent class: its owning class, field name and
 * type, column name, key flag, column constraints and description, all filled in by SaturnEngine
 * from annotations.
 */
package com.torvevio.platform.saturn.model;

/**
 * 描述: 持久化类的一个一般属性
 */
public class PersistentProperty {

  /** 所属类的全名 */
  private String persistentClassName;
  /** 属性名 */
  private String propertyName;
  /** 属性类型的全名 */
  private String propertyClassName;
  /** 字段名（@Column，缺省为属性名） */
  private String propertyDbName;
  /** 是否主键（@Id） */
  private boolean primaryKey;
  private boolean nullable = true;
  private boolean unique;
  private int length;
  /** 说明（@SaturnColumn，其次 @ApiModelProperty） */
  private String description;

  public String getPersistentClassName() {
    return persistentClassName;
  }

  public void setPersistentClassName(String persistentClassName) {
    this.persistentClassName = persistentClassName;
  }

  public String getPropertyName() {
    return propertyName;
  }

  public void setPropertyName(String propertyName) {
    this.propertyName = propertyName;
  }

  public String getPropertyClassName() {
    return propertyClassName;
  }

  public void setPropertyClassName(String propertyClassName) {
    this.propertyClassName = propertyClassName;
  }

  public String getPropertyDbName() {
    return propertyDbName;
  }

  public void setPropertyDbName(String propertyDbName) {
    this.propertyDbName = propertyDbName;
  }

  /**
   * The primary-key lookup returns the first property for which this is true.
   */
  public boolean isPrimaryKey() {
    return primaryKey;
  }

  public void setPrimaryKey(boolean primaryKey) {
    this.primaryKey = primaryKey;
  }

  public boolean isNullable() {
    return nullable;
  }

  public void setNullable(boolean nullable) {
    this.nullable = nullable;
  }

  public boolean isUnique() {
    return unique;
  }

  public void setUnique(boolean unique) {
    this.unique = unique;
  }

  public int getLength() {
    return length;
  }

  public void setLength(int length) {
    this.length = length;
  }

  public String getDescription() {
    return description;
  }

  public void setDescription(String description) {
    this.description = description;
  }
}
