package com.torvevio.platform.core.service.dataview;

import com.torvevio.platform.core.entity.DataViewAuthHorizontalEntity;
import com.torvevio.platform.core.entity.DataViewAuthHorizontalRelationEntity;

import java.util.Set;

/**
 * 横向数据权限附加表的服务接口
 * 
 * 
 */
public interface DataViewAuthHorizontalRelationService {

	/**
	 * 创建横向数据权限附加表信息
	 * 
	 * @param fieldAuth
	 * @param horizontal
	 */
	public void create(DataViewAuthHorizontalEntity fieldAuth, Set<DataViewAuthHorizontalRelationEntity> horizontal);

	/**
	 * 保存横向数据权限附加表信息
	 * 
	 * @param fieldAuth
	 * @param horizontals
	 */
	public void save(DataViewAuthHorizontalEntity fieldAuth, Set<DataViewAuthHorizontalRelationEntity> horizontals);

	/**
	 * 创建验证
	 * 
	 * @param horizontal
	 */
	public void createValidation(DataViewAuthHorizontalRelationEntity horizontal);

	/**
	 * 修改验证
	 * 
	 * @param horizontal
	 */
	public void updateValidation(DataViewAuthHorizontalRelationEntity horizontal);

	/**
	 * 查询
	 * 
	 * @param fieldAuthId
	 * @return
	 */
	public Set<DataViewAuthHorizontalRelationEntity> findDetailsByAuthHorizontal(String fieldAuthId);

	/**
	 * 根据主键查询横向数据权限的详细信息
	 * 
	 * @param id
	 * @return
	 */
	public DataViewAuthHorizontalRelationEntity findDetailsById(String id);

	/**
	 * 根据主键查询横向数据权限的信息
	 * 
	 * @param id
	 * @return
	 */
	public DataViewAuthHorizontalRelationEntity findById(String id);

	/**
	 * 根据主键删除
	 * 
	 * @param id
	 */
	public void deleteById(String id);

	/**
	 * 根据横向数据权限删除详细信息
	 * 
	 * @param authHorizontalId
	 */
	public void deleteByAuthHorizontal(String authHorizontalId);
}
