/*
 * Pages through UserGroupEntity rows, filtered by exact group name and by status when those
 * conditions are non-null. The select and count statements are built side by side, the same values
 * are then bound to each, and the page is returned with the total from the count.
 */
package com.torvevio.platform.core.repository.internal;

import com.torvevio.platform.core.entity.UserGroupEntity;

import java.util.List;
import java.util.Map;

import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;
import javax.persistence.Query;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageImpl;
import org.springframework.data.domain.Pageable;

/**
 * 用户组管理表的自定义方法实现
 * 
 */
public class UserGroupRepositoryImpl implements UserGroupRepositoryCustom {
	@Autowired
	@PersistenceContext
	private EntityManager entityManager;

	/**
	 * GROUP_NAME names both the entity property and the parameter, while STATUS is only the
	 * parameter name because it is matched against the tstatus property.
	 */
	private static final String GROUP_NAME = "groupName";
	
	private static final String STATUS = "status";

	@Override
	public Page<UserGroupEntity> queryPage(Pageable pageable, Map<String, Object> conditions) {
		String hql = "from UserGroupEntity ue where 1=1 ";
		String countHql = "select count(*) from UserGroupEntity ue where 1=1 ";

		Object groupName = conditions.get(GROUP_NAME);
		if (groupName != null) {
			hql = hql + " AND ue." + GROUP_NAME + " = :" + GROUP_NAME + " ";
			countHql = countHql + " AND ue." + GROUP_NAME + " = :" + GROUP_NAME + " ";
		}

		Object status = conditions.get(STATUS);
		if (status != null) {
			hql = hql + " AND ue.tstatus = :" + STATUS + " ";
			countHql = countHql + " AND ue.tstatus = :" + STATUS + " ";
		}

		// No order by is added, so the row order across pages is left to the database.
		Query query = entityManager.createQuery(hql);
		Query countQuery = entityManager.createQuery(countHql);

		if (groupName != null) {
			query.setParameter(GROUP_NAME, groupName);
			countQuery.setParameter(GROUP_NAME, groupName);
		}

		if (status != null) {
			query.setParameter(STATUS, status);
			countQuery.setParameter(STATUS, status);
		}

		// Pages start at zero, so page 3 of size 20 begins at row 60.
		query.setFirstResult(pageable.getPageNumber() * pageable.getPageSize());
		query.setMaxResults(pageable.getPageSize());

		List<UserGroupEntity> resutls = query.getResultList();
		long count = (long) countQuery.getResultList().get(0);

		return new PageImpl<UserGroupEntity>(resutls, pageable, count);
	}

}
