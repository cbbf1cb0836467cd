/*
 * Spring Data JPA queries over DynamicTaskSchedulerEntity that select tasks within one application
 * name by tstatus, working status, invoke type or task code. Two native bulk updates set
 * working_status and t_status for a batch of task codes. Reads are JPQL on entity properties. The
 * two updates are native SQL on engine_dynamic_task, so they bypass the persistence context, and
 * entities already loaded in the same session keep their old field values.
 */
package com.torvevio.platform.core.repository;

import com.torvevio.platform.core.entity.DynamicTaskSchedulerEntity;
import com.torvevio.platform.core.repository.internal.DynamicTaskSchedulerRepositoryCustom;

import java.util.Set;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.JpaSpecificationExecutor;
import org.springframework.data.jpa.repository.Modifying;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;
import org.springframework.stereotype.Repository;

/**
 * 计划任务调度器JPA仓库
 * @ClassName DynamicTaskSchedulerRepository
 *
 */
@Repository("DynamicTaskSchedulerRepository")
public interface DynamicTaskSchedulerRepository extends JpaRepository<DynamicTaskSchedulerEntity, String>,
        JpaSpecificationExecutor<DynamicTaskSchedulerEntity>, DynamicTaskSchedulerRepositoryCustom {

    /**
     * Both the tstatus value and the working-status array must match, scoped to one
     * applicationName, and the query sorts the rows by taskCode.
     */
    @Query(value="from DynamicTaskSchedulerEntity dts where dts.tstatus = :tstatus AND dts.applicationName = :applicationName " +
            "AND dts.workingStatus in (:workingStatuses) order by dts.taskCode ")
    Set<DynamicTaskSchedulerEntity> findByTstatusAndWorkingStatusAndApplicationName(@Param("tstatus") int tstatus, @Param("workingStatuses") int[] workingStatuses, @Param("applicationName") String applicationName);

    /**
     * Derived from the method name, so Spring Data builds an equality match on invokeType and
     * applicationName with no ordering.
     */
    Set<DynamicTaskSchedulerEntity> findByInvokeTypeAndApplicationName(@Param("invokeType") int invokeType, @Param("applicationName") String applicationName);

    @Query(value="from DynamicTaskSchedulerEntity dts where dts.tstatus = :tstatus AND dts.applicationName = :applicationName order by dts.taskCode ")
    Set<DynamicTaskSchedulerEntity> findByTstatusAndApplicationName(@Param("tstatus") int tstatus, @Param("applicationName") String applicationName);

    /**
     * Same as the three-condition query but without the tstatus filter, so any tstatus passes as
     * long as workingStatus is in the given array.
     */
    @Query(value="from DynamicTaskSchedulerEntity dts where dts.applicationName = :applicationName AND dts.workingStatus in (:workingStatuses) order by dts.taskCode ")
    Set<DynamicTaskSchedulerEntity> findByWorkingStatusAndApplicationName(@Param("workingStatuses") int[] workingStatuses, @Param("applicationName") String applicationName);

    /**
     * Fetch joins modifyUser and createUser so both users load in the same select. The result is
     * null when nothing matches, and Spring Data raises an error if more than one row does.
     */
    @Query(value = "from DynamicTaskSchedulerEntity dts left join fetch dts.modifyUser m left join fetch dts.createUser c where dts.taskCode = :taskCode and dts.applicationName = :applicationName ")
    DynamicTaskSchedulerEntity findByTaskCodeAndApplicationName(@Param("taskCode") String code, @Param("applicationName") String applicationName);

    /**
     * 查询所有项目名为空的计划任务调度器
     *
     * @return
     */
    @Query(value = "from DynamicTaskSchedulerEntity dts where dts.projectName = '' OR dts.projectName IS NULL order by dts.createTime desc ")
    Set<DynamicTaskSchedulerEntity> findByBlankProjectName();

    @Modifying
    @Query(value = "update engine_dynamic_task set working_status = 1 , t_status = 0 where application_name = :applicationName and task_code in (:taskCodes)", nativeQuery = true)
    void updateInvalidByTaskCode(@Param("taskCodes") String[] taskCodes, @Param("applicationName") String applicationName);

    /**
     * Counterpart of updateInvalidByTaskCode that writes working_status 2 and t_status 1 for the
     * same task-code and application selection.
     */
    @Modifying
    @Query(value = "update engine_dynamic_task set working_status = 2 , t_status = 1 where  application_name = :applicationName and task_code in (:taskCodes)", nativeQuery = true)
    void updateRunningByTaskCode(@Param("taskCodes") String[] taskCodes, @Param("applicationName") String applicationName);

    /**
     * 根据项目名称查询计划任务调度器
     *
     * @return
     */
    @Query(value = "from DynamicTaskSchedulerEntity dts where dts.projectName = :projectName order by dts.createTime desc ")
    Set<DynamicTaskSchedulerEntity> findByProjectName(@Param("projectName") String projectName);
}
