package com.torvevio.platform.core.service.migrate;

import com.torvevio.platform.core.entity.MigrateConfigAnalysisEntity;
import com.torvevio.platform.core.entity.MigrateImportEntity;

import java.security.Principal;
import java.util.Map;
import java.util.Set;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.stereotype.Service;
import org.springframework.web.multipart.MultipartFile;

/**
 * 存放一系列对于迁移入库的封装服务
 */
@Service("MigrateImportService")
public interface MigrateImportService {

	/**
	 * 根据扩展属性，查找满足条件的迁移实体集合信息
	 * 
	 * @param properties
	 * @param pageable
	 * @return
	 */
	Page<MigrateImportEntity> findByCondition(Map<String, Object> properties, Pageable pageable);

	/**
	 * 上传一个文件到服务器供后续使用，将其封装为MigrateImportEntity，然后提供给前端配置
	 * 
	 * @param tenantCode
	 * @param appCode
	 * @param reader
	 * @param file
	 * @return
	 */
	MigrateImportEntity upload(String tenantCode, String appCode, Principal reader, MultipartFile file);

	/**
	 * 创建一个实体对象迁入表
	 * 
	 * @param migrate
	 * @return
	 */
	MigrateImportEntity create(MigrateImportEntity migrate);

	/**
	 * 解析MigrateConfigAnalysisEntity中的配置信息
	 * 
	 * @param id
	 * @param reader
	 * @return
	 */
	MigrateConfigAnalysisEntity analysisConfig(String id, Principal reader);

	/**
	 * 开始执行迁移入操作，执行前需要查询当前实体的信息，判断其状态，
	 * 如果不是创建状态则抛出异常，迁移中不可以进行迁移执行，需要回退到创建状态才可以
	 * 其次就是开始进行迁移操作，如果执行中出现异常，那么不仅要阻止，也需要抛出异常
	 * 
	 * @param id
	 * @param reader
	 * @return
	 */
	MigrateImportEntity execute(String id, Principal reader);

	/**
	 * 找到和id迁入配置匹配的分析配置信息
	 * 
	 * @param id
	 * @return
	 */
	Set<MigrateConfigAnalysisEntity> findConfigAnalysisByImport(String id);

}
