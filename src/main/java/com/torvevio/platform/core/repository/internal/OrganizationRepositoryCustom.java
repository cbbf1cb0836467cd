/*
 * Declares a lookup of every OrganizationEntity matching a map of conditions, returned as an
 * unpaged list.
 */
package com.torvevio.platform.core.repository.internal;

import com.torvevio.platform.core.entity.OrganizationEntity;

import java.util.List;
import java.util.Map;

/**
 * 组织管理表的自定义方法
 * 
 */
public interface OrganizationRepositoryCustom {
	public List<OrganizationEntity> findAllByConditions(Map<String, Object> conditions);
}
