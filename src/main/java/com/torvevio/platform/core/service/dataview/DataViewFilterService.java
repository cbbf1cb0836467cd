package com.torvevio.platform.core.service.dataview;

import com.torvevio.platform.core.entity.DataViewEntity;
import com.torvevio.platform.core.entity.DataViewFieldEntity;
import com.torvevio.platform.core.entity.DataViewFilterEntity;

import java.util.List;
import java.util.Set;

/**
 * 数聚视图的过滤字段服务接口
 * 
 * 
 */
public interface DataViewFilterService {

	/**
	 * 创建视图的过滤字段的信息前，先进行验证
	 * 
	 * @param filter
	 *            视图的过滤字段信息
	 */
	public void createValidation(DataViewFilterEntity filter);

	/**
	 * 创建数据视图过滤字段的信息
	 * 
	 * @param filter
	 *            数据视图过滤字段信息
	 * @param validate
	 *            (true)表示需要在创建前进行验证，(false)表示不需要
	 * @return
	 */
	public DataViewFilterEntity create(DataViewFilterEntity filter, boolean validate);

	/**
	 * 修改数据视图过滤字段的信息
	 * 
	 * @param filter
	 *            数据视图过滤字段的信息
	 * @return
	 */
	public DataViewFilterEntity update(DataViewFilterEntity filter);

	/**
	 * 修改视图的过滤字段的信息前，先进行验证
	 * 
	 * @param filter
	 *            视图的过滤字段信息
	 */
	public void updateValidation(DataViewFilterEntity filter);

	/**
	 * 通过数据视图的ID找到该视图所有的过滤字段
	 * 
	 * @param dataViewId
	 *            数据视图的ID
	 * @return
	 */
	public List<DataViewFilterEntity> findByDataView(String dataViewId);

	/**
	 * 通过某一个字段的ID，找到所有该字段有参与的视图过滤字段
	 * 
	 * @param fieldId
	 *            字段的ID
	 * @return 返回所有和存在列表，如果记录为0，则记录为空
	 */
	public List<DataViewFilterEntity> findByField(String fieldId);

	/**
	 * 查询视图过滤字段信息的详细
	 * 
	 * @param id
	 *            该过滤字段的ID
	 * @return
	 */
	public DataViewFilterEntity findDetailsById(String id);

	/**
	 * 通过主键删除视图的过滤字段信息
	 * 
	 * @param id
	 */
	public void deleteById(String id);

	/**
	 * 根据字段的主键标识来批量删除视图的过滤字段信息
	 * 
	 * @param fieldId
	 *            字段的主键ID
	 */
	public void deleteByField(String fieldId);

	/**
	 * 创建对应视图的所有过滤字段
	 * 
	 * @param filters
	 *            过滤字段的集合
	 * @param fields
	 *            所属视图的字段集合
	 * @param dataView
	 *            字段所属视图
	 */
	public void create(Set<DataViewFilterEntity> filters, Set<DataViewFieldEntity> fields, DataViewEntity dataView);

	/**
	 * 根据视图主键与字段集信息更新过滤器信息
	 * 
	 * @param dataView
	 *            视图信息
	 * @param fields
	 *            字段集信息
	 * @return
	 */
	public Set<DataViewFilterEntity> update(DataViewEntity dataView, Set<DataViewFilterEntity> fields);
}
