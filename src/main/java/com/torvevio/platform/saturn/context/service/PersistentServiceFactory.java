/*
 * Supplies the class, primary-key and relation services that SaturnContext requests once each when
 * it is built.
 */
package com.torvevio.platform.saturn.context.service;

/**
 * 描述: 创建持久化元数据的各个服务
 */
public interface PersistentServiceFactory {

  PersistentClassService createPersistentClassService();

  PersistentPropertyService createPersistentPropertyService();

  PersistentRelationService createPersistentRelationService();
}
