package com.torvevio.platform.core.service.dataview;

import com.torvevio.platform.core.entity.DataViewAuthHorizontalEntity;
import com.torvevio.platform.core.entity.DataViewEntity;

import java.util.Set;

/**
 * 数据权限-字段横向附加本表服务接口
 * 
 * 
 */
public interface DataViewAuthHorizontalService {

	/**
	 * 创建字段横向附加表数据
	 * 
	 * @param authHorizontals
	 *            横向附加表数据信息
	 * @return 返回创建后的数据
	 */
	public Set<DataViewAuthHorizontalEntity> create(Set<DataViewAuthHorizontalEntity> authHorizontals);

	/**
	 * 创建字段横向附加表前的数据验证
	 * 
	 * @param authHorizontal
	 *            横向附加表数据信息
	 */
	public void createValidation(DataViewAuthHorizontalEntity authHorizontal);

	/**
	 * 更新字段横向附加表数据
	 * 
	 * @param authHorizontals
	 *            横向附加表数据信息
	 * @return 返回更新后的数据
	 */
	public Set<DataViewAuthHorizontalEntity> update(Set<DataViewAuthHorizontalEntity> authHorizontals, String authVerticalId);

	/**
	 * 更新字段横向附加表前的数据验证
	 * 
	 * @param authHorizontal
	 */
	public void updateValidation(DataViewAuthHorizontalEntity authHorizontal);

	/**
	 * 根据字段的主键以及所属视图的主键查询横向附加表数据
	 * 
	 * @param fieldId
	 *            字段标识
	 * @param dataViewId
	 *            视图标识
	 * @return 返回查询结果
	 */
	public DataViewAuthHorizontalEntity findDetailsByFieldAndDataView(String fieldId, String dataViewId);

	/**
	 * 根据编码获取对应数据视图横向附加表数据
	 * 
	 * @param code
	 *            数据视图编码
	 * @return 返回查询结果
	 */
	public Set<DataViewAuthHorizontalEntity> findDetailsByDataViewCode(String code);

	/**
	 * 根据ID获取对应数据视图集合信息
	 * 
	 * @param ids
	 *            数据视图标识集合
	 * @return 返回查询结果
	 */
	public Set<DataViewAuthHorizontalEntity> findDetailsByDataViewIds(String[] ids);

	/**
	 * 获取对应字段的横向附加表信息
	 * 
	 * @param id
	 *            附加表数据标识
	 * @return 返回查询结果
	 */
	public DataViewAuthHorizontalEntity findDetailsById(String id);

	/**
	 * 获取对应主键的横向附加表信息
	 * 
	 * @param id
	 *            附加表数据标识
	 * @return 返回查询结果
	 */
	public DataViewAuthHorizontalEntity findById(String id);

	/**
	 * 根据ID删除对应字段的横向附加表数据
	 * 
	 * @param id
	 *            附加表数据标识
	 */
	public void deleteById(String id);

	/**
	 * 根据数据视图源删除字段横向附加表数据
	 * 
	 * @param dataView
	 *            数据视图源主键
	 */
	public void deleteByDateView(DataViewEntity dataView);

	/**
	 * 根据字段信息标识删除字段横向附加表信息
	 * 
	 * @param fieldId
	 *            字段标识
	 */
	public void deleteByField(String fieldId);
}
