package com.torvevio.platform.core.service.dataview;

import com.torvevio.platform.core.entity.DataViewAuthVerticalEntity;
import com.torvevio.platform.core.entity.DataViewEntity;

import java.util.Set;

/**
 * 
 * 数据权限-字段纵向附加表服务接口
 * 
 * 
 */
public interface DataViewAuthVerticalService {

	/**
	 * 创建字段纵向附加表数据信息
	 * 
	 * @param authVerticals
	 *            纵向附加表数据信息
	 * @return 返回创建后的数据
	 */
	public Set<DataViewAuthVerticalEntity> create(Set<DataViewAuthVerticalEntity> authVerticals);

	/**
	 * 创建字段纵向附加表数据前的验证信息
	 * 
	 * @param authVertical
	 *            纵向附加表数据信息
	 */
	public void createValidation(DataViewAuthVerticalEntity authVertical);

	/**
	 * 更新字段纵向附加表数据信息
	 * 
	 * @param authVerticals
	 *            纵向附加表数据
	 * @return 返回更新后的数据信息
	 */
	public Set<DataViewAuthVerticalEntity> update(Set<DataViewAuthVerticalEntity> authVerticals, String dataViewCode);

	/**
	 * 更新字段纵向附加表数据前的验证信息
	 * 
	 * @param authVertical
	 *            纵向附加表数据信息
	 */
	public void updateValidation(DataViewAuthVerticalEntity authVertical);

	/**
	 * 根据编码来获取纵向附加表信息
	 * 
	 * @param code
	 *            数据视图编码
	 * @return 返回查询结果
	 */
	public Set<DataViewAuthVerticalEntity> findDetailsByDataViewCode(String code);

	/**
	 * 根据ID获取对应视图信息
	 * 
	 * @param ids
	 *            数据视图标识
	 * @return 返回查询结果
	 */
	public Set<DataViewAuthVerticalEntity> findDetailsByDataViewIds(String[] ids);

	/**
	 * 根据主键标识获取对应纵向附加表外加信息
	 * 
	 * @param id
	 *            纵向附加表数据标识
	 * @return 返回查询结果
	 */
	public DataViewAuthVerticalEntity findDetailsById(String id);

	/**
	 * 根据主键标识获取对应纵向附加表信息
	 * 
	 * @param id
	 *            纵向附加表数据标识
	 * @return 返回查询结果
	 */
	public DataViewAuthVerticalEntity findById(String id);

	/**
	 * 根据主键标识删除纵向附加表信息
	 * 
	 * @param id
	 *            纵向附加表数据标识
	 */
	public void deleteById(String id);

	/**
	 * 根据数据视图源信息删除对应纵向附加表数据
	 * 
	 * @param dataView
	 *            视图源主键
	 */
	public void deleteByDataView(DataViewEntity dataView);

	/**
	 * 根据字段信息标识删除对应纵向附加表信息
	 * 
	 * @param fieldId
	 *            字段标识
	 */
	public void deleteByField(String fieldId);
}
