/*
 * Persists a dynamic task definition in engine_dynamic_task and describes it to Swagger as an API
 * model. taskType chooses the schedule: a one-time task uses executePoint, a periodic task uses
 * executeExpression, and validityTime, when set, bounds how long the task stays in effect.
 * invokeType chooses what runs: a groovy script named by scriptName, or invokeMethod on the bean
 * invokeBeanName, optionally passed the invocation context. tstatus marks the definition valid or
 * invalid, and workingStatus separately tracks the requested, stopped or running state.
 */
package com.torvevio.platform.core.entity;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Table;

/**
 * 动态任务（周期性或一次性），由groovy脚本或者容器中的bean方法执行
 */
@ApiModel(value = "DynamicTaskSchedulerEntity", description = "技术中台，周期性或一次性动态任务")
@Entity
@Table(name = "engine_dynamic_task")
@org.hibernate.annotations.Table(appliesTo = "engine_dynamic_task", comment = "技术中台，周期性或一次性动态任务")
public class DynamicTaskSchedulerEntity extends UuidOpEntity {

    /**
     * Fixed serialization version; changing it breaks deserialization of instances written with
     * the old value.
     */
    private static final long serialVersionUID = -2846516356123470712L;

    /** 任务唯一编号（同一应用下唯一） */
    @ApiModelProperty(name = "taskCode", value = "任务唯一编号", required = true)
    @Column(name = "task_code", nullable = false, length = 512, columnDefinition = "varchar(512) COMMENT '任务唯一编号'")
    private String taskCode;

    /** 任务中文说明 */
    @ApiModelProperty(name = "taskDesc", value = "任务中文说明", required = true)
    @Column(name = "task_desc", nullable = false, length = 255, columnDefinition = "varchar(255) COMMENT '任务中文说明'")
    private String taskDesc;

    /** 任务类型：1：一次性任务；2：周期性任务 */
    @ApiModelProperty(name = "taskType", value = "任务类型：1：一次性任务；2：周期性任务", required = true)
    @Column(name = "task_type", nullable = false, columnDefinition = "int(11) COMMENT '任务类型：1：一次性任务；2：周期性任务'")
    private Integer taskType;

    /** 一次性任务的执行时间点 */
    @ApiModelProperty(name = "executePoint", value = "一次性任务的执行时间点")
    @Column(name = "execute_point", columnDefinition = "datetime COMMENT '一次性任务的执行时间点'")
    private Date executePoint;

    /** corn表达式 */
    @ApiModelProperty(name = "executeExpression", value = "corn表达式")
    @Column(name = "execute_expression", length = 32, columnDefinition = "varchar(32) COMMENT 'corn表达式'")
    private String executeExpression;

    /** corn表达式的中文描述 */
    @ApiModelProperty(name = "expressionDesc", value = "corn表达式的中文描述")
    @Column(name = "expression_desc", length = 255, columnDefinition = "varchar(255) COMMENT 'corn表达式的中文描述'")
    private String expressionDesc;

    /** 任务的有效时间（超过该时间后任务失效），为空时一直有效 */
    @ApiModelProperty(name = "validityTime", value = "任务的有效时间")
    @Column(name = "validity_time", columnDefinition = "datetime COMMENT '任务的有效时间'")
    private Date validityTime;

    /** 任务状态：0：无效；1：有效 */
    @ApiModelProperty(name = "tstatus", value = "任务状态：0：无效；1：有效")
    @Column(name = "t_status", nullable = false, columnDefinition = "int(11) COMMENT '任务状态：0：无效；1：有效'")
    private Integer tstatus;

    /** 工作状态：0：要求运行；1：已停止；2：运行中 */
    @ApiModelProperty(name = "workingStatus", value = "工作状态：0：要求运行；1：已停止；2：运行中")
    @Column(name = "working_status", nullable = false, columnDefinition = "int(11) COMMENT '工作状态：0：要求运行；1：已停止；2：运行中'")
    private Integer workingStatus;

    /** 执行方式：1：groovy脚本；2：bean方法 */
    @ApiModelProperty(name = "invokeType", value = "执行方式：1：groovy脚本；2：bean方法")
    @Column(name = "invoke_type", nullable = false, columnDefinition = "int(11) COMMENT '执行方式：1：groovy脚本；2：bean方法'")
    private Integer invokeType;

    /** groovy脚本名称 */
    @ApiModelProperty(name = "scriptName", value = "groovy脚本名称")
    @Column(name = "script_name", columnDefinition = "varchar(255) COMMENT 'groovy脚本名称'")
    private String scriptName;

    /** 执行的bean名称 */
    @ApiModelProperty(name = "invokeBeanName", value = "执行的bean名称")
    @Column(name = "invoke_bean_name", columnDefinition = "varchar(255) COMMENT '执行的bean名称'")
    private String invokeBeanName;

    /** 执行的bean方法 */
    @ApiModelProperty(name = "invokeMethod", value = "执行的bean方法")
    @Column(name = "invoke_method", columnDefinition = "varchar(255) COMMENT '执行的bean方法'")
    private String invokeMethod;

    /** bean方法是否传入调用上下文InvokeProxyContext */
    @ApiModelProperty(name = "proxyContextParam", value = "bean方法是否传入调用上下文")
    @Column(name = "proxy_context_param", columnDefinition = "bit(1) COMMENT 'bean方法是否传入调用上下文'")
    private Boolean proxyContextParam;

    /** 所属应用名 */
    @ApiModelProperty(name = "applicationName", value = "所属应用名")
    @Column(name = "application_name", columnDefinition = "varchar(255) COMMENT '所属应用名'")
    private String applicationName;

    /** 项目名 */
    @ApiModelProperty(name = "projectName", value = "项目名")
    @Column(name = "project_name", columnDefinition = "varchar(255) COMMENT '项目名'")
    private String projectName;

    public String getTaskCode() {
        return taskCode;
    }

    public void setTaskCode(String taskCode) {
        // The code is required and holds up to 512 characters. The mapping declares no unique
        // constraint, so uniqueness within an application is not enforced by a schema generated
        // from this class.
        this.taskCode = taskCode;
    }

    public String getTaskDesc() {
        return taskDesc;
    }

    public void setTaskDesc(String taskDesc) {
        this.taskDesc = taskDesc;
    }

    public Integer getTaskType() {
        return taskType;
    }

    public void setTaskType(Integer taskType) {
        // 1 selects executePoint and 2 selects executeExpression. Both timing columns are
        // nullable, so only the one matching the type needs a value.
        this.taskType = taskType;
    }

    public Date getExecutePoint() {
        // Returns the stored Date object itself, so mutating the result changes the entity's
        // execution time; copy it before changing it.
        return executePoint;
    }

    public void setExecutePoint(Date executePoint) {
        this.executePoint = executePoint;
    }

    public String getExecuteExpression() {
        return executeExpression;
    }

    public void setExecuteExpression(String executeExpression) {
        // The column holds at most 32 characters, which bounds the length of any cron expression
        // that can be saved.
        this.executeExpression = executeExpression;
    }

    public String getExpressionDesc() {
        return expressionDesc;
    }

    public void setExpressionDesc(String expressionDesc) {
        this.expressionDesc = expressionDesc;
    }

    public Date getValidityTime() {
        return validityTime;
    }

    public void setValidityTime(Date validityTime) {
        this.validityTime = validityTime;
    }

    public Integer getTstatus() {
        return tstatus;
    }

    public void setTstatus(Integer tstatus) {
        // 0 marks the task invalid and 1 valid. The column is not nullable, so this and
        // workingStatus must both be set before insert.
        this.tstatus = tstatus;
    }

    public Integer getWorkingStatus() {
        return workingStatus;
    }

    public void setWorkingStatus(Integer workingStatus) {
        // 0 asks for a run, 1 is stopped and 2 is running. This is independent of tstatus, so a
        // valid task can still be stopped.
        this.workingStatus = workingStatus;
    }

    public Integer getInvokeType() {
        return invokeType;
    }

    public void setInvokeType(Integer invokeType) {
        // 1 needs scriptName, and 2 needs invokeBeanName and invokeMethod. All three columns are
        // nullable, so the schema does not check this pairing.
        this.invokeType = invokeType;
    }

    public String getScriptName() {
        return scriptName;
    }

    public void setScriptName(String scriptName) {
        this.scriptName = scriptName;
    }

    public String getInvokeBeanName() {
        return invokeBeanName;
    }

    public void setInvokeBeanName(String invokeBeanName) {
        this.invokeBeanName = invokeBeanName;
    }

    public String getInvokeMethod() {
        return invokeMethod;
    }

    public void setInvokeMethod(String invokeMethod) {
        this.invokeMethod = invokeMethod;
    }

    public Boolean getProxyContextParam() {
        return proxyContextParam;
    }

    public void setProxyContextParam(Boolean proxyContextParam) {
        // The type is Boolean on a nullable column, so readers must handle null as well as TRUE
        // and FALSE.
        this.proxyContextParam = proxyContextParam;
    }

    public String getApplicationName() {
        return applicationName;
    }

    public void setApplicationName(String applicationName) {
        // applicationName and projectName are nullable free text of up to 255 characters. The task
        // code's per-application uniqueness depends on applicationName being filled.
        this.applicationName = applicationName;
    }

    public String getProjectName() {
        return projectName;
    }

    public void setProjectName(String projectName) {
        this.projectName = projectName;
    }
}
