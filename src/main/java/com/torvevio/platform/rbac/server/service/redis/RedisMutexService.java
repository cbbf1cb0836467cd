package com.torvevio.platform.rbac.server.service.redis;

import java.util.concurrent.TimeUnit;

/**
 * 基于redis的分布式互斥锁服务
 */
public interface RedisMutexService {

  /**
   * 获取指定key的锁，获取不到时一直等待
   * @param key 锁的标识
   */
  void lock(String key);

  /**
   * 在指定的时间内尝试获取指定key的锁
   * @param key 锁的标识
   * @param unit 时间单位
   * @param time 最多等待的时间
   * @return 是否获取到了锁
   */
  boolean tryLock(String key, TimeUnit unit, int time);

  /**
   * 释放当前进程持有的指定key的锁，未持有时不做任何处理
   * @param key 锁的标识
   */
  void unlock(String key);
}
