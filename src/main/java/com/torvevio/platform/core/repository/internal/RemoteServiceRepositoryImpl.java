/*
 * Serves paged queries over remote services joined to their address. Each condition key maps to an
 * HQL path on the service or the address. Matching non-null values add exact clauses shared by the
 * data query and its count query.
 */
package com.torvevio.platform.core.repository.internal;

import com.torvevio.platform.core.entity.RemoteServiceEntity;

import java.util.HashMap;
import java.util.Map;

import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.stereotype.Repository;

/**
 * 远端服务仓库的自定义方法实现
 */
@Repository("RemoteServiceRepositoryImpl")
public class RemoteServiceRepositoryImpl implements RemoteServiceRepositoryCustom, PageRepositoryImpl {
	@Autowired
	@PersistenceContext
	private EntityManager entityManager;

	@Override
	public Page<RemoteServiceEntity> findByConditions(Pageable pageable, Map<String, Object> conditions) {
		StringBuilder hql = new StringBuilder("select rs from RemoteServiceEntity rs left join fetch rs.remoteServiceAddress rsa where 1=1 ");
		// The count query uses a plain left join instead of a fetch join, so rsa can still be
		// filtered on while only a number is selected.
		StringBuilder countHql = new StringBuilder("select count(rs) from RemoteServiceEntity rs left join rs.remoteServiceAddress rsa where 1=1 ");
		StringBuilder condition = new StringBuilder();
		Map<String, Object> parameters = new HashMap<String, Object>();
		// Each pair is the condition key, which is also the parameter name, and the HQL path it
		// filters; addressAlias "main" adds " and rsa.alias = :addressAlias ".
		String[][] keys = new String[][] {{"remoteServiceType", "rs.remoteServiceType"}, {"addressCode", "rsa.code"}, {"addressAlias", "rsa.alias"},
				{"requestMethod", "rs.requestMethod"}, {"remoteServiceStatus", "rs.remoteServiceStatus"}};
		for (String[] key : keys) {
			Object value = conditions.get(key[0]);
			if (value != null) {
				condition.append(" and ").append(key[1]).append(" = :").append(key[0]).append(" ");
				parameters.put(key[0], value);
			}
		}
		// Left joins keep services without an address unless an address filter is given; results
		// are ordered by code ascending.
		hql.append(condition).append(" order by rs.code ");
		countHql.append(condition);
		return this.queryByConditions(entityManager, hql.toString(), countHql.toString(), parameters, pageable, false, null);
	}
}
