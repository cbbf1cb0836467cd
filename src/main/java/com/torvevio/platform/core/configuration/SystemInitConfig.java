/*
 * Runs every InitProcessService bean once at startup, in ascending sort() order, while holding the
 * Redis mutex "_starting". Each service decides through doProcess() whether its init() runs, and
 * through stopOnException() whether its failure aborts the rest or is only logged.
 */
package com.torvevio.platform.core.configuration;

import com.torvevio.platform.core.service.init.InitProcessService;
import com.torvevio.platform.rbac.server.service.redis.RedisMutexService;

import java.util.List;
import java.util.stream.Collectors;

import javax.transaction.Transactional;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.CommandLineRunner;
import org.springframework.stereotype.Component;

@Component(value = "SystemInitConfig")
public class SystemInitConfig implements CommandLineRunner {

	private static final Logger LOGGER = LoggerFactory.getLogger(SystemInitConfig.class);

	/**
	 * Optional: with no implementations the field stays null and run returns at once.
	 */
	@Autowired(required = false)
	private List<InitProcessService> initProcessServices;
	
	@Autowired
	private RedisMutexService redisMutexService;

	@Override
	@Transactional
	public void run(String... args) throws Exception {
		if (initProcessServices == null || initProcessServices.isEmpty()) {
			return;
		}
		List<InitProcessService> queue = initProcessServices.stream() //
				.sorted((t, s) -> t.sort() - s.sort()) //
				.collect(Collectors.toList());
		try {
			redisMutexService.lock("_starting");
			init(queue);
			LOGGER.info("....system init process dome!");
		}
		catch (RuntimeException e) {
			LOGGER.info("....system init process error!");
			// Wrapped with the original as cause so startup fails; the finally block still
			// releases the lock.
			throw new IllegalArgumentException(e.getMessage(), e);
		}
		finally {
			redisMutexService.unlock("_starting");
		}
	}

	private void init(List<InitProcessService> queue) {
		for (InitProcessService initProcessService : queue) {
			try {
				// An exception from doProcess is handled the same way as one from init.
				boolean doProcess = initProcessService.doProcess();
				if (doProcess) {
					initProcessService.init();
				}
			}
			catch (RuntimeException e) {
				boolean stopOnException = initProcessService.stopOnException();
				if (!stopOnException) {
					LOGGER.warn(e.getMessage(), e);
					continue;
				}
				LOGGER.error(e.getMessage(), e);
				throw e;
			}
		}
	}

}
