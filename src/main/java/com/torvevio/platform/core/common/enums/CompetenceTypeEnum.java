/*
 * Values stored in CompetenceEntity.viewItem: 0 marks an API endpoint, and 1 marks a menu.
 */
package com.torvevio.platform.core.common.enums;

/**
 * 功能（权限）的类型：viewItem字段的取值
 */
public enum CompetenceTypeEnum {
    /** 接口（API）功能 */
    COMPETENCE_VIEW_ITEM_ZERO(0),
    /** 菜单功能 */
    COMPETENCE_VIEW_ITEM_ONE(1);

    private Integer type;

    CompetenceTypeEnum(Integer type) {
        this.type = type;
    }

    public Integer getType() {
        return type;
    }
}
