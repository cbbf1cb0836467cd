/*
 * Bundles the three metadata services (class storage, primary-key lookup and relation lookup),
 * obtained once from a factory and then read through getters. SaturnEngine builds one of these and
 * saves scanned classes through its class service.
 */
package com.torvevio.platform.saturn.context;

import com.torvevio.platform.saturn.context.service.PersistentClassService;
import com.torvevio.platform.saturn.context.service.PersistentPropertyService;
import com.torvevio.platform.saturn.context.service.PersistentRelationService;
import com.torvevio.platform.saturn.context.service.PersistentServiceFactory;

/**
 * 描述: 持久化元数据的上下文，持有各个查询服务
 */
public class SaturnContext {

  private final PersistentClassService persistentClassService;
  private final PersistentPropertyService persistentPropertyService;
  private final PersistentRelationService persistentRelationService;

  /**
   * Each factory method is called exactly once here, so the context keeps whatever instances the
   * factory handed out; a null factory fails on the first call.
   */
  public SaturnContext(PersistentServiceFactory factory) {
    this.persistentClassService = factory.createPersistentClassService();
    this.persistentPropertyService = factory.createPersistentPropertyService();
    this.persistentRelationService = factory.createPersistentRelationService();
  }

  public PersistentClassService getPersistentClassService() {
    return persistentClassService;
  }

  public PersistentPropertyService getPersistentPropertyService() {
    return persistentPropertyService;
  }

  public PersistentRelationService getPersistentRelationService() {
    return persistentRelationService;
  }
}
