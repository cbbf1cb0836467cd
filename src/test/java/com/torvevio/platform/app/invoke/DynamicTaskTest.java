/*
 * Drives dynamic tasks through their HTTP endpoints and waits on the scheduler, because tasks are
 * only loaded, stopped and started on the master's periodic passes. A Groovy task that succeeds
 * and one that throws are created, run every 2 s, logged, interrupted, edited, restarted and
 * invalidated in a finally block, so that neither keeps firing after a failure. Bean methods
 * carrying the task annotation must show up as scanned tasks and run. The start-up scan is re-run
 * with badly annotated classes added one at a time to the context, and each must be refused.
 */
package com.torvevio.platform.app.invoke;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.patch;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.torvevio.platform.core.annotations.DynamicTaskService;
import com.torvevio.platform.core.configuration.SchedulerConfig;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationContext;
import org.springframework.context.support.GenericApplicationContext;

/**
 * Dynamic tasks over /v1/nebula/dynamicTasks and their logs over /v1/nebula/dynamicTaskLogs: the test's context holds
 * the Redis lock (scheduler.lockKey), so it is the master that loads tasks every 30 s and runs them on schedule.
 */
class DynamicTaskTest extends AbstractInvokeTest {
  private static final String TASKS = "/v1/nebula/dynamicTasks";
  private static final String LOGS = "/v1/nebula/dynamicTaskLogs";

  /**
   * Its run() repeats the start-up scan on demand in the last test.
   */
  @Autowired
  private SchedulerConfig schedulerConfig;
  /**
   * Cast to GenericApplicationContext so beans can be registered and removed during a test.
   */
  @Autowired
  private ApplicationContext applicationContext;

  /**
   * The task's data, read by code. Its status fields are polled by several await calls.
   */
  JSONObject task(String code) throws Exception {
    return call(get(TASKS + "/findByTaskCode").param("taskCode", code)).getJSONObject("data");
  }

  /**
   * All log rows of one task, by the task's id. Their count is used to detect new runs.
   */
  JSONArray logs(String taskId) throws Exception {
    return call(get(LOGS + "/findDetailsByDynamicTaskScheduler").param("dynamicTaskScheduler", taskId)).getJSONArray("data");
  }

  JSONObject create(String code, String cron, String script) throws Exception {
    String taskstr = "{\"taskCode\":\"" + code + "\",\"taskDesc\":\"d\",\"taskType\":2,\"executeExpression\":\"" + cron
        + "\",\"expressionDesc\":\"every few seconds\"}";
    return call(post(TASKS).param("taskstr", taskstr).param("scriptContent", script));
  }

  /** Waits until no further log row arrives within 4.5 s (the tasks here fire every 2 or 3 s). */
  void awaitLogsStop(String taskId) throws Exception {
    // Each check lasts 4.5 s, longer than one 2 or 3 s interval, so an unchanged count means no
    // run happened. Within 45 s there is room for about nine checks.
    await(45, "logs of " + taskId + " to stop", () -> {
      int before = logs(taskId).size();
      Thread.sleep(4500);
      return logs(taskId).size() == before;
    });
  }

  @Test
  void groovyTaskRunsOnScheduleIsLoggedAndStopsWhenInterruptedOrInvalidated() throws Exception {
    // Both codes carry the run suffix, so a rerun does not hit the duplicate-code error.
    String ok = "it_ok_" + s;
    String bad = "it_bad_" + s;
    // A six-field cron expression with seconds first: it fires every 2 s.
    JSONObject created = create(ok, "*/2 * * * * ?", "x = 1");
    assertTrue(created.getBoolean("success"), created.toJSONString());
    JSONObject okTask = created.getJSONObject("data");
    String okId = okTask.getString("id");
    assertNotNull(okId);
    assertEquals(1, okTask.getIntValue("tstatus"));
    assertEquals(0, okTask.getIntValue("workingStatus"));
    assertEquals(1, okTask.getIntValue("invokeType"));
    assertEquals("dynamicTask_" + ok, okTask.getString("scriptName"));
    String badId = create(bad, "*/2 * * * * ?", "throw new IllegalStateException('boom')").getJSONObject("data").getString("id");
    try {
      // A second create with the same code fails with an already-exists message.
      JSONObject duplicate = create(ok, "*/2 * * * * ?", "x = 1");
      assertFalse(duplicate.getBoolean("success"));
      assertTrue(duplicate.getString("errorMsg").contains("已存在"));

      // the master loads the new tasks on its next pass and runs them every 2 s
      await(45, "task running", () -> task(ok).getIntValue("workingStatus") == 2);
      // At least two runs are logged within 20 s, and every one of them must be successful.
      await(20, "two runs logged", () -> logs(okId).size() >= 2);
      for (Object row : logs(okId)) {
        JSONObject log = (JSONObject) row;
        assertTrue(log.getBoolean("success"));
        assertTrue(log.getLong("endTime") >= log.getLong("startTime"));
      }
      await(20, "failing run logged", () -> !logs(badId).isEmpty());
      JSONObject failed = logs(badId).getJSONObject(0);
      assertFalse(failed.getBoolean("success"));
      assertTrue(failed.getString("errorContents").contains("boom"), failed.toJSONString());

      // the log finders
      String logId = logs(okId).getJSONObject(0).getString("id");
      JSONObject detail = call(get(LOGS + "/findDetailsById").param("id", logId)).getJSONObject("data");
      assertEquals(okId, detail.getJSONObject("dynamicTaskScheduler").getString("id"));
      // logtime is today's date, and size 1 limits the page. totalElements still counts every
      // matching run (two or more), while content holds one row.
      String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
      JSONObject page = call(get(LOGS + "/findByConditions").param("taskId", okId).param("success", "true")
          .param("logtime", today).param("size", "1")).getJSONObject("data");
      assertTrue(page.getIntValue("totalElements") >= 2);
      assertEquals(1, page.getJSONArray("content").size());
      // The succeeding task has no failed run.
      assertEquals(0, call(get(LOGS + "/findByConditions").param("taskId", okId).param("success", "false"))
          .getJSONObject("data").getIntValue("totalElements"));

      // the task finders
      List<String> all = call(get(TASKS + "/findAll")).getJSONArray("data").stream()
          .map(item -> ((JSONObject) item).getString("taskCode")).collect(Collectors.toList());
      assertTrue(all.containsAll(Arrays.asList(ok, bad)));
      // Code, invoke type, status and working status together match exactly one task.
      JSONObject found = call(get(TASKS + "/findByConditions").param("taskCode", ok).param("invokeType", "1")
          .param("tstatus", "1").param("workingStatus", "2")).getJSONObject("data");
      assertEquals(1, found.getIntValue("totalElements"));
      assertNotNull(found.getJSONArray("content").getJSONObject(0).getJSONObject("createUser").getString("id"));
      // The creator is admin because call() sends every request as the administrator.
      assertEquals("admin", task(ok).getJSONObject("createUser").getString("account"));

      // a running task can be neither edited nor found under an unknown code
      String update = "{\"id\":\"" + okId + "\",\"taskCode\":\"" + ok + "\",\"taskDesc\":\"d2\",\"taskType\":2,"
          + "\"executeExpression\":\"*/3 * * * * ?\",\"expressionDesc\":\"every 3 s\"}";
      // A valid task cannot be edited. The error names the tstatus == 0 condition it needs.
      JSONObject refused = call(patch(TASKS).param("taskstr", update).param("scriptContent", "x = 2"));
      assertFalse(refused.getBoolean("success"));
      assertTrue(refused.getString("errorMsg").contains("tstatus == 0"), refused.getString("errorMsg"));
      // Interrupting an unknown code fails.
      assertFalse(call(post(TASKS + "/interrupt").param("taskCode", "nope_" + s)).getBoolean("success"));

      // interrupt: the next pass cancels the task and marks it invalid
      assertTrue(call(post(TASKS + "/interrupt").param("taskCode", ok)).getBoolean("success"));
      // An interrupt only takes effect on the next pass, which marks the task invalid. After that,
      // runs must also stop.
      await(45, "interrupted task invalid", () -> task(ok).getIntValue("tstatus") == 0);
      awaitLogsStop(okId);

      // a stopped task can be edited; start brings it back with the new expression
      JSONObject updated = call(patch(TASKS).param("taskstr", update).param("scriptContent", "x = 2"));
      // The edit now succeeds, and it changes the description and the cron expression to every 3
      // s.
      assertTrue(updated.getBoolean("success"), updated.toJSONString());
      assertEquals("d2", task(ok).getString("taskDesc"));
      assertEquals("*/3 * * * * ?", task(ok).getString("executeExpression"));
      // The log count before the restart, so new runs can be told apart from old ones.
      int runs = logs(okId).size();
      assertTrue(call(post(TASKS + "/start").param("taskCode", ok)).getBoolean("success"));
      await(45, "restarted task running", () -> task(ok).getIntValue("workingStatus") == 2);
      await(20, "restarted task logs", () -> logs(okId).size() > runs);
    } finally {
      // updateInvalidByTaskCode stops both tasks at once (after a failure too: no task of this test keeps running)
      assertTrue(call(patch(TASKS + "/updateInvalidByTaskCode").param("taskCodes", ok + "," + bad)).getBoolean("success"));
    }
    // After invalidation the first task is invalid, and the failing task's workingStatus has
    // become 1. Both must then stop logging.
    assertEquals(0, task(ok).getIntValue("tstatus"));
    assertEquals(1, task(bad).getIntValue("workingStatus"));
    awaitLogsStop(okId);
    awaitLogsStop(badId);
  }

  @Test
  void annotatedBeanMethodsAreScannedIntoTasksAndRunOnSchedule() throws Exception {
    // Tasks scanned from the invokeDemoTasks bean: exactly two, tick and once.
    List<JSONObject> scanned = call(get(TASKS + "/findAll")).getJSONArray("data").stream().map(item -> (JSONObject) item)
        .filter(item -> "invokeDemoTasks".equals(item.getString("invokeBeanName"))).collect(Collectors.toList());
    assertEquals(2, scanned.size());
    JSONObject tick = scanned.stream().filter(item -> "tick".equals(item.getString("invokeMethod"))).findFirst().get();
    JSONObject once = scanned.stream().filter(item -> "once".equals(item.getString("invokeMethod"))).findFirst().get();
    assertEquals(2, tick.getIntValue("taskType"));
    assertEquals("*/10 * * * * ?", tick.getString("executeExpression"));
    assertEquals(2, tick.getIntValue("invokeType"));
    assertFalse(tick.getBoolean("proxyContextParam"));
    assertEquals(1, once.getIntValue("taskType"));
    assertTrue(once.getBoolean("proxyContextParam"));
    // scanned tasks carry the projectName (nebula.appName) the lists filter by
    assertEquals("", task(tick.getString("taskCode")).getString("projectName"));

    // start both (an earlier run may have left them invalid); the master runs them on its next pass
    int ticks = InvokeDemoTasks.TICKS.get();
    // Counts are taken before starting, so only runs after the start are counted. The 60 s wait
    // covers a 30 s loading pass plus the 10 s tick.
    int onceRuns = InvokeDemoTasks.ONCE_RUNS.get();
    assertTrue(call(post(TASKS + "/start").param("taskCode", tick.getString("taskCode"))).getBoolean("success"));
    assertTrue(call(post(TASKS + "/start").param("taskCode", once.getString("taskCode"))).getBoolean("success"));
    await(60, "scanned tasks run", () -> InvokeDemoTasks.TICKS.get() > ticks && InvokeDemoTasks.ONCE_RUNS.get() > onceRuns);
    assertNotNull(InvokeDemoTasks.onceContext);
    // a one-shot task turns invalid once it has run
    await(10, "one-shot invalid", () -> task(once.getString("taskCode")).getIntValue("tstatus") == 0);
    // Scanned runs are logged like script runs.
    assertFalse(logs(tick.getString("id")).isEmpty());
  }

  @Test
  void theStartUpScanRefusesBadAnnotations() throws Exception {
    // each refused bean in turn joins the context and the start-up scan (SchedulerConfig.run) runs over its beans
    GenericApplicationContext context = (GenericApplicationContext) applicationContext;
    // Each bad class is paired with a fragment of the message its refusal must contain.
    Map<Class<?>, String> refused = Map.of(BadCronTask.class, "corn表达时，发现格式问题", BadParameterTask.class, "只允许没有入参",
        NoTimeTask.class, "要么设定corn表达式", BadPointTask.class, "日期格式存在问题");
    for (Map.Entry<Class<?>, String> entry : refused.entrySet()) {
      // Each class is registered under the same bean name, so it must be removed in finally before
      // the next class or any other test sees it.
      context.registerBean("refusedTask", entry.getKey());
      try {
        // The scan fails with IllegalArgumentException instead of skipping the bean.
        IllegalArgumentException e = assertThrows(IllegalArgumentException.class, () -> schedulerConfig.run());
        assertTrue(e.getMessage().contains(entry.getValue()), e.getMessage());
      } finally {
        context.removeBeanDefinition("refusedTask");
      }
    }
  }
}

/* Beans whose annotations the start-up scan must refuse (top-level: the scan cuts class names at "$"). */
class BadCronTask {
  /**
   * The cron text cannot be parsed.
   */
  @DynamicTaskService(cornExpression = "not a cron", taskDesc = "bad cron")
  public void badCron() {
  }
}

class BadParameterTask {
  /**
   * The method takes a parameter, which the scan refuses.
   */
  @DynamicTaskService(cornExpression = "*/5 * * * * ?", taskDesc = "bad parameter")
  public void badParameter(String value) {
  }
}

class NoTimeTask {
  /**
   * A one-shot task with neither a cron expression nor an execute point.
   */
  @DynamicTaskService(onlyOnce = true, taskDesc = "no time")
  public void noTime() {
  }
}

class BadPointTask {
  /**
   * The execute point cannot be read as a date.
   */
  @DynamicTaskService(onlyOnce = true, executePoint = "not a date", taskDesc = "bad point")
  public void badPoint() {
  }
}
