package com.torvevio.platform.core.repository.migrate;

import com.torvevio.platform.core.entity.MigrateConfigAnalysisEntity;

import java.util.Set;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;
import org.springframework.stereotype.Repository;

/**
 * 迁入文件配置分析结果的数据访问
 */
@Repository("MigrateConfigAnalysisRepository")
public interface MigrateConfigAnalysisRepository extends JpaRepository<MigrateConfigAnalysisEntity, String> {

	/**
	 * 查询某个迁入文件的所有分析结果
	 * @param importId 迁入文件id
	 * @return 分析结果
	 */
	@Query("select m from MigrateConfigAnalysisEntity m where m.migrateImportEntity.id = :importId")
	Set<MigrateConfigAnalysisEntity> findByImportId(@Param("importId") String importId);
}
