/*
 * Shared static constants: a key prefix, the main position and main organization key names, a
 * sentinel code for empty user relations, a default sort index, and the value types allowed as
 * data view SQL parameters. That type list is matched by class name, so it names both wrappers
 * such as java.lang.Integer and primitives such as int. It is wrapped as unmodifiable.
 */
package com.torvevio.platform.core.common.constant;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * <p>
 * 描述: 静态常量设置
 * <p>

 */
public class Constants {
    /**
     * Throwing here, not just keeping the constructor private, also blocks instances created
     * through reflection.
     */
    private Constants() {
        throw new IllegalStateException("静态变量类不能实例化！");
    }

    /**
     * The trailing colon marks this as a key prefix, not a complete key.
     */
    public static final String REDIS_KEY_RBAC_USER = "rbac:user:";
    /**
     * 主职务
     */
    public static final String MAIN_POSITION = "mainPosition";

    /**
     * 主机构
     */
    public static final String MAIN_ORG = "mainOrg";

    /**
     * 用于查询和用户关联的表无任何数据的哨兵数据
     */
    public static final String DEFAULT_QUERY_COVER_CODE = "-0101010101";

    /**
     * 默认顺序
     */
    public static final int DEFAULT_COMPETENCE_SORT_INDEX = 100;

    /**
     * 项目名称
     */
    public static final String PROJECT_NAME = "projectName";

    /**
     * 数据视图SQL参数支持的值类型（按值的类名匹配）
     */
    public static final List<String> ALL_SUPPORT_CLASS = Collections.unmodifiableList(Arrays.asList(
        "java.lang.String", "java.lang.Integer", "java.lang.Long", "java.lang.Double", "java.lang.Float",
        "java.lang.Short", "java.lang.Byte", "java.lang.Boolean", "java.lang.Character", "java.util.Date",
        "java.math.BigDecimal", "int", "long", "double", "float", "short", "byte", "boolean", "char"));

    /**
     * 数据视图权限类型数量：1、用户 2、角色 3、岗位 4、用户组 5、组织机构
     */
    public static final int AUTH_TYPE_COUNT = 5;

}
