/*
 * Serves paged queries over scripts. A contains match on name, an exact language match and an
 * always-present project scope are built into one clause string reused by the data query and its
 * count query. Values are bound by name before both queries go to queryByConditions.
 */
package com.torvevio.platform.core.repository.script;

import com.torvevio.platform.core.entity.ScriptEntity;
import com.torvevio.platform.core.repository.internal.PageRepositoryImpl;

import java.util.HashMap;
import java.util.Map;

import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.stereotype.Repository;

/**
 * 脚本表(Script)数据存储层的自定义方法实现
 */
@Repository("ScriptRepositoryImpl")
public class ScriptRepositoryImpl implements ScriptRepositoryCustom, PageRepositoryImpl {
	@Autowired
	@PersistenceContext
	private EntityManager entityManager;

	@Override
	public Page<ScriptEntity> queryPage(Pageable pageable, Map<String, Object> params) {
		StringBuilder hql = new StringBuilder("select s from ScriptEntity s where 1=1 ");
		StringBuilder countHql = new StringBuilder("select count(s) from ScriptEntity s where 1=1 ");
		StringBuilder condition = new StringBuilder();
		Map<String, Object> parameters = new HashMap<String, Object>();
		Object name = params.get("name");
		// Only null skips the filter; an empty name still adds the clause and matches every
		// non-null name.
		if (name != null) {
			condition.append(" and s.name like CONCAT('%', :name, '%') ");
			parameters.put("name", name);
		}
		Object language = params.get("language");
		if (language != null) {
			condition.append(" and s.language = :language ");
			parameters.put("language", language);
		}
		Object projectName = params.get("projectName");
		// A null or blank projectName, such as "  ", restricts results to scripts with an empty or
		// null projectName.
		if (projectName != null && StringUtils.isNotBlank(projectName.toString())) {
			condition.append(" and s.projectName = :projectName ");
			parameters.put("projectName", projectName);
		} else {
			condition.append(" and (s.projectName = '' or s.projectName is null) ");
		}
		// Example: {language: "groovy"} with no projectName gives " and s.language = :language
		// and (s.projectName = '' or s.projectName is null) ", newest scripts first.
		hql.append(condition).append(" order by s.createTime desc ");
		countHql.append(condition);
		return this.queryByConditions(entityManager, hql.toString(), countHql.toString(), parameters, pageable, false, null);
	}
}
