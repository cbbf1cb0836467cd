/*
 * Declares a paged search over RemoteServiceAddressEntity records, narrowed by a map of conditions
 * and sliced by the given Pageable, returning the page with its total.
 */
package com.torvevio.platform.core.repository.internal;

import com.torvevio.platform.core.entity.RemoteServiceAddressEntity;

import java.util.Map;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.stereotype.Repository;

/**
 * 远程服务集群地址管理表的自定义方法
 *
 * 
 */
@Repository("RemoteServiceAddressRepositoryCustom")
public interface RemoteServiceAddressRepositoryCustom {

	Page<RemoteServiceAddressEntity> findByConditions(Pageable pageable, Map<String, Object> conditions);
}
