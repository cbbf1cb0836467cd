package com.torvevio.platform.core.service.dataview;

import com.torvevio.platform.core.entity.DataViewEntity;
import com.torvevio.platform.core.entity.DataViewFieldEntity;

import java.util.List;
import java.util.Set;

/**
 * 数据视图的视图字段信息服务接口
 * 
 * 
 */
public interface DataViewFieldService {
	/**
	 * 创建视图的字段信息之前，先做一次验证
	 * 
	 * @param field
	 *            字段的信息
	 */
	public void createValidation(DataViewFieldEntity field);

	/**
	 * 创建视图的字段信息
	 * 
	 * @param field
	 *            字段的信息
	 * @param validate
	 *            (true)表示需要进行验证，(false)表示不需要验证
	 * @return
	 */
	public DataViewFieldEntity create(DataViewFieldEntity field, boolean validate);

	/**
	 * 修改视图的字段信息
	 * 
	 * @param field
	 *            字段的信息
	 * @return
	 */
	public DataViewFieldEntity update(DataViewFieldEntity field);

	/**
	 * 修改视图字段信息前，先进行验证
	 * 
	 * @param field
	 *            字段的信息
	 */
	public void updateValidation(DataViewFieldEntity field);

	/**
	 * 通过数据视图的ID，查询该视图的字段信息
	 * 
	 * @param dataViewId
	 *            数据视图的ID
	 * @return
	 */
	public List<DataViewFieldEntity> findByDataView(String dataViewId);

	/**
	 * 查询指定视图内需要进行数据权限控制的字段信息
	 * 
	 * @param dataViewId
	 *            数据试图的ID
	 * @return 用Set容器承载的字段信息
	 */
	public Set<DataViewFieldEntity> findAuthTypeFieldsByDataView(String dataViewId);

	/**
	 * 通过字段的主键查询字段的详细信息
	 * 
	 * @param id
	 * @return
	 */
	public DataViewFieldEntity findDetailsById(String id);

	/**
	 * 根据主键删除视图字段信息
	 * 
	 * @param id
	 *            字段的主键ID
	 */
	public void deleteById(String id);

	/**
	 * 根据编码找到对应的字段信息
	 * 
	 * @param code
	 *            字段编码
	 * @return 如果在数据库中找到了该字段信息，则返回该字段信息对象，否则返回空对象null
	 */
	public DataViewFieldEntity findByCode(String code);

	/**
	 * 数据视图和字段信息联合创建
	 * 
	 * @param fields
	 *            字段
	 * @param dataView
	 *            数据视图
	 */
	public void create(Set<DataViewFieldEntity> fields, DataViewEntity dataView);

	/**
	 * 更新视图与字段的关系
	 * 
	 * @param dataView
	 *            视图信息
	 * @param fields
	 *            字段集信息
	 */
	public Set<DataViewFieldEntity> update(DataViewEntity dataView, Set<DataViewFieldEntity> fields);
}
