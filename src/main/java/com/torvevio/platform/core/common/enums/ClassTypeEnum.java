/*
 * Two ways of naming a class to load: code 0 for a Java class path, 1 for a bean name.
 */
package com.torvevio.platform.core.common.enums;

/**
 * 类的指定方式：0、java类路径 1、bean名称
 */
public enum ClassTypeEnum {
    /** java类路径 */
    CLASS_PATH(0),
    /** bean名称 */
    BEAN_NAME(1);

    private Integer type;

    ClassTypeEnum(Integer type) {
        this.type = type;
    }

    public Integer getType() {
        return type;
    }
}
