/*
 * Declares the paged DictEntity lookup that DictRepositoryImpl implements with optional equality
 * filters.
 */
package com.torvevio.platform.core.repository.internal;

import com.torvevio.platform.core.entity.DictEntity;

import java.util.Map;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.stereotype.Repository;

/**
 * 数据字典数据访问接口类
 * 
 */
@Repository("DictRepositoryCustom")
public interface DictRepositoryCustom {
	/**
	 * conditions must not be null; an absent key means no filter.
	 */
	public Page<DictEntity> queryPage(Pageable pageable, Map<String, Object> conditions);

	
}
