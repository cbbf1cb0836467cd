package com.torvevio.platform.core.service.dataview;

import com.torvevio.platform.core.entity.DataViewAuthVerticalEntity;
import com.torvevio.platform.core.entity.DataViewAuthVerticalRelationEntity;

import java.util.Set;

/**
 * 数据视图的纵向数据权限附加表的服务接口
 * 
 * 
 */
public interface DataViewAuthVerticalRelationService {

	/**
	 * 创建该纵向附加表的信息
	 * 
	 * @param fieldAuth
	 *            纵向附加表所对应的字段信息
	 * @param vertical
	 *            一个集合，对应纵向附加表的信息
	 */
	public void create(DataViewAuthVerticalEntity fieldAuth, Set<DataViewAuthVerticalRelationEntity> vertical);

	/**
	 * 创建附加表的时候做出验证
	 * 
	 * @param vertical
	 *            附加表实体对象
	 */
	public void createValidation(DataViewAuthVerticalRelationEntity vertical);

	/**
	 * 纵向数据权限附加表信息修改验证
	 * 
	 * @param vertical
	 */
	public void updateValidation(DataViewAuthVerticalRelationEntity vertical);

	/**
	 * 通过对应字段的主键，查询该字段详细信息
	 * 
	 * @param fieldAuthId
	 *            对应字段的主键ID
	 * @return 对应字段的详细信息
	 */
	public Set<DataViewAuthVerticalRelationEntity> findDetailsByAuthVertical(String fieldAuthId);

	/**
	 * 根据主键查询纵向数据权限附加表详细信息
	 * 
	 * @param id
	 * @return
	 */
	public DataViewAuthVerticalRelationEntity findDetailsById(String id);

	/**
	 * 获取对应主键的数据视图纵向数据权限附加表信息
	 * 
	 * @param id
	 *            纵向数据权限附加表标识
	 * @return 返回查询结果
	 */
	public DataViewAuthVerticalRelationEntity findById(String id);

	/**
	 * 根据主键删除
	 * 
	 * @param id
	 */
	public void deleteById(String id);

	/**
	 * 根据纵向数据权限的主键，删除对应附加表的信息
	 * 
	 * @param authVerticalId
	 *            纵向数据权限主键
	 */
	public void deleteByAuthVertical(String authVerticalId);

	/**
	 * 保存用户、岗位分配到数据权限下
	 * 
	 * @param fieldAuth
	 * @param assignees
	 * @return
	 */
	public Set<DataViewAuthVerticalRelationEntity> save(DataViewAuthVerticalEntity fieldAuth, Set<DataViewAuthVerticalRelationEntity> assignees);

}
