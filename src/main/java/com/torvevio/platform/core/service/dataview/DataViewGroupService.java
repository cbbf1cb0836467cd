package com.torvevio.platform.core.service.dataview;

import com.alibaba.fastjson.JSONObject;
import com.torvevio.platform.core.entity.DataViewGroupEntity;

import java.util.List;

/**
 * 数据视图组的服务接口
 * 
 * 
 */
public interface DataViewGroupService {

	/**
	 * 创建视图分组之前，先进行验证
	 * 
	 * @param group
	 *            视图分组信息
	 */
	public void createValidation(DataViewGroupEntity group);

	/**
	 * 创建数据视图分组实体
	 * 
	 * @param group
	 *            视图分组信息
	 * @param validate
	 *            (true)表示要进行验证，（false）表示不要
	 */
	public DataViewGroupEntity create(DataViewGroupEntity group, boolean validate);

	/**
	 * 更新数据视图分组实体
	 * 
	 * @param group
	 *            视图分组信息
	 * @return
	 */
	public DataViewGroupEntity update(DataViewGroupEntity group);

	/**
	 * 修改分组之前，先进行验证，验证合法之后，再决定是否需要更名
	 * 
	 * @param group
	 *            数据视图分组信息
	 */
	public void updateValidation(DataViewGroupEntity group);

	/**
	 * 通过数据源的ID来找到所有的分组
	 * 
	 * @param dataSourceId
	 *            数据源的ID
	 * @return
	 */
	public List<DataViewGroupEntity> findByDataSource(String dataSourceId);

	/**
	 * 通过数据源的编码来找，该数据源下所有的视图分组
	 * 
	 * @param dataSourceCode
	 *            数据源的编码
	 * @return
	 */
	public List<DataViewGroupEntity> findByDataSourceCode(String dataSourceCode);

	/**
	 * 查询数据视图分组的详细信息
	 * 
	 * @param id
	 *            数据视图分组的ID
	 * @return
	 */
	public DataViewGroupEntity findDetailsById(String id);

	/**
	 * 根据主键删除数据视图分组
	 * 
	 * @param id
	 *            数据视图分组的ID
	 */
	public void deleteById(String id);

	/**
	 * 移动分组，将一个分组移动到另外一个分组中去
	 * 
	 * @param sourceId
	 *            被移动的分组
	 * @param targetId
	 *            目标分组
	 */
	public void moveGroup(String sourceId, String targetId);

	/**
	 * 通过数据源主键，查询该数据源所有的数据视图分组
	 * 
	 * @param dataSourceId
	 *            数据源主键
	 * @return
	 */
	public List<JSONObject> findDetailsByDataSource(String dataSourceId);

	/**
	 * 如果在数据库中找到了视图分组信息，则返回该对象，否则返回null
	 * 
	 * @param code
	 *            视图分组编码
	 * @return
	 */
	public DataViewGroupEntity findByCode(String code);
}
