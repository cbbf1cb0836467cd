package com.torvevio.platform.core.service;

import com.torvevio.platform.core.entity.EnvironmentVariableEntity;

import java.util.List;
import java.util.Set;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;

/**
 * 环境变量(EnvironmentVariable)service接口
 *
 */
public interface EnvironmentVariableService {

	/**
	 * 通过查询条件查询环境变量
	 * @param code 环境变量编码
	 * @param key 键
	 * @param name 名称
	 * @param value 值
	 * @param status 状态
	 * @param pageable 分页
	 * @return 分页的环境变量信息
	 */
	Page<EnvironmentVariableEntity> findByConditions(String code, String key, String name,
			String value, Integer status, Pageable pageable);

	/**
	 * 查询所有环境变量，这里请注意，因为环境变量也不会太多，所以这里不做分页查询了，而且查询出来的都是启用的
	 * @return 环境变量列表
	 */
	List<EnvironmentVariableEntity> findAll();
	
	/**
	 * 根据key查环境变量
	 * @param key 键
	 * @return 环境变量
	 */
	EnvironmentVariableEntity findByKey(String key);
	
	/**
	 * 通过环境变量编码查找环境变量
	 * @param code 环境变量编码
	 * @return 环境变量
	 */
	EnvironmentVariableEntity findByCode(String code);

	/**
	 * 批量查询
	 * @param ids 主键数组
	 * @return 环境变量集合
	 */
	Set<EnvironmentVariableEntity> findDetailsByIds(String[] ids);

	/**
	 * 根据主键统计数量
	 * @param ids 主键
	 * @return 存在的数量
	 */
	long countByIds(String[] ids);
	
	/**
	 * 启用环境变量
	 * @param id 环境变量id
	 * @return 启用后的环境变量
	 */
	EnvironmentVariableEntity enable(String id);
	
	/**
	 * 禁用环境变量
	 * @param id 环境变量id
	 * @return 禁用后的环境变量
	 */
	EnvironmentVariableEntity disable(String id);
	
	/**
	 * 保存环境变量
	 * @param environmentVariableEntity 环境变量实体
	 * @return 保存后的环境变量
	 */
	EnvironmentVariableEntity save(EnvironmentVariableEntity environmentVariableEntity);

	/**
	 * 删除环境变量
	 * @param id 环境变量id
	 */
	void delete(String id);
}
