package com.torvevio.platform.core.service;

import com.torvevio.platform.core.entity.DynamicTaskSchedulerLogEntity;

import java.util.Set;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;

/**
 * 定时任务日志(DynamicTaskSchedulerLog)service接口
 *
 */
public interface DynamicTaskSchedulerLogService {
    
    /**
     * 
     * 新增对应的动态任务的日志记录信息
     * 
     * @param dynamicTaskSchedulerLogEntity 待新增的对象
     * @return 返回已经新增好的日志信息
     */
    DynamicTaskSchedulerLogEntity create(DynamicTaskSchedulerLogEntity dynamicTaskSchedulerLogEntity);
    
    /**
     * 对对应的动态任务日志信息进行表单保存操作（存在则更新，不存在则新增）
     * 
     * @param dynamicTaskSchedulerLogEntity 待更新的动态任务日志
     * @return 返回已经更新的日志信息对象
     */
    DynamicTaskSchedulerLogEntity createForm(DynamicTaskSchedulerLogEntity dynamicTaskSchedulerLogEntity);
    
    /**
     * 更新对应的动态任务的日志记录信息
     * 
     * @param dynamicTaskSchedulerLogEntity 待更新的对象
     * @return 返回已经更新好的日志信息
     */
    DynamicTaskSchedulerLogEntity update(DynamicTaskSchedulerLogEntity dynamicTaskSchedulerLogEntity);
    
    /**
     * 更新对应的动态任务的日志记录信息
     * 
     * @param dynamicTaskSchedulerLogEntity 待更新或新增的对象
     * @return 返回已经更新好的日志信息
     */
    DynamicTaskSchedulerLogEntity updateForm(DynamicTaskSchedulerLogEntity dynamicTaskSchedulerLogEntity);

    /**
     * 根据指定的动态任务id信息，获取对应的动态任务日志信息列表
     * 
     * @param dynamicTaskSchedulerId 动态任务的主键id
     * @return 返回符合条件的动态任务的日志信息
     */
    Set<DynamicTaskSchedulerLogEntity> findDetailsByDynamicTaskScheduler(String dynamicTaskSchedulerId);
    
    /**
     * 根据指定的主键id，获取对应的动态任务日志信息
     * 
     * @param id 动态任务日志的主键id
     * @return 返回符合条件的动态任务日志
     */
    DynamicTaskSchedulerLogEntity findDetailsById(String id);
    
    /**
     * 分页查询日志
     * 
     * @param pageable
     *            分页对象
     * @param dynamicTaskSchedulerId
     *            动态定时任务ID
     * @param success
     *            是否执行成功
     * @param message
     *            日志信息
     * @return
     *            分页返回日志信息
     */
    Page<DynamicTaskSchedulerLogEntity> findByConditions(Pageable pageable,String dynamicTaskSchedulerId,Boolean success,String message);

    /**
     * 根据动态任务日志的主键id，获取指定的任务操作日志
     * 
     * @param id 动态任务日志的主键id
     * @return 返回所有查询的信息
     */
    DynamicTaskSchedulerLogEntity findById(String id);
    
    /**
     * 删除指定id的日志信息
     * @param id
     *              日志id
     */
    void deleteById(String id);
    
    /**
     * 删除指定动态定时任务的日志
     * @param dynamicTaskSchedulerId
     *              动态任务id
     */
    void deleteByDynamicTaskSchedulerId(String dynamicTaskSchedulerId);
    
}
