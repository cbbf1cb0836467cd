/*
 * Pages through UserEntity rows with their roles fetched, filtered by user name and account as
 * substrings and by useStatus as an exact value. Each non-null condition adds the same clause to
 * the select and the count. Its value is bound to both later under the same null check, so the two
 * passes must change together.
 */
package com.torvevio.platform.core.repository.internal;

import com.torvevio.platform.core.entity.UserEntity;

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
 * 用户信息管理表的自定义实现方法
 */
@Repository("UserRepositoryImpl")
public class UserRepositoryImpl implements UserRepositoryCustom {
	@Autowired
	@PersistenceContext
	private EntityManager entityManager;

	/**
	 * Each constant is at once the conditions key, the u. property and the parameter name.
	 */
	private static final String USER_NAME = "userName";

	private static final String ACCOUNT = "account";

	private static final String USE_STATUS = "useStatus";

	@Override
	public Page<UserEntity> findByConditions(Pageable pageable, Map<String, Object> conditions) {
		// The roles fetch join is only in the select, and the count filters users without it.
		String hql = "from UserEntity u left join fetch u.roles where 1 = 1";
		String countHql = "select count(*) from UserEntity u where 1 = 1";

		Object userName = conditions.get(USER_NAME);
		if (userName != null) {
			// CONCAT wraps the value in wildcards, so userName li matches both alice and lina.
			hql = hql + " AND u." + USER_NAME + " like CONCAT('%',:" + USER_NAME + ",'%') ";
			countHql = countHql + " AND u." + USER_NAME + " like CONCAT('%',:" + USER_NAME + ",'%') ";
		}

		Object account = conditions.get(ACCOUNT);
		if (account != null) {
			hql = hql + " AND u." + ACCOUNT + " like CONCAT('%',:" + ACCOUNT + ",'%') ";
			countHql = countHql + " AND u." + ACCOUNT + " like CONCAT('%',:" + ACCOUNT + ",'%') ";
		}

		Object useStatus = conditions.get(USE_STATUS);
		if (useStatus != null) {
			hql = hql + " AND u." + USE_STATUS + " = :" + USE_STATUS + " ";
			countHql = countHql + " AND u." + USE_STATUS + " = :" + USE_STATUS + " ";
		}

		// Newest users come first by createTime, and the count statement is left unordered.
		hql = hql + " order by u.createTime desc ";

		Query query = entityManager.createQuery(hql);
		Query countQuery = entityManager.createQuery(countHql);

		if (userName != null) {
			query.setParameter(USER_NAME, userName);
			countQuery.setParameter(USER_NAME, userName);
		}

		if (account != null) {
			query.setParameter(ACCOUNT, account);
			countQuery.setParameter(ACCOUNT, account);
		}

		if (useStatus != null) {
			query.setParameter(USE_STATUS, useStatus);
			countQuery.setParameter(USE_STATUS, useStatus);
		}

		// Pages start at zero, so page 0 of size 15 covers rows 0 to 14.
		query.setFirstResult(pageable.getPageNumber() * pageable.getPageSize());
		query.setMaxResults(pageable.getPageSize());

		List<UserEntity> resutls = query.getResultList();
		long count = (long) countQuery.getResultList().get(0);

		return new PageImpl<UserEntity>(resutls, pageable, count);
	}

}
