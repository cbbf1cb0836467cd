/*
 * String codes for the parts of a data view SQL build. There are two kinds. Names such as
 * resultSQL or presets label SQL fragments and value groups. The digit strings 1 to 5 label the
 * ways a user is tied to a permission.
 */
package com.torvevio.platform.core.common.enums;

/**
 * <p>
 * 描述: SQL 关联度定义
 * <p>

 */
public enum SQLCorrelationEnum {

    /**
     * 结果SQL
     */
    RESULT_SQL("resultSQL"),

    /**
     * 用户自定义条件值
     */
    CONDITION_VALUES("conditionValues"),

    /**
     * 用户 横向权限配置
     */
    AUTH_HORIZONTAL_VALUES("authHorizontalValues"),

    /**
     * 系统参数
     */
    SYSTEM_PARAM_VALUES("systemParamValues"),

    /**
     * 用户 纵向权限配置
     */
    AUTH_VERTICAL_VALUES("authVerticalValues"),

    /**
     * 预设参数配置
     */
    PRESETS("presets"),

    /**
     * 系统参数预设
     */
    SYSTEM_PRESETS("systemPresets"),

    /**
     * 纵向参数预设
     */
    VERTICAL_PRESETS("verticalPresets"),

    /**
     * 纵向可用字段集合
     */
    DISPLAY_FIELDS("verticalDispalyFields"),

    /**
     * 角色和用户方式（用户直接出现）
     */
    USER_RELATION("1"),
    /**
     * 角色和用户方式（用户间接出现，和角色的关系）
     */
    ROLE_RELATION("2"),
    /**
     * 角色和用户方式（用户间接出现，和职务的关系）
     */
    POSITION_RELATION("3"),
    /**
     * 角色和用户方式（用户间接出现，和用户组的关系）
     */
    USER_GROUP_RELATION("4"),

    /**
     * 角色和机构关系
     */
    ORGS_RELATION("5"),

    /**
     * 计数器
     */
    COUNTER("counter"),

    /**
     * 先进行排序后分页的SQL
     */
    PRE_ORDER_PAGE_SQL("preOrderPageSQL"),

    ;

    /**
     * 关联度-编号
     */
    private String code;

    SQLCorrelationEnum(String code) {
        this.code = code;
    }

    /**
     * The relation codes follow the numbering in Constants.AUTH_TYPE_COUNT's description. For
     * example, ROLE_RELATION returns "2", matching role as type 2, and ORGS_RELATION returns "5",
     * matching organization as type 5.
     */
    public String getCode() {
        return this.code;
    }
}
