/*
 * Holds one query condition or sort entry (parameter name, operator, compare value, sort settings,
 * relation and sub-query data). It also offers static checks that classify an operator string
 * against InvokeParams.OprtCharType names. The checks share only two fixed lists and no other
 * state, so a caller can ask whether an operator needs a value, or is an IN, BETWEEN, LIKE,
 * interval or null test, before it reads the instance fields. List lookups match names exactly,
 * while the single-operator checks ignore case.
 */
package com.torvevio.platform.core.service.invoke.model;

import java.io.Serializable;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class InvokeOperations implements Serializable {
	private static final long serialVersionUID = 6443685264441659712L;

	public static final String DISTINCT = "distinct";
	// 用户专用 关键字（找不到属性）
	private static final List<String> KEYWORD = Arrays.asList(InvokeOperations.DISTINCT);
	// 参数必须为有值的 运算符
	private static final List<String> RANGE_OPRT = Arrays.asList(InvokeParams.OprtCharType.BETWEEN.name(), InvokeParams.OprtCharType.IN.name(), InvokeParams.OprtCharType.NIN.name(),
			// 区间运算符
			InvokeParams.OprtCharType.LC_RC.name(), InvokeParams.OprtCharType.LC_RO.name(), InvokeParams.OprtCharType.LO_RC.name(), InvokeParams.OprtCharType.LO_RO.name());

	/**
	 * 判断是否为需要值的操作符
	 * 
	 * @param oprtType
	 * @return
	 */
	public static boolean isRangeOprt(String oprtType) {
		// This is an exact, case-sensitive match against enum names: "BETWEEN" returns true but
		// "between" returns false, unlike isBetweenOprt, which ignores case.
		return RANGE_OPRT.contains(oprtType);
	}

	/**
	 * 判断是否是专用关键字
	 * 
	 * @param keyword
	 * @return
	 */
	public static boolean isKeyword(String keyword) {
		// Only the exact string "distinct" returns true; null returns false.
		return KEYWORD.contains(keyword);
	}

	/**
	 * 判断运算符是否为 in 或not in
	 * 
	 * @param oprtType
	 * @return
	 */
	public static boolean isInOprt(String oprtType) {
		// StringUtils.equalsIgnoreCase returns false for null, so a null operator is never IN or
		// NIN.
		return StringUtils.equalsIgnoreCase(InvokeParams.OprtCharType.IN.name(), oprtType) || StringUtils.equalsIgnoreCase(InvokeParams.OprtCharType.NIN.name(), oprtType);
	}

	public static boolean isBetweenOprt(String oprtType) {
		return StringUtils.equalsIgnoreCase(InvokeParams.OprtCharType.BETWEEN.name(), oprtType);
	}

	public static boolean isLikeOprt(String oprtType) {
		return StringUtils.equalsIgnoreCase(InvokeParams.OprtCharType.LIKE.name(), oprtType) || StringUtils.equalsIgnoreCase(InvokeParams.OprtCharType.LLIKE.name(), oprtType)
				|| StringUtils.equalsIgnoreCase(InvokeParams.OprtCharType.RLIKE.name(), oprtType);
	}

	public static boolean isRegionOprt(String oprtType) {
		// These are the same four interval names as in RANGE_OPRT, but here they are compared
		// without regard to case.
		return StringUtils.equalsIgnoreCase(InvokeParams.OprtCharType.LC_RC.name(), oprtType) || StringUtils.equalsIgnoreCase(InvokeParams.OprtCharType.LO_RC.name(), oprtType)
				|| StringUtils.equalsIgnoreCase(InvokeParams.OprtCharType.LO_RO.name(), oprtType) || StringUtils.equalsIgnoreCase(InvokeParams.OprtCharType.LC_RO.name(), oprtType);
	}

	/**
	 * 判断是否是区间运算符且比较值为数组
	 * 
	 * @param oprtType
	 * @param compareValue
	 * @return
	 */
	public static boolean isRangeArray(String oprtType, Object compareValue) {
		// For example, BETWEEN with new Object[]{1, 5} or an int[] gives true, while BETWEEN with
		// a List, or IN with null, gives false, because only Java arrays pass
		// getClass().isArray().
		return isRangeOprt(oprtType) && compareValue != null && compareValue.getClass().isArray();
	}

	/**
	 * 判断是否是 null运算
	 * 
	 * @param oprtType
	 * @return
	 */
	public static boolean nullOprt(String oprtType) {
		return StringUtils.equalsIgnoreCase(oprtType, InvokeParams.OprtCharType.NOTNULL.name()) || StringUtils.equalsIgnoreCase(oprtType, InvokeParams.OprtCharType.NULL.name());
	}

	public static List<String> getKeyword() {
		// Returns the shared static list itself, which Arrays.asList made fixed-size, so add or
		// remove throws UnsupportedOperationException.
		return KEYWORD;
	}

	public static List<String> getRangeOprt() {
		return RANGE_OPRT;
	}

	/**
	 * 参数名
	 */
	private String paramName;

	/**
	 * 排序类型
	 */
	private String sortType;

	/**
	 * 排序权值
	 */
	private Integer sortIndex;

	/**
	 * 运算符类型
	 */
	private String oprtType;

	/**
	 * 比较值
	 */
	private transient Object compareValue;

	/**
	 * 映射类型
	 */
	private String mappingType;

	/**
	 * 子查询sql，如果当前值为子查询可用
	 */
	private String subSQL;

	public String getSubSQL() {
		return subSQL;
	}

	public void setSubSQL(String subSQL) {
		this.subSQL = subSQL;
	}

	private boolean needRelation = false;

	public boolean isNeedRelation() {
		return needRelation;
	}

	public void setNeedRelation(boolean needRelation) {
		this.needRelation = needRelation;
	}

	public String getRelationClass() {
		return relationClass;
	}

	public void setRelationClass(String relationClass) {
		this.relationClass = relationClass;
	}

	private String relationClass;

	public String getMappingType() {
		return mappingType;
	}

	public void setMappingType(String mappingType) {
		this.mappingType = mappingType;
	}

	public String getParamName() {
		return paramName;
	}

	public void setParamName(String paramName) {
		this.paramName = paramName;
	}

	public String getSortType() {
		return sortType;
	}

	public void setSortType(String sortType) {
		this.sortType = sortType;
	}

	public String getOprtType() {
		return oprtType;
	}

	public void setOprtType(String oprtType) {
		this.oprtType = oprtType;
	}

	/**
	 * compareValue is transient, so Java serialization does not write it and a deserialized copy
	 * returns null here.
	 */
	public Object getCompareValue() {
		return compareValue;
	}

	public void setCompareValue(Object compareValue) {
		this.compareValue = compareValue;
	}

	public Integer getSortIndex() {
		return sortIndex;
	}

	public int getSortIndexInt() {
		// An unset weight yields 0 instead of a NullPointerException from unboxing.
		return this.sortIndex == null ? 0 : this.sortIndex.intValue();
	}

	public void setSortIndex(Integer sortIndex) {
		this.sortIndex = sortIndex;
	}
}
