/*
 * Drives the script service while signed in as the administrator. Scripts are created with a name
 * and Groovy content, found by id, name and conditions, run with input maps, and updated. A run
 * returns a map that holds the variables the script set. The tests also read the compiled-class
 * cache from the Groovy service factory to show that a repeated run reuses the compiled class and
 * that an update replaces it. Clearing the security context after each test keeps the
 * administrator identity out of later tests.
 */
package com.torvevio.platform.app.invoke;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.torvevio.platform.core.entity.ScriptEntity;
import com.torvevio.platform.core.repository.script.ScriptRepository;
import com.torvevio.platform.core.service.ScriptService;
import com.torvevio.platform.core.service.invoke.InvokeProxyException;
import com.torvevio.platform.core.service.script.model.ScriptInputParamsModel;
import com.torvevio.platform.core.service.script.persistent.SimplePersistentGroovyServiceFactory;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.PageRequest;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.transaction.support.TransactionTemplate;

/** Groovy scripts through the ScriptService bean, as an application calls it (signed in as the administrator). */
class ScriptServiceTest extends AbstractInvokeTest {

  @Autowired
  private ScriptService scriptService;
  @Autowired
  private ScriptRepository scriptRepository;
  @Autowired
  private SimplePersistentGroovyServiceFactory groovyServiceFactory;
  @Autowired
  private TransactionTemplate transactionTemplate;

  @AfterEach
  void signOut() {
    SecurityContextHolder.clearContext();
  }

  /**
   * Every script here uses the groovy language and a fixed description. The content is passed
   * separately from the entity, and the returned entity carries a file code for it.
   */
  ScriptEntity create(String name, String content) {
    ScriptEntity script = new ScriptEntity();
    script.setName(name);
    script.setLanguage("groovy");
    script.setDescription("d");
    return scriptService.create(script, content);
  }

  @Test
  void scriptsAreCreatedFoundInvokedCachedAndRefreshedOnUpdate() throws Exception {
    signInAdmin();
    ScriptEntity created = create("invoke_script_" + s, "y = a + 1");
    String id = created.getId();
    assertNotNull(id);
    assertTrue(created.getFileCode().startsWith("/groovyScript/"));
    assertEquals(id, scriptService.findByName("invoke_script_" + s).getId());
    assertEquals("invoke_script_" + s, scriptService.findById(id).getName());
    assertEquals("y = a + 1", scriptService.findContentById(id));
    assertEquals("y = a + 1", scriptService.findContentByName("invoke_script_" + s));
    assertEquals(1, scriptService.findByConditions(PageRequest.of(0, 10), "invoke_script_" + s, "groovy").getTotalElements());
    // Script names must be unique, so a second create with the same name fails.
    IllegalArgumentException duplicate = assertThrows(IllegalArgumentException.class, () -> create("invoke_script_" + s, "y = 1"));
    assertTrue(duplicate.getMessage().contains("脚本名称重复"));

    // With a=1, the content y = a + 1 leaves y at 2 in the result map.
    assertEquals(2, scriptService.invoke(id, Map.of("a", 1)).get("y"));
    // After the first run, the compiled class is cached under the script id.
    Object compiled = groovyServiceFactory.createPeristentGroovyClassService().findByClassName(id);
    assertNotNull(compiled);
    assertEquals(3, scriptService.invoke(id, Map.of("a", 2)).get("y"));
    // The cache holds the same instance after a second run, so the class was not compiled again.
    assertSame(compiled, groovyServiceFactory.createPeristentGroovyClassService().findByClassName(id));

    // update replaces the content, clears the cached class and records the modifier, keeping the creator
    created.setDescription("d2");
    scriptService.update(created, "y = a * 10");
    // With a=2, the new content gives 20 rather than the 3 the old content gave, so the update
    // replaced the cached class.
    assertEquals(20, scriptService.invoke(id, Map.of("a", 2)).get("y"));
    assertEquals("y = a * 10", scriptService.findContentById(id));
    // Reads the stored entity, with its creator and modifier, inside one transaction.
    transactionTemplate.executeWithoutResult(status -> {
      ScriptEntity stored = scriptRepository.findById(id).get();
      assertEquals("d2", stored.getDescription());
      assertEquals("admin", stored.getCreateUser().getAccount());
      assertEquals("admin", stored.getModifyUser().getAccount());
    });
  }

  @Test
  void theGroovyProxyRunsScriptsAndReportsTheirFailure() throws Exception {
    signInAdmin();
    String first = create("invoke_proxy_a_" + s, "z = 1").getId();
    String last = create("invoke_proxy_b_" + s, "z = n + '!'").getId();
    ScriptInputParamsModel model = new ScriptInputParamsModel();
    model.setScriptIds(List.of(first, last));
    model.setParams(Map.of("n", "hi"));
    // Both scripts run with the same params, and the result holds the z set by the last script: n
    // plus ! gives hi!.
    Map<?, ?> result = (Map<?, ?>) scriptService.invoke(model);
    assertEquals("hi!", result.get("z"));

    model.setScriptIds(List.of(create("invoke_proxy_c_" + s, "throw new IllegalStateException('script boom')").getId()));
    // An exception thrown by the script surfaces as InvokeProxyException that carries the script's
    // own message.
    InvokeProxyException e = assertThrows(InvokeProxyException.class, () -> scriptService.invoke(model));
    assertEquals("script boom", e.getMessage());
  }
}
