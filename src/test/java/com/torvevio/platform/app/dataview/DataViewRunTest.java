/*
 * Exercises data views end to end through MockMvc: SQL analysis, creating and finding views with
 * their fields, filters and system parameters, and running them on a separate source database and
 * on the application's main database. Setup builds matching order tables in both databases and one
 * view over each with the same SQL and filters, so both kinds of run must return the same ids. The
 * filtered helper builds one request body that execute, paging, top-1 and the Excel export all
 * share. Later tests rewrite the analysed SQL through interceptors, bind preset and date
 * parameters, and check Oracle SQL text without any Oracle database.
 */
package com.torvevio.platform.app.dataview;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.patch;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.torvevio.platform.core.common.enums.SQLCorrelationEnum;
import com.torvevio.platform.core.entity.DataViewAuthInterceptorEntity;
import com.torvevio.platform.core.entity.DataViewEntity;
import com.torvevio.platform.core.entity.DataViewFieldEntity;
import com.torvevio.platform.core.entity.DataViewFilterEntity;
import com.torvevio.platform.core.interceptor.DataViewAuthInterceptor;
import com.torvevio.platform.core.repository.dataview.analysis.OracleSqlAnalysis;
import com.torvevio.platform.core.repository.dataview.analysis.SqlAnalysis;
import com.torvevio.platform.core.service.dataview.DataViewAuthInterceptorService;
import com.torvevio.platform.core.service.invoke.model.InvokeOperations;
import com.torvevio.platform.core.service.invoke.model.InvokeParams;

import java.io.ByteArrayInputStream;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.support.DefaultListableBeanFactory;
import org.springframework.data.domain.PageRequest;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.web.util.NestedServletException;

/** Views and their parts, runs on the source and the main database, echo, Excel, interceptors. */
public class DataViewRunTest extends AbstractDataViewTest {

  /**
   * %s takes the table name. {:st} is a system parameter, which analysis reports under
   * systemFilters with paramName "st". The five selected columns become the five fields counted in
   * several tests.
   */
  static final String SQL = "select id, owner, amount, status, created from %s where status = {:st}";

  /**
   * The application's own database. It is used to create and drop tables there, and to read its
   * schema name through MySQL's database() function.
   */
  @Autowired
  private JdbcTemplate mainDb;

  /**
   * Lets a test register an interceptor as a singleton bean at run time, so that an interceptor
   * record with classType 1 can find it by name.
   */
  @Autowired
  private DefaultListableBeanFactory beanFactory;

  /**
   * Interceptor records are saved and updated through the service directly, not over HTTP.
   */
  @Autowired
  private DataViewAuthInterceptorService interceptorService;

  private JSONObject source;
  private JSONObject group;
  /**
   * A view over the source's table. Runs of it pass the source code as dataSourceCode.
   */
  private JSONObject thirdView;
  /**
   * A view with no source, so it runs against the main database. Its runs pass a null source code.
   */
  private JSONObject mainView;
  private String mainTable;

  /**
   * Order matters: the tables must exist before the source, the groups and the views that name
   * them are created.
   */
  @BeforeAll
  void views() throws Exception {
    // Creates and fills the orders table in the source database. The id numbers asserted later
    // rely on 25 rows, with status 1 on odd ids and 0 on even ids.
    orders(SRC_DB, "o_" + s);
    mainTable = "mo_" + s;
    // The same rows are put in the main database, in the schema the JdbcTemplate is connected to.
    orders(mainDb.queryForObject("select database()", String.class), mainTable);
    source = sharedSource();
    group = group("g_r_" + s, "o_" + s, source);
    thirdView = create(view("v_r_" + s, String.format(SQL, "o_" + s), source, group, "owner:LIKE", "amount:BETWEEN"));
    // A null source places the group, and so the view, on the main database.
    JSONObject mainGroup = group("g_mr_" + s, mainTable, null);
    mainView = create(view("v_mr_" + s, String.format(SQL, mainTable), null, mainGroup, "owner:LIKE", "amount:BETWEEN"));
  }

  /** Every start reads the main database's tables: drop the ones made here. */
  @AfterAll
  void dropTables() {
    // "if exists" covers the interceptor test's mi_ table when that test did not run or failed
    // before creating it.
    mainDb.execute("drop table if exists " + mainTable + ", mi_" + s);
  }

  @Test
  void sqlIsAnalysedAndOnlySelectsAndCodesWithoutChineseAreTaken() throws Exception {
    // Analysing the view SQL against the source reads the physical table. The first field, id,
    // comes back as an Integer column of o_ with physical set to true.
    JSONObject analysed = analyse(source.getString("code"), String.format(SQL, "o_" + s));
    JSONArray fields = analysed.getJSONArray("fields");
    assertEquals(5, fields.size());
    JSONObject id = fields.getJSONObject(0);
    assertEquals("id", id.getString("fieldName"));
    assertEquals("java.lang.Integer", id.getString("fieldType"));
    assertEquals("o_" + s, id.getString("targetTable"));
    assertEquals(Boolean.TRUE, id.getBoolean("physical"));
    assertEquals("st", analysed.getJSONArray("systemFilters").getJSONObject(0).getString("paramName"));
    // A null source code makes the analysis run against the main database's table.
    assertEquals(5, analyse(null, String.format(SQL, mainTable)).getJSONArray("fields").size());

    // Each statement must be refused: a delete, an update, and a select followed by a second
    // statement after ";".
    for (String bad : new String[] {"delete from o_" + s, "update o_" + s + " set owner = 'x'", "select * from o_" + s + "; drop table o_" + s}) {
      err(json(patch("/v1/nebula/dataViews/sqlAnalysis").param("dataSourceCode", source.getString("code")),
          new JSONObject().fluentPut("sourceSql", bad)));
    }
    // The first argument is the view code. A code with Chinese characters is refused when the view
    // is created.
    JSONObject chinese = view("视图_" + s, "select id from o_" + s, source, group);
    assertTrue(err(json(post("/v1/nebula/dataViews"), chinese)).contains("中文"));
  }

  @Test
  void viewsAndTheirPartsAreUpdatedAndFound() throws Exception {
    // A new view with the same SQL and filters as thirdView, so its counts match the analysis
    // above.
    String code = create(view("v_p_" + s, String.format(SQL, "o_" + s), source, group, "owner:LIKE", "amount:BETWEEN")).getString("code");
    JSONObject details = ok(find("dataViews/findDetailsByCode", "code", code));
    assertEquals(5, details.getJSONArray("fields").size());
    // The two filters are the owner LIKE and amount BETWEEN given to view().
    assertEquals(2, details.getJSONArray("filters").size());
    assertEquals("st", details.getJSONArray("systemFilters").getJSONObject(0).getString("paramName"));
    String viewId = details.getString("id");

    JSONArray tree = ok(find("dataViews/findByDataSourceCode", "dataSourceCode", source.getString("code")));
    // The tree lists groups, each with a children array of views. The matching view is searched
    // across all groups, and outCount equals its five fields.
    JSONObject child = (JSONObject) tree.stream().flatMap(g -> ((JSONObject) g).getJSONArray("children").stream())
        .filter(v -> code.equals(((JSONObject) v).getString("code"))).findFirst().get();
    assertEquals(5, child.getIntValue("outCount"));
    // With no dataSourceCode, the tree is the main database's tree, which must hold mainView.
    JSONArray mainTree = ok(find("dataViews/findByDataSourceCode"));
    assertTrue(mainTree.toJSONString().contains(mainView.getString("code")));
    assertTrue(((JSONArray) ok(find("dataViews/findByDataSource", "dataSourceId", source.getString("id")))).toJSONString().contains(code));
    String fieldId = details.getJSONArray("fields").getJSONObject(0).getString("id");
    String filterId = details.getJSONArray("filters").getJSONObject(0).getString("id");
    String systemId = details.getJSONArray("systemFilters").getJSONObject(0).getString("id");
    // Each part, whether a field, a filter or a system filter, leads back to the same view id.
    assertEquals(viewId, ((JSONObject) ok(find("dataViews/findByFields", "fieldsId", fieldId))).getString("id"));
    assertEquals(viewId, ((JSONObject) ok(find("dataViews/findByFilters", "filtersId", filterId))).getString("id"));
    assertEquals(viewId, ((JSONObject) ok(find("dataViews/findBySystemFilters", "systemFiltersId", systemId))).getString("id"));
    details.getJSONArray("fields").stream().map(f -> (JSONObject) f).filter(f -> "owner".equals(f.getString("fieldName")))
        .forEach(f -> f.put("sortIndex", 9));
    JSONObject updated = ok(json(patch("/v1/nebula/dataViews"), details.fluentPut("name", "renamed")));
    assertEquals("renamed", updated.getString("name"));
    assertTrue(((JSONObject) ok(find("dataViews/findDetailsByCode", "code", code))).getJSONArray("fields").stream()
        .anyMatch(f -> "owner".equals(((JSONObject) f).getString("fieldName")) && ((JSONObject) f).getIntValue("sortIndex") == 9));

    // fields one at a time
    JSONObject dataView = new JSONObject().fluentPut("id", viewId);
    JSONObject ref = ok(json(post("/v1/nebula/dataViewFields"), new JSONObject().fluentPut("dataView", dataView).fluentPut("fieldName", "ref")
        .fluentPut("fieldType", "java.lang.String").fluentPut("displayName", "ref").fluentPut("sortIndex", 6).fluentPut("physical", true)
        .fluentPut("targetField", "ref").fluentPut("tstatus", 0)));
    // The dataView reference is set again on the patched field body before it is sent.
    JSONObject renamedField = ok(json(patch("/v1/nebula/dataViewFields"), ref.fluentPut("displayName", "参考").fluentPut("dataView", dataView)));
    assertEquals("参考", renamedField.getString("displayName"));
    assertEquals(6, ((JSONArray) ok(find("dataViewFields/findByDataView", "dataViewId", viewId))).size());
    assertEquals(viewId, ((JSONObject) ok(find("dataViewFields/findDetailsById", "id", ref.getString("id")))).getJSONObject("dataView").getString("id"));
    // No field of this view is of the auth type, so the list is empty.
    assertEquals(0, ((JSONArray) ok(find("dataViewFields/findAuthTypeFieldsByDataView", "dataViewId", viewId))).size());

    // filters one at a time
    JSONObject statusFilter = ok(json(post("/v1/nebula/dataViewFilters"), new JSONObject().fluentPut("dataView", dataView)
        .fluentPut("field", new JSONObject().fluentPut("id", ref.getString("id"))).fluentPut("opType", "EQ").fluentPut("sortIndex", 3)
        .fluentPut("nullable", true).fluentPut("displayName", "ref")));
    // The same filter record is patched, changing its operator from EQ to NEQ.
    JSONObject neq = ok(json(patch("/v1/nebula/dataViewFilters"), statusFilter.fluentPut("opType", "NEQ")));
    assertEquals("NEQ", neq.getString("opType"));
    assertEquals(3, ((JSONArray) ok(find("dataViewFilters/findByDataView", "dataViewId", viewId))).size());
    assertEquals(1, ((JSONArray) ok(find("dataViewFilters/findByField", "fieldId", ref.getString("id")))).size());
    assertEquals("ref", ((JSONObject) ok(find("dataViewFilters/findDetailsById", "id", neq.getString("id")))).getJSONObject("field").getString("fieldName"));

    // system parameters one at a time
    JSONObject system = ok(json(post("/v1/nebula/dataViewSystems"), new JSONObject().fluentPut("dataView", dataView).fluentPut("paramName", "lim")
        .fluentPut("paramType", "java.lang.Integer").fluentPut("paramSourceType", 2).fluentPut("paramValue", "5")));
    // Patching changes only paramValue, from 5 to 7.
    JSONObject changed = ok(json(patch("/v1/nebula/dataViewSystems"), system.fluentPut("paramValue", "7")));
    assertEquals("7", changed.getString("paramValue"));
    // Two system parameters: st from the SQL and lim added here.
    assertEquals(2, ((JSONArray) ok(find("dataViewSystems/findByDataView", "dataViewId", viewId))).size());
    assertEquals(viewId, ((JSONObject) ok(find("dataViewSystems/findDetailsById", "id", system.getString("id")))).getJSONObject("dataView").getString("id"));
  }

  /** st = 1 (odd ids), owner like "li" (alice: 1, 7, 13, 19, 25), amount between 60 and 250, by amount desc: 25, 19, 13, 7. */
  private JSONObject filtered(JSONObject view, int page, int size) {
    // BETWEEN takes a two-element list. The sort rides on the amount value. Pages are zero-based:
    // with size 3, page 0 holds 25, 19 and 13, and page 1 holds only 7.
    return run(view.getString("code"), "st", value(1, "java.lang.Integer"), "owner", value("li", "java.lang.String"),
        "amount", value(Arrays.asList(60, 250), "java.math.BigDecimal").fluentPut("sortType", "desc").fluentPut("sortIndex", 1))
        .fluentPut("page", new JSONObject().fluentPut("page", page).fluentPut("size", size));
  }

  @Test
  void runsFilterSortAndPageAlikeOnTheSourceAndOnTheMainDatabase() throws Exception {
    String code = source.getString("code");
    // execute returns all four rows even though the body asks for size 3. Only the ByPage calls
    // cut pages.
    assertIds(exec("execute", code, filtered(thirdView, 0, 3)), 25, 19, 13, 7);
    JSONObject page = exec("executeByPage", code, filtered(thirdView, 0, 3));
    assertIds(page.getJSONArray("content"), 25, 19, 13);
    assertEquals(4, page.getIntValue("totalElements"));
    // The second page of three holds just the fourth match, id 7.
    assertIds(((JSONObject) exec("executeByPage", code, filtered(thirdView, 1, 3))).getJSONArray("content"), 7);
    // Top-1 takes the first row in amount-descending order, which is 25.
    assertIds(exec("executeTop1", code, filtered(thirdView, 0, 3)), 25);

    assertIds(exec("mainExecute", null, filtered(mainView, 0, 3)), 25, 19, 13, 7);
    JSONObject mainPage = exec("mainExecuteByPage", null, filtered(mainView, 0, 3));
    assertIds(mainPage.getJSONArray("content"), 25, 19, 13);
    assertEquals(4, mainPage.getIntValue("totalElements"));
    assertIds(exec("mainExecuteTop1", null, filtered(mainView, 0, 3)), 25);
    // Only st = 0, with no sorting. That gives 12 even ids in total, and page 1 of size 5 holds
    // rows 6 to 10, so it has 5 rows.
    JSONObject unsorted = run(mainView.getString("code"), "st", value(0, "java.lang.Integer")).fluentPut("page", new JSONObject().fluentPut("page", 1).fluentPut("size", 5));
    JSONObject second = exec("mainExecuteByPage", null, unsorted);
    assertEquals(12, second.getIntValue("totalElements"));
    assertEquals(5, second.getJSONArray("content").size());

    // A run with no value for the system parameter st is refused with an error about externally
    // passed parameters.
    assertTrue(err(json(post("/v1/nebula/dataViews/execute").param("dataSourceCode", code), run(thirdView.getString("code")))).contains("外部传入的参数"));
  }

  @Test
  void rowsAreFetchedByKey() throws Exception {
    for (JSONObject view : new JSONObject[] {thirdView, mainView}) {
      // Keys 3, 7 and 8 are asked for, but st = 1 keeps only odd ids, so 8 drops out.
      JSONObject body = run(view.getString("code"), "st", value(1, "java.lang.Integer")).fluentPut("primaryKey", "id")
          .fluentPut("primaryValue", Arrays.asList("3", "7", "8"));
      assertIds(ok(json(post("/v1/nebula/dataViews/findByViewAndDataKey"), body)), 3, 7);
    }
  }

  /** {:lo} twice, {:st} between them: ids 11 to 19 with status 1. */
  @Test
  void aSystemParameterMayStandTwiceInTheSql() throws Exception {
    // {:lo} appears twice, so both places must be bound. With lo = 10 this reads id > 10 and id <
    // 20 with status 1, which gives 11, 13, 15, 17 and 19.
    create(view("v_tw_" + s, "select id from o_" + s + " where id > {:lo} and status = {:st} and id < {:lo} + 10", source, group));
    JSONObject body = run("v_tw_" + s, "lo", value(10, "java.lang.Integer"), "st", value(1, "java.lang.Integer"));
    assertIds(exec("execute", source.getString("code"), body), 11, 13, 15, 17, 19);
    // Of keys 9, 11, 12 and 19, 9 fails id > 10 and 12 has status 0, leaving 11 and 19.
    assertIds(ok(json(post("/v1/nebula/dataViews/findByViewAndDataKey"), body.fluentPut("primaryKey", "id")
        .fluentPut("primaryValue", Arrays.asList("9", "11", "12", "19")))), 11, 19);
  }

  @Test
  void twoSortFieldsWithTheSameIndexBothSort() throws Exception {
    create(view("v_so_" + s, "select id, owner, status from o_" + s, source, group, "owner:EQ", "status:EQ"));
    // Both fields ask for an ascending sort at index 1.
    JSONArray rows = exec("execute", source.getString("code"), run("v_so_" + s, "owner", sort("asc", 1), "status", sort("asc", 1)));
    List<String> ownerFirst = rows.stream().map(r -> ((JSONObject) r).getString("owner") + ((JSONObject) r).getString("status")).collect(Collectors.toList());
    List<String> statusFirst = rows.stream().map(r -> ((JSONObject) r).getString("status") + ((JSONObject) r).getString("owner")).collect(Collectors.toList());
    // Which field leads the sort is not fixed by equal indexes, so either concatenation order may
    // come out sorted.
    assertTrue(ownerFirst.stream().sorted().collect(Collectors.toList()).equals(ownerFirst)
        || statusFirst.stream().sorted().collect(Collectors.toList()).equals(statusFirst), ownerFirst::toString);
  }

  @Test
  void anExcelExportHoldsTheHeadersAndRowsOfTheView() throws Exception {
    JSONArray columns = new JSONArray();
    columns.add(new JSONObject().fluentPut("fieldName", "owner").fluentPut("displayName", "所有者").fluentPut("sortIndex", 2)
        .fluentPut("dicts", new JSONObject().fluentPut("爱丽丝", "alice")));
    columns.add(new JSONObject().fluentPut("fieldName", "id").fluentPut("displayName", "编号").fluentPut("sortIndex", 1));
    columns.add(new JSONObject().fluentPut("fieldName", "amount").fluentPut("displayName", "金额").fluentPut("sortIndex", 3));
    columns.add(new JSONObject().fluentPut("fieldName", "created").fluentPut("displayName", "创建").fluentPut("sortIndex", 4)
        .fluentPut("fieldType", "java.util.Date").fluentPut("format", "yyyy/MM/dd HH:mm"));
    // The first pass exports from the source with thirdView. The second pass uses a null code with
    // mainView.
    for (String code : new String[] {source.getString("code"), null}) {
      JSONObject view = code == null ? mainView : thirdView;
      // The body asks for a page of size 1, yet the sheet has four data rows, so the export does
      // not page. getLastRowNum is zero-based: the header is row 0, followed by data rows 1 to 4.
      JSONObject body = filtered(view, 0, 1);
      // The export takes its view, inputs and columns as request parameters holding JSON text, not
      // as a JSON body.
      byte[] bytes = mockMvc.perform(post("/v1/nebula/dataViews/exportExcel").with(admin()).param("dataSourceCode", code)
          .param("dataView", body.getJSONObject("dataView").toJSONString()).param("inputParams", body.getJSONObject("inputParams").toJSONString())
          .param("exportExcelParams", columns.toJSONString())).andReturn().getResponse().getContentAsByteArray();
      try (XSSFWorkbook workbook = new XSSFWorkbook(new ByteArrayInputStream(bytes))) {
        Sheet sheet = workbook.getSheetAt(0);
        assertEquals("编号", sheet.getRow(0).getCell(0).getStringCellValue());
        assertEquals("所有者", sheet.getRow(0).getCell(1).getStringCellValue());
        assertEquals("金额", sheet.getRow(0).getCell(2).getStringCellValue());
        assertEquals(4, sheet.getLastRowNum());
        assertEquals(25, (int) sheet.getRow(1).getCell(0).getNumericCellValue());
        assertEquals("爱丽丝", sheet.getRow(1).getCell(1).getStringCellValue());
        // The first row is the largest amount in range, 250, on id 25.
        assertEquals(250.0, sheet.getRow(1).getCell(2).getNumericCellValue());
        assertEquals("2024/01/02 01:00", sheet.getRow(1).getCell(3).getStringCellValue());
        assertEquals(7, (int) sheet.getRow(4).getCell(0).getNumericCellValue());
      }
    }
    // the failure of an export reaches the caller
    assertThrows(NestedServletException.class, () -> mockMvc.perform(post("/v1/nebula/dataViews/exportExcel").with(admin())
        .param("dataView", thirdView.toJSONString()).param("exportExcelParams", "not json")));
  }

  /** Keeps the first three rows: edits the analysed SQL (no sorting is asked, so it ends with the conditions). */
  public static class FirstThreeInterceptor implements DataViewAuthInterceptor {
    @Override
    public void intercept(SqlAnalysis sqlAnalysis) {
      // s01y01s01 is the alias that analysis wraps the view SQL in, as the Oracle test's expected
      // text shows. Appending a condition works only because no order by is added after the
      // conditions.
      sqlAnalysis.getResult().put(SQLCorrelationEnum.RESULT_SQL, sqlAnalysis.getResult().get(SQLCorrelationEnum.RESULT_SQL) + " and s01y01s01.id <= 3");
    }
  }

  @Test
  void aViewsInterceptorByClassOrBeanNameEditsTheAnalysedSql() throws Exception {
    // The group created next names mi_, so that table is made first in the main database.
    mainDb.execute("create table mi_" + s + " (id int primary key)");
    JSONObject group = group("g_i_" + s, "mi_" + s, null);
    // The view reads all 25 rows of mainTable with no filter, so only the interceptor narrows the
    // result.
    JSONObject view = create(view("v_i_" + s, "select id from " + mainTable, null, group));
    DataViewEntity dataView = new DataViewEntity();
    dataView.setId(view.getString("id"));
    DataViewAuthInterceptorEntity interceptor = new DataViewAuthInterceptorEntity();
    interceptor.setDataView(dataView);
    // classType 0 names the interceptor by class name. The saved entity returned by create is
    // reused for the update.
    interceptor.setClassType(0);
    interceptor.setInterceptor(FirstThreeInterceptor.class.getName());
    interceptor = interceptorService.create(interceptor);
    assertIds(exec("mainExecute", null, run(view.getString("code"))), 1, 2, 3);

    String beanName = "dvLastTwoInterceptor_" + s;
    beanFactory.registerSingleton(beanName, (DataViewAuthInterceptor) analysis -> analysis.getResult()
        .put(SQLCorrelationEnum.RESULT_SQL, analysis.getResult().get(SQLCorrelationEnum.RESULT_SQL) + " and s01y01s01.id >= 24"));
    interceptor.setClassType(1);
    interceptor.setInterceptor(beanName);
    interceptorService.update(interceptor);
    assertIds(exec("mainExecute", null, run(view.getString("code"))), 24, 25);
  }

  @Test
  void aPresetSystemParameterTakesItsValueFromTheParamKey() throws Exception {
    // Ids 2 and 5 become the only rows whose owner is the account these calls run as.
    sql("update " + SRC_DB + ".o_" + s + " set owner = 'admin' where id in (2, 5)");
    JSONObject view = view("v_me_" + s, "select id, owner from o_" + s + " where owner = {:me}", source, group);
    // paramSourceType 3 takes the value of {:me} from the paramKey userAccount, not from the
    // request, so the run sends no inputs.
    view.getJSONArray("systemFilters").getJSONObject(0).fluentPut("paramSourceType", 3).fluentPut("paramKey", "userAccount")
        .fluentPut("paramType", "java.lang.String");
    create(view);
    assertIds(exec("execute", source.getString("code"), run("v_me_" + s)), 2, 5);
  }

  @Test
  void aDateParameterOfASourceIsBoundWithItsTime() throws Exception {
    JSONObject view = view("v_since_" + s, "select id from o_" + s + " where created >= {:since}", source, group);
    view.getJSONArray("systemFilters").getJSONObject(0).put("paramType", "java.util.Date");
    create(view);
    // The expected ids 21 to 25 depend on the bound value keeping its time of day, not only the
    // date.
    assertIds(exec("execute", source.getString("code"), run("v_since_" + s, "since", value("2024-01-01 21:00:00", "java.util.Date"))), 21, 22, 23, 24, 25);
  }

  /** No Oracle runs here: the SQL an Oracle source would get (|| for LIKE, a count, rownum paging). */
  @Test
  void oracleSqlConcatenatesWithBarsCountsAndPagesByRownum() {
    DataViewEntity dataView = new DataViewEntity();
    dataView.setSourceSql("select id, owner from orders");
    DataViewFieldEntity owner = new DataViewFieldEntity();
    owner.setFieldName("owner");
    DataViewFilterEntity filter = new DataViewFilterEntity();
    filter.setField(owner);
    filter.setOpType("LIKE");
    InvokeOperations like = new InvokeOperations();
    like.setCompareValue("li");
    like.setMappingType("java.lang.String");
    like.setSortType("asc");
    like.setSortIndex(1);
    InvokeParams params = new InvokeParams();
    params.add("owner", like, false);
    // PageRequest.of(2, 10) is the zero-based third page of ten, rows 21 to 30. That is where
    // rownum <= 30 and rn_ > 20 in the expected SQL come from.
    OracleSqlAnalysis analysis = new OracleSqlAnalysis(dataView, Collections.singleton(filter), null, null, null, params,
        PageRequest.of(2, 10), Collections.singleton(owner), null);
    analysis.analysis();
    // This is compared as literal text, including the doubled percent signs and the double space
    // after 1=1.
    String base = "select * from (select id, owner from orders) s01y01s01 where 1=1  and s01y01s01.owner like '%%' || ? || '%%'";
    // The count wraps the filtered SQL without its order by.
    assertEquals("select count(*) from (" + base + ") c_", analysis.getResult().get(SQLCorrelationEnum.PRE_ORDER_PAGE_SQL));
    assertEquals("select * from (select p_.*, rownum rn_ from (" + base + " order by  s01y01s01.owner asc) p_ where rownum <= 30) where rn_ > 20",
        analysis.getResult().get(SQLCorrelationEnum.RESULT_SQL));
  }
}
