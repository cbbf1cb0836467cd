package com.torvevio.platform.core.service;

import com.torvevio.platform.core.entity.RemoteServiceAddressEntity;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.stereotype.Service;

/**
 * 远程调用服务地址对象服务对象接口
 */
@Service
public interface RemoteServiceAddressService {

	/**
	 * 根据条件查询远程系统调用地址配置对象
	 * 
	 * @param code     - 远程调用服务地址内码
	 * @param name     - 远程调用服务地址名称
	 * @param pageable - 分页对象
	 * @return 返回符合条件的远程系统调用地址配置对象分页列表
	 */
	Page<RemoteServiceAddressEntity> findByConditions(String code, String name, Pageable pageable);

	/**
	 * 验证远程调用服务地址是否符合条件，如果不符合条件则异常抛出
	 * 
	 * @param code 主键唯一内码, 不能为空或null
	 * @param name 远程调用服务地址名称, 不能为空或null
	 */
	void valid(String code, String name);

	/**
	 * 新增一个远程调用服务地址
	 * 
	 * @param code 远程调用服务地址内码
	 * @param name 远程调用服务地址名称
	 * @return 返回新增成的远程系统调用地址配置对象
	 */
	RemoteServiceAddressEntity create(String code, String name);

	/**
	 * 新增一个远程调用服务地址
	 * 
	 * @param entity 远程调用服务地址的实体对象
	 * @return 返回新增成的远程系统调用地址配置对象
	 */
	RemoteServiceAddressEntity create(RemoteServiceAddressEntity entity);

	/**
	 * 更新一个远程调用服务地址
	 * 
	 * @param code 远程调用服务地址内码
	 * @param name 远程调用服务地址名称
	 * @return 返回更新成的远程系统调用地址配置对象
	 */
	RemoteServiceAddressEntity update(String code, String name);

	/**
	 * 启用一个远程调用服务地址
	 * 
	 * @param code 远程调用服务地址内码
	 * @return 返回启用的远程系统调用地址配置对象
	 */
	RemoteServiceAddressEntity enable(String code);

	/**
	 * 禁用一个远程调用服务地址
	 * 
	 * @param code 远程调用服务地址内码
	 * @return 返回禁用的远程系统调用地址配置对象
	 */
	RemoteServiceAddressEntity disable(String code);

	/**
	 * 查找远程服务地址
	 * 
	 * @param code 远程调用服务地址内码
	 * @return 返回找到的远程系统调用地址配置对象
	 */
	RemoteServiceAddressEntity findByCode(String code);

}
