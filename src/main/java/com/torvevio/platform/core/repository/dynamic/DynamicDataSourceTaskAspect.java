/*
 * Wraps each method annotated with Spring's @Async whose executor name is "dynamicExecutor" in a
 * Hibernate transaction on a data source chosen at call time. before() takes the single non-null
 * String argument as the data source code, gets that code's SessionFactory from
 * DynamicDataSourceManager, uses the factory's current session or opens a new one, and begins a
 * transaction. afterReturning() commits and afterThrowing() rolls back, each finding the session
 * again through the same code. A session opened by before() is kept in a per-thread slot so that
 * the after advice can close it.
 */
package com.torvevio.platform.core.repository.dynamic;

import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.Validate;
import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.annotation.AfterReturning;
import org.aspectj.lang.annotation.AfterThrowing;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.annotation.Before;
import org.aspectj.lang.annotation.Pointcut;
import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.hibernate.Transaction;
import org.hibernate.resource.transaction.spi.TransactionStatus;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.aop.aspectj.MethodInvocationProceedingJoinPoint;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.scheduling.annotation.Async;
import org.springframework.stereotype.Component;

@Aspect
@Component
public class DynamicDataSourceTaskAspect {

	/**
	 * Resolves a dataSourceCode to its SessionFactory; each advice method looks the factory up
	 * again instead of keeping it.
	 */
	@Autowired
	private DynamicDataSourceManager dynamicDataSourceManager;

	/**
	 * Raised when the call has no arguments, only null arguments, or no String argument.
	 */
	private final static String ERROR_MESS = "第三方数据源调用时，至少需要传入dataSourceCode(java.lang.String)参数值!!";

	/**
	 * Format text whose %s is filled with the dataSourceCode when the manager returns no factory
	 * for it.
	 */
	private final static String ERROR_MESS_CODE = "未发现指定dataSourceCode(%s)对应的数据源信息,请检查";

	/**
	 * 对当前对象进行debug操作时的日志
	 */
	private final static Logger LOGGER = LoggerFactory.getLogger(DynamicDataSourceTaskAspect.class);

	/**
	 * 在before()中新打开（未绑定到当前上下文）的session
	 */
	private final ThreadLocal<Session> openedSession = new ThreadLocal<>();

	@Pointcut("@annotation(org.springframework.scheduling.annotation.Async)")
	public void aspectHandle() {
	}

	@Before(value = "aspectHandle() && @annotation(async)", argNames = "async")
	public void before(JoinPoint point, Async async) {
		if (!checkAsync(async)) {
			return;
		}
		// The cast only holds for Spring AOP proxy join points; any other JoinPoint type throws
		// ClassCastException.
		MethodInvocationProceedingJoinPoint methodJoinPoint = (MethodInvocationProceedingJoinPoint) point;

		Object[] args = methodJoinPoint.getArgs();
		Validate.isTrue(args.length > 0, ERROR_MESS);
		// Nulls are dropped before getClass is called, so the indexes below point into
		// notNullArgs, not args; for (null, "ds1", 5) the String sits at index 0.
		List<Object> notNullArgs = Arrays.stream(args).filter(item -> item != null).collect(Collectors.toList());
		List<Class<?>> notNullArgsClasses = notNullArgs.stream().map(Object::getClass).collect(Collectors.toList());
		Validate.isTrue(!notNullArgsClasses.isEmpty(), ERROR_MESS);
		List<Integer> stringClassIndexs = new LinkedList<>();
		for (int index = 0; index < notNullArgsClasses.size(); index++) {
			Class<?> notNullArgsClass = notNullArgsClasses.get(index);
			if (notNullArgsClass == String.class) {
				stringClassIndexs.add(index);
			}
		}
		Validate.isTrue(!stringClassIndexs.isEmpty(), ERROR_MESS);

		String dataSourceCode = null;
		// Exactly one String argument is accepted; ("ds1", "x") throws instead of guessing which
		// one names the data source.
		if (stringClassIndexs.size() == 1) {
			dataSourceCode = notNullArgs.get(stringClassIndexs.get(0)).toString();
		} else {
			throw new IllegalArgumentException("目前版本支持的第三方数据源调用时，只支持传入一个字符串类型的参数dataSourceCode(java.lang.String)!!");
		}
		SessionFactory sessionFactory = dynamicDataSourceManager.getCurrentSessionFactory(dataSourceCode);

		Validate.notNull(sessionFactory, ERROR_MESS_CODE, dataSourceCode);
		Session currentSession = sessionFactory.getCurrentSession();
		// Only a session opened here is recorded, so the after advice closes just that one and
		// leaves a context-bound session open.
		if (currentSession == null || !currentSession.isOpen()) {
			currentSession = sessionFactory.openSession();
			openedSession.set(currentSession);
		}
		// The transaction starts before the advised method runs and is ended by afterReturning or
		// afterThrowing.
		currentSession.beginTransaction();
		LOGGER.debug("before()");
	}

	/**
	 * True only for the exact value "dynamicExecutor"; a null annotation, a blank value or any
	 * other name, even with extra spaces, gives false.
	 */
	private boolean checkAsync(Async async) {
		if (async == null) {
			return false;
		}
		String asyncValue = async.value();
		if (StringUtils.isBlank(asyncValue)) {
			return false;
		}
		if (StringUtils.equals(asyncValue, "dynamicExecutor")) {
			return true;
		}
		return false;
	}

	@AfterReturning(value = "aspectHandle() && @annotation(async)", argNames = "async")
	public void afterReturning(JoinPoint point, Async async) {
		if (!checkAsync(async)) {
			return;
		}
		// Takes the first non-null String argument, which matches what before() accepted, since it
		// allowed only one.
		String dataSourceCode = this.getDataSourceCode(point);
		Session openedByBefore = openedSession.get();
		// The slot is cleared before any validation can throw, so a reused pool thread never
		// carries a stale session into its next call.
		openedSession.remove();
		SessionFactory sessionFactory = dynamicDataSourceManager.getCurrentSessionFactory(dataSourceCode);
		Validate.notNull(sessionFactory, ERROR_MESS_CODE, dataSourceCode);
		Session currentSession = openedByBefore != null ? openedByBefore : sessionFactory.getCurrentSession();
		// A session opened in this fallback has no active transaction, so it reaches the close
		// branch below.
		if (currentSession == null || !currentSession.isOpen()) {
			currentSession = sessionFactory.openSession();
		}
		if (!currentSession.isOpen()) {
			return;
		}
		Transaction transaction = currentSession.getTransaction();
		// Only an active transaction is committed; in any other state the session is closed
		// instead. A session opened in before() is closed after the commit as well.
		if (transaction.getStatus() == TransactionStatus.ACTIVE) {
			try {
				transaction.commit();
			} finally {
				// A context-bound session is left open after the commit; only the one from
				// before() is closed.
				if (currentSession == openedByBefore) {
					currentSession.close();
				}
			}
		} else {
			currentSession.close();
		}
		LOGGER.debug("afterReturning()");
	}

	@AfterThrowing(value = "aspectHandle() && @annotation(async)", argNames = "async")
	public void afterThrowing(JoinPoint point, Async async) {
		if (!checkAsync(async)) {
			return;
		}
		String dataSourceCode = this.getDataSourceCode(point);
		Session openedByBefore = openedSession.get();
		openedSession.remove();
		SessionFactory sessionFactory = dynamicDataSourceManager.getCurrentSessionFactory(dataSourceCode);
		Validate.notNull(sessionFactory, ERROR_MESS_CODE, dataSourceCode);
		Session currentSession = openedByBefore != null ? openedByBefore : sessionFactory.getCurrentSession();
		if (currentSession == null || !currentSession.isOpen()) {
			currentSession = sessionFactory.openSession();
		}
		if (!currentSession.isOpen()) {
			return;
		}
		Transaction transaction = currentSession.getTransaction();
		// Mirrors afterReturning, but an active transaction is rolled back instead of committed.
		if (transaction.getStatus() == TransactionStatus.ACTIVE) {
			try {
				transaction.rollback();
			} finally {
				if (currentSession == openedByBefore) {
					currentSession.close();
				}
			}
		} else {
			currentSession.close();
		}
		LOGGER.debug("afterThrowing()");
	}

	/**
	 * Returns the first non-null String argument, or null when there is none; (null, 3, "ds1",
	 * "x") gives "ds1".
	 */
	private String getDataSourceCode(JoinPoint point) {
		MethodInvocationProceedingJoinPoint methodJoinPoint = (MethodInvocationProceedingJoinPoint) point;
		Object[] args = methodJoinPoint.getArgs();
		List<Object> notNullArgs = Arrays.stream(args).filter(item -> item != null).collect(Collectors.toList());
		List<Class<?>> notNullArgsClasses = notNullArgs.stream().map(Object::getClass).collect(Collectors.toList());
		String dataSourceCode = null;
		for (int index = 0; index < notNullArgsClasses.size(); index++) {
			Class<?> notNullArgsClass = notNullArgsClasses.get(index);
			if (notNullArgsClass == String.class) {
				dataSourceCode = notNullArgs.get(index).toString();
				break;
			}
		}
		return dataSourceCode;
	}
}
