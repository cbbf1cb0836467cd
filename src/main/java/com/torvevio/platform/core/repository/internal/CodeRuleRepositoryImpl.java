/*
 * Implements the filtered, paged query for code generation rules. Each listed condition key with a
 * non-null value adds one equality clause and a bound parameter. The same clause string is shared
 * by the data query and its count query before both go to queryByConditions.
 */
package com.torvevio.platform.core.repository.internal;

import com.torvevio.platform.core.entity.CodeRuleEntity;

import java.util.HashMap;
import java.util.Map;

import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.stereotype.Repository;

/**
 * 编码生成规则的自定义分页查询实现：ruleName、ruleCode、ruleType、language、projectName 均为精确匹配
 */
@Repository("CodeRuleRepositoryImpl")
public class CodeRuleRepositoryImpl implements CodeRuleRepositoryCustom, PageRepositoryImpl {
	@Autowired
	@PersistenceContext
	private EntityManager entityManager;

	/**
	 * 条件的键，同时是实体属性名和命名参数名
	 */
	private static final String[] KEYS = {"ruleName", "ruleCode", "ruleType", "language", "projectName"};

	@Override
	public Page<CodeRuleEntity> findByConditions(Pageable pageable, Map<String, Object> conditions) {
		// Holds only the added clauses, so it can be appended to both queries unchanged.
		StringBuilder condition = new StringBuilder();
		Map<String, Object> parameters = new HashMap<>();
		for (String key : KEYS) {
			Object value = conditions.get(key);
			if (value != null) {
				// Example: conditions {ruleCode: "R1", language: null} give " and cr.ruleCode =
				// :ruleCode" and one parameter; keys not in KEYS are ignored.
				condition.append(" and cr.").append(key).append(" = :").append(key);
				parameters.put(key, value);
			}
		}
		// The always-true 1=1 lets every added clause start with "and"; newest rules come first,
		// and the count query gets no ordering.
		String hql = "select cr from CodeRuleEntity cr where 1=1" + condition + " order by cr.createTime desc";
		String countHql = "select count(cr) from CodeRuleEntity cr where 1=1" + condition;
		return this.queryByConditions(entityManager, hql, countHql, parameters, pageable, false, null);
	}
}
