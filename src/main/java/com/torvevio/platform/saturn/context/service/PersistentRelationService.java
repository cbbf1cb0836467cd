package com.torvevio.platform.saturn.context.service;

import com.torvevio.platform.saturn.model.PersistentRelation;

/**
 * 描述: 关联属性的查询
 */
public interface PersistentRelationService {

  /**
   * 按类全名和属性名查询关联，不存在时返回 null
   */
  PersistentRelation findByTargetPropertyName(String className, String propertyName);
}
