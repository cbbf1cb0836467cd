package com.torvevio.platform.app.dataview;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.patch;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.torvevio.platform.app.AbstractPlatformTest;

import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.TestInstance;
import org.springframework.http.MediaType;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;
import org.springframework.test.web.servlet.request.RequestPostProcessor;

/**
 * Helpers of the data-view tests: a real third-party source (database dvsrc_dataview on the local MariaDB, read by
 * the user dvreader, which has a password), tables of 25 orders, and the HTTP calls the tests need.
 * Orders: id 1..25, owner alice/bob/carol by id % 3 (1, 2, 0), amount id * 10, status id % 2,
 * created 2024-01-01 00:00 plus id hours.
 */
@TestInstance(TestInstance.Lifecycle.PER_CLASS)
abstract class AbstractDataViewTest extends AbstractPlatformTest {

  static final String SRC_DB = "dvsrc_dataview";
  static final String SRC_USER = "dvreader";
  static final String SRC_PASSWORD = "dvpass123";
  static final String[] OWNERS = {"carol", "alice", "bob"};

  /** A suffix that keeps this class's codes and tables apart from earlier runs and other classes. */
  final String s = Long.toString(System.nanoTime(), 36);

  static void sql(String... statements) throws Exception {
    try (Connection c = DriverManager.getConnection(
        "jdbc:mysql://127.0.0.1:3306/?useSSL=false", "root", "");
        Statement st = c.createStatement()) {
      for (String statement : statements) {
        st.execute(statement);
      }
    }
  }

  /** Creates schema.table with the 25 orders (and the source database and its reader when needed). */
  static void orders(String schema, String table) throws Exception {
    sql("create database if not exists " + schema,
        "create user if not exists '" + SRC_USER + "'@'%' identified by '" + SRC_PASSWORD + "'",
        "grant select on " + SRC_DB + ".* to '" + SRC_USER + "'@'%'",
        "create table " + schema + "." + table + " (id int primary key, owner varchar(32), amount decimal(10,2),"
            + " status int, created datetime, ref varchar(64))");
    StringBuilder insert = new StringBuilder("insert into " + schema + "." + table + " values ");
    for (int id = 1; id <= 25; id++) {
      insert.append(id > 1 ? "," : "").append(String.format("(%d,'%s',%d,%d,'2024-01-01 00:00:00' + interval %d hour,null)",
          id, OWNERS[id % 3], id * 10, id % 2, id));
    }
    sql(insert.toString());
  }

  /** One source for the tests of a class that need no source of their own: each source keeps a pool of connections open. */
  private JSONObject sharedSource;

  /** Every start opens a pool for each enabled source: this class leaves none of its sources enabled. */
  @AfterAll
  void disableSources() throws Exception {
    for (Object source : this.<JSONArray>ok(get("/v1/nebula/dataSources"))) {
      String code = ((JSONObject) source).getString("code");
      if (code.endsWith("_" + s) && ((JSONObject) source).getIntValue("tstatus") == 1) {
        ok(patch("/v1/nebula/dataSources/updateStatus/" + code).param("tstatus", "0"));
      }
    }
  }

  JSONObject sharedSource() throws Exception {
    if (sharedSource == null) {
      sharedSource = ok(json(post("/v1/nebula/dataSources"), source("ds_shared_" + s)));
    }
    return sharedSource;
  }

  JSONObject source(String code) {
    return JSON.parseObject(String.format("{\"code\":\"%s\",\"type\":\"mysql\",\"address\":\"127.0.0.1\",\"port\":3306,"
        + "\"dbName\":\"%s\",\"userName\":\"%s\",\"password\":\"%s\",\"urlParams\":\"useSSL=false\"}",
        code, SRC_DB, SRC_USER, SRC_PASSWORD));
  }

  /** Performs the call signed in as the given user and returns the ResponseModel. */
  JSONObject call(MockHttpServletRequestBuilder request, RequestPostProcessor user) throws Exception {
    String body = mockMvc.perform(request.with(user)).andReturn().getResponse().getContentAsString(StandardCharsets.UTF_8);
    return JSON.parseObject(body);
  }

  /** The call succeeds (as admin unless a user is given); returns its data. */
  <T> T ok(MockHttpServletRequestBuilder request, RequestPostProcessor... user) throws Exception {
    JSONObject response = call(request, user.length == 0 ? admin() : user[0]);
    assertTrue(response.getBooleanValue("success"), () -> response.toJSONString());
    return (T) response.get("data");
  }

  /** The call fails with an error ResponseModel; returns its message. */
  String err(MockHttpServletRequestBuilder request, RequestPostProcessor... user) throws Exception {
    JSONObject response = call(request, user.length == 0 ? admin() : user[0]);
    assertFalse(response.getBooleanValue("success"), () -> response.toJSONString());
    return response.getString("errorMsg");
  }

  static MockHttpServletRequestBuilder json(MockHttpServletRequestBuilder request, Object body) {
    return request.contentType(MediaType.APPLICATION_JSON).content(body instanceof String ? (String) body : JSON.toJSONString(body));
  }

  /** A group of views on the table of the source (main database when null). */
  JSONObject group(String code, String table, JSONObject source) throws Exception {
    JSONObject group = new JSONObject().fluentPut("groupName", code).fluentPut("code", code).fluentPut("targetTable", table);
    if (source != null) {
      group.put("dataSource", new JSONObject().fluentPut("id", source.getString("id")).fluentPut("code", source.getString("code")));
    }
    return ok(json(post("/v1/nebula/dataViewGroups"), group));
  }

  /** Analyses the SQL (main database when dataSourceCode is null) and returns the view with its fields. */
  JSONObject analyse(String dataSourceCode, String sql) throws Exception {
    JSONObject view = new JSONObject().fluentPut("sourceSql", sql);
    return ok(json(dataSourceCode == null ? patch("/v1/nebula/dataViews/mainSqlAnalysis")
        : patch("/v1/nebula/dataViews/sqlAnalysis").param("dataSourceCode", dataSourceCode), view));
  }

  /**
   * Creates a view from the analysed SQL: every field shown, a filter per "field:opType" given, every system
   * parameter an Integer passed in from outside (callers edit systemFilters for other kinds).
   */
  JSONObject view(String code, String sql, JSONObject dataSource, JSONObject group, String... filters) throws Exception {
    JSONObject view = analyse(dataSource == null ? null : dataSource.getString("code"), sql);
    view.fluentPut("code", code).fluentPut("name", code).fluentPut("sourceSql", sql).fluentPut("tstatus", 1)
        .fluentPut("dataViewGroup", new JSONObject().fluentPut("id", group.getString("id")));
    if (dataSource != null) {
      view.put("dataSource", new JSONObject().fluentPut("id", dataSource.getString("id")));
    }
    for (Object field : view.getJSONArray("fields")) {
      ((JSONObject) field).fluentPut("displayName", ((JSONObject) field).getString("fieldName")).put("tstatus", 1);
    }
    JSONArray filterArray = new JSONArray();
    for (int i = 0; i < filters.length; i++) {
      String[] parts = filters[i].split(":");
      filterArray.add(new JSONObject().fluentPut("field", new JSONObject().fluentPut("fieldName", parts[0]))
          .fluentPut("opType", parts[1]).fluentPut("sortIndex", i + 1).fluentPut("nullable", true).fluentPut("displayName", parts[0]));
    }
    view.put("filters", filterArray);
    for (Object system : view.getJSONArray("systemFilters")) {
      ((JSONObject) system).fluentPut("paramType", "java.lang.Integer").put("paramSourceType", 1);
    }
    return view;
  }

  JSONObject create(JSONObject view) throws Exception {
    return ok(json(post("/v1/nebula/dataViews"), view));
  }

  /** The body of a run: the view code, page, and "name" → {compareValue, mappingType} or {sortType, sortIndex}. */
  static JSONObject run(String viewCode, Object... params) {
    JSONObject invoke = new JSONObject();
    for (int i = 0; i < params.length; i += 2) {
      invoke.put((String) params[i], params[i + 1]);
    }
    return new JSONObject().fluentPut("dataView", new JSONObject().fluentPut("code", viewCode))
        .fluentPut("inputParams", new JSONObject().fluentPut("kuiperInvokeParams", invoke));
  }

  static JSONObject value(Object compareValue, String mappingType) {
    return new JSONObject().fluentPut("compareValue", compareValue).fluentPut("mappingType", mappingType);
  }

  static JSONObject sort(String sortType, int sortIndex) {
    return new JSONObject().fluentPut("sortType", sortType).fluentPut("sortIndex", sortIndex);
  }

  /** Runs a view: third party (path execute…) when dataSourceCode is given, else main (path mainExecute…). */
  <T> T exec(String path, String dataSourceCode, JSONObject body, RequestPostProcessor... user) throws Exception {
    MockHttpServletRequestBuilder request = post("/v1/nebula/dataViews/" + path);
    if (dataSourceCode != null) {
      request.param("dataSourceCode", dataSourceCode);
    }
    return ok(json(request, body), user);
  }

  static void assertIds(JSONArray rows, Integer... ids) {
    JSONArray actual = new JSONArray();
    rows.forEach(row -> actual.add(((JSONObject) row).getInteger("id")));
    assertEquals(JSON.toJSONString(ids), actual.toJSONString());
  }

  static MockHttpServletRequestBuilder find(String path, String... params) {
    MockHttpServletRequestBuilder request = get("/v1/nebula/" + path);
    for (int i = 0; i < params.length; i += 2) {
      request.param(params[i], params[i + 1]);
    }
    return request;
  }
}
