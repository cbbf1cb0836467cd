package com.torvevio.platform.core.repository.internal;

import com.torvevio.platform.core.entity.EnvironmentVariableEntity;

import java.util.Map;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.stereotype.Repository;

/**
 * 环境变量数据访问接口类
 * 
 */
@Repository("EnvironmentVariableRepositoryCustom")
public interface EnvironmentVariableRepositoryCustom {
	/**
	 * 通过条件分页查询环境变量
	 * 
	 * @param pageable
	 *            分页对象
	 * @param conditions
	 *            查询条件
	 * @return 环境变量（分页）
	 */
	public Page<EnvironmentVariableEntity> queryPage(Pageable pageable, Map<String, Object> conditions);
}
