/*
 * Holds query parameters keyed by name in insertion order, each with an InvokeOperations value.
 * The nested OprtCharType enum maps operator names to their SQL operator text.
 */
package com.torvevio.platform.core.service.invoke.model;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.commons.lang3.Validate;

/**
 * 调用时传入的检索参数：参数名 → 参数操作信息（运算符、比较值、排序等）
 */
public class InvokeParams implements Serializable {
	private static final long serialVersionUID = -6370563315624651346L;

	/**
	 * LinkedHashMap keeps parameters in the order first added; overwriting an existing name keeps
	 * its original position.
	 */
	private Map<String, InvokeOperations> params = new LinkedHashMap<String, InvokeOperations>();

	/**
	 * 添加一个参数
	 * @param paramName 参数名
	 * @param operations 参数操作信息
	 * @param overwrite true：覆盖已存在的同名参数；false：已存在同名参数时保留原有参数
	 */
	public void add(String paramName, InvokeOperations operations, boolean overwrite) {
		// With overwrite false, the first value for a name wins; with true, the last one does.
		if (!overwrite && this.params.containsKey(paramName)) {
			return;
		}
		this.params.put(paramName, operations);
	}

	public InvokeOperations get(String paramName) {
		return this.params.get(paramName);
	}

	public boolean containsKey(String paramName) {
		return this.params.containsKey(paramName);
	}

	/**
	 * 运算符类型，以及其在SQL中的写法
	 */
	public enum OprtCharType {
		/** 等于 */
		EQ("="),
		/** 不等于 */
		NEQ("<>"),
		/** 大于 */
		GT(">"),
		/** 大于等于 */
		GE(">="),
		/** 小于 */
		LT("<"),
		/** 小于等于 */
		LE("<="),
		/** 全模糊 */
		LIKE("like"),
		/** 左模糊 */
		LLIKE("like"),
		/** 右模糊 */
		RLIKE("like"),
		/** 包含 */
		IN("in"),
		/** 不包含 */
		NIN("not in"),
		/** 区间 */
		BETWEEN("between"),
		/** 为空 */
		NULL("is null"),
		/** 不为空 */
		NOTNULL("is not null"),
		/** 左闭右闭 */
		LC_RC(">= <="),
		/** 左闭右开 */
		LC_RO(">= <"),
		/** 左开右闭 */
		LO_RC("> <="),
		/** 左开右开 */
		LO_RO("> <");

		/**
		 * For the four range constants, the value holds the lower and upper operators separated by
		 * a space, e.g. LC_RO is '>= <'. LIKE, LLIKE and RLIKE all hold 'like', so only the
		 * constant name tells them apart.
		 */
		private final String value;

		OprtCharType(String value) {
			this.value = value;
		}

		/**
		 * 根据运算符名称（不区分大小写）获取其在SQL中的写法
		 */
		public static String getOprtValue(String oprtType) {
			// A null name throws NullPointerException and a blank one throws
			// IllegalArgumentException, both from Validate.notBlank.
			Validate.notBlank(oprtType, "运算符不能为空!!");
			for (OprtCharType item : values()) {
				// Matches on the constant name ignoring case, e.g. 'ge' or 'GE' returns '>=' and
				// 'nin' returns 'not in'; a name matching no constant falls through to the
				// exception below.
				if (item.name().equalsIgnoreCase(oprtType)) {
					return item.value;
				}
			}
			throw new IllegalArgumentException(String.format("不支持的运算符[%s]，请检查!!", oprtType));
		}
	}
}
