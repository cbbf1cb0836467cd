/*
 * The four relation cardinalities. Each constant carries an integer code from 0 to 3 in
 * declaration order and a Chinese label, both exposed through getters.
 */
package com.torvevio.platform.core.common.enums;

/**
 * <p>
 * 描述: rbac relation 枚举
 * <p>

 */
public enum RbacRelationEnum {

    /**
     * 多对多
     */
    MANY_TO_MANY(0, "多对多"),
    /**
     * 多对一
     */
    MANY_TO_ONE(1, "多对一"),
    /**
     * 一对多
     */
    ONE_TO_MANY(2, "一对多"),
    /**
     * 一对一
     */
    ONE_TO_ONE(3, "一对一"),
    ;
    /**
     * Boxed Integer, so a caller comparing it with == against another Integer compares references,
     * not values.
     */
    private Integer relation;

    private String desc;

    RbacRelationEnum(Integer relation, String desc) {
        this.relation = relation;
        this.desc = desc;
    }

    public Integer getRelation() {
        return relation;
    }

    public String getDesc() {
        return desc;
    }
}
