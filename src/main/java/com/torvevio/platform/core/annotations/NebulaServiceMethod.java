package com.torvevio.platform.core.annotations;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 基础服务方法描述
 *
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.METHOD})
@Documented
public @interface NebulaServiceMethod {

    /**
     * 服务方法名
     */
    String name();

    /**
     * 服务方法描述
     */
    String desc();

    /**
     * 查询返回值属性过滤配置
     * <p>
     * <p>属性值默认为空的基础方法返回过滤前缀信息说明</p>
     * <blockquote><pre>
     * 1、PREFIX：表示前缀排除
     * 2、SUFFIX：表示后缀排除
     * </pre></blockquote>
     */
    String returnPropertiesFilter() default "";

    /**
     * 查询范围
     * <blockquote><pre>
     * 1、原子方法（该方法中不能调用信号量或其他原子方法）：用以对当前方法的修饰，如果是修饰的查询方法，就不在乎类是否做事务处理，如果是影响数据的方法，则需要类是事务方法。
     * 2、表示该方法是否要是走事务（如果是写类型）：读写必须添加，否则将不能识别READ和WRITE
     * </pre></blockquote>
     */
    ScopeType scope();

    /**
     * 记录集查找方法
     * 查找 name属性=? 或者cId=?的方法，示例 method:updQuery,from:login.changePassword
     * name=@
     * cId=@
     * 表示参考方法名称为updQuery，方法参数是从method名称为login.changePassword中获取
     */
    String recordQuery() default "";

    /**
     * 记录集查找方法
     * 与上面方法相反，向目标dubbo服务发出一个调用，示例：method:login.openPassOwrd,rInfo=(name=@),uInfo=(cId==@)
     * name=@
     * cId=@
     * 表示调用dubbo服务的方法名称为login.openPassOwrd，方法参数是从调用该方法的对象进行注入
     */
    String recoveryService() default "";

    // Values for scope(). The annotation gives scope() no default, so every method carrying
    // @NebulaServiceMethod must name READ or WRITE explicitly.
    public enum ScopeType {

        /**
         * 读取
         */
        READ,
        /**
         * 写入
         */
        WRITE,
    }
}
