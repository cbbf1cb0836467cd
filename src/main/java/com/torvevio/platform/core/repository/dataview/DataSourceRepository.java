package com.torvevio.platform.core.repository.dataview;

import com.torvevio.platform.core.entity.DataSourceEntity;

import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.Modifying;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;
import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Transactional;

/**
 * 第三方数据源仓储
 */
@Repository("DataSourceRepository")
public interface DataSourceRepository extends JpaRepository<DataSourceEntity, String> {

	/**
	 * 按编号查询数据源
	 *
	 * @param code 数据源编号
	 * @return 数据源
	 */
	DataSourceEntity findByCode(String code);

	/**
	 * 按状态查询数据源
	 *
	 * @param tstatus 状态
	 * @return 数据源列表
	 */
	List<DataSourceEntity> findByTstatus(Integer tstatus);

	/**
	 * 按状态和项目名查询数据源
	 *
	 * @param tstatus 状态
	 * @param projectName 项目名
	 * @return 数据源列表
	 */
	List<DataSourceEntity> findByTstatusAndProjectName(Integer tstatus, String projectName);

	/**
	 * 禁用指定编号的数据源
	 *
	 * @param codes 数据源编号
	 */
	@Modifying
	@Transactional
	@Query("update DataSourceEntity d set d.tstatus = 0 where d.code in :codes")
	void updateDisable(@Param("codes") String[] codes);

	/**
	 * 启用指定编号的数据源
	 *
	 * @param codes 数据源编号
	 */
	@Modifying
	@Transactional
	@Query("update DataSourceEntity d set d.tstatus = 1 where d.code in :codes")
	void updateEnable(@Param("codes") String[] codes);
}
