package com.torvevio.platform.app;

import static org.springframework.security.test.web.servlet.request.SecurityMockMvcRequestPostProcessors.httpBasic;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.request.RequestPostProcessor;

/**
 * The one shared configuration of every test: the whole application on the local MariaDB and Redis,
 * called over HTTP through MockMvc. Every test class extends it, so the context is built once.
 */
@SpringBootTest(classes = PlatformApplication.class)
@AutoConfigureMockMvc
public abstract class AbstractPlatformTest {

  @Autowired
  protected MockMvc mockMvc;

  /** Signs the request in as the seeded administrator (rbac.admin.* settings). */
  protected static RequestPostProcessor admin() {
    return httpBasic("admin", "admin123");
  }
}
