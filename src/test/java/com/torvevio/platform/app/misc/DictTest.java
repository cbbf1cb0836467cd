/*
 * Exercises the dictionary services against the running platform. Each test takes a fresh suffix
 * from unique() so its codes are unlikely to clash with rows left by earlier runs. The static
 * builders category, dict and item return unsaved entities carrying only the fields the assertions
 * use, and EnvironmentVariableTest and MigrateTest reuse them together with unique().
 * categoriesFormATree creates, finds, renames and rebinds categories. dictionariesAndTheirItems
 * creates a dictionary under a category, adds, toggles and replaces its items, publishes and
 * renames it, and finally deletes it.
 */
package com.torvevio.platform.app.misc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.torvevio.platform.app.AbstractPlatformTest;
import com.torvevio.platform.core.entity.DictCategoryEntity;
import com.torvevio.platform.core.entity.DictEntity;
import com.torvevio.platform.core.entity.DictItemEntity;
import com.torvevio.platform.core.service.DictCategoryService;
import com.torvevio.platform.core.service.DictItemService;
import com.torvevio.platform.core.service.DictService;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.dao.DataIntegrityViolationException;
import org.springframework.security.test.context.support.WithMockUser;

/**
 * Dictionaries through their services: categories (a tree), dictionaries and their items.
 */
@WithMockUser(username = "admin")
class DictTest extends AbstractPlatformTest {

  @Autowired
  private DictCategoryService dictCategoryService;
  @Autowired
  private DictService dictService;
  @Autowired
  private DictItemService dictItemService;

  /**
   * A UUID string begins with eight lower-case hex digits before its first hyphen, so the suffix
   * is plain ASCII and keeps the codes built from it clear of the Chinese-character refusal tested
   * below.
   */
  static String unique() {
    return UUID.randomUUID().toString().substring(0, 8);
  }

  /**
   * The name is built from the code, so it is as unique as the code; the parent is not set here
   * because create takes the parent id as its own argument.
   */
  static DictCategoryEntity category(String code) {
    DictCategoryEntity category = new DictCategoryEntity();
    category.setCateCode(code);
    category.setCateName("分类" + code);
    return category;
  }

  /**
   * Only code, title and a fixed type are set; status and item count are left to the service,
   * which the test expects to start a dictionary disabled with zero items.
   */
  static DictEntity dict(String code) {
    DictEntity dict = new DictEntity();
    dict.setDictCode(code);
    dict.setDictTitle("字典" + code);
    dict.setDictType("通用");
    return dict;
  }

  /**
   * The sort value, not the order of creation, decides the order in which findItemsByCode returns
   * items, as the k2-before-k1 creation below shows.
   */
  static DictItemEntity item(String key, String value, int sort) {
    DictItemEntity item = new DictItemEntity();
    item.setDictKey(key);
    item.setDictValue(value);
    item.setDictSort(sort);
    return item;
  }

  @Test
  void categoriesFormATree() {
    String s = unique();
    // A null parent id makes a root category; the child passes the root's id instead.
    DictCategoryEntity root = dictCategoryService.create(category("c1" + s), null);
    DictCategoryEntity child = dictCategoryService.create(category("c2" + s), root.getId());
    // findAll is checked as a list of roots only: the root is in it and its child is not.
    Set<String> roots = dictCategoryService.findAll().stream().map(DictCategoryEntity::getId).collect(Collectors.toSet());
    assertTrue(roots.contains(root.getId()));
    assertFalse(roots.contains(child.getId()));
    assertEquals(root.getId(), dictCategoryService.findDetailsById(child.getId()).getParentCategory().getId());
    assertEquals(child.getId(), dictCategoryService.findByCode("c2" + s).getId());

    child.setCateName("改名" + s);
    assertEquals("改名" + s, dictCategoryService.update(child).getCateName());
    // a category is not bound under its own child
    assertThrows(IllegalArgumentException.class, () -> dictCategoryService.bind(root.getId(), child.getId()));
    // Binding with a null parent detaches the child, so it becomes a root and now appears in
    // findAll.
    dictCategoryService.bind(child.getId(), null);
    assertTrue(dictCategoryService.findAll().stream().anyMatch(c -> c.getId().equals(child.getId())));

    // a code with Chinese characters, a duplicate code, an unknown parent
    assertThrows(IllegalArgumentException.class, () -> dictCategoryService.create(category("分类" + s), null));
    // The root's own code again, which is already taken.
    assertThrows(IllegalArgumentException.class, () -> dictCategoryService.create(category("c1" + s), null));
    // An unknown parent id surfaces as a NullPointerException, not as the IllegalArgumentException
    // of the other two cases.
    assertThrows(NullPointerException.class, () -> dictCategoryService.create(category("c3" + s), "nope"));
  }

  @Test
  void dictionariesAndTheirItems() {
    String s = unique();
    DictCategoryEntity category = dictCategoryService.create(category("dc" + s), null);
    DictEntity created = dictService.create(dict("D" + s), category.getId());
    DictEntity dict = dictService.findByDictCode("D" + s);
    assertEquals(created.getId(), dict.getId());
    // A new dictionary holds no items and stays disabled until onshelf is called.
    assertEquals(0, dict.getItemNum());
    assertFalse(dict.getDictStatus());
    assertEquals(1, dictService.countByIds(new String[] {dict.getId()}));
    assertEquals(category.getId(), dictService.findDetailsByIds(new String[] {dict.getId()}).iterator().next().getCategory().getId());

    // k2 with sort 2 is created before k1 with sort 1; the list still comes back as k1, k2, and
    // itemNum follows each create, reaching 2.
    DictItemEntity second = dictItemService.create("D" + s, item("k2", "v2", 2));
    dictItemService.create("D" + s, item("k1", "v1", 1));
    assertEquals(List.of("k1", "k2"), dictItemService.findItemsByCode("D" + s).stream().map(DictItemEntity::getDictKey).collect(Collectors.toList()));
    assertEquals(2, dictService.findByDictCode("D" + s).getItemNum());
    assertFalse(dictItemService.disable(second.getId()).getDictItemStatus());
    assertTrue(dictItemService.enable(second.getId()).getDictItemStatus());
    // key and value are each unique within a dictionary (the table's unique indexes)
    assertThrows(DataIntegrityViolationException.class, () -> dictItemService.create("D" + s, item("k1", "v9", 3)));
    // A new key with a value already used by k1.
    assertThrows(DataIntegrityViolationException.class, () -> dictItemService.create("D" + s, item("k9", "v1", 3)));

    // save replaces the whole item set: k1 and k2 are gone, the LinkedHashSet keeps a, b, c in
    // order, and itemNum drops from 2 to 3 new items.
    Set<DictItemEntity> replaced = new LinkedHashSet<>(List.of(item("a", "1", 1), item("b", "2", 2), item("c", "3", 3)));
    dictItemService.save("D" + s, replaced);
    assertEquals(List.of("a", "b", "c"), dictItemService.findItemsByCode("D" + s).stream().map(DictItemEntity::getDictKey).collect(Collectors.toList()));
    assertEquals(3, dictService.findByDictCode("D" + s).getItemNum());

    // Once published, a search filtered by this code and enabled status finds exactly this
    // dictionary.
    assertTrue(dictService.onshelf(dict.getId()).getDictStatus());
    assertEquals(1, dictService.findByConditions("D" + s, null, null, true, null).getTotalElements());
    assertTrue(dictService.findByStatus(true).stream().anyMatch(d -> d.getId().equals(dict.getId())));
    // The update is a fresh entity carrying the existing id and a new title; the search by that
    // title then finds one row.
    DictEntity update = dict("D" + s);
    update.setId(dict.getId());
    update.setDictTitle("新标题" + s);
    dictService.update(update, null);
    assertEquals(1, dictService.findByConditions(null, "新标题" + s, null, null, null).getTotalElements());

    // a code with Chinese characters, a duplicate code
    assertThrows(IllegalArgumentException.class, () -> dictService.create(dict("字典" + s), null));
    // The code this test already created.
    assertThrows(IllegalArgumentException.class, () -> dictService.create(dict("D" + s), null));

    // Deleting the dictionary also removes its items, so the lookup by code returns null and the
    // item list is empty.
    dictService.delete(dict.getId());
    assertNull(dictService.findByDictCode("D" + s));
    assertTrue(dictItemService.findItemsByCode("D" + s).isEmpty());
  }
}
