/*
 * Serves paged queries over import file records. Each key in KEYS with a non-null value adds an
 * equality clause and a bound parameter. The shared clause string goes into both the data query,
 * which also loads creator and executor, and its count query.
 */
package com.torvevio.platform.core.repository.migrate;

import com.torvevio.platform.core.entity.MigrateImportEntity;
import com.torvevio.platform.core.repository.internal.PageRepositoryImpl;

import java.util.HashMap;
import java.util.Map;

import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.stereotype.Repository;

/**
 * 迁入文件记录的自定义分页查询实现：projectName、code、executed、migrateDesc 均为精确匹配
 */
@Repository("MigrateImportRepositoryImpl")
public class MigrateImportRepositoryImpl implements MigrateImportRepositoryCustom, PageRepositoryImpl {
	@Autowired
	@PersistenceContext
	private EntityManager entityManager;

	/**
	 * 条件的键，同时是实体属性名和命名参数名
	 */
	private static final String[] KEYS = {"projectName", "code", "executed", "migrateDesc"};

	@Override
	public Page<MigrateImportEntity> findByConditions(Pageable pageable, Map<String, Object> params) {
		StringBuilder condition = new StringBuilder();
		Map<String, Object> parameters = new HashMap<>();
		// Keys not in KEYS are ignored, so {executed: true, other: "x"} adds only " and
		// mi.executed = :executed".
		for (String key : KEYS) {
			Object value = params.get(key);
			if (value != null) {
				condition.append(" and mi.").append(key).append(" = :").append(key);
				parameters.put(key, value);
			}
		}
		String hql = "select mi from MigrateImportEntity mi left join fetch mi.creator left join fetch mi.executor where 1=1"
				+ condition + " order by mi.createTime desc";
		// No fetch joins here, since the count query returns only a number; the filters touch only
		// mi fields, so no join is needed.
		String countHql = "select count(mi) from MigrateImportEntity mi where 1=1" + condition;
		return this.queryByConditions(entityManager, hql, countHql, parameters, pageable, false, null);
	}
}
