/*
 * Carries the inputs of one service source call: the target service name, key-value parameters,
 * custom data, form data as a JSON object, and a list of filter conditions. It is a plain
 * serializable holder and checks nothing itself.
 */
package com.torvevio.platform.core.service.serviceable.model;

import com.alibaba.fastjson.JSONObject;
import com.torvevio.platform.core.service.invoke.model.InvokeOperations;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

/**
 * 服务源调用时的入参
 */
public class InputParamsModel implements Serializable {
  private static final long serialVersionUID = -3927150512302536734L;

  /** 服务源名称 */
  private String serviceName;

  /** k-v结构的参数 */
  private Map<String, Object> params;

  /** k-v结构的自定义参数（不能与params的键重复） */
  private Map<String, Object> customData;

  /** 表单数据 */
  private JSONObject formData;

  /** 检索条件 */
  private List<InvokeOperations> filterParams;

  public String getServiceName() {
    return serviceName;
  }

  public void setServiceName(String serviceName) {
    this.serviceName = serviceName;
  }

  /**
   * Returns the stored map itself, not a copy, so changes made through it alter this object.
   */
  public Map<String, Object> getParams() {
    return params;
  }

  public void setParams(Map<String, Object> params) {
    this.params = params;
  }

  public Map<String, Object> getCustomData() {
    return customData;
  }

  public void setCustomData(Map<String, Object> customData) {
    this.customData = customData;
  }

  public JSONObject getFormData() {
    return formData;
  }

  public void setFormData(JSONObject formData) {
    this.formData = formData;
  }

  public List<InvokeOperations> getFilterParams() {
    return filterParams;
  }

  public void setFilterParams(List<InvokeOperations> filterParams) {
    this.filterParams = filterParams;
  }

  /**
   * Returns false both when no filter list was set and when an empty list was set, so callers can
   * skip filtering with one check.
   */
  public boolean isFilterParamsExist() {
    return filterParams != null && !filterParams.isEmpty();
  }
}
