package com.torvevio.platform.core.repository.dataview;

import com.torvevio.platform.core.entity.DataViewAuthInterceptorEntity;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;
import org.springframework.stereotype.Repository;

/**
 * 数据视图权限拦截器仓储
 */
@Repository("DataViewAuthInterceptorRepository")
public interface DataViewAuthInterceptorRepository extends JpaRepository<DataViewAuthInterceptorEntity, String> {

	/**
	 * 按数据视图编号查询拦截器
	 *
	 * @param dataViewCode 数据视图编号
	 * @return 拦截器
	 */
	DataViewAuthInterceptorEntity findByDataViewCode(String dataViewCode);

	/**
	 * 按数据视图ID查询拦截器
	 *
	 * @param dataViewId 数据视图ID
	 * @return 拦截器
	 */
	@Query("select i from DataViewAuthInterceptorEntity i where i.dataView.id = :dataViewId")
	DataViewAuthInterceptorEntity findByDataView(@Param("dataViewId") String dataViewId);
}
