/*
 * Holds only ENABLE with status 1, the same value the entities use as their default tstatus.
 */
package com.torvevio.platform.core.common.enums;

/**
 * 通用的启用/禁用状态
 */
public enum NormalStatusEnum {
    /** 启用 */
    ENABLE(1);

    private Integer status;

    NormalStatusEnum(Integer status) {
        this.status = status;
    }

    public Integer getStatus() {
        return status;
    }
}
