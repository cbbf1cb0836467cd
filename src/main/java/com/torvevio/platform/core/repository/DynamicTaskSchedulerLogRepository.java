package com.torvevio.platform.core.repository;

import com.torvevio.platform.core.entity.DynamicTaskSchedulerLogEntity;
import com.torvevio.platform.core.repository.internal.DynamicTaskSchedulerLogRepositoryCustom;

import java.util.Set;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.JpaSpecificationExecutor;
import org.springframework.data.jpa.repository.Modifying;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;
import org.springframework.stereotype.Repository;

/**
 * 动态调度器日志JPA仓库
 * @ClassName DynamicTaskSchedulerLogRepository 
 *
 */
@Repository("_DynamicTaskSchedulerLogEntityRepository")
public interface DynamicTaskSchedulerLogRepository extends JpaRepository<DynamicTaskSchedulerLogEntity, String>, 
		JpaSpecificationExecutor<DynamicTaskSchedulerLogEntity>, DynamicTaskSchedulerLogRepositoryCustom{
	
	/**
	 * 根据计划任务id，查询关联的日志明细
	 * 
	 * @param id
	 * @return
	 */
	@Query(value="select distinct dynamicTaskSchedulerLogEntity from DynamicTaskSchedulerLogEntity dynamicTaskSchedulerLogEntity  "
			+ "left join fetch dynamicTaskSchedulerLogEntity.dynamicTaskScheduler dynamicTaskSchedulerLogEntity_dynamicTaskScheduler  "
			+ "where dynamicTaskSchedulerLogEntity_dynamicTaskScheduler.id = :id order by dynamicTaskSchedulerLogEntity.startTime desc")
	Set<DynamicTaskSchedulerLogEntity> findDetailsByDynamicTaskScheduler(@Param("id") String id);

	/**
	 *根据子表ID，查询日志明细表
	 *
	 * @param id
	 * @return
	 */
	@Query(value = "select distinct dynamicTaskSchedulerLogEntity from DynamicTaskSchedulerLogEntity dynamicTaskSchedulerLogEntity  "
			+ "left join fetch dynamicTaskSchedulerLogEntity.dynamicTaskScheduler dynamicTaskSchedulerLogEntity_dynamicTaskScheduler  "
			+ "where dynamicTaskSchedulerLogEntity.id=:id ")
	DynamicTaskSchedulerLogEntity findDetailsById(@Param("id") String id);
	/**
	 * 根据计划任务id，删除日志表
	 * @param dynamicTaskSchedulerId
	 */
	@Modifying
	@Query(value = "delete from engine_dynamic_task_log where dynamic_task = :dynamicTaskSchedulerId", nativeQuery = true)
	void deleteByDynamicTaskSchedulerId(@Param("dynamicTaskSchedulerId") String dynamicTaskSchedulerId);
}
