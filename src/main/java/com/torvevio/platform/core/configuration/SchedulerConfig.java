/*
 * Sets up the platform's task scheduling: a 50-thread scheduler whose threads use the application
 * context's class loader, and four prototype-scoped invocation proxies, each built from request
 * handles, a response handle and DefaultHandleChain. As a startup runner it scans the class behind
 * every bean definition with Javassist for methods annotated DynamicTaskService. It validates each
 * annotation and turns it into a task entity. All entities go to the scheduler service in one
 * batch, and the master is notified only after that call returns, so any validation failure stops
 * both steps.
 */
package com.torvevio.platform.core.configuration;

import com.torvevio.platform.core.annotations.DynamicTaskService;
import com.torvevio.platform.core.entity.DynamicTaskSchedulerEntity;
import com.torvevio.platform.core.service.DynamicTaskSchedulerService;
import com.torvevio.platform.core.service.invoke.DefaultHandleChain;
import com.torvevio.platform.core.service.invoke.InvokeProxy;
import com.torvevio.platform.core.service.invoke.InvokeProxyContext;
import com.torvevio.platform.core.service.invoke.handle.request.PrincipalHandle;
import com.torvevio.platform.core.service.invoke.handle.request.TimerRecordHandle;
import com.torvevio.platform.core.service.invoke.handle.request.TransactionalHandle;
import com.torvevio.platform.core.service.invoke.handle.response.DefaultResponseHandle;
import com.torvevio.platform.core.service.scheduler.DynamicTaskNotifyMaster;
import com.torvevio.platform.core.service.scheduler.handle.DynamicTaskInvokeHandle;
import com.torvevio.platform.core.service.scheduler.handle.DynamicTaskInvokeLogHandle;
import com.torvevio.platform.core.service.script.handle.GroovyScriptInvokeHandle;
import com.torvevio.platform.core.service.serviceable.handle.ServicableInvokeHandle;
import com.google.common.collect.Lists;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

import javassist.ClassPool;
import javassist.CtClass;
import javassist.CtMethod;
import javassist.NotFoundException;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.Validate;
import org.apache.commons.lang3.time.DateUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.CommandLineRunner;
import org.springframework.context.ApplicationContext;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Scope;
import org.springframework.scheduling.annotation.EnableAsync;
import org.springframework.scheduling.concurrent.ThreadPoolTaskScheduler;
import org.springframework.scheduling.support.CronTrigger;
import org.springframework.stereotype.Component;

@Configuration
@EnableAsync
@Component(value="_schedulerConfig")
public class SchedulerConfig implements CommandLineRunner {
	@Autowired
	private ApplicationContext applicationContext;
	@Autowired
	private DynamicTaskNotifyMaster dynamicTaskNotifyMaster;
	@Autowired
	private TimerRecordHandle timerRecordHandle;
	@Autowired
	private DynamicTaskInvokeHandle dynamicTaskInvokeHandle;
	@Autowired
	private DynamicTaskInvokeLogHandle dynamicTaskInvokeLogHandle;
	@Autowired
	private PrincipalHandle principalHandle;
	@Autowired
	private TransactionalHandle transactionalHandle;
	@Autowired
	private ServicableInvokeHandle servicableInvokeHandle;
	@Autowired
	private GroovyScriptInvokeHandle groovyScriptInvokeHandle;
	@Autowired
	private DefaultResponseHandle defaultResponseHandle;
	/**
	 * Javassist default pool, used both to load bean classes during the scan and to look up
	 * InvokeProxyContext in the parameter check.
	 */
	private ClassPool pool = ClassPool.getDefault();
	@Autowired
	private DynamicTaskSchedulerService dynamicTaskSchedulerService;
	/**
	 * Stored on every scanned task; "default" when spring.application.name is not set.
	 */
	@Value("${spring.application.name:default}")
	private String applicationName;

	@Bean("platform_dynamicTaskScheduler")
	public ThreadPoolTaskScheduler getThreadPoolTaskScheduler() {
		ThreadPoolTaskScheduler scheduler = new ThreadPoolTaskScheduler();
		scheduler.setBeanName("platform_dynamicTaskScheduler");
		scheduler.setDaemon(false); //非守护线程
		scheduler.setPoolSize(50); //线程池数量
		// Threads come from the factory below, which names them dynamicTask_N and gives them the
		// application class loader.
		scheduler.setThreadFactory(this.getThreadFactory()); //线程定义工厂
		scheduler.setThreadNamePrefix("platform_"); //线程名称前缀
		return scheduler;
	}
	
	//线程定义工厂
	private ThreadFactory getThreadFactory() {
		ThreadFactory dynamicTaskSchedulerFactory = new ThreadFactory() {
			// One counter per factory, shared by all threads it makes, so names run dynamicTask_0,
			// dynamicTask_1 and so on without repeats.
			private AtomicInteger count = new AtomicInteger();

			@Override
			public Thread newThread(Runnable r) {
				Thread currentThread = new Thread(r);
				ClassLoader classLoader = applicationContext.getClassLoader();

				currentThread.setDaemon(false); //守护线程为false
				currentThread.setName("dynamicTask_" + count.getAndIncrement()); //线程名称
				// Code running on scheduler threads resolves classes through the application
				// context's loader rather than the loader of the thread that created them.
				currentThread.setContextClassLoader(classLoader);
				return currentThread;
			}
		};

		return dynamicTaskSchedulerFactory;
	}
	
	/**
	 * Prototype scope: each lookup builds a fresh proxy, but the handle objects passed in are the
	 * ones injected into this config and are reused across proxies.
	 */
	@Bean(value = "schedulerTaskProxy")
	@Scope(value = "prototype")
	public InvokeProxy getSchedulerTaskProxyInvoke() {
		// Request handles are given in this order: timing record, then dynamic task invocation;
		// the invocation log handle is on the response side.
		InvokeProxy.Build build = new InvokeProxy.Build();
		InvokeProxy invokeProxy = build.addInvokeRequestFilter(timerRecordHandle, dynamicTaskInvokeHandle)
				.addInvokeResponseFilter(dynamicTaskInvokeLogHandle).setTargetHandleChain(DefaultHandleChain.class)
				.addClassLoader(this.applicationContext.getClassLoader()).build();
		return invokeProxy;
	}
	
	/**
	 * 服务源读操作调用代理：登录者校验 → 服务源调用
	 */
	@Bean(value = "ReadServicableProxy")
	@Scope(value = "prototype")
	public InvokeProxy getReadServicableProxy() {
		return new InvokeProxy.Build().addInvokeRequestFilter(principalHandle, servicableInvokeHandle)
				.addInvokeResponseFilter(defaultResponseHandle).setTargetHandleChain(DefaultHandleChain.class)
				.addClassLoader(this.applicationContext.getClassLoader()).build();
	}

	/**
	 * 服务源写操作调用代理：登录者校验 → 事务 → 服务源调用
	 */
	@Bean(value = "WriteServicableProxy")
	@Scope(value = "prototype")
	public InvokeProxy getWriteServicableProxy() {
		// Same as the read proxy, with the transactional handle placed between the principal check
		// and the service invocation.
		return new InvokeProxy.Build().addInvokeRequestFilter(principalHandle, transactionalHandle, servicableInvokeHandle)
				.addInvokeResponseFilter(defaultResponseHandle).setTargetHandleChain(DefaultHandleChain.class)
				.addClassLoader(this.applicationContext.getClassLoader()).build();
	}

	/**
	 * groovy脚本调用代理
	 */
	@Bean(value = "GroovyProxy")
	@Scope(value = "prototype")
	public InvokeProxy getGroovyProxy() {
		// Only the script handle on the request side, with no principal check.
		return new InvokeProxy.Build().addInvokeRequestFilter(groovyScriptInvokeHandle)
				.addInvokeResponseFilter(defaultResponseHandle).setTargetHandleChain(DefaultHandleChain.class)
				.addClassLoader(this.applicationContext.getClassLoader()).build();
	}

	/**
	 * 项目启动时，需要扫描带有DynamicTaskService注解的方法，并将其纳入任务管理表
	 */
	@Override
	public void run(String... args) throws Exception {
		// Covers every bean definition, not only application beans; beans whose class the pool
		// cannot find are passed over.
		String[] definitionNames = this.applicationContext.getBeanDefinitionNames();
		List<DynamicTaskSchedulerEntity> currentScanTasks = Lists.newArrayList();
		for (String definitionName : definitionNames) {
			List<CtMethod> nebulaServiceMethods = Lists.newArrayList();
			Class<?> beanClass = this.applicationContext.getType(definitionName);
			String beanClassName = beanClass.getName();
			// getType can report a generated subclass; cutting at the first '$' turns a name like
			// Foo$$EnhancerBySpringCGLIB$$1 into Foo, so annotations are read from the declared
			// class.
			if (beanClassName.indexOf("$") != -1) {
				beanClassName = beanClassName.substring(0, beanClassName.indexOf("$"));
			}
			if (StringUtils.isBlank(beanClassName)) {
				continue;
			}
			CtClass beanCtClass = null;
			try {
				beanCtClass = pool.get(beanClassName);
			} catch (NotFoundException e) {
				// No class file for this name in the pool, so the bean is skipped without error.
				continue;
			}

			// Javassist's getDeclaredMethods lists only methods declared on this class, so
			// annotated methods inherited from a superclass are not found.
			Arrays.stream(beanCtClass.getDeclaredMethods()).filter(item -> {
				return item.hasAnnotation(DynamicTaskService.class);
			}).forEach(methodItem -> {
				nebulaServiceMethods.add(methodItem);
			});

			//分析该方法，并将结果存储
			if (!nebulaServiceMethods.isEmpty()) {
				// The bean definition name, not the class name, becomes each task's invoke bean
				// name.
				currentScanTasks.addAll(this.analysisMethods(nebulaServiceMethods, definitionName));
			}
		}
		//当前扫描到的任务，需要更新到现有任务表之中
		dynamicTaskSchedulerService.updateExsitReflexTasks(currentScanTasks);

		//通知master
		dynamicTaskNotifyMaster.notifyMaster();
	}
	
	//分析该方法，并将结果存储
	private List<DynamicTaskSchedulerEntity> analysisMethods(List<CtMethod> nebulaServiceMethods, String definitionName)
			throws ClassNotFoundException, NotFoundException {
		List<DynamicTaskSchedulerEntity> currentScanTasks = Lists.newArrayList();
		// A new formatter per call, used on one thread; executePoint and validityPoint must match
		// yyyy-MM-dd HH:mm:ss.
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		for (CtMethod ctMethod : nebulaServiceMethods) {
			DynamicTaskService dynamicTaskService = (DynamicTaskService) ctMethod
					.getAnnotation(DynamicTaskService.class);
			if (dynamicTaskService == null) {
				continue;
			}
			//获取其中属性，然后就行构建包装，注意校验项
			String cronExpression = dynamicTaskService.cornExpression();
			String executePoint = dynamicTaskService.executePoint();
			String taskDesc = dynamicTaskService.taskDesc();
			String validityPoint = dynamicTaskService.validityPoint();
			boolean onlyOnce = dynamicTaskService.onlyOnce();

			//方法名称、方法长名称
			String methodName = ctMethod.getName();
			String methodLongName = ctMethod.getLongName();
			//入参
			CtClass[] parameterTypes = ctMethod.getParameterTypes();

			DynamicTaskSchedulerEntity currentTask = new DynamicTaskSchedulerEntity();
			//针对入参的校验项
			Validate.isTrue(
					parameterTypes == null || parameterTypes.length == 0 || (parameterTypes.length == 1
							&& parameterTypes[0] == pool.getCtClass(InvokeProxyContext.class.getName())),
					"使用DynamicTaskService注解的方法，必须托管给Spring，并且目前只允许没有入参或者入参为com.torvevio.platform.core.service.invoke.InvokeProxyContext的方法，请检查%s",
					methodLongName);
			Validate.notBlank(taskDesc, "基于DynamicTaskService注解的定时器任务并没有说明其业务意义（expressionDesc），请检查%s!", methodLongName);
			// One-shot task (type 1): a non-blank executePoint wins, and the cron expression is
			// only checked when executePoint is blank.
			if (onlyOnce) {
				if (!StringUtils.isBlank(executePoint)) {
					Date executePointTime = null;
					try {
						executePointTime = dateFormat.parse(executePoint);
					} catch (ParseException e) {
						throw new IllegalArgumentException(
								String.format("一次性定时任务%s设定的日期格式存在问题，请检查", methodLongName));
					}
					currentTask.setExecutePoint(executePointTime);
					// Default validity is one hour after the execute point, e.g. 08:00 gives
					// 09:00; a non-blank validityPoint below replaces it.
					Date validityTime = DateUtils.addMinutes(executePointTime, 60);
					currentTask.setValidityTime(validityTime);
				} else {
					if (StringUtils.isBlank(cronExpression)) {
						//抛出异常
						throw new IllegalArgumentException(String.format(
								"当任务是一次性执行任务时，要么设定corn表达式（cornExpression），要么设定确定的执行时间点（executePoint），请检查任务%s",
								methodLongName));
					}
					try {
						// Building a CronTrigger parses the expression; the trigger is discarded,
						// and any RuntimeException is reported as a format error for this method.
						new CronTrigger(cronExpression);
					} catch (RuntimeException e) {
						throw new IllegalArgumentException(
								String.format("一次性任务%s设定的corn表达时，发现格式问题，请检查", methodLongName));
					}
					currentTask.setExecuteExpression(cronExpression);
					// The raw expression also serves as its description.
					currentTask.setExpressionDesc(cronExpression);
				}
				currentTask.setTaskType(1);
			} else {
				// Periodic task (type 2): a cron expression is required and executePoint is
				// ignored.
				if (StringUtils.isBlank(cronExpression)) {
					//抛出异常
					throw new IllegalArgumentException(
							String.format("当任务是周期性执行任务时，要设定corn表达式（cornExpression），请检查任务%s", methodLongName));
				}
				try {
					new CronTrigger(cronExpression);
				} catch (RuntimeException e) {
					throw new IllegalArgumentException(
							String.format("周期性执行任务%s设定的corn表达时，发现格式问题，请检查", methodLongName));
				}
				currentTask.setExecuteExpression(cronExpression);
				currentTask.setExpressionDesc(cronExpression);
				currentTask.setTaskType(2);
			}
			// Applies to both task types and overrides a one-shot task's one-hour default.
			if (!StringUtils.isBlank(validityPoint)) {
				Date validityPointTime = null;
				try {
					validityPointTime = dateFormat.parse(validityPoint);
				} catch (ParseException e) {
					throw new IllegalArgumentException(
							String.format("定时任务%s设定的失效时间日期格式存在问题，请检查", methodLongName));
				}
				currentTask.setValidityTime(validityPointTime);
			}

			currentTask.setTaskDesc(taskDesc);
			currentTask.setInvokeType(2);
			// The long name includes declaring class and parameter types, so overloaded methods
			// get distinct task codes.
			currentTask.setTaskCode(methodLongName);
			currentTask.setScriptName("");
			currentTask.setInvokeBeanName(definitionName);
			currentTask.setInvokeMethod(methodName);
			// True exactly when the one parameter is InvokeProxyContext, since the check above
			// rejects every other one-parameter form.
			currentTask.setProxyContextParam(parameterTypes != null && parameterTypes.length == 1);
			currentTask.setApplicationName(applicationName);
			currentScanTasks.add(currentTask);
		}

		return currentScanTasks;
	}

}
