package com.torvevio.platform.core.service.migrate;

/**
 * 包装一系列配置信息，并提供配置的导出接口
 */
public interface MigrateExportService {

	/**
	 * 根据传入参数的条件获取对应的配置信息，然后通过序列化的方式整合成字节数组
	 * 
	 * @param tableNames 所有需要被查询的业务表名称
	 * @param codes 关联键字段（当前字段输入的值，会限定另外一个字段的值，组成约束关联）
	 * @param sqls 查询业务表所需要的SQL语句
	 * @param primaryKeyNames 主键或不能重复的字组名称
	 * @param versioned 是否根据版本进行导表
	 * @return
	 */
	byte[] export(String[] tableNames, String[] codes, String[] sqls, String[] primaryKeyNames, String[] versioned);
}
