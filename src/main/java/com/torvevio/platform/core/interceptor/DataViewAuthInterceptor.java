/*
 * Declares one callback, intercept, through which implementations receive a SqlAnalysis.
 */
package com.torvevio.platform.core.interceptor;

import com.torvevio.platform.core.repository.dataview.analysis.SqlAnalysis;

public interface DataViewAuthInterceptor {
  /**
   * 拦截器的方法
   * @param sqlAnalysis SQL分析器
   */
  public void intercept(SqlAnalysis sqlAnalysis);
}
