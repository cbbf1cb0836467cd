/*
 * Checks environment variables through their service: save both creates and updates, a new
 * variable gets status 1, a creation date and the current user, and it can be found by key, code,
 * ids and conditions. Disabling hides a variable from findAll and from a search for status 1, and
 * enabling brings it back. The env builder fixes value and type so the conditional search can
 * match them, and MigrateTest reuses it. The second test checks that code and key are each unique,
 * on creation and on update.
 */
package com.torvevio.platform.app.misc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.torvevio.platform.app.AbstractPlatformTest;
import com.torvevio.platform.core.entity.EnvironmentVariableEntity;
import com.torvevio.platform.core.service.EnvironmentVariableService;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.security.test.context.support.WithMockUser;

/**
 * Environment variables through EnvironmentVariableService.
 */
@WithMockUser(username = "admin")
class EnvironmentVariableTest extends AbstractPlatformTest {

  @Autowired
  private EnvironmentVariableService environmentVariableService;

  /**
   * Code and key come from the caller; value "v" and type "t" are constant, which the five-way
   * search below relies on.
   */
  static EnvironmentVariableEntity env(String code, String key) {
    EnvironmentVariableEntity env = new EnvironmentVariableEntity();
    env.setParamCode(code);
    env.setParamKey(key);
    env.setParamValue("v");
    env.setParamType("t");
    return env;
  }

  @Test
  void saveFindEnableDisableAndDelete() {
    String s = DictTest.unique();
    // Saving a new entity fills status 1, the creation date and, as checked further down, the
    // creating user admin from the mock login.
    EnvironmentVariableEntity env = environmentVariableService.save(env("E" + s, "k" + s));
    assertEquals(1, env.getParamStatus());
    assertNotNull(env.getCreateDate());
    assertEquals(env.getId(), environmentVariableService.findByKey("k" + s).getId());
    assertEquals(env.getId(), environmentVariableService.findByCode("E" + s).getId());
    assertEquals(1, environmentVariableService.countByIds(new String[] {env.getId()}));
    assertEquals("admin", environmentVariableService.findDetailsByIds(new String[] {env.getId()}).iterator().next().getCreateUser().getAccount());
    // Code, key, type, value and status 1 all match, so exactly this variable is found.
    assertEquals(1, environmentVariableService.findByConditions("E" + s, "k" + s, "t", "v", 1, null).getTotalElements());
    assertTrue(environmentVariableService.findAll().stream().anyMatch(e -> e.getId().equals(env.getId())));

    // After disable, findAll no longer lists the variable and a search for status 1 finds nothing,
    // so both only return enabled variables.
    environmentVariableService.disable(env.getId());
    assertFalse(environmentVariableService.findAll().stream().anyMatch(e -> e.getId().equals(env.getId())));
    assertEquals(0, environmentVariableService.findByConditions("E" + s, null, null, null, 1, null).getTotalElements());
    environmentVariableService.enable(env.getId());
    assertTrue(environmentVariableService.findAll().stream().anyMatch(e -> e.getId().equals(env.getId())));

    // An entity with an id is treated as an update; it keeps its own code and key, so the
    // uniqueness checks let it through and the new value is stored.
    EnvironmentVariableEntity update = env("E" + s, "k" + s);
    update.setId(env.getId());
    update.setParamValue("v2");
    assertEquals("v2", environmentVariableService.save(update).getParamValue());

    // After delete, the lookup by key returns null.
    environmentVariableService.delete(env.getId());
    assertNull(environmentVariableService.findByKey("k" + s));
  }

  @Test
  void codesAndKeysAreUnique() {
    String s = DictTest.unique();
    environmentVariableService.save(env("E" + s, "k" + s));
    EnvironmentVariableEntity other = environmentVariableService.save(env("F" + s, "l" + s));
    // Same code as the first variable with a new key.
    assertThrows(IllegalArgumentException.class, () -> environmentVariableService.save(env("E" + s, "m" + s)));
    // New code but the first variable's key.
    assertThrows(IllegalArgumentException.class, () -> environmentVariableService.save(env("G" + s, "k" + s)));
    // an update may not take another variable's key
    EnvironmentVariableEntity update = env("F" + s, "k" + s);
    // The update keeps the second variable's id and code but takes the first variable's key, which
    // is refused.
    update.setId(other.getId());
    assertThrows(IllegalArgumentException.class, () -> environmentVariableService.save(update));
  }
}
