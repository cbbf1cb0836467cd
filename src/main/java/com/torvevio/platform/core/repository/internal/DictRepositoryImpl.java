/*
 * Builds a paged DictEntity query from up to four optional equality filters. queryPage grows a
 * data query and a matching count query in step and binds the same parameters to both. It applies
 * the page window only to the data query, then wraps the rows and the total in a PageImpl.
 */
package com.torvevio.platform.core.repository.internal;

import com.torvevio.platform.core.entity.DictEntity;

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

/**
 *　数据字典仓库实现类
 * 
 */
@Repository("DictRepositoryImpl")
public class DictRepositoryImpl implements DictRepositoryCustom {

	@Autowired
	@PersistenceContext
	private EntityManager entityManager;

	/**
	 * Keys read from the conditions map; a missing or null value leaves that field unfiltered.
	 */
	private static final String DICT_CODE = "dictCode";
	private static final String DICT_TITLE = "dictTitle";
	private static final String DICT_STATUS = "dictStatus";
	private static final String DICT_TYPE = "dictType";

	/**
	 * 查询字典分页
	 */
	@Override
	public Page<DictEntity> queryPage(Pageable pageable, Map<String, Object> conditions) {
		// "1 = 1" lets each filter be appended with AND without checking whether it comes first.
		String hql = "from DictEntity u  where 1 = 1";
		String countHql = "select count(*) from DictEntity u where 1 = 1";

		Object dictCode = conditions.get(DICT_CODE);
		if (null != dictCode) {
			hql += " AND u.dictCode = :dictCode ";
			countHql += " AND u.dictCode = :dictCode ";
		}
		Object dictTitle = conditions.get(DICT_TITLE);
		if (null != dictTitle) {
			hql += " AND u.dictTitle = :dictTitle ";
			countHql += " AND u.dictTitle = :dictTitle ";
		}
		Object dictStatus = conditions.get(DICT_STATUS);
		if (null != dictStatus) {
			hql += " AND u.dictStatus = :dictStatus ";
			countHql += " AND u.dictStatus = :dictStatus ";
		}
		Object dictType = conditions.get(DICT_TYPE);
		if (null != dictType) {
			hql += " AND u.dictType = :dictType ";
			countHql += " AND u.dictType = :dictType ";
		}

		// Parameters are bound only for fragments appended above, because setting a named
		// parameter the query lacks fails in JPA.
		Query query = entityManager.createQuery(hql);
		Query countQuery = entityManager.createQuery(countHql);
		if (null != dictCode) {
			query.setParameter("dictCode", dictCode);
			countQuery.setParameter("dictCode", dictCode);
		}
		if (null != dictTitle) {
			query.setParameter("dictTitle", dictTitle);
			countQuery.setParameter("dictTitle", dictTitle);
		}
		if (null != dictStatus) {
			query.setParameter("dictStatus", dictStatus);
			countQuery.setParameter("dictStatus", dictStatus);
		}
		if (null != dictType) {
			query.setParameter("dictType", dictType);
			countQuery.setParameter("dictType", dictType);
		}
		// Offset is page number times page size; page 2 with size 10 skips 20 rows and returns at
		// most 10.
		query.setFirstResult(pageable.getPageNumber() * pageable.getPageSize());
		query.setMaxResults(pageable.getPageSize());

		@SuppressWarnings("unchecked")
		List<DictEntity> results = query.getResultList();
		// A JPQL count(*) yields a Long, unboxed here; since the count query has no window, it
		// gives the total across all pages.
		long count = (long) countQuery.getResultList().get(0);

		return new PageImpl<>(results, pageable, count);
	}

}
