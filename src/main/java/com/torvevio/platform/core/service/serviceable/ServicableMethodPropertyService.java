/*
 * Declares one operation, which stores one method-parameter descriptor entity.
 */
package com.torvevio.platform.core.service.serviceable;

import com.torvevio.platform.core.entity.ServicableMethodPropertyEntity;

/**
 * 入参信息(servicable_method_property)的service接口
 */
public interface ServicableMethodPropertyService {

    void create(ServicableMethodPropertyEntity entity);

}
