/*
 * Declares the operations on stored service-method descriptors: creating one, deleting methods
 * together with their properties, a paged search over several string fields, and two lookups by
 * name. writeInvoke and readInvoke each take a parameter map, return an untyped result and report
 * failure as InvokeProxyException.
 */
package com.torvevio.platform.core.service.serviceable;

import com.torvevio.platform.core.entity.ServicableMethodEntity;
import com.torvevio.platform.core.service.invoke.InvokeProxyException;

import java.util.Map;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;

/**
 * 静态服务源(servicable_method)的service接口
 */
public interface ServicableMethodService {

    void create(ServicableMethodEntity entity);

    public void deleteServiceMethodAndProperties();

    public Page<ServicableMethodEntity> findByConditions(Pageable page, String interfaceName, String simpleMethodName, String methodCommand, String returnType,String returnGeneric,
                                                          String enableRelationDatabase, String servicableMethodName);

    Object writeInvoke(Map<String, Object> params) throws InvokeProxyException;

    Object readInvoke(Map<String, Object> params) throws InvokeProxyException;

    ServicableMethodEntity findDetailsByName(String name);

    ServicableMethodEntity findByName(String servicableMethodName);
}
