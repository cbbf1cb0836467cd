/*
 * Builds and runs a paged, filtered JPQL query over EnvironmentVariableEntity rows. queryPage
 * builds two statements side by side: one fetches the page and one counts all matches. It adds an
 * equality filter for each of five condition keys whose value is non-null, binds the same values
 * to both statements, and wraps the page and total in a PageImpl. A parameter is bound only when
 * its clause was added, so the two sets of null checks must stay in step.
 */
package com.torvevio.platform.core.repository.internal;

import com.torvevio.platform.core.entity.EnvironmentVariableEntity;

import java.util.List;
import java.util.Map;

import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;
import javax.persistence.Query;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageImpl;
import org.springframework.data.domain.Pageable;
import org.springframework.stereotype.Repository;

@Repository("EnvironmentVariableRepositoryImpl")
public class EnvironmentVariableRepositoryImpl implements
		EnvironmentVariableRepositoryCustom {
	/**
	 * Container-injected persistence context used to create both queries.
	 */
	@Autowired
	@PersistenceContext
	private EntityManager entityManager;

	/**
	 * Each key name is used three ways: as the conditions map key, as the entity property after
	 * u., and as the named parameter, so a value under paramCode becomes u.paramCode = :paramCode.
	 */
	private static final String PARAM_CODE = "paramCode";
	
	private static final String PARAM_KEY = "paramKey";
	
	private static final String PARAM_VALUE = "paramValue";
	
	private static final String PARAM_TYPE = "paramType";

	private static final String PARAM_STATUS = "paramStatus";

	@Override
	public Page<EnvironmentVariableEntity> queryPage(Pageable pageable,
			Map<String, Object> conditions) {
		// The 1 = 1 lets every optional filter start with AND. The fetch joins load createUser and
		// modifyUser with each row, while the count statement filters without those joins.
		String hql = "from EnvironmentVariableEntity u left join fetch u.createUser left join fetch u.modifyUser where 1 = 1 ";
		String countHql = "select count(*) from EnvironmentVariableEntity u where 1 = 1 ";
		
		Object paramCode = conditions.get(PARAM_CODE);
		if (paramCode != null) {
			hql = hql + " AND u." + PARAM_CODE + " = :" + PARAM_CODE + " ";
			countHql = countHql + " AND u." + PARAM_CODE + " = :" + PARAM_CODE
					+ " ";
		}
		
		Object paramKey = conditions.get(PARAM_KEY);
		if (paramKey != null) {
			hql = hql + " AND u." + PARAM_KEY + " = :" + PARAM_KEY + " ";
			countHql = countHql + " AND u." + PARAM_KEY + " = :" + PARAM_KEY
					+ " ";
		}
		
		Object paramValue = conditions.get(PARAM_VALUE);
		if (paramValue != null) {
			hql = hql + " AND u." + PARAM_VALUE + " = :" + PARAM_VALUE + " ";
			countHql = countHql + " AND u." + PARAM_VALUE + " = :" + PARAM_VALUE
					+ " ";
		}
		
		Object paramType = conditions.get(PARAM_TYPE);
		if (paramType != null) {
			hql = hql + " AND u." + PARAM_TYPE + " = :" + PARAM_TYPE + " ";
			countHql = countHql + " AND u." + PARAM_TYPE + " = :" + PARAM_TYPE
					+ " ";
		}

		Object paramStatus = conditions.get(PARAM_STATUS);
		if (paramStatus != null) {
			hql = hql + " AND u." + PARAM_STATUS + " = :" + PARAM_STATUS + " ";
			countHql = countHql + " AND u." + PARAM_STATUS + " = :" + PARAM_STATUS
					+ " ";
		}
		// Only the page query is ordered, newest createDate first, because the count needs no
		// order.
		hql = hql + " order by u.createDate desc ";

		Query query = entityManager.createQuery(hql);
		Query countQuery = entityManager.createQuery(countHql);

		if (paramCode != null) {
			query.setParameter(PARAM_CODE, paramCode);
			countQuery.setParameter(PARAM_CODE, paramCode);
		}
		
		if (paramKey != null) {
			query.setParameter(PARAM_KEY, paramKey);
			countQuery.setParameter(PARAM_KEY, paramKey);
		}
		
		if (paramValue != null) {
			query.setParameter(PARAM_VALUE, paramValue);
			countQuery.setParameter(PARAM_VALUE, paramValue);
		}
		
		if (paramType != null) {
			query.setParameter(PARAM_TYPE, paramType);
			countQuery.setParameter(PARAM_TYPE, paramType);
		}

		if (paramStatus != null) {
			query.setParameter(PARAM_STATUS, paramStatus);
			countQuery.setParameter(PARAM_STATUS, paramStatus);
		}

		// Page numbers start at zero, so page 2 with size 10 skips 20 rows and returns at most 10.
		query.setFirstResult(pageable.getPageNumber() * pageable.getPageSize());
		query.setMaxResults(pageable.getPageSize());

		List<EnvironmentVariableEntity> results = query.getResultList();
		// JPQL count(*) yields a single Long, read from the first result row.
		long count = (long) countQuery.getResultList().get(0);

		return new PageImpl<EnvironmentVariableEntity>(results, pageable, count);
	}
}
