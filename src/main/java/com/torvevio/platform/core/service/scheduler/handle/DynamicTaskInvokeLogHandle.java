/*
 * Writes one execution log record for a dynamic task run as a step in the invoke response handler
 * chain. It reads the task from "currentTask" and the start time from "_timerRecord", an earlier
 * step's Date. The end time is the moment this handler runs. Success and the error message come
 * from the context's exception state. The record is saved before the chain continues.
 */
package com.torvevio.platform.core.service.scheduler.handle;

import com.torvevio.platform.core.entity.DynamicTaskSchedulerEntity;
import com.torvevio.platform.core.entity.DynamicTaskSchedulerLogEntity;
import com.torvevio.platform.core.service.DynamicTaskSchedulerLogService;
import com.torvevio.platform.core.service.invoke.HandleChain;
import com.torvevio.platform.core.service.invoke.InvokeProxyContext;
import com.torvevio.platform.core.service.invoke.InvokeProxyException;
import com.torvevio.platform.core.service.invoke.InvokeResponseHandle;

import java.util.Date;

import org.apache.commons.lang3.Validate;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * 动态调用日志记录
 * <p>
 * 将调用结果写入调用日志信息
 * </p>
 */
@Component("dynamicTaskInvokeLogHandle")
public class DynamicTaskInvokeLogHandle implements InvokeResponseHandle {
	@Autowired
	private DynamicTaskSchedulerLogService dynamicTaskSchedulerLogService;
	private static final Logger LOGGER = LoggerFactory.getLogger(DynamicTaskInvokeLogHandle.class);

	@Override
	public boolean handleException(InvokeProxyContext context) {
		// Returns true for every context, without inspecting it.
		return true;
	}

	@Override
	public void doHandle(InvokeProxyContext context, HandleChain chain) throws InvokeProxyException {
		Object currentTaskValue = context.getChainParam("currentTask");
		Validate.notNull(currentTaskValue, "在进行动态任务执行时，未发现指定的taskCode");
		DynamicTaskSchedulerEntity currentTask = (DynamicTaskSchedulerEntity) currentTaskValue;

		String taskCode = currentTask.getTaskCode();
		Validate.notBlank(taskCode, "在进行动态任务执行时，未发现指定的taskCode");

		// The cast needs a Date under "_timerRecord"; any other type throws ClassCastException
		// before the null check.
		Date startTime = (Date) context.getChainParam("_timerRecord");
		Validate.notNull(startTime, "未发现调用的开始时间!!");

		Date endTime = new Date();

		DynamicTaskSchedulerLogEntity log = new DynamicTaskSchedulerLogEntity();
		LOGGER.info(String.format("正在写入动态任务%s的执行日志", currentTask.getId()));

		// The log refers to its task through a new entity that holds only the id, not through the
		// loaded task object.
		DynamicTaskSchedulerEntity task = new DynamicTaskSchedulerEntity();
		task.setId(currentTask.getId());

		log.setDynamicTaskScheduler(task);
		log.setEndTime(endTime);
		log.setStartTime(startTime);
		// Success is the negation of the exception flag, and the error contents below are set only
		// on failure.
		log.setSuccess(!context.isException());

		// 判断当前调用是否发生了异常
		if (context.isException()) {
			log.setErrorContents(context.getErrMsg());
		}
		// If saving throws, the chain is not continued.
		dynamicTaskSchedulerLogService.create(log);
		chain.doHandle(context, HandleChain.ChainLogic.CONTINUE);
	}

}
