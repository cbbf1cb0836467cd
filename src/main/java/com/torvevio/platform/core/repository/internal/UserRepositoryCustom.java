/*
 * Declares a paged user search that takes a Pageable and a map of filter conditions and returns
 * the matching users as one page.
 */
package com.torvevio.platform.core.repository.internal;

import com.torvevio.platform.core.entity.UserEntity;

import java.util.Map;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.stereotype.Repository;

/**
 * 用户信息表的自定义方法
 */
@Repository("UserRepositoryCustom")
public interface UserRepositoryCustom {
	Page<UserEntity> findByConditions(Pageable pageable, Map<String, Object> conditions);
}
