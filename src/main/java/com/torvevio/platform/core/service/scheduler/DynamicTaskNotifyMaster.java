/*
 * Runs an async loop that competes for a Redis lock. The holder reloads dynamic tasks about every
 * 30 seconds, while a caller that misses the lock unloads them and tries again. A static flag, set
 * under a class-level lock, keeps a second call from starting another loop.
 */
package com.torvevio.platform.core.service.scheduler;

import com.torvevio.platform.core.service.DynamicTaskSchedulerService;
import com.torvevio.platform.rbac.server.service.redis.RedisMutexService;

import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.scheduling.annotation.Async;
import org.springframework.stereotype.Component;

/**
 * 用于通知Master节点去进行调度任务的动态加载
 */
@Component("_DynamicTaskNotifyMaster")
public class DynamicTaskNotifyMaster {

	@Autowired
	private RedisMutexService redisMutexService;
	@Autowired
	private DynamicTaskSchedulerService dynamicTaskSchedulerService;
	@Value("${scheduler.lockKey:_REDIS_LOCK_KEY_DYNAMICTASK}")
	private String dynamicTaskLockKey;

	/**
	 * 正在通知Master节点加载动态任务标志
	 */
	private static boolean notifyingMaster = false;

	private static final Logger LOGGER = LoggerFactory.getLogger(DynamicTaskNotifyMaster.class);

	@Async
	public void notifyMaster() {
		// This unsynchronized check is repeated under the lock below, so two racing callers cannot
		// both proceed.
		if (notifyingMaster) {
			return;
		}
		int j = 0;
		while (j++ != Integer.MAX_VALUE) {
			synchronized (DynamicTaskSchedulerService.class) {
				if (notifyingMaster) {
					break;
				}
				notifyingMaster = true;
			}
			int i = 0;
			while (i++ != Integer.MAX_VALUE) {
				boolean succLock = false;
				try {
					// While the key is held elsewhere this returns false, and the else branch
					// unloads local tasks before the next try.
					succLock = redisMutexService.tryLock(dynamicTaskLockKey, TimeUnit.SECONDS, 10);
					if (succLock) {
						synchronized (this) {
							while (i++ != Integer.MAX_VALUE) {
								dynamicTaskSchedulerService.loading();
								// Releases this object's monitor for up to 30000 ms between
								// reloads.
								this.wait(30000);
							}
						}
						break;
					} else {
						dynamicTaskSchedulerService.unloading();
					}
				} catch (InterruptedException e) {
					// 线程被中断（如应用关闭）时结束；中断标记不再设回，finally中的解锁才能发出
					return;
				} catch (Exception e) {
					// Other failures are only logged, and the finally block then frees a held lock
					// before the loop retries.
					LOGGER.error(e.getMessage(), e);
				} finally {
					if (succLock) {
						redisMutexService.unlock(dynamicTaskLockKey);
					}
				}
			}
		}
	}
}
