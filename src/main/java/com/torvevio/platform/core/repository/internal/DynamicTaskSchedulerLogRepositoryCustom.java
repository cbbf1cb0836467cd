package com.torvevio.platform.core.repository.internal;

import com.torvevio.platform.core.entity.DynamicTaskSchedulerLogEntity;

import java.util.Map;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.stereotype.Repository;

/**
 * 动态任务日志数据访问接口类
 * 
 */
@Repository("DynamicTaskSchedulerLogRepositoryCustom")
public interface DynamicTaskSchedulerLogRepositoryCustom {
	/**
	 * 根据条件（执行状况、执行日期、任务id）分页查询调度任务日志
	 * 
	 * @param pageable
	 *            查询分页
	 * @param conditions
	 *            查询条件
	 * @return 调度任务日志
	 */
	public Page<DynamicTaskSchedulerLogEntity> queryPage(Pageable pageable, Map<String, Object> conditions);
}
