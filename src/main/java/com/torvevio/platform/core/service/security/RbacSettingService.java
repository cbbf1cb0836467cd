package com.torvevio.platform.core.service.security;

import com.torvevio.platform.core.entity.RbacSettingEntity;

/**
 * Rbac配置的服务接口
 */
public interface RbacSettingService {
	/**
	 * 初始化配置
	 */
	void init();
	
	/**
	 * 更新配置
	 */
	RbacSettingEntity update(RbacSettingEntity rbacSetting);
	
	/**
	 * 查询配置
	 */
	RbacSettingEntity findRbacSetting();
}
