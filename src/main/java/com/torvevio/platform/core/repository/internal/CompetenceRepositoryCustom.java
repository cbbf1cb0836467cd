package com.torvevio.platform.core.repository.internal;

import com.torvevio.platform.core.entity.CompetenceEntity;

import java.util.Map;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.stereotype.Repository;

/**
 * 权限实体数据访问接口类
 * 
 */
@Repository("CompetenceRepositoryCustom")
public interface CompetenceRepositoryCustom {
	/**
	 * 通过条件查询权限节点列表（分页）
	 * 
	 * @param pageable
	 *            分页对象
	 * @param conditions
	 *            查询条件
	 * @return 权限节点列表（分页）
	 */
	public Page<CompetenceEntity> queryPage(Pageable pageable, Map<String, Object> conditions);
}
