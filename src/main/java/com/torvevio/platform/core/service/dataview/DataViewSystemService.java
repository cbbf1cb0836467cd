package com.torvevio.platform.core.service.dataview;

import com.torvevio.platform.core.entity.DataViewEntity;
import com.torvevio.platform.core.entity.DataViewSystemEntity;

import java.util.List;
import java.util.Set;

/**
 * 数据视图的系统字段信息服务接口
 * 
 * 
 */
public interface DataViewSystemService {

	/**
	 * 给定的数据视图系统字段信息，先进行验证，验证成功则可以
	 * 
	 * @param system
	 *            数据视图系统字段实体信息
	 */
	public void createValidation(DataViewSystemEntity system);

	/**
	 * 保存数据视图系统字段信息
	 * 
	 * @param system
	 *            数据视图系统字段实体信息
	 * @param validate
	 *            (true)表示需要进行验证，否则不需要进行验证
	 * @return
	 */
	public DataViewSystemEntity create(DataViewSystemEntity system, boolean validate);

	/**
	 * 更新数据视图系统字段信息
	 * 
	 * @param system
	 *            数据视图系统字段实体信息
	 * @return
	 */
	public DataViewSystemEntity update(DataViewSystemEntity system);

	/**
	 * 更新数据视图系统字段信息之前，先进行验证，如果验证不过，则提示信息，否则通过
	 * 
	 * @param system
	 *            数据视图系统字段实体信息
	 */
	public void updateValidation(DataViewSystemEntity system);

	/**
	 * 通过数据视图的ID，找到其所有的系统字段信息
	 * 
	 * @param dataViewId
	 *            数据视图的ID
	 * @return
	 */
	public List<DataViewSystemEntity> findByDataView(String dataViewId);

	/**
	 * 查询数据视图系统字段的详细信息
	 * 
	 * @param id
	 *            数据视图系统字段实体的主键ID
	 * @return
	 */
	public DataViewSystemEntity findDetailsById(String id);

	/**
	 * 根据数据视图系统字段的主键ID，删除该数据
	 * 
	 * @param id
	 *            数据视图系统字段实体的主键ID
	 */
	public void deleteById(String id);

	/**
	 * 联合创建数据视图和数据视图的系统字段
	 * 
	 * @param systems
	 *            数据系统字段
	 * @param dataView
	 *            数据视图
	 */
	public void create(Set<DataViewSystemEntity> systems, DataViewEntity dataView);

	/**
	 * 更新数据视图以及系统字段
	 * 
	 * @param dataView
	 *            数据视图
	 * @param systems
	 *            数据系统字段
	 */
	public Set<DataViewSystemEntity> update(DataViewEntity dataView,Set<DataViewSystemEntity> systems);
}
