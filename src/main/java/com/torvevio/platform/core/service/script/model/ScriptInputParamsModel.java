/*
 * Serializable input bean for script invocation: an ordered list of script ids, run in list order
 * by GroovyScriptInvokeHandle, and one parameter map passed to each of them.
 */
package com.torvevio.platform.core.service.script.model;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

/**
 * 通过调用代理执行groovy脚本时的入参：需要执行的脚本编号（按顺序执行）以及脚本参数
 */
public class ScriptInputParamsModel implements Serializable {
  private static final long serialVersionUID = 2264710536541728133L;

  /** 需要执行的脚本编号 */
  private List<String> scriptIds;

  /** 脚本参数 */
  private Map<String, Object> params;

  public List<String> getScriptIds() {
    return scriptIds;
  }

  public void setScriptIds(List<String> scriptIds) {
    this.scriptIds = scriptIds;
  }

  public Map<String, Object> getParams() {
    return params;
  }

  public void setParams(Map<String, Object> params) {
    this.params = params;
  }
}
