/*
 * Checks the persistence metadata that NebulaStaticPersistentService holds for the core entities,
 * using DictEntity and DictItemEntity as samples. The single test reads the DictEntity class and
 * indexes its properties and relations by property name. It then checks table and column names,
 * descriptions, key and unique flags, relation types, target classes and mappedBy. Next it queries
 * the same service by primary key, by relation property name and over all classes. Finally it
 * checks that looking up an unknown class, or a name that no relation has, returns null.
 */
package com.torvevio.platform.app.misc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.torvevio.platform.app.AbstractPlatformTest;
import com.torvevio.platform.core.entity.DictEntity;
import com.torvevio.platform.core.entity.DictItemEntity;
import com.torvevio.platform.core.service.NebulaStaticPersistentService;
import com.torvevio.platform.saturn.model.PersistentClass;
import com.torvevio.platform.saturn.model.PersistentProperty;
import com.torvevio.platform.saturn.model.PersistentRelation;
import com.torvevio.platform.saturn.model.PersistentRelation.RelationType;

import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * Persistence metadata of the entities scanned under nebula.scanPackages.
 */
class PersistentMetadataTest extends AbstractPlatformTest {

  @Autowired
  private NebulaStaticPersistentService nebulaStaticPersistentService;

  @Test
  void classesPropertiesKeysAndRelations() {
    PersistentClass dict = nebulaStaticPersistentService.findByPersistentClass(DictEntity.class.getName());
    assertEquals("engine_dict", dict.getTableName());
    assertEquals("字典", dict.getDescription());
    // Collectors.toMap throws IllegalStateException on a duplicate key, so this step also fails
    // the test if two properties share a name.
    Map<String, PersistentProperty> properties = dict.getProperties().stream()
        .collect(Collectors.toMap(PersistentProperty::getPropertyName, Function.identity()));
    // the inherited id comes first and is the primary key; static fields are not properties
    assertEquals("id", dict.getProperties().get(0).getPropertyName());
    // Key flags are read from the name-keyed map, while the order check uses the raw list, because
    // the map built by toMap keeps no order.
    assertTrue(properties.get("id").isPrimaryKey());
    assertEquals("dict_code", properties.get("dictCode").getPropertyDbName());
    assertEquals("字典类型编号", properties.get("dictCode").getDescription());
    assertTrue(properties.get("dictCode").isUnique());
    assertTrue(!properties.containsKey("serialVersionUID"));
    // Relations are a list separate from properties, indexed the same way, so a duplicate relation
    // name would fail here too.
    Map<String, PersistentRelation> relations = dict.getRelations().stream()
        .collect(Collectors.toMap(PersistentRelation::getPropertyName, Function.identity()));
    assertEquals(RelationType.ManyToOne, relations.get("category").getRelationType());
    // For a ManyToOne relation, propertyDbName carries the foreign-key column name.
    assertEquals("category_id", relations.get("category").getPropertyDbName());
    assertEquals(RelationType.OneToMany, relations.get("dictItemEntities").getRelationType());
    assertEquals(DictItemEntity.class.getName(), relations.get("dictItemEntities").getPropertyClassName());
    // The OneToMany side names the owning property on DictItemEntity, which is the same dictEntity
    // property looked up below.
    assertEquals("dictEntity", relations.get("dictItemEntities").getMappedBy());

    // findPkPropertyByClass returns the key property itself, so its name is compared with id, as
    // for DictEntity.
    assertEquals("id", nebulaStaticPersistentService.findPkPropertyByClass(DictItemEntity.class.getName()).getPropertyName());
    // Takes the owning class name and a property name and returns that relation, here the inverse
    // of the dictItemEntities relation checked above.
    PersistentRelation toDict = nebulaStaticPersistentService.findByTargetPropertyName(DictItemEntity.class.getName(), "dictEntity");
    assertEquals(RelationType.ManyToOne, toDict.getRelationType());
    assertEquals(DictEntity.class.getName(), toDict.getPropertyClassName());

    // anyMatch only requires DictEntity to be among the results, so the test does not depend on
    // how many entities the scan finds.
    List<PersistentClass> all = nebulaStaticPersistentService.findAllPersistentClasses();
    assertTrue(all.stream().anyMatch(c -> c.getClassName().equals(DictEntity.class.getName())));
    // no entity of the core has a formInstanceId property
    assertTrue(nebulaStaticPersistentService.findAllMainPersistentClasses().isEmpty());
    // An unknown class name is expected to give null rather than an exception, so callers must
    // check for null.
    assertNull(nebulaStaticPersistentService.findByPersistentClass("com.example.Unknown"));
    // Expects null, not an exception, when no relation of DictItemEntity has the name dictKey.
    assertNull(nebulaStaticPersistentService.findByTargetPropertyName(DictItemEntity.class.getName(), "dictKey"));
  }
}
