package com.torvevio.platform.core.service.dataview;

import com.torvevio.platform.core.entity.DataSourceEntity;

import java.util.List;

/**
 * DataSourceService
 * 数据源。将原来的数据表的数据类型和SQL语句进行复用。使用数据源实体，这样就能保证
 * 数据表的数据统一性，这个数据源可能是数据库表，系统之间的服务接口，脚本，或者最新的时
 * ES搜索引擎
 * 
 */
public interface DataSourceService {

	/**
	 * 根据主键来获取对应的数据源实体对象
	 * 
	 * @param id
	 *            对应数据源实体对象的主键
	 * @return 如果找到对应的数据源实体对象，哪返回该对象，否则返回null
	 */
	public DataSourceEntity findById(String id);

	/**
	 * 查询所有的数据源实体对象
	 * 
	 * @return 返回所有和现在存在的数据源实体列表，如果记录为0，则记录数为空
	 */
	public List<DataSourceEntity> findAll();

	/**
	 * 根据编码来获取对应的数据源对象
	 * 
	 * @param code
	 *            对应数据源实体对象的编码
	 * @return 返回对应数据源实体对象的完整信息
	 */
	public DataSourceEntity findDetailsByCode(String code);

	/**
	 * 根据数据源的状态来查询该数据源对象列表
	 * 
	 * @param status
	 * @return return 返回所有和现在存在的数据源实体列表，如果记录为0，则记录数为空
	 */
	public List<DataSourceEntity> findByStatus(Integer status);

}
