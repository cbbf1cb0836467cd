package com.torvevio.platform.core.service;

import com.torvevio.platform.core.entity.DictCategoryEntity;

import java.util.Set;

/**
 * 字典分组(DictCategory)service接口
 *
 */
public interface DictCategoryService {

	/**
	 * 根据对应的dictCategoryEntity实体，添加字典信息，请注意字典分组中的编号字段被声明为全局唯一的上下文，
	 * 不能有重复的数据
	 * 
	 * @param dictCategoryEntity
	 *            待添加或者更新的实体对象
	 * @param categoryCode
	 *            字典所属分组的编号，可以为null
	 * @return 返回更新或新增后对应的实体对象信息
	 */
	public DictCategoryEntity create(DictCategoryEntity dictCategoryEntity, String categoryCode);

	/**
	 * 根据对应的dictCategoryEntity实体，更新字典分组信息，请注意字典分组中的编号字段被声明为全局唯一的上下文，
	 * 不能有重复的数据
	 * 
	 * @param dictCategoryEntity
	 *            待更新的实体对象
	 * @return 返回更新后对应的实体对象信息
	 */
	public DictCategoryEntity update(DictCategoryEntity dictCategoryEntity);

	/**
	 * 更新指定的字典，并将其指定为所属当前的字典分组
	 * 
	 * @param dictCode
	 *            字典编号
	 * @param categoryCode
	 *            所属字典分组的编号，不能为null
	 */
	public void bind(String dictCode, String categoryCode);

	/**
	 * 此方法没有做分页，由于字典分组的设计上，是固定的三层，因此数据量是非常有限的，这里使用了延迟加载的设计
	 * 
	 * @return 返回符合条件的字典分组列表信息
	 */
	public Set<DictCategoryEntity> findAll();

	/**
	 * 根据指定的字典分组的 id，获取指定获取指定的字典分组
	 * 
	 * @param id
	 *            字典分组id
	 * @return 获取指定的字典分组
	 */
	public DictCategoryEntity findById(String id);

	/**
	 * 根据指定的字典分组的 id，获取指定字典分组的详细信息
	 * 
	 * @param id
	 *            字典分组id
	 * @return 获取指定的字典分组
	 */
	public DictCategoryEntity findDetailsById(String id);

	/**
	 * 根据指定的字典分组的编号，获取指定获取指定的字典分组
	 * 
	 * @param code
	 *            字典分组code
	 * @return 获取指定的字典分组
	 */
	public DictCategoryEntity findByCode(String code);
}
