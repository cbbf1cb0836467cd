package com.torvevio.platform.core.service;

import com.torvevio.platform.core.entity.DynamicTaskSchedulerEntity;

import java.security.Principal;
import java.util.List;
import java.util.Set;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;

/**
 * 动态任务(DynamicTaskScheduler)service接口
 *
 */
public interface DynamicTaskSchedulerService {
    
    /**
     * 动态加载动态任务
     */
    void loading();
    
    /**
     * 动态卸载动态任务
     */
    void unloading();
    
    /**
     * 新增对应的动态任务信息
     * 
     * @param dynamicTaskSchedulerEntity 待添加的动态任务
     * @param account 当前操作人
     * @param principal 当前操作人
     * @return 返回已经新增后的动态任务的信息
     */
    DynamicTaskSchedulerEntity create(DynamicTaskSchedulerEntity dynamicTaskSchedulerEntity,String account,Principal principal);
    
    /**
     * 更新对应的动态任务信息
     * 
     * @param dynamicTaskSchedulerEntity 待更新的动态任务
     * @param account 当前操作人
     * @param principal 当前操作人
     * @return 返回已经更新后的动态任务的信息
     */
    DynamicTaskSchedulerEntity update(DynamicTaskSchedulerEntity dynamicTaskSchedulerEntity,String account,Principal principal);
    
    /**
     * 根据动态任务编号将任务设置为失效状态
     * @param taskCodes  任务编号数组
     */
    void updateInvalidByTaskCode(final String[] taskCodes);
    
    /**
     * 更新已存在反射对象的动态定时任务
     * @param entities 动态定时任务
     */
    void updateExsitReflexTasks(List<DynamicTaskSchedulerEntity> entities);
    
    /**
     * 打断taskCode所指定名称的任务的执行（如果该任务具备中断条件，则以阻断中断的方式，正常结束该任务的执行）
     * 
     * @param taskCode 待打断的任务
     */
    void interrupt(String taskCode);
    
    /**
     * 启动指定的动态任务执行逻辑
     * 
     * @param taskCode 待执行的任务编号
     */
    void start(String taskCode);

    /**
     * 查询所有的动态任务信息
     * 
     * @return 返回所有的动态任务信息
     */
    Set<DynamicTaskSchedulerEntity> findAll();
    
    /**
     * 通过定时任务编号查找动态定时任务
     * @param taskCode
     *              定时任务编号
     * @return
     *              定时任务信息
     */
    DynamicTaskSchedulerEntity findByTaskCode(String taskCode);
    
    /**
     * 根据组合条件查询对应的动态定时任务
     * @param pageable
     *              分页对象
     * @param status
     *              状态
     * @param taskName
     *              定时任务名称
     * @param type
     *              定时任务类型，1表示是spring bean，0表示普通Bean
     * @param priority
     *              优先级，值越大优先级越高
     * @param taskCode
     *              定时任务编号
     * @param invalid
     *              是否无效，1为是，0为否
     * @return
     *              分页对象
     */
    Page<DynamicTaskSchedulerEntity> findByConditions(Pageable pageable,Integer status,String taskName,Integer type,Integer priority,String taskCode,Integer invalid);
}
