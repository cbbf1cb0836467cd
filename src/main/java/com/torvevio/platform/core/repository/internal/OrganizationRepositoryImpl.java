/*
 * Lists organizations matching optional code, name and status filters in one unpaged query. The
 * query loads each parent in the same round trip and binds every collected parameter by name.
 */
package com.torvevio.platform.core.repository.internal;

import com.torvevio.platform.core.entity.OrganizationEntity;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;
import javax.persistence.TypedQuery;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Repository;

/**
 * 组织管理表的自定义方法实现
 */
@Repository("OrganizationRepositoryImpl")
public class OrganizationRepositoryImpl implements OrganizationRepositoryCustom {
	@Autowired
	@PersistenceContext
	private EntityManager entityManager;

	private static final String CODE = "code";

	private static final String ORG_NAME = "orgName";

	private static final String TSTATUS = "tstatus";

	@Override
	public List<OrganizationEntity> findAllByConditions(Map<String, Object> conditions) {
		StringBuilder hql = new StringBuilder("select org from OrganizationEntity org left join fetch org.parent where 1=1 ");
		Map<String, Object> parameters = new HashMap<>();
		// code为编码数组（IN），orgName按包含匹配，tstatus精确匹配；值为null（或空）的条件不参与查询
		String[] codes = (String[]) conditions.get(CODE);
		// The code value must be a String[] or absent, otherwise the cast above throws
		// ClassCastException; the array becomes a list for the IN parameter, so {"A","B"} binds as
		// [A, B].
		if (ArrayUtils.isNotEmpty(codes)) {
			hql.append(" and org.code in (:code) ");
			parameters.put(CODE, Arrays.asList(codes));
		}
		Object orgName = conditions.get(ORG_NAME);
		// A whitespace-only name counts as blank and adds no clause.
		if (orgName != null && StringUtils.isNotBlank(orgName.toString())) {
			hql.append(" and org.orgName like CONCAT('%', :orgName, '%') ");
			parameters.put(ORG_NAME, orgName);
		}
		Object tstatus = conditions.get(TSTATUS);
		if (tstatus != null) {
			hql.append(" and org.tstatus = :tstatus ");
			parameters.put(TSTATUS, tstatus);
		}
		// Sorted by sortIndex, then createTime, both ascending.
		hql.append(" order by org.sortIndex, org.createTime ");
		TypedQuery<OrganizationEntity> query = entityManager.createQuery(hql.toString(), OrganizationEntity.class);
		// Only names put into parameters appear in the HQL, so each one binds to a placeholder
		// that exists.
		parameters.forEach(query::setParameter);
		return query.getResultList();
	}
}
