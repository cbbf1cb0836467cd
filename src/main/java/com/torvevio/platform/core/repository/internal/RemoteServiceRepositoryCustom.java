/*
 * Declares a paged, condition-filtered search over RemoteServiceEntity records, where callers pass
 * a Pageable for the slice and a map of filter values.
 */
package com.torvevio.platform.core.repository.internal;

import com.torvevio.platform.core.entity.RemoteServiceEntity;

import java.util.Map;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.stereotype.Repository;

/**
 * 远程服务管理表的自定义方法
 *
 * 
 */
@Repository("RemoteServiceRepositoryCustom")
public interface RemoteServiceRepositoryCustom {
	Page<RemoteServiceEntity> findByConditions(Pageable pageable, Map<String, Object> conditions);
}
