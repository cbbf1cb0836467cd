/*
 * Wraps each task run in a read lock on the data source manager carried by the worker thread,
 * taking the lock in beforeExecute and releasing it in afterExecute.
 */
package com.torvevio.platform.core.repository.dynamic;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 动态数据源线程池：每个任务执行期间持有动态数据源管理器的读锁，
 * 使数据源的新增、修改、删除（写锁）不会在查询进行中替换SessionFactory
 */
public class DynamicDataSourceThreadPoolExecutor extends ThreadPoolExecutor {

    /**
     * The thread factory passed in must create DynamicDataSourceThread instances, or the casts in
     * the hooks fail.
     */
    public DynamicDataSourceThreadPoolExecutor(int corePoolSize, int maximumPoolSize, long keepAliveTime, TimeUnit unit,
            BlockingQueue<Runnable> workQueue, ThreadFactory threadFactory, RejectedExecutionHandler handler) {
        super(corePoolSize, maximumPoolSize, keepAliveTime, unit, workQueue, threadFactory, handler);
    }

    @Override
    protected void beforeExecute(Thread t, Runnable r) {
        super.beforeExecute(t, r);
        ((DynamicDataSourceThread) t).getDynamicDataSourceManger().readLock();
    }

    /**
     * afterExecute runs on the same worker thread once the task finishes or throws, so
     * Thread.currentThread() yields the thread that took the lock, and each read lock gets one
     * release.
     */
    @Override
    protected void afterExecute(Runnable r, Throwable t) {
        ((DynamicDataSourceThread) Thread.currentThread()).getDynamicDataSourceManger().unReadLock();
        super.afterExecute(r, t);
    }
}
