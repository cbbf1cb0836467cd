/*
 * Describes one persistent class as SaturnEngine records it: its full class name, table name,
 * description, plain properties and association relations.
 */
package com.torvevio.platform.saturn.model;

import java.util.ArrayList;
import java.util.List;

/**
 * 描述: 一个持久化类（实体）的描述
 */
public class PersistentClass {

  /** 类的全名 */
  private String className;
  /** 表名 */
  private String tableName;
  /** 说明（@ApiModel） */
  private String description;
  /** 一般属性（含主键） */
  private List<PersistentProperty> properties = new ArrayList<>();
  /** 关联属性 */
  private List<PersistentRelation> relations = new ArrayList<>();

  public String getClassName() {
    return className;
  }

  /**
   * The class name is the key under which the simple service stores this class and by which it
   * sorts classes.
   */
  public void setClassName(String className) {
    this.className = className;
  }

  public String getTableName() {
    return tableName;
  }

  public void setTableName(String tableName) {
    this.tableName = tableName;
  }

  public String getDescription() {
    return description;
  }

  public void setDescription(String description) {
    this.description = description;
  }

  /**
   * Returns the live list: SaturnEngine adds to it directly and the simple services stream over
   * it, so replacing it with null breaks those lookups.
   */
  public List<PersistentProperty> getProperties() {
    return properties;
  }

  public void setProperties(List<PersistentProperty> properties) {
    this.properties = properties;
  }

  public List<PersistentRelation> getRelations() {
    return relations;
  }

  public void setRelations(List<PersistentRelation> relations) {
    this.relations = relations;
  }
}
