/*
 * Declares a paged user group search that takes a Pageable and a map of filter conditions and
 * returns the matching groups as one page.
 */
package com.torvevio.platform.core.repository.internal;

import com.torvevio.platform.core.entity.UserGroupEntity;

import java.util.Map;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.stereotype.Repository;

/**
 * 用户组管理表的自定义方法
 *
 * 
 */
@Repository("UserGroupRepositoryCustom")
public interface UserGroupRepositoryCustom {
	public Page<UserGroupEntity> queryPage(Pageable pageable, Map<String, Object> conditions);
}
