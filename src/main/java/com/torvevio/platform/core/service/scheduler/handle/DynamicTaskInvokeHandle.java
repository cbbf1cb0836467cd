/*
 * Runs the dynamic task stored in the chain parameter "currentTask" as a step in the invoke
 * request handler chain. The task's invoke type picks the path: type 1 runs a stored Groovy script
 * found by name, and type 2 calls a public method on a Spring bean through reflection. For
 * scripts, every chain parameter is passed in as a script argument, and a non-empty result map is
 * written back to the context for later handlers. The chain continues only when the task returns
 * normally, because every failure path throws first.
 */
package com.torvevio.platform.core.service.scheduler.handle;

import com.torvevio.platform.core.entity.DynamicTaskSchedulerEntity;
import com.torvevio.platform.core.entity.ScriptEntity;
import com.torvevio.platform.core.service.ScriptService;
import com.torvevio.platform.core.service.invoke.HandleChain;
import com.torvevio.platform.core.service.invoke.InvokeProxyContext;
import com.torvevio.platform.core.service.invoke.InvokeProxyException;
import com.torvevio.platform.core.service.invoke.InvokeRequestHandle;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.Validate;
import org.springframework.beans.factory.NoSuchBeanDefinitionException;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationContext;
import org.springframework.stereotype.Component;

/**
 * 动态任务调用处理
 * 
 * <p>
 * 拦截动态任务的调用申请，并实现真正的任务调用（基于spring bean动态调用, groovy脚本执行)
 * </p>
 */
@Component("DynamicTaskInvokeHandle")
public class DynamicTaskInvokeHandle implements InvokeRequestHandle {

	@Autowired
	private ScriptService scriptService;

	@Autowired
	private ApplicationContext applicationContext;

	@Override
	public void doHandle(InvokeProxyContext context, HandleChain chain) throws InvokeProxyException {
		DynamicTaskSchedulerEntity currentTask = (DynamicTaskSchedulerEntity) context.getChainParam("currentTask");
		// Validate.notNull throws NullPointerException with this message, so a missing task stops
		// the chain before any dispatch.
		Validate.notNull(currentTask, "在进行动态任务执行时，未发现指定的动态调用任务!");
		Map<String, Object> parmas = new HashMap<String, Object>();
		parmas.put("currentTask", currentTask);

		// Only types 1 and 2 are accepted; any other value throws InvokeProxyException and the
		// chain is not continued.
		if (currentTask.getInvokeType() == 1) {// groovy脚本调用
			invokeGroovyScript(currentTask, context, parmas);
		} else if (currentTask.getInvokeType() == 2) {// 容器工程bean方法调用
			invokeMethod(currentTask, context, parmas);
		} else {
			throw new InvokeProxyException(context, "错误的执行脚本类型");
		}

		// This line is reached only when the invocation finished without throwing.
		chain.doHandle(context, HandleChain.ChainLogic.CONTINUE);
	}

	/**
	 * 反射方法执行
	 * 
	 * <p>
	 * 基于反射，执行当前动态任务所指定的容器工程内方法
	 * </p>
	 * 
	 * @param currentTask 当前动态调用任务
	 * @param context     调用代理上下文
	 * @param parmas      其他参数信息（主要是当前任务的信息封装）
	 * @throws InvokeProxyException 异常
	 */
	private void invokeMethod(DynamicTaskSchedulerEntity currentTask, InvokeProxyContext context,
			Map<String, Object> parmas) throws InvokeProxyException {
		String taskCode = currentTask.getTaskCode();
		String invokeBeanName = currentTask.getInvokeBeanName();
		Validate.notBlank(invokeBeanName, "执行动态调用任务时，发现基于DynamicTaskService注解的动态执行任务%s，其invokeBeanName信息非法", taskCode);
		String invokeMethod = currentTask.getInvokeMethod();
		Validate.notBlank(invokeMethod, "执行动态调用任务时，发现基于DynamicTaskService注解的动态执行任务%s，其invokeMethod信息非法", taskCode);
		// This flag selects the target method's signature: either a single InvokeProxyContext
		// parameter, or no parameters.
		boolean proxyContextParam = currentTask.getProxyContextParam();
		Object currentBean = null;
		try {
			currentBean = applicationContext.getBean(invokeBeanName);
		} catch (NoSuchBeanDefinitionException e) {
			throw new IllegalArgumentException(
					String.format("执行动态调用任务时，未发现名为%s的spring bean，请检查", invokeBeanName));
		}
		// The type is taken from the bean name, not from currentBean; Class.getMethod then finds
		// only public methods, including inherited ones.
		Class<?> beanClass = applicationContext.getType(invokeBeanName);
		Method beanClassMethod = null;
		try {
			if (proxyContextParam) {
				// The match is on the exact parameter list (InvokeProxyContext), so overloads with
				// other parameters are ignored. The method's return value is discarded.
				beanClassMethod = beanClass.getMethod(invokeMethod, InvokeProxyContext.class);
				beanClassMethod.invoke(currentBean, context);
			} else {
				beanClassMethod = beanClass.getMethod(invokeMethod);
				beanClassMethod.invoke(currentBean);
			}
		} catch (NoSuchMethodException e) {
			throw new IllegalArgumentException(
					String.format("执行动态调用任务时，未发现名为%s的spring bean中指定的方法%s，请检查", invokeBeanName, invokeMethod));
		} catch (InvocationTargetException | IllegalAccessException e) {
			throw new IllegalArgumentException("执行动态调用任务时,方法执行错误，请检查", e);
		}
	}

	/**
	 * groovy脚本调用
	 * 
	 * <p>
	 * 基于groovy脚本的引擎，解析脚本并执行
	 * </p>
	 * 
	 * @param currentTask 当前动态调用任务
	 * @param context     调用代理上下文
	 * @param parmas      其他参数信息（主要是当前任务的信息封装）
	 * @throws InvokeProxyException 异常
	 */
	private void invokeGroovyScript(DynamicTaskSchedulerEntity currentTask, InvokeProxyContext context,
			Map<String, Object> parmas) throws InvokeProxyException {
		String scriptName = currentTask.getScriptName();
		ScriptEntity scriptEntity = scriptService.findByName(scriptName);
		// The error message shows the task id, not the script name that failed to resolve.
		Validate.notNull(scriptEntity, "在进行动态任务执行时，未发现指定的groovy脚本信息，请检查%s!", currentTask.getId());
		String scriptId = scriptEntity.getId();
		// 将调用代理上下文中的参数一并传入脚本
		Set<String> chainParamsKeys = context.getParamKeys();
		// The context already holds "currentTask", so this loop overwrites the entry put in
		// doHandle with the same object and adds every other chain parameter beside it.
		for (String chainParamsKey : chainParamsKeys) {
			parmas.put(chainParamsKey, context.getChainParam(chainParamsKey));
		}

		// 将执行脚本返回的结果封装到调用代理上下文
		Map<String, Object> returnResults = null;
		returnResults = scriptService.invoke(scriptId, parmas);
		// A null or empty result leaves the context's chain parameters unchanged.
		if (returnResults == null || returnResults.isEmpty()) {
			return;
		}
		context.setChainParams(returnResults);
	}

}
