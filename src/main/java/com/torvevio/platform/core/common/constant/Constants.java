package com.torvevio.platform.core.common.constant;

/**
 * <p>
 * 描述: 静态常量设置
 * <p>

 */
public class Constants {
    /**
     * Throwing, rather than leaving the constructor empty, makes even a reflective instantiation
     * fail.
     */
    private Constants() {
        throw new IllegalStateException("静态变量类不能实例化！");
    }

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

}
