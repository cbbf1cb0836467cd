package com.torvevio.platform.core.repository.internal;

import com.torvevio.platform.core.entity.ServicableMethodEntity;

import java.util.Map;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.stereotype.Repository;

/**
 * 方法定义表的自定义方法
 * 
 */
@Repository("ServicableMethodRepositoryCustom")
public interface ServicableMethodRepositoryCustom {
	/**
	 * 根据条件查询满足条件的ServicableMethodEntity
	 * @param pageable 分页条件
	 * @param conditions 查询条件
	 */
	Page<ServicableMethodEntity> findByConditions(Pageable pageable, Map<String, Object> conditions);
}
