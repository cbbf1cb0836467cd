/*
 * Contract for SQL analysers: presets and parameters are supplied, analysis() runs, and the
 * outcome is read as a context map keyed by SQLCorrelationEnum, along with paging.
 */
package com.torvevio.platform.core.repository.dataview.analysis;

import com.torvevio.platform.core.common.enums.SQLCorrelationEnum;

import java.util.Map;

import org.springframework.data.domain.Pageable;

/**
 * sql分析基类
 */
public interface SqlAnalysis {

	/**
	 * 分析解析方法
	 */
	void analysis();

	/**
	 * 处理参数
	 */
	void processSQLParams(final Object sqlParams);

	/**
	 * 预制参数
	 */
	void setPresets(Map<String, Object> presets, Map<String, Object> functionMap, Map<Integer, Object> invokeParams);

	/**
	 * 解析结果 上下子文
	 */
	Map<SQLCorrelationEnum, Object> getResult();

	Pageable getPageable();

}
