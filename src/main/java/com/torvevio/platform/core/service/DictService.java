package com.torvevio.platform.core.service;

import com.torvevio.platform.core.entity.DictEntity;

import java.util.List;
import java.util.Set;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;

/**
 * 字典信息表(Dict)service接口
 *
 */
public interface DictService {

	/**
	 * 获取所有的字典信息
	 * 
	 * @return 返回所有的字典信息列表
	 */
	public List<DictEntity> findAll();

	/**
	 * 获取符合条件的已发布数据
	 * 
	 * @param status 字典状态
	 * @return 返回符合条件的字典信息列表
	 */
	public List<DictEntity> findByStatus(Boolean status);

	/**
	 * 根据字典编码、字典名称或者字典类型，获取对应的字典信息表（分页信息）
	 * 
	 * @param dictCode  字典编码
	 * @param name      字典名称
	 * @param dictType  字典类型
	 * @param uptodated 是否为最新
	 * @param pageable  分页信息
	 * @return 返回符合条件的字典信息表
	 */
	public Page<DictEntity> findByConditions(String dictCode, String name, String dictType, Boolean uptodated,
			Pageable pageable);

	/**
	 * 根据主键，获取多个字典的详细信息，这里请注意，只会返回存在的字典的信息
	 * 
	 * @param ids
	 *            字典的主键id数组
	 * @return 返回与字典的主键id数组对应的实际存在的字典们的信息
	 */
	public Set<DictEntity> findDetailsByIds(String[] ids);

	/**
	 * 根据字典的id数组，获取该id数组在数据库中存在的数量
	 * 
	 * @param ids
	 *            待拿去校验的id数组
	 * @return 返回所有待校验id在数据库中的数量，如果为0，则认为全部不存在；如果为ids长度，则认为全部存在
	 */
	public int countByIds(String[] ids);

	/**
	 * 新增字典信息，需要输入名称等信息，并且不能有重名，该重名校验为忽略大小写的校验
	 * 
	 * @param dictEntity 字典信息实体
	 * @param type       字典的类型
	 * @return 返回新增的字典实体对象信息
	 */
	public DictEntity create(DictEntity dictEntity, String type);

	/**
	 * 更新字典信息
	 * 
	 * @param dictEntity 字典信息实体
	 * @param type       字典的类型
	 * @return 返回更新后的字典实体对象信息
	 */
	public DictEntity update(DictEntity dictEntity, String type);

	/**
	 * 更新字典信息，更新字典，不可对字典的type进行升级
	 * 
	 * @param id      字典 id
	 * @param version 版本号
	 * @return 更新后的字典信息数据
	 */
	public DictEntity upgrade(String id, String version);

	/**
	 * 将指定字典进行上架操作，只有已下架的字典才能上架，否则为无效行为
	 * 
	 * @param id 字典 id
	 * @return 将某个已下架的数据进行上架操作
	 */
	public DictEntity onshelf(String id);

	/**
	 * 对指定的字典进行逻辑删除，此时字典变成已删除状态，不可用，且不可被更新，也不可被查询到（此时勿与已下架状态弄混）
	 * 
	 * @param id 字典 id
	 */
	public void delete(String id);

	/**
	 * 根据字典的code获取对应的字典信息
	 * 
	 * @param dictCode 字典的code
	 * @return 返回获取的字典的详细信息
	 */
	public DictEntity findByDictCode(String dictCode);
}
