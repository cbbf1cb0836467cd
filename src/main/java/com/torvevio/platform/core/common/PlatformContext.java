/*
 * Spring bean that keeps the running ApplicationContext in a static field and also holds three
 * feature flags and the application name. Spring calls setApplicationContext when it creates this
 * bean. From then on, any code, bean or not, can reach the context through the static getter. The
 * flags start false and change only through their setters.
 */
package com.torvevio.platform.core.common;

import org.springframework.beans.BeansException;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.stereotype.Component;

/**
 * 描述:
 * 1、用以采集引入的版本代码
 * 2、ApplicationContext 存储
 *
 */
@Component("PlatformContext")
public class PlatformContext implements ApplicationContextAware {

    /**
     * 实际运行环境上下文
     */
    private static ApplicationContext applicationContext;

    /**
     * 心流版本是否引用
     */
    private boolean enableKuiper = false;
    /**
     * titan版本是否引用
     */
    private boolean enableTitan = false;

    /**
     * solar 引用
     */
    private boolean enableSolar = false;

    public boolean isEnableKuiper() {
        return enableKuiper;
    }

    public void setEnableKuiper(boolean enableKuiper) {
        this.enableKuiper = enableKuiper;
    }

    public boolean isEnableTitan() {
        return enableTitan;
    }

    public void setEnableTitan(boolean enableTitan) {
        this.enableTitan = enableTitan;
    }

    public boolean isEnableSolar() {
        return enableSolar;
    }

    public void setEnableSolar(boolean enableSolar) {
        this.enableSolar = enableSolar;
    }

    /**
     * 应用名称
     */
    @Value("${nebula.appName:}")
    private String appName;

    /**
     * Returns the value injected from nebula.appName. The empty default in the placeholder means a
     * missing property gives an empty string rather than a startup failure.
     */
    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }


    @Override
    public void setApplicationContext(ApplicationContext applicationContext) throws BeansException {
        // The field is static, so every instance shares the last context passed in here. Until
        // Spring calls this method, getApplicationContext returns null.
        PlatformContext.applicationContext = applicationContext;
    }

    public static ApplicationContext getApplicationContext() {
        return applicationContext;
    }
}
