package com.torvevio.platform.core.repository;

import com.torvevio.platform.core.entity.SystemThemeEntity;

import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.Query;
import org.springframework.stereotype.Repository;

/**
 * 系统主题的数据访问
 */
@Repository("SystemThemeRepository")
public interface SystemThemeRepository extends JpaRepository<SystemThemeEntity, String> {

	/**
	 * 按项目名查询主题记录
	 * @param projectName 项目名
	 * @return 主题记录
	 */
	List<SystemThemeEntity> findByProjectName(String projectName);

	/**
	 * 查询项目名为空（null 或空串）的主题记录
	 * @return 主题记录
	 */
	@Query("from SystemThemeEntity t where t.projectName is null or t.projectName = ''")
	List<SystemThemeEntity> findByBlankProjectName();
}
