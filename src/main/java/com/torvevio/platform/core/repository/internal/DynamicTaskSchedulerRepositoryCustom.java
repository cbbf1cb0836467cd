package com.torvevio.platform.core.repository.internal;

import com.torvevio.platform.core.entity.DynamicTaskSchedulerEntity;

import java.util.Map;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.stereotype.Repository;

/**
 * 动态任务数据访问接口类
 * 
 */
@Repository("DynamicTaskSchedulerRepositoryCustom")
public interface DynamicTaskSchedulerRepositoryCustom {
	
	/**
	 * 根据查询条件分页查询调度任务
	 * 
	 * @param pageable
	 *            查询分页
	 * @param conditions
	 *            查询条件
	 * @return 调度任务
	 */
	public Page<DynamicTaskSchedulerEntity> queryPage(Pageable pageable, Map<String, Object> conditions);
}
