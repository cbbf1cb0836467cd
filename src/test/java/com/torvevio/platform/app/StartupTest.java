/*
 * Checks that the started application answers an admin request over HTTP and that the Redis mutex
 * behaves: a free key can be taken, a held key is refused to another thread, and a second unlock
 * is harmless.
 */
package com.torvevio.platform.app;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import com.torvevio.platform.rbac.server.service.redis.RedisMutexService;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * The whole application starts on the local MariaDB and Redis: the init processes ran under the
 * "_starting" lock (the seeded administrator can sign in), the lock was released, and an endpoint
 * answers over HTTP.
 */
class StartupTest extends AbstractPlatformTest {

  @Autowired
  private RedisMutexService redisMutexService;

  @Test
  void startsTakesAndReleasesTheStartingLockAndAnswers() throws Exception {
    mockMvc.perform(get("/v1/nebula/users/findByPrincipal").with(admin()))
        .andExpect(status().isOk())
        .andExpect(jsonPath("$.success").value(true))
        .andExpect(jsonPath("$.responseCode").value("0"))
        .andExpect(jsonPath("$.data.account").value("admin"));
    // Taking _starting within one second shows that start-up released it; unlocking it at once
    // leaves it free again.
    assertTrue(redisMutexService.tryLock("_starting", TimeUnit.SECONDS, 1));
    redisMutexService.unlock("_starting");
  }

  @Test
  void aHeldKeyIsRefusedToOthersAndUnlockingTwiceDoesNotThrow() throws Exception {
    assertTrue(redisMutexService.tryLock("_startup_test_key", TimeUnit.SECONDS, 1));
    // supplyAsync asks for the key from a pool thread, not from its holder, so that thread must
    // give up after 300 milliseconds and get false.
    assertFalse(CompletableFuture.supplyAsync(
        () -> redisMutexService.tryLock("_startup_test_key", TimeUnit.MILLISECONDS, 300)).get());
    redisMutexService.unlock("_startup_test_key");
    // The repeated unlock of an already released key must not throw.
    redisMutexService.unlock("_startup_test_key");
  }
}
