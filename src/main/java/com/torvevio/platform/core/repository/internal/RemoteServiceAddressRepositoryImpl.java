/*
 * Serves paged queries over remote service addresses. Exact code and alias filters, plus an
 * always-present project scope, go into one clause string shared by the data query and its count
 * query. Values are bound as named parameters before both queries go to queryByConditions.
 */
package com.torvevio.platform.core.repository.internal;

import com.torvevio.platform.core.entity.RemoteServiceAddressEntity;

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
 * 远端调用源仓库的自定义方法实现
 */
@Repository("RemoteServiceAddressRepositoryImpl")
public class RemoteServiceAddressRepositoryImpl implements RemoteServiceAddressRepositoryCustom, PageRepositoryImpl {
	@Autowired
	@PersistenceContext
	private EntityManager entityManager;

	@Override
	public Page<RemoteServiceAddressEntity> findByConditions(Pageable pageable, Map<String, Object> conditions) {
		StringBuilder hql = new StringBuilder("select rsa from RemoteServiceAddressEntity rsa where 1=1 ");
		StringBuilder countHql = new StringBuilder("select count(rsa) from RemoteServiceAddressEntity rsa where 1=1 ");
		StringBuilder condition = new StringBuilder();
		Map<String, Object> parameters = new HashMap<String, Object>();
		for (String key : new String[] {"code", "alias"}) {
			Object value = conditions.get(key);
			// Example: {code: "A1", alias: null} adds only " and rsa.code = :code ".
			if (value != null) {
				condition.append(" and rsa.").append(key).append(" = :").append(key).append(" ");
				parameters.put(key, value);
			}
		}
		Object projectName = conditions.get("projectName");
		// A blank or missing projectName limits results to addresses with an empty or null
		// projectName rather than returning the addresses of every project.
		if (projectName != null && StringUtils.isNotBlank(projectName.toString())) {
			condition.append(" and rsa.projectName = :projectName ");
			parameters.put("projectName", projectName);
		} else {
			condition.append(" and (rsa.projectName = '' or rsa.projectName is null) ");
		}
		// Newest by createDate first; the count query carries no ordering.
		hql.append(condition).append(" order by rsa.createDate desc ");
		countHql.append(condition);
		return this.queryByConditions(entityManager, hql.toString(), countHql.toString(), parameters, pageable, false, null);
	}
}
