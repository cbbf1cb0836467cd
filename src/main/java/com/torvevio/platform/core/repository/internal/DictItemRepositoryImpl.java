package com.torvevio.platform.core.repository.internal;

import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Repository;

/**
 * 数据字典仓库实现类
 * 
 */
@Repository("DictItemRepositoryImpl")
public class DictItemRepositoryImpl implements DictItemRepositoryCustom {

	/**
	 *　实体管理类
	 */
	@Autowired
	@PersistenceContext
	private EntityManager entityManager;

	
}
