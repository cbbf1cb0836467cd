package com.torvevio.platform.saturn.context.service;

import com.torvevio.platform.saturn.model.PersistentProperty;

/**
 * 描述: 持久化属性的查询
 */
public interface PersistentPropertyService {

  /**
   * 查询类的主键属性，类未知或没有主键时返回 null
   */
  PersistentProperty findPrimaryKey(String className);
}
