/*
 * Serves paged queries over competence records, with an optional filter on the comment text. The
 * data and count HQL are grown side by side, so the total matches the filtered rows before both go
 * to queryByConditions.
 */
package com.torvevio.platform.core.repository.internal;

import com.torvevio.platform.core.entity.CompetenceEntity;

import java.util.HashMap;
import java.util.Map;

import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.stereotype.Repository;

/**
 * 权限实体数据访问的自定义实现
 */
@Repository("CompetenceRepositoryImpl")
public class CompetenceRepositoryImpl implements CompetenceRepositoryCustom, PageRepositoryImpl {
	@Autowired
	@PersistenceContext
	private EntityManager entityManager;

	private static final String COMMENT = "comment";

	@Override
	public Page<CompetenceEntity> queryPage(Pageable pageable, Map<String, Object> conditions) {
		StringBuilder hql = new StringBuilder("select c from CompetenceEntity c where 1=1 ");
		StringBuilder countHql = new StringBuilder("select count(*) from CompetenceEntity c where 1=1 ");
		Map<String, Object> parameters = new HashMap<>();
		// 说明按包含匹配
		Object comment = conditions.get(COMMENT);
		// A null comment adds no clause, so every record is returned; an empty string still
		// filters, matching only rows whose comment is not null.
		if (comment != null) {
			hql.append(" and c.comment like CONCAT('%', :comment, '%') ");
			countHql.append(" and c.comment like CONCAT('%', :comment, '%') ");
			parameters.put(COMMENT, comment);
		}
		// Sorted by sortIndex ascending, then newest createDate first; the count query gets no
		// ordering.
		hql.append(" order by c.sortIndex, c.createDate desc ");
		return this.queryByConditions(entityManager, hql.toString(), countHql.toString(), parameters, pageable, false, null);
	}
}
