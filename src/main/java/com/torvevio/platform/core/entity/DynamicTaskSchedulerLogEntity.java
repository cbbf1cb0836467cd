package com.torvevio.platform.core.entity;

import com.torvevio.platform.saturn.engine.annotation.SaturnColumn;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

/**
 * 动态任务执行日志
 *
 * <p>
 * 动态任务执行日志，记录每一次时间触发后，具体任务的执行情况
 *
 */
@ApiModel(
    value = "DynamicTaskSchedulerLogEntity",
    description = "技术中台，周期性或一次性动态任务的执行日志"
)
@Entity
@Table(name = "engine_dynamic_task_log")
@org.hibernate.annotations.Table(appliesTo = "engine_dynamic_task_log", comment = "技术中台，周期性或一次性动态任务的执行日志")
public class DynamicTaskSchedulerLogEntity extends UuidEntity {

    /**
     * Each row records one execution of a dynamic task. The task, start time, end time and success
     * flag are all non-nullable, so a row can only be written once a run has finished.
     */
    private static final long serialVersionUID = 5631381311388517154L;

    /**
     * 对应的动态中台任务
     */
    @ApiModelProperty(
            name = "dynamicTaskScheduler",
            value = "对应的动态日志",
            required = true
    )
    @ManyToOne(fetch = FetchType.LAZY, targetEntity = DynamicTaskSchedulerEntity.class)
    @JoinColumn(name = "dynamic_task", nullable = false,
            columnDefinition = "varchar(255) COMMENT '对应的动态日志'")
    @SaturnColumn(description = "对应的动态日志")
    private DynamicTaskSchedulerEntity dynamicTaskScheduler;

    /**
     * 开始执行的时间
     */
    @ApiModelProperty(
            name = "startTime",
            value = "执行开始时间",
            required = true
    )
    @Column(name = "start_time", nullable = false,
            columnDefinition = "datetime COMMENT '对应的动态日志'")
    @SaturnColumn(description = "执行开始时间")
    private Date startTime;

    /**
     * 执行完毕的时间
     */
    @ApiModelProperty(
            name = "endTime",
            value = "执行结束时间",
            required = true
    )
    @Column(name = "end_time", nullable = false,
            columnDefinition = "datetime COMMENT '对应的动态日志'")
    @SaturnColumn(description = "执行结束时间")
    private Date endTime;

    /**
     * 该任务是否执行成功
     */
    @ApiModelProperty(
            name = "success",
            value = "执行是否成功",
            required = true
    )
    @Column(name = "is_success", nullable = false,
            columnDefinition = "bit(1) COMMENT '对应的动态日志'")
    @SaturnColumn(description = "执行是否成功")
    private Boolean success;

    /**
     * This is optional and holds at most 512 characters. Longer error text does not fit the column
     * and has to be shortened before it is set.
     */
    @ApiModelProperty(
            name = "errorContents",
            value = "可能的错误日志",
            required = false
    )
    @Column(name = "error_contents", length = 512, nullable = true,
            columnDefinition = "varchar(512) COMMENT '对应的动态日志'")
    @SaturnColumn(description = "可能的错误日志")
    private String errorContents;

    /**
     * <p>
     * Getter method for the instance variable {@link #dynamicTaskScheduler}.
     * </p>
     *
     * @return the {@link #dynamicTaskScheduler} value.
     */
    public DynamicTaskSchedulerEntity getDynamicTaskScheduler() {
        // The task is fetched lazily, so this may return a proxy that is readable only while its
        // persistence session is open.
        return this.dynamicTaskScheduler;
    }

    /**
     * <p>
     * Setter method for the instance variable {@link #dynamicTaskScheduler}.
     * </p>
     *
     * @param dynamicTaskScheduler
     *            the {@link #dynamicTaskScheduler} value to set.
     */
    public void setDynamicTaskScheduler(
            DynamicTaskSchedulerEntity dynamicTaskScheduler) {
        // This is required, because the join column is non-nullable.
        this.dynamicTaskScheduler = dynamicTaskScheduler;
    }

    /**
     * <p>
     * Getter method for the instance variable {@link #startTime}.
     * </p>
     *
     * @return the {@link #startTime} value.
     */
    public Date getStartTime() {
        return this.startTime;
    }

    /**
     * <p>
     * Setter method for the instance variable {@link #startTime}.
     * </p>
     *
     * @param startTime
     *            the {@link #startTime} value to set.
     */
    public void setStartTime(Date startTime) {
        this.startTime = startTime;
    }

    /**
     * <p>
     * Getter method for the instance variable {@link #endTime}.
     * </p>
     *
     * @return the {@link #endTime} value.
     */
    public Date getEndTime() {
        return this.endTime;
    }

    /**
     * <p>
     * Setter method for the instance variable {@link #endTime}.
     * </p>
     *
     * @param endTime
     *            the {@link #endTime} value to set.
     */
    public void setEndTime(Date endTime) {
        // Nothing here checks that this is not before startTime. The run's duration is endTime
        // minus startTime; for example, 1000 ms and 6000 ms give 5000 ms.
        this.endTime = endTime;
    }

    /**
     * <p>
     * Getter method for the instance variable {@link #success}.
     * </p>
     *
     * @return the {@link #success} value.
     */
    public Boolean getSuccess() {
        return this.success;
    }

    /**
     * <p>
     * Setter method for the instance variable {@link #success}.
     * </p>
     *
     * @param success
     *            the {@link #success} value to set.
     */
    public void setSuccess(Boolean success) {
        // This is required. When it is false, errorContents is where any error text is kept.
        this.success = success;
    }

    /**
     * <p>
     * Getter method for the instance variable {@link #errorContents}.
     * </p>
     *
     * @return the {@link #errorContents} value.
     */
    public String getErrorContents() {
        return this.errorContents;
    }

    /**
     * <p>
     * Setter method for the instance variable {@link #errorContents}.
     * </p>
     *
     * @param errorContents
     *            the {@link #errorContents} value to set.
     */
    public void setErrorContents(String errorContents) {
        this.errorContents = errorContents;
    }
}
