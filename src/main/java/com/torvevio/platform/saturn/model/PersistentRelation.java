/*
 * Describes one association field of a persistent class: its kind, the target class, the join
 * column if one is named, the mappedBy side and a description.
 */
package com.torvevio.platform.saturn.model;

/**
 * 描述: 持久化类的一个关联属性
 */
public class PersistentRelation {

  /** 关联的种类 */
  public enum RelationType {
    ManyToOne, OneToOne, OneToMany, ManyToMany
  }

  /** 所属类的全名 */
  private String persistentClassName;
  /** 属性名 */
  private String propertyName;
  /** 关联目标类（集合时为元素类）的全名 */
  private String propertyClassName;
  /** 关联字段名（@JoinColumn） */
  private String propertyDbName;
  /**
   * Chosen from the first association annotation found, checked in the order ManyToOne, OneToOne,
   * OneToMany, ManyToMany.
   */
  private RelationType relationType;
  /**
   * Null when the field has no mappedBy, which is always the case for ManyToOne; a value names the
   * field on the other class that owns the association.
   */
  private String mappedBy;
  /** 说明（@SaturnColumn，其次 @ApiModelProperty） */
  private String description;

  public String getPersistentClassName() {
    return persistentClassName;
  }

  public void setPersistentClassName(String persistentClassName) {
    this.persistentClassName = persistentClassName;
  }

  /**
   * Used as the exact-match key of the relation lookup.
   */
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

  public RelationType getRelationType() {
    return relationType;
  }

  public void setRelationType(RelationType relationType) {
    this.relationType = relationType;
  }

  public String getMappedBy() {
    return mappedBy;
  }

  public void setMappedBy(String mappedBy) {
    this.mappedBy = mappedBy;
  }

  public String getDescription() {
    return description;
  }

  public void setDescription(String description) {
    this.description = description;
  }
}
