/*
 * Two scheduled methods that only record that they ran. tick counts each run. once is flagged to
 * run a single time; it stores the context it was handed and counts its runs, so tests can check
 * both the run count and what was passed in.
 */
package com.torvevio.platform.app.invoke;

import com.torvevio.platform.core.annotations.DynamicTaskService;
import com.torvevio.platform.core.service.invoke.InvokeProxyContext;

import java.util.concurrent.atomic.AtomicInteger;

import org.springframework.stereotype.Component;

/** Test bean whose annotated methods the start-up scan turns into dynamic tasks. */
@Component("invokeDemoTasks")
public class InvokeDemoTasks {
  static final AtomicInteger TICKS = new AtomicInteger();
  static final AtomicInteger ONCE_RUNS = new AtomicInteger();
  /**
   * Volatile so that a value written on the task's thread is visible to a test reading on another
   * thread.
   */
  static volatile InvokeProxyContext onceContext;

  @DynamicTaskService(cornExpression = "*/10 * * * * ?", taskDesc = "invoke periodic demo")
  public void tick() {
    TICKS.incrementAndGet();
  }

  @DynamicTaskService(onlyOnce = true, cornExpression = "*/3 * * * * ?", taskDesc = "invoke one-shot demo")
  public void once(InvokeProxyContext context) {
    onceContext = context;
    ONCE_RUNS.incrementAndGet();
  }
}
