/*
 * Implements the demo methods by echoing their inputs as strings, so a test can check each
 * argument that reached the call. read joins its arguments with '|', write prefixes the caller's
 * name to the code, and ping only bumps a static counter. Tests read that counter before and after
 * an invocation.
 */
package com.torvevio.platform.app.invoke;

import com.torvevio.platform.core.annotations.NebulaService;
import com.torvevio.platform.core.service.invoke.model.InvokeOperations;
import com.torvevio.platform.core.service.invoke.model.InvokeParams;

import java.security.Principal;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.atomic.AtomicInteger;

import org.springframework.data.domain.Pageable;
import org.springframework.stereotype.Service;

/** Test bean behind {@link InvokeDemoService}. */
@Service
@NebulaService
public class InvokeDemoServiceImpl implements InvokeDemoService {
  /**
   * Static and never reset, so it keeps counting across tests; callers compare it with a value
   * read just before invoking.
   */
  static final AtomicInteger PINGS = new AtomicInteger();

  @Override
  public String read(Long id, Date at, Principal principal, Pageable pageable, InvokeParams conditions) {
    // Reads the filter condition named owner, which the request's filterParams supply.
    InvokeOperations owner = conditions.get("owner");
    // Signed in as admin, id 7 with page 1 of size 5 and an EQ filter on ali gives 7|<formatted
    // at>|admin|1-5|EQ:ali.
    return id + "|" + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(at) + "|" + principal.getName() + "|"
        + pageable.getPageNumber() + "-" + pageable.getPageSize() + "|" + owner.getOprtType() + ":" + owner.getCompareValue();
  }

  @Override
  public String write(String code, Principal principal) {
    // The code fail is the one input that makes the call throw, which lets tests see how an
    // exception message is reported.
    if ("fail".equals(code)) {
      throw new IllegalStateException("invoke demo write failed");
    }
    return principal.getName() + ":" + code;
  }

  @Override
  public void ping() {
    PINGS.incrementAndGet();
  }
}
