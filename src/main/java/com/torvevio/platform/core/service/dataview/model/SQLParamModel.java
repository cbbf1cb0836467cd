/*
 * Describes one SQL placeholder parameter of a data view: its position, its name, how its value is
 * supplied and the value itself. The static check compares a class name against the shared
 * Constants.ALL_SUPPORT_CLASS collection. paramKey, paramType and source have setters but no
 * getters in this class.
 */
package com.torvevio.platform.core.service.dataview.model;

import com.torvevio.platform.core.common.constant.Constants;

import java.io.Serializable;

/**
 * 数据视图SQL中一个占位符（?）的参数信息
 */
public class SQLParamModel implements Serializable {

  private static final long serialVersionUID = 2306470356542207425L;

  /**
   * 占位符位置（从1开始）
   */
  private Integer index;

  /**
   * 参数名
   */
  private String paramName;

  /**
   * 预制值标识
   */
  private String paramKey;

  /**
   * 参数类型
   */
  private String paramType;

  /**
   * 参数值转换的目标类型
   */
  private String mappingType;

  /**
   * 参数传递方式：1、外部传入 2、固定值 3、预制值
   */
  private Integer transferType;

  /**
   * 参数值
   */
  private Object value;

  /**
   * 参数值来源类型
   */
  private Class<?> source;

  /**
   * 是否是支持的基础类型
   *
   * @param className 类名
   * @return 是否支持
   */
  public static boolean isSupportBaseClassType(String className) {
    // Plain membership test on the given string; the name is not normalised first, so it must
    // match an entry exactly.
    return Constants.ALL_SUPPORT_CLASS.contains(className);
  }

  public Integer getIndex() {
    return index;
  }

  public void setIndex(Integer index) {
    // A 1-based position matches how JDBC numbers PreparedStatement parameters.
    this.index = index;
  }

  public String getParamName() {
    return paramName;
  }

  public void setParamName(String paramName) {
    this.paramName = paramName;
  }

  public void setParamKey(String paramKey) {
    this.paramKey = paramKey;
  }

  public void setParamType(String paramType) {
    this.paramType = paramType;
  }

  public String getMappingType() {
    return mappingType;
  }

  public void setMappingType(String mappingType) {
    this.mappingType = mappingType;
  }

  public Integer getTransferType() {
    return transferType;
  }

  public void setTransferType(Integer transferType) {
    this.transferType = transferType;
  }

  public Object getValue() {
    return value;
  }

  /**
   * Any object is accepted; nothing here checks it against mappingType or paramType.
   */
  public void setValue(Object value) {
    this.value = value;
  }

  public void setSource(Class<?> source) {
    this.source = source;
  }
}
