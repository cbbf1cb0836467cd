/*
 * Serves paged queries over dynamic tasks. Condition keys add exact or contains clauses with bound
 * parameters to one shared clause string, and a project scope clause is always added. The data
 * query, which also loads the creating and modifying users, and its count query therefore filter
 * the same rows.
 */
package com.torvevio.platform.core.repository.internal;

import com.torvevio.platform.core.entity.DynamicTaskSchedulerEntity;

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
 * 动态任务仓库的自定义方法实现
 */
@Repository("DynamicTaskSchedulerRepositoryImpl")
public class DynamicTaskSchedulerRepositoryImpl implements DynamicTaskSchedulerRepositoryCustom, PageRepositoryImpl {
	@Autowired
	@PersistenceContext
	private EntityManager entityManager;

	@Override
	public Page<DynamicTaskSchedulerEntity> queryPage(Pageable pageable, Map<String, Object> conditions) {
		StringBuilder hql = new StringBuilder("select dts from DynamicTaskSchedulerEntity dts left join fetch dts.createUser left join fetch dts.modifyUser where 1=1 ");
		// Fetch joins are left out of the count query, which selects only a number and has no
		// entity to attach users to.
		StringBuilder countHql = new StringBuilder("select count(dts) from DynamicTaskSchedulerEntity dts where 1=1 ");
		StringBuilder condition = new StringBuilder();
		Map<String, Object> parameters = new HashMap<String, Object>();
		// Example: {tstatus: 1, taskDesc: null} adds only " and dts.tstatus = :tstatus " with one
		// parameter.
		for (String key : new String[] {"taskType", "tstatus", "workingStatus", "invokeType"}) {
			Object value = conditions.get(key);
			if (value != null) {
				condition.append(" and dts.").append(key).append(" = :").append(key).append(" ");
				parameters.put(key, value);
			}
		}
		// Contains matches, so taskCode "sync" matches any code with sync anywhere in it.
		for (String key : new String[] {"taskCode", "taskDesc"}) {
			Object value = conditions.get(key);
			if (value != null) {
				condition.append(" and dts.").append(key).append(" like CONCAT('%', :").append(key).append(", '%') ");
				parameters.put(key, value);
			}
		}
		Object projectName = conditions.get("projectName");
		// A null or blank projectName does not widen the search: it restricts results to tasks
		// with an empty or null projectName.
		if (projectName != null && StringUtils.isNotBlank(projectName.toString())) {
			condition.append(" and dts.projectName = :projectName ");
			parameters.put("projectName", projectName);
		} else {
			condition.append(" and (dts.projectName = '' or dts.projectName is null) ");
		}
		hql.append(condition).append(" order by dts.createTime desc ");
		countHql.append(condition);
		return this.queryByConditions(entityManager, hql.toString(), countHql.toString(), parameters, pageable, false, null);
	}
}
