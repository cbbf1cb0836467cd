package com.torvevio.platform.core.service.dataview;

import com.torvevio.platform.core.entity.DataViewAuthInterceptorEntity;

/**
 * 数据权限-视图拦截器服务接口
 * 
 * 
 */
public interface DataViewAuthInterceptorService {

	/**
	 * 创建视图拦截器信息
	 * 
	 * @param interceptor
	 * @return
	 */
	public DataViewAuthInterceptorEntity create(DataViewAuthInterceptorEntity interceptor);

	/**
	 * 更新视图拦截器信息
	 * 
	 * @param interceptor
	 * @return
	 */
	public DataViewAuthInterceptorEntity update(DataViewAuthInterceptorEntity interceptor);

	/**
	 * 根据数据视图ID获取对应视图拦截器信息
	 * 
	 * @param dataViewId
	 * @return
	 */
	public DataViewAuthInterceptorEntity findByDataView(String dataViewId);
}
