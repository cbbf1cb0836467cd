/*
 * Starts the service: SpringApplication.run builds the application context from this class, its
 * auto-configuration and the @EnablePlatformCore annotation.
 */
package com.torvevio.platform.app;

import com.torvevio.platform.core.annotations.EnablePlatformCore;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;

/**
 * 服务的启动类
 */
@SpringBootApplication
@EnablePlatformCore
public class PlatformApplication {

  public static void main(String[] args) {
    SpringApplication.run(PlatformApplication.class, args);
  }
}
