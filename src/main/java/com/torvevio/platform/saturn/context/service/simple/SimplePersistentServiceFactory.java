/*
 * Keeps persistent-class metadata in one in-memory map and serves all three service views over it.
 * The class service writes and reads the map, while the property and relation services look a
 * class up through it and then search that class's lists. Each create method returns the same
 * instance every time, so anything saved through one context is visible to every context built
 * from the same factory.
 */
package com.torvevio.platform.saturn.context.service.simple;

import com.torvevio.platform.saturn.context.service.PersistentClassService;
import com.torvevio.platform.saturn.context.service.PersistentPropertyService;
import com.torvevio.platform.saturn.context.service.PersistentRelationService;
import com.torvevio.platform.saturn.context.service.PersistentServiceFactory;
import com.torvevio.platform.saturn.model.PersistentClass;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 描述: 保存在内存中的持久化元数据服务，三个服务共用同一份数据，每种服务只创建一次
 */
public class SimplePersistentServiceFactory implements PersistentServiceFactory {

  private final Map<String, PersistentClass> classes = new LinkedHashMap<>();

  private final PersistentClassService persistentClassService = new PersistentClassService() {
    @Override
    public void save(PersistentClass persistentClass) {
      // Keyed by class name, so saving a class under an existing name replaces the earlier entry
      // but keeps its original position in the map.
      classes.put(persistentClass.getClassName(), persistentClass);
    }

    @Override
    public List<PersistentClass> queryAllClasses() {
      List<PersistentClass> result = new ArrayList<>(classes.values());
      // Returns a sorted copy: classes saved as b.B and then a.A come back as a.A, b.B, and
      // changing the returned list does not touch the map.
      result.sort(Comparator.comparing(PersistentClass::getClassName));
      return result;
    }

    @Override
    public PersistentClass queryByClassName(String className) {
      return classes.get(className);
    }
  };

  private final PersistentPropertyService persistentPropertyService = className -> {
    PersistentClass persistentClass = persistentClassService.queryByClassName(className);
    if (persistentClass == null) {
      return null;
    }
    // Takes the first property flagged as primary key in list order, so a class with several @Id
    // fields reports only the first of them.
    return persistentClass.getProperties().stream().filter(p -> p.isPrimaryKey()).findFirst().orElse(null);
  };

  private final PersistentRelationService persistentRelationService = (className, propertyName) -> {
    PersistentClass persistentClass = persistentClassService.queryByClassName(className);
    if (persistentClass == null) {
      return null;
    }
    return persistentClass.getRelations().stream().filter(r -> r.getPropertyName().equals(propertyName)).findFirst().orElse(null);
  };

  @Override
  public PersistentClassService createPersistentClassService() {
    return persistentClassService;
  }

  @Override
  public PersistentPropertyService createPersistentPropertyService() {
    return persistentPropertyService;
  }

  @Override
  public PersistentRelationService createPersistentRelationService() {
    return persistentRelationService;
  }
}
