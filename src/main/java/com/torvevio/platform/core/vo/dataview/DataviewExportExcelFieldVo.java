/*
 * Describes one column of a data view Excel export. It pairs a field name with its heading, its
 * type, a date pattern, a dictionary and a position among the columns, and is a plain serializable
 * holder with no logic.
 */
package com.torvevio.platform.core.vo.dataview;

import java.io.Serializable;
import java.util.Map;

/**
 * 数据视图导出Excel时一列的信息
 */
public class DataviewExportExcelFieldVo implements Serializable {

  private static final long serialVersionUID = -3851209742319541716L;

  /**
   * 字段名
   */
  private String fieldName;

  /**
   * 列标题
   */
  private String displayName;

  /**
   * 字段类型
   */
  private String fieldType;

  /**
   * 日期格式
   */
  private String format;

  /**
   * 字典（显示值 -> 编码）
   */
  private Map<String, String> dicts;

  /**
   * 列的顺序
   */
  private Integer sortIndex;

  public String getFieldName() {
    return fieldName;
  }

  public void setFieldName(String fieldName) {
    this.fieldName = fieldName;
  }

  public String getDisplayName() {
    return displayName;
  }

  public void setDisplayName(String displayName) {
    this.displayName = displayName;
  }

  public String getFieldType() {
    return fieldType;
  }

  public void setFieldType(String fieldType) {
    this.fieldType = fieldType;
  }

  public String getFormat() {
    return format;
  }

  public void setFormat(String format) {
    this.format = format;
  }

  /**
   * The map returned is the stored instance, not a copy, so edits by a caller change this column's
   * dictionary.
   */
  public Map<String, String> getDicts() {
    return dicts;
  }

  public void setDicts(Map<String, String> dicts) {
    this.dicts = dicts;
  }

  public Integer getSortIndex() {
    return sortIndex;
  }

  /**
   * sortIndex is an Integer and may be left null; nothing here orders columns or checks for
   * repeated indexes.
   */
  public void setSortIndex(Integer sortIndex) {
    this.sortIndex = sortIndex;
  }
}
