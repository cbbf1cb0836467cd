package com.torvevio.platform.app.invoke;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.torvevio.platform.app.AbstractPlatformTest;

import java.nio.charset.StandardCharsets;
import java.util.List;

import org.springframework.security.authentication.UsernamePasswordAuthenticationToken;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;

/** Helpers of the invoke-area tests: calls as the administrator, JSON of the answer, waiting for the scheduler. */
abstract class AbstractInvokeTest extends AbstractPlatformTest {

  /** A suffix that keeps codes and names of this run apart from earlier runs. */
  final String s = Long.toString(System.nanoTime(), 36);

  /** Performs the request as the administrator and returns the ResponseModel JSON. */
  JSONObject call(MockHttpServletRequestBuilder request) throws Exception {
    String body = mockMvc.perform(request.with(admin())).andReturn().getResponse().getContentAsString(StandardCharsets.UTF_8);
    return JSON.parseObject(body);
  }

  /** Polls the condition every 500 ms until it holds or the seconds have passed. */
  static void await(int seconds, String what, Check condition) throws Exception {
    long end = System.currentTimeMillis() + seconds * 1000L;
    while (System.currentTimeMillis() < end) {
      if (condition.holds()) {
        return;
      }
      Thread.sleep(500);
    }
    assertTrue(condition.holds(), "timed out waiting: " + what);
  }

  interface Check {
    boolean holds() throws Exception;
  }

  /** Signs the current thread in as the administrator, for services that read the SecurityContext. */
  static void signInAdmin() {
    SecurityContextHolder.getContext().setAuthentication(new UsernamePasswordAuthenticationToken("admin", null, List.of()));
  }
}
