/*
 * Provides a Redis-backed mutual-exclusion lock with a 30-second lease. tryLock writes a random
 * token under a prefixed key with SET-if-absent, and lock repeats tryLock in 10-second rounds
 * until it wins. unlock deletes the key through a Lua script, and only when the stored token still
 * matches. Tokens of locks won by this process are kept in holdLocks, which a daemon thread scans
 * every 10 seconds to extend each lease under the same token check; destroy stops that thread and
 * then releases every lock still recorded.
 */
package com.torvevio.platform.core.service.internal;

import com.torvevio.platform.rbac.server.service.redis.RedisMutexService;

import java.util.Collections;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import javax.annotation.PreDestroy;

import org.apache.commons.lang3.Validate;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.redis.core.StringRedisTemplate;
import org.springframework.data.redis.core.script.DefaultRedisScript;
import org.springframework.data.redis.core.script.RedisScript;
import org.springframework.stereotype.Service;

/**
 * 基于redis的分布式互斥锁：锁带有租期，持有期间由本进程定时续租，只有持有者才能释放
 */
@Service("redisMutexService")
public class RedisMutexServiceImpl implements RedisMutexService {

    /**
     * 锁的租期（毫秒）
     */
    private static final long LEASE_MILLIS = 30000L;

    private static final String KEY_PREFIX = "_nebula_mutex_";

    /**
     * Get and delete run inside one Lua script, so the check and the delete are atomic; a lock
     * whose lease expired and was then taken by another holder returns 0 and is left alone.
     */
    private static final RedisScript<Long> UNLOCK_SCRIPT = new DefaultRedisScript<>(
            "if redis.call('get', KEYS[1]) == ARGV[1] then return redis.call('del', KEYS[1]) else return 0 end", Long.class);

    /**
     * Resets the TTL to ARGV[2] milliseconds only while the key still holds this process's token,
     * so an expired lock now owned by another holder is never extended.
     */
    private static final RedisScript<Long> RENEW_SCRIPT = new DefaultRedisScript<>(
            "if redis.call('get', KEYS[1]) == ARGV[1] then return redis.call('pexpire', KEYS[1], ARGV[2]) else return 0 end", Long.class);

    @Autowired
    private StringRedisTemplate stringRedisTemplate;

    /**
     * 本进程当前持有的锁：key -> 持有标记
     */
    private final Map<String, String> holdLocks = new ConcurrentHashMap<>();

    private final ScheduledExecutorService renewExecutor = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread thread = new Thread(r, "redisMutexRenew");
        thread.setDaemon(true);
        return thread;
    });

    public RedisMutexServiceImpl() {
        // Renewal runs every LEASE_MILLIS / 3 = 10000 ms, which leaves two more renewal chances
        // before a 30000 ms lease runs out.
        renewExecutor.scheduleWithFixedDelay(this::renew, LEASE_MILLIS / 3, LEASE_MILLIS / 3, TimeUnit.MILLISECONDS);
    }

    @Override
    public void lock(String key) {
        // The interrupt flag is cleared before and between attempts, because tryLock's sleep would
        // otherwise throw at once and return false in a tight loop; the flag is restored once the
        // lock is won.
        boolean interrupted = Thread.interrupted();
        while (!this.tryLock(key, TimeUnit.SECONDS, 10)) {
            // 继续等待
            interrupted |= Thread.interrupted();
        }
        if (interrupted) {
            Thread.currentThread().interrupt();
        }
    }

    @Override
    public boolean tryLock(String key, TimeUnit unit, int time) {
        Validate.notBlank(key, "锁的标识必须传入");
        // The do-while below makes at least one attempt even for a zero wait; with 100 ms sleeps,
        // a 10-second wait makes about 100 attempts.
        long deadline = System.currentTimeMillis() + unit.toMillis(time);
        // A fresh token per call identifies this holder to the unlock and renew scripts.
        String token = UUID.randomUUID().toString();
        do {
            Boolean success = stringRedisTemplate.opsForValue().setIfAbsent(KEY_PREFIX + key, token, LEASE_MILLIS,
                    TimeUnit.MILLISECONDS);
            if (Boolean.TRUE.equals(success)) {
                // Recorded only after Redis accepted the token, so renew and unlock act only on
                // locks this process actually won.
                holdLocks.put(key, token);
                return true;
            }
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                // The flag is restored and the call gives up without the lock; lock() relies on
                // this false to clear the flag and retry.
                return false;
            }
        } while (System.currentTimeMillis() < deadline);
        return false;
    }

    @Override
    public void unlock(String key) {
        // A null key, or a key this process does not hold, makes unlock a no-op.
        String token = key == null ? null : holdLocks.get(key);
        if (token == null) {
            return;
        }
        // 释放成功后才不再续租：释放失败（例如线程被中断）时，锁仍由本进程持有，关闭时再释放
        stringRedisTemplate.execute(UNLOCK_SCRIPT, Collections.singletonList(KEY_PREFIX + key), token);
        // remove(key, token) drops the entry only while it still maps to this token.
        holdLocks.remove(key, token);
    }

    private void renew() {
        // Iterating the concurrent map tolerates locks being added or removed during a pass.
        holdLocks.forEach((key, token) -> {
            try {
                stringRedisTemplate.execute(RENEW_SCRIPT, Collections.singletonList(KEY_PREFIX + key), token,
                        String.valueOf(LEASE_MILLIS));
            } catch (RuntimeException e) {
                // redis暂时不可用时，下一次续租再试
            }
        });
    }

    @PreDestroy
    public void destroy() {
        // The renew thread is stopped first so it does not extend leases while they are being
        // released.
        renewExecutor.shutdownNow();
        holdLocks.keySet().forEach(this::unlock);
    }
}
