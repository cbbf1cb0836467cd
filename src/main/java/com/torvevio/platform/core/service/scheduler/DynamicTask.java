/*
 * Runnable wrapping one scheduled task entity. Each run fetches a schedulerTaskProxy bean and
 * passes the task under 'currentTask'. Any InvokeProxyException or runtime failure is logged with
 * the task code. Afterwards a task of type 1 is marked invalid.
 */
package com.torvevio.platform.core.service.scheduler;

import com.torvevio.platform.core.entity.DynamicTaskSchedulerEntity;
import com.torvevio.platform.core.service.DynamicTaskSchedulerService;
import com.torvevio.platform.core.service.invoke.InvokeProxy;
import com.torvevio.platform.core.service.invoke.InvokeProxyException;

import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.ApplicationContext;

/**
 * 一次动态任务的执行：每次执行都使用一个新的schedulerTaskProxy调用代理
 */
public class DynamicTask implements Runnable {
	private static final Logger LOGGER = LoggerFactory.getLogger(DynamicTask.class);

	private final DynamicTaskSchedulerEntity task;

	private final ApplicationContext applicationContext;

	public DynamicTask(DynamicTaskSchedulerEntity task, ApplicationContext applicationContext) {
		this.task = task;
		this.applicationContext = applicationContext;
	}

	@Override
	public void run() {
		try {
			// 调用代理只能执行一次，所以每次执行都重新获取（prototype）
			InvokeProxy invokeProxy = this.applicationContext.getBean("schedulerTaskProxy", InvokeProxy.class);
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("currentTask", this.task);
			invokeProxy.doHandle(params);
		} catch (InvokeProxyException | RuntimeException e) {
			// Failures are logged rather than rethrown, so the thread running this task never
			// receives them.
			LOGGER.error(String.format("动态任务%s执行失败：%s", this.task.getTaskCode(), e.getMessage()), e);
		} finally {
			// 一次性任务执行后即失效
			if (this.task.getTaskType() == 1) {
				this.applicationContext.getBean(DynamicTaskSchedulerService.class).updateInvalidByTaskCode(new String[] {this.task.getTaskCode()});
			}
		}
	}
}
