/*
 * Serves paged queries over positions. Code, name and status filters are collected into one clause
 * string that the data query and its count query both reuse. Their values are bound as named
 * parameters before both queries go to queryByConditions.
 */
package com.torvevio.platform.core.repository.internal;

import com.torvevio.platform.core.entity.PositionEntity;

import java.util.HashMap;
import java.util.Map;

import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.stereotype.Repository;

/**
 * 岗位管理表的自定义方法实现
 */
@Repository("PositionRepositoryImpl")
public class PositionRepositoryImpl implements PositionRepositoryCustom, PageRepositoryImpl {
	@Autowired
	@PersistenceContext
	private EntityManager entityManager;

	private static final String CODE = "code";

	private static final String NAME = "name";

	private static final String TSTATUS = "tstatus";

	@Override
	public Page<PositionEntity> queryPage(Pageable pageable, Map<String, Object> conditions) {
		StringBuilder hql = new StringBuilder("select p from PositionEntity p where 1=1 ");
		StringBuilder countHql = new StringBuilder("select count(*) from PositionEntity p where 1=1 ");
		// Kept apart from both queries so they receive identical filters and the page total
		// matches the rows.
		StringBuilder condition = new StringBuilder();
		Map<String, Object> parameters = new HashMap<>();
		// 编码和状态精确匹配，名称按包含匹配；值为null的条件不参与查询
		Object code = conditions.get(CODE);
		if (code != null) {
			condition.append(" and p.code = :code ");
			parameters.put(CODE, code);
		}
		Object name = conditions.get(NAME);
		// Only null skips the filter; an empty name still adds the clause and matches any non-null
		// name.
		if (name != null) {
			condition.append(" and p.name like CONCAT('%', :name, '%') ");
			parameters.put(NAME, name);
		}
		Object tstatus = conditions.get(TSTATUS);
		if (tstatus != null) {
			condition.append(" and p.tstatus = :tstatus ");
			parameters.put(TSTATUS, tstatus);
		}
		// Example: {code: "P01", tstatus: 1} yields " and p.code = :code  and p.tstatus = :tstatus
		// " with two parameters, newest positions first.
		hql.append(condition).append(" order by p.createTime desc ");
		countHql.append(condition);
		return this.queryByConditions(entityManager, hql.toString(), countHql.toString(), parameters, pageable, false, null);
	}
}
