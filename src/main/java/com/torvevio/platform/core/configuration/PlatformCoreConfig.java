package com.torvevio.platform.core.configuration;

import org.springframework.boot.autoconfigure.AutoConfigurationPackage;
import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.Configuration;

/**
 * 平台核心的配置：扫描核心的组件，并将核心的实体和数据层加入到应用的自动配置包中
 */
@Configuration
@ComponentScan("com.torvevio.platform.core")
@AutoConfigurationPackage(basePackages = "com.torvevio.platform.core")
public class PlatformCoreConfig {

}
