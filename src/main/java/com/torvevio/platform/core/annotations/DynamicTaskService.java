package com.torvevio.platform.core.annotations;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 动态（定时任务）配置注解
 *
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.METHOD})
@Documented
public @interface DynamicTaskService {

    /**
     * 只执行一次
     * <p>指示是否只执行一次</p>
     */
    public boolean onlyOnce() default false;

    /**
     * 任务执行点
     * <p>支持spel 模板方式获取参数配置</p>
     * <p>例如 @{expression}@: {expression}本身支持上下文对象的获取规律</p>
     * <blockquote><pre>
     * 1、app: 获取当前应用的worker资源配置类：app.project1、app.dev
     * 2、system：获取当前系统的spring bean指定方法的实例：system.getBean(...)
     * 3、env: 获取evn.properties 配置的标签值：env.get("AAA")
     * </pre></blockquote>
     */
    public String executePoint() default "";

    /**
     * 任务调度的输入参数
     * <p>为定时任务的输入参数，使用完整的名字参数设置</p>
     */
    public String cornExpression() default "";

    /**
     * 定时任务描述
     */
    public String taskDesc();

    /**
     * 任务生效点
     * <p>为定时任务是否进行注册的切入点</p>
     * <p>支持spNel</p>
     */
    public String validityPoint() default "";
}
