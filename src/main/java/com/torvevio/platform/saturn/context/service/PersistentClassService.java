package com.torvevio.platform.saturn.context.service;

import com.torvevio.platform.saturn.model.PersistentClass;

import java.util.List;

/**
 * 描述: 持久化类的存取
 */
public interface PersistentClassService {

  /**
   * 保存（按类全名覆盖）一个持久化类
   */
  void save(PersistentClass persistentClass);

  /**
   * 按类全名排序的所有持久化类
   */
  List<PersistentClass> queryAllClasses();

  /**
   * 按类全名查询，不存在时返回 null
   */
  PersistentClass queryByClassName(String className);
}
