/*
 * Drives the data-source and data-view-group endpoints over HTTP, against order tables built in
 * the source database and one table in the main database. Setup makes tables a_, b_, c_ and d_
 * with the run suffix in the source database and dvm_ in the main one; teardown drops only dvm_.
 * The first test follows a source from connection validation to deletion. The second shows runs
 * failing while a source is disabled or its session factory bean is gone, and working again once
 * it is restored. The third covers group rules, the lookup trees and moving a view.
 */
package com.torvevio.platform.app.dataview;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.delete;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.patch;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.put;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.torvevio.platform.core.service.init.InitProcessService;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.beans.factory.support.DefaultListableBeanFactory;
import org.springframework.jdbc.core.JdbcTemplate;

/** Third-party data sources and the groups that sort views by source and base table. */
class DataSourceAndGroupTest extends AbstractDataViewTest {

  /**
   * Main database access, used only to create and drop the dvm_ table.
   */
  @Autowired
  private JdbcTemplate mainDb;

  /**
   * Lets the second test remove a source's _datasource_ bean definition, as a restart would lose
   * it.
   */
  @Autowired
  private DefaultListableBeanFactory beanFactory;

  /**
   * The start-up process, called directly to register the removed session factory again.
   */
  @Autowired
  @Qualifier("dynamicDataSourceInitProcess")
  private InitProcessService dynamicDataSourceInitProcess;

  @BeforeAll
  void tables() throws Exception {
    // One table per use: a_ and d_ serve the group test, b_ the group deleted with its source, c_
    // the disabled-source runs.
    for (String table : new String[] {"a_", "b_", "c_", "d_"}) {
      orders(SRC_DB, table + s);
    }
    // Gives groups of the main database an existing base table.
    mainDb.execute("create table dvm_" + s + " (id int primary key)");
  }

  /** Every start reads the main database's tables: drop the ones made here. */
  @AfterAll
  void dropTables() {
    mainDb.execute("drop table dvm_" + s);
  }

  @Test
  void sourcesAreTestedCreatedFoundUpdatedAndDeletedWithTheirGroups() throws Exception {
    String code = "ds_a_" + s;
    // Validation only tests the connection: the same code is still free for the create below.
    ok(json(post("/v1/nebula/dataSources/validate"), source(code)));
    JSONObject bad = source(code).fluentPut("password", "wrong");
    // The database's own access-denied text reaches the error message; creating with the same
    // wrong password fails as well.
    assertTrue(err(json(post("/v1/nebula/dataSources/validate"), bad)).contains("Access denied"));
    err(json(post("/v1/nebula/dataSources"), bad));
    // An empty password is refused with its own message.
    assertTrue(err(json(post("/v1/nebula/dataSources"), source(code).fluentPut("password", ""))).contains("密码"));

    JSONObject created = ok(json(post("/v1/nebula/dataSources"), source(code)));
    // A new source starts enabled (tstatus 1) and gets a non-empty id.
    assertEquals(1, created.getIntValue("tstatus"));
    assertTrue(created.getString("id").length() > 0);
    // A second create with the same code fails.
    assertTrue(err(json(post("/v1/nebula/dataSources"), source(code))).contains("已经存在"));
    assertEquals(created.getString("id"), ((JSONObject) ok(find("dataSources/findDetailsByCode", "code", code))).getString("id"));
    assertTrue(((JSONArray) ok(find("dataSources"))).stream().anyMatch(d -> code.equals(((JSONObject) d).getString("code"))));

    // The update, sent without an id, returns the new URL parameters.
    JSONObject updated = ok(json(put("/v1/nebula/dataSources"), source(code).fluentPut("urlParams", "useSSL=false&connectTimeout=5000")));
    assertTrue(updated.getString("urlParams").contains("connectTimeout"));
    // a wrong password fails the reload's connection test, which disables the source
    err(json(put("/v1/nebula/dataSources"), source(code).fluentPut("password", "wrong")));
    // Although the update answered with an error, the stored source is now disabled.
    assertEquals(0, ((JSONObject) ok(find("dataSources/findDetailsByCode", "code", code))).getIntValue("tstatus"));

    // deleting a source without views deletes its groups too
    JSONObject sourceB = ok(json(post("/v1/nebula/dataSources"), source("ds_b_" + s)));
    JSONObject groupB = group("g_b_" + s, "b_" + s, sourceB);
    ok(delete("/v1/nebula/dataSources/ds_b_" + s));
    assertNull(ok(find("dataSources/findDetailsByCode", "code", "ds_b_" + s)));
    // Both lookups answer success with null data once the source is gone.
    assertNull(ok(find("dataViewGroups/findDetailsById", "id", groupB.getString("id"))));
  }

  @Test
  void aDisabledSourceRefusesRunsAndASourceStillWorksAfterARestart() throws Exception {
    String code = "ds_c_" + s;
    JSONObject source = ok(json(post("/v1/nebula/dataSources"), source(code)));
    JSONObject group = group("g_c_" + s, "c_" + s, source);
    JSONObject view = create(view("v_c_" + s, "select id, owner from c_" + s, source, group));
    // A source that a view uses is kept, and the delete fails.
    assertTrue(err(delete("/v1/nebula/dataSources/" + code)).contains("正在使用的数据视图"));
    // Page 0 of size 5: totalElements still counts all 25 rows.
    JSONObject body = run(view.getString("code")).fluentPut("page", new JSONObject().fluentPut("page", 0).fluentPut("size", 5));
    assertEquals(25, ((JSONObject) exec("executeByPage", code, body)).getIntValue("totalElements"));

    ok(patch("/v1/nebula/dataSources/updateStatus/" + code).param("tstatus", "0"));
    assertEquals(0, ((JSONObject) ok(find("dataSources/findDetailsByCode", "code", code))).getIntValue("tstatus"));
    // refused before the view is read: the disabled source's session factory is gone
    assertTrue(err(json(post("/v1/nebula/dataViews/executeByPage").param("dataSourceCode", code), body)).contains("_datasource_" + code));
    // Enabling the source again makes the same page run.
    ok(patch("/v1/nebula/dataSources/updateStatus/" + code).param("tstatus", "1"));
    assertEquals(25, ((JSONObject) exec("executeByPage", code, body)).getIntValue("totalElements"));

    // a restart loses the registered session factories; the start-up process registers them again
    beanFactory.removeBeanDefinition("_datasource_" + code);
    // The run fails with the same bean name as it did while the source was disabled.
    assertTrue(err(json(post("/v1/nebula/dataViews/executeByPage").param("dataSourceCode", code), body)).contains("_datasource_" + code));
    // Re-registers the factories of the stored sources, after which the page runs again.
    dynamicDataSourceInitProcess.init();
    assertEquals(25, ((JSONObject) exec("executeByPage", code, body)).getIntValue("totalElements"));
  }

  @Test
  void groupsNeedAnExistingBaseTableUniquePerSourceAndHoldTheirViews() throws Exception {
    // Reuses the class's shared source rather than making one.
    JSONObject source = sharedSource();
    String sourceId = source.getString("id");
    // A base table missing from the source database is refused.
    assertTrue(err(json(post("/v1/nebula/dataViewGroups"), new JSONObject().fluentPut("groupName", "n").fluentPut("code", "n_" + s)
        .fluentPut("targetTable", "nope_" + s).fluentPut("dataSource", source))).contains("基础表不存在"));
    // a table of another database on the same server is not one of the main database's
    for (String table : new String[] {"nope_" + s, "a_" + s}) {
      // Without a data source the group targets the main database, where neither table exists.
      assertTrue(err(json(post("/v1/nebula/dataViewGroups"), new JSONObject().fluentPut("groupName", "n").fluentPut("code", "n_" + s)
          .fluentPut("targetTable", table))).contains("主数据源不存在"));
    }
    JSONObject main = group("g_m_" + s, "dvm_" + s, null);
    // A second main-database group on dvm_ is refused.
    assertTrue(err(json(post("/v1/nebula/dataViewGroups"), new JSONObject().fluentPut("groupName", "m2").fluentPut("code", "m2_" + s)
        .fluentPut("targetTable", "dvm_" + s))).contains("已存在"));

    JSONObject first = group("g_d_" + s, "d_" + s, source);
    // d_ already has a group on this source.
    assertTrue(err(json(post("/v1/nebula/dataViewGroups"), new JSONObject().fluentPut("groupName", "d2").fluentPut("code", "d2_" + s)
        .fluentPut("targetTable", "d_" + s).fluentPut("dataSource", source))).contains("已存在"));
    // Another source may use d_ again, so uniqueness is per source.
    group("g_d3_" + s, "d_" + s, ok(json(post("/v1/nebula/dataSources"), source("ds_d_" + s))));
    // fluentPut changes first itself, so its later checks see the new name.
    JSONObject updated = ok(json(patch("/v1/nebula/dataViewGroups"), first.fluentPut("groupName", "renamed_" + s)));
    assertEquals("renamed_" + s, updated.getString("groupName"));
    // a new base table on update must exist and not be another group's of the source
    group("g_a_" + s, "a_" + s, source);
    for (String[] change : new String[][] {{"nope_" + s, "基础表不存在"}, {"a_" + s, "已存在"}}) {
      // Each change patches a clone so that first keeps d_; nope_ fails the existence check and a_
      // is already taken by g_a_.
      assertTrue(err(json(patch("/v1/nebula/dataViewGroups"), ((JSONObject) first.clone()).fluentPut("targetTable", change[0]))).contains(change[1]));
    }
    JSONObject view = create(view("v_d_" + s, "select id from d_" + s, source, first));

    // Groups looked up by source id include the renamed group.
    JSONArray bySource = ok(find("dataViewGroups/findByDataSource", "dataSourceId", sourceId));
    assertTrue(bySource.stream().anyMatch(g -> first.getString("id").equals(((JSONObject) g).getString("id"))));
    JSONArray tree = ok(find("dataViewGroups/findDetailsByDataSource", "dataSourceId", sourceId));
    JSONObject node = (JSONObject) tree.stream().filter(g -> first.getString("id").equals(((JSONObject) g).getString("id"))).findFirst().get();
    // In the tree a group's title is its name, and its children are its views.
    assertEquals("renamed_" + s, node.getString("title"));
    assertEquals("v_d_" + s, node.getJSONArray("children").getJSONObject(0).getString("code"));
    // Without dataSourceId the tree holds the main-database groups.
    JSONArray mainTree = ok(find("dataViewGroups/findDetailsByDataSource"));
    assertTrue(mainTree.stream().anyMatch(g -> main.getString("id").equals(((JSONObject) g).getString("id"))));
    JSONObject details = ok(find("dataViewGroups/findDetailsById", "id", first.getString("id")));
    assertEquals(sourceId, details.getJSONObject("dataSource").getString("id"));

    // Moves the view from first to the main group, which held no views, so it is the first one
    // listed.
    ok(patch("/v1/nebula/dataViewGroups/moveGroup").param("dataViewId", view.getString("id")).param("dataViewGroupId", main.getString("id")));
    JSONArray moved = ok(find("dataViews/findByDataViewGroup", "dataViewGroupId", main.getString("id")));
    assertEquals("v_d_" + s, moved.getJSONObject(0).getString("code"));
  }
}
