/*
 * Defines a Spring executor bean named dynamicExecutor for asynchronous work. Its thread factory
 * is built with the autowired DynamicDataSourceManager, so the threads it creates are given that
 * manager. @EnableAsync switches on Spring's async support, and the bean name lets
 * @Async("dynamicExecutor") pick this pool.
 */
package com.torvevio.platform.core.configuration;

import com.torvevio.platform.core.repository.dynamic.DynamicDataSourceManager;
import com.torvevio.platform.core.repository.dynamic.DynamicDataSourceThreadFactory;
import com.torvevio.platform.core.repository.dynamic.DynamicDataSourceThreadPoolExecutor;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executor;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.scheduling.annotation.EnableAsync;

@Configuration
@EnableAsync
public class DynamicDataSourceExecutorConfig
{

    @Autowired
    private DynamicDataSourceManager dynamicDataSourceManager;

    /**
     * The arguments follow ThreadPoolExecutor's order: 2 core threads, at most 10 threads, 120
     * seconds idle time, and a bounded queue of 100.
     */
    @Bean("dynamicExecutor")
    public Executor dynamicExecutor() {
        // 1.核心线程数,可长期使用的
        // CPU核心数：内核数（合理的值）*（1+IO时间/CPU时间）
        int rawCorePoolSize = 2;
        // 最大线程池数量
        int maxPoolSize = 10;
        // 存活时间
        int keepAliveTime = 120;
        // 存活时间单位
        TimeUnit unit = TimeUnit.SECONDS;
        // 缓冲队列
        BlockingQueue<Runnable> blockingQueue = new ArrayBlockingQueue<Runnable>(100);
        // The factory receives the manager here, so it must already be injected. Spring's field
        // injection happens before this bean method runs.
        DynamicDataSourceThreadFactory threadFactory = new DynamicDataSourceThreadFactory(dynamicDataSourceManager);
        // AbortPolicy throws RejectedExecutionException instead of silently dropping a task.
        // Callers submitting to this pool must therefore expect that exception when it is full.
        RejectedExecutionHandler rejectedExecutionHandler = new ThreadPoolExecutor.AbortPolicy();
        // 线程池对拒绝任务(无线程可用)的处理策略
        // ThreadPoolExecutor.AbortPolicy(): 丢弃任务，抛运行时异常
        // ThreadPoolExecutor.CallerRunsPolicy(): 执行任务
        // ThreadPoolExecutor.DisCardPolicy():忽视，什么都不会发生
        // ThreadPoolExecutor.DisCardOldestPolicy():丢弃队列前端的任务，然会尝试执行任务（重复此过程）
        // 创建动态数据源线程池
        return new DynamicDataSourceThreadPoolExecutor(rawCorePoolSize, maxPoolSize, keepAliveTime, unit, blockingQueue, threadFactory, rejectedExecutionHandler);
    }

}
