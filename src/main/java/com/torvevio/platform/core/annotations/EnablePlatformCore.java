package com.torvevio.platform.core.annotations;

import com.torvevio.platform.core.configuration.PlatformCoreConfig;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import org.springframework.context.annotation.Import;

/**
 * 平台核心配置开启
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE})
@Documented
@Import(PlatformCoreConfig.class)
public @interface EnablePlatformCore {


}
