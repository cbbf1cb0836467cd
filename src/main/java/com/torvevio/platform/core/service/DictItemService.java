package com.torvevio.platform.core.service;

import com.torvevio.platform.core.entity.DictItemEntity;

import java.util.List;
import java.util.Set;

/**
 * 字典条目(DictItem)service接口
 *
 */
public interface DictItemService {

	/**
	 * 根据指定字典的编码，获取列表信息
	 * 
	 * @param dictCode
	 *            字典编码
	 * @return 返回符合条件的字典条目列表
	 */
	public List<DictItemEntity> findItemsByCode(String dictCode);

	/**
	 * 根据指定的字典编码和字典条目列表，执行保存动作。请注意，此处的字典条目列表是不会自动更新parent属性，
	 * 如果构成父子关系，需要将其层级结构信息给补齐
	 * 
	 * @param dictCode
	 *            字典编码
	 * @param items
	 *            字典条目列表
	 * @return 返回新增后的字典条目结果列表
	 */
	public Set<DictItemEntity> save(String dictCode, Set<DictItemEntity> items);

	/**
	 * 根据字典条目的id，启用该字典条目
	 * 
	 * @param id
	 *            字典条目 id
	 * @return 返回已经启用的字典条目信息
	 */
	public DictItemEntity enable(String id);

	/**
	 * 根据字典条目的id，禁用该字典条目
	 * 
	 * @param id
	 *            字典条目 id
	 * @return 返回已经禁用的字典条目信息
	 */
	public DictItemEntity disable(String id);

	/**
	 * 根据指定的字典编码，新增字典条目对象
	 * 
	 * @param dictCode
	 *            字典编码
	 * @param dictItemEntity
	 *            待添加的字典条目信息
	 * @return 返回当前新增后的结果
	 */
	public DictItemEntity create(String dictCode,DictItemEntity dictItemEntity);
}
