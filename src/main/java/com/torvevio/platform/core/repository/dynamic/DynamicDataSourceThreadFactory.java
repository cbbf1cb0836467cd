/*
 * Creates the worker threads for the dynamic data source pool, each a DynamicDataSourceThread
 * holding the one shared manager, so the executor can lock that manager around every task.
 */
package com.torvevio.platform.core.repository.dynamic;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 动态数据源线程工厂：创建的线程持有动态数据源管理器，以便执行任务时加读锁
 */
public class DynamicDataSourceThreadFactory implements ThreadFactory {

    /**
     * Counter for thread names, giving dynamic-datasource-1, -2 and so on.
     */
    private final AtomicInteger threadNumber = new AtomicInteger(1);

    private final DynamicDataSourceManager dynamicDataSourceManager;

    public DynamicDataSourceThreadFactory(DynamicDataSourceManager dynamicDataSourceManager) {
        this.dynamicDataSourceManager = dynamicDataSourceManager;
    }

    @Override
    public Thread newThread(Runnable r) {
        DynamicDataSourceThread thread = new DynamicDataSourceThread(r, this.dynamicDataSourceManager);
        thread.setName("dynamic-datasource-" + this.threadNumber.getAndIncrement());
        // Non-daemon, so running workers keep the JVM alive.
        thread.setDaemon(false);
        return thread;
    }
}
