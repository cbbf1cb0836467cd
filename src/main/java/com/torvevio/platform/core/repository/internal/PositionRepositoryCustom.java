/*
 * Declares a paged search over PositionEntity that takes a Pageable and a map of filter conditions
 * and returns one page of matches.
 */
package com.torvevio.platform.core.repository.internal;

import com.torvevio.platform.core.entity.PositionEntity;

import java.util.Map;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.stereotype.Repository;

/**
 * 岗位管理表的自定义方法
 *
 * 
 */
@Repository("PositionRepositoryCustom")
public interface PositionRepositoryCustom {

	public Page<PositionEntity> queryPage(Pageable pageable, Map<String, Object> conditions);
}
