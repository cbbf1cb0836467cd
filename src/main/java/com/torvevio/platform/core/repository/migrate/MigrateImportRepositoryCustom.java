package com.torvevio.platform.core.repository.migrate;

import com.torvevio.platform.core.entity.MigrateImportEntity;

import java.util.Map;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.stereotype.Repository;

/**
 * 迁移信息表(MigrateImport)数据存储层
 *
 */
@Repository("MigrateImportRepositoryCustom")
public interface MigrateImportRepositoryCustom {

	
	/**
     * 通过查询条件查询对应的迁移信息（分页查询）
     * 
     * @param pageable
     *            分页查询条件
     * @param params
     *            查询条件
     * @return 返回查询的列表数据
     */
    public Page<MigrateImportEntity> findByConditions(Pageable pageable, Map<String, Object> params);
    
}
