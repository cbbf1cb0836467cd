/*
 * Runs a migration round trip. Objects of each kind are created through services or the HTTP API,
 * MigrateExportService packs the chosen ids into a zip of serialized entries, and
 * MigrateImportService uploads, analyses and executes that zip. The first test renames the
 * originals' codes with SQL so the import has to create new rows, then checks the analysis counts
 * and that the rebuilt objects work and point at the data source and remote address that were
 * kept. The second test imports onto codes that still exist, expecting nothing to be created, and
 * checks how bad input is refused. ok() wraps each HTTP call and keeps the security context across
 * it.
 */
package com.torvevio.platform.app.misc;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.patch;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.torvevio.platform.app.AbstractPlatformTest;
import com.torvevio.platform.core.entity.DictCategoryEntity;
import com.torvevio.platform.core.entity.DictEntity;
import com.torvevio.platform.core.entity.EnvironmentVariableEntity;
import com.torvevio.platform.core.entity.MigrateConfigAnalysisEntity;
import com.torvevio.platform.core.entity.MigrateImportEntity;
import com.torvevio.platform.core.entity.RemoteServiceAddressEntity;
import com.torvevio.platform.core.entity.RemoteServiceEntity;
import com.torvevio.platform.core.service.CodeRuleService;
import com.torvevio.platform.core.service.DictCategoryService;
import com.torvevio.platform.core.service.DictItemService;
import com.torvevio.platform.core.service.DictService;
import com.torvevio.platform.core.service.EnvironmentVariableService;
import com.torvevio.platform.core.service.RemoteServiceAddressService;
import com.torvevio.platform.core.service.RemoteServiceService;
import com.torvevio.platform.core.service.file.NebulaFileService;
import com.torvevio.platform.core.service.migrate.MigrateExportService;
import com.torvevio.platform.core.service.migrate.MigrateImportService;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.ObjectOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.Principal;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.MediaType;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.mock.web.MockMultipartFile;
import org.springframework.security.core.context.SecurityContext;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.security.test.context.support.WithMockUser;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;

/**
 * Migration: export data views, code rules, dictionaries, environment variables and remote services into
 * a zip, then upload, analyse and execute it, into a fresh state and into existing codes.
 */
@WithMockUser(username = "admin")
class MigrateTest extends AbstractPlatformTest {

  /**
   * Principal has one abstract method, getName, so this lambda is a principal named admin for the
   * service calls that take the caller explicitly.
   */
  private static final Principal ADMIN = () -> "admin";

  @Autowired
  private MigrateExportService migrateExportService;
  @Autowired
  private MigrateImportService migrateImportService;
  @Autowired
  private CodeRuleService codeRuleService;
  @Autowired
  private DictCategoryService dictCategoryService;
  @Autowired
  private DictService dictService;
  @Autowired
  private DictItemService dictItemService;
  @Autowired
  private EnvironmentVariableService environmentVariableService;
  @Autowired
  private RemoteServiceAddressService remoteServiceAddressService;
  @Autowired
  private RemoteServiceService remoteServiceService;
  @Autowired
  private NebulaFileService nebulaFileService;
  @Autowired
  private JdbcTemplate jdbc;

  /**
   * A body is serialized as JSON only when one is given, so PATCH calls that carry only parameters
   * send none; the response must report success, and its full text becomes the failure message
   * otherwise.
   */
  private JSONObject ok(MockHttpServletRequestBuilder request, Object body) throws Exception {
    if (body != null) {
      request.contentType(MediaType.APPLICATION_JSON).content(JSONObject.toJSONString(body));
    }
    // the request ends by clearing the thread's security context, which the service calls of this test use
    SecurityContext context = SecurityContextHolder.getContext();
    JSONObject response = JSONObject.parseObject(mockMvc.perform(request.with(admin())).andReturn().getResponse()
        .getContentAsString(StandardCharsets.UTF_8));
    // Putting the saved context back before the assertion keeps the admin login for the service
    // calls that follow in the same test.
    SecurityContextHolder.setContext(context);
    assertTrue(response.getBooleanValue("success"), response::toJSONString);
    // The data object is returned for callers that need ids from it; calls that ignore it, such as
    // updateContent, pass it by.
    return response.getJSONObject("data");
  }

  /** A data view on a table of a third-party source (a database of the local MariaDB read by mgreader). */
  private JSONObject dataView(String s) throws Exception {
    // The if-not-exists forms let each test and each run repeat these statements, while the table
    // name carries the suffix, so every call adds a new table; the reader account gets select
    // rights only.
    jdbc.execute("create database if not exists mgsrc_misc");
    jdbc.execute("create user if not exists 'mgreader'@'%' identified by 'mgpass123'");
    jdbc.execute("grant select on mgsrc_misc.* to 'mgreader'@'%'");
    jdbc.execute("create table mgsrc_misc.t_" + s + " (id int primary key, name varchar(32))");
    // Registers a data source over the API that reads that database with the reader account.
    JSONObject source = ok(post("/v1/nebula/dataSources"), new JSONObject().fluentPut("code", "ms_" + s).fluentPut("type", "mysql")
        .fluentPut("address", "127.0.0.1").fluentPut("port", 3306).fluentPut("dbName", "mgsrc_misc").fluentPut("userName", "mgreader")
        .fluentPut("password", "mgpass123").fluentPut("urlParams", "useSSL=false"));
    // The group targets the new table and refers to the source by both id and code.
    JSONObject group = ok(post("/v1/nebula/dataViewGroups"), new JSONObject().fluentPut("groupName", "mg_" + s).fluentPut("code", "mg_" + s)
        .fluentPut("targetTable", "t_" + s).fluentPut("dataSource", new JSONObject().fluentPut("id", source.getString("id")).fluentPut("code", "ms_" + s)));
    // sqlAnalysis works out the view's fields from the SQL against the named source; the draft it
    // returns is then completed with code, name, status, an empty filter list and references to
    // group and source.
    JSONObject view = ok(patch("/v1/nebula/dataViews/sqlAnalysis").param("dataSourceCode", "ms_" + s),
        new JSONObject().fluentPut("sourceSql", "select id, name from t_" + s));
    view.fluentPut("code", "mv_" + s).fluentPut("name", "mv_" + s).fluentPut("sourceSql", "select id, name from t_" + s)
        .fluentPut("tstatus", 1).fluentPut("filters", new JSONArray())
        .fluentPut("dataViewGroup", new JSONObject().fluentPut("id", group.getString("id")))
        .fluentPut("dataSource", new JSONObject().fluentPut("id", source.getString("id")));
    // Each analysed field is saved with its field name as display name and status 1.
    for (Object field : view.getJSONArray("fields")) {
      ((JSONObject) field).fluentPut("displayName", ((JSONObject) field).getString("fieldName")).put("tstatus", 1);
    }
    // The source and group ids are added to the saved view so the tests can find and check them
    // later.
    return ok(post("/v1/nebula/dataViews"), view).fluentPut("sourceId", source.getString("id")).fluentPut("groupId", group.getString("id"));
  }

  /**
   * The address is saved first because the service refers to it; the JSON file is written at the
   * path and name the service records, which is where the export picks it up.
   */
  private RemoteServiceEntity remoteService(String s) {
    RemoteServiceAddressEntity address = new RemoteServiceAddressEntity();
    address.setCode("ma_" + s);
    address.setAlias("ma_" + s);
    address.setProtocolType(1);
    address.setConnectionType(1);
    address.setAddress("http://127.0.0.1:9");
    address.setAddressStatus(1);
    address = remoteServiceAddressService.create(address);
    RemoteServiceEntity service = new RemoteServiceEntity();
    service.setCode("mr_" + s);
    service.setRemoteServiceAddress(address);
    service.setRequestURL("/orders");
    service.setRequestMethod("GET");
    service.setRemoteServiceStatus(1);
    service.setJsonRelativePath("/remoteServiceJson/" + s);
    service.setJsonName(s + ".json");
    // The name is passed twice, as stored and as original name, with the JSON bytes as content.
    nebulaFileService.saveFile(service.getJsonRelativePath(), service.getJsonName(), service.getJsonName(), "{\"a\":1}".getBytes());
    return remoteServiceService.create(service);
  }

  /**
   * Maps each entry name to its bytes; readAllBytes on a ZipInputStream stops at the end of the
   * current entry, so each value holds one entry only.
   */
  private Map<String, byte[]> entries(byte[] zip) throws Exception {
    Map<String, byte[]> entries = new HashMap<>();
    try (ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(zip))) {
      for (ZipEntry entry = in.getNextEntry(); entry != null; entry = in.getNextEntry()) {
        entries.put(entry.getName(), in.readAllBytes());
      }
    }
    return entries;
  }

  /**
   * The import code must be unique, as the second test shows; the display name is derived from it
   * and ADMIN is the uploader.
   */
  private MigrateImportEntity upload(String code, byte[] zip) {
    return migrateImportService.upload(code, "迁移" + code, ADMIN, new MockMultipartFile("file", "migrate.zip", "application/zip", zip));
  }

  @Test
  void exportUploadAnalyseAndExecuteIntoAFreshState() throws Exception {
    String s = DictTest.unique();
    JSONObject view = dataView(s);
    // updateContent gives the rule a script whose result is M1, which the imported rule must
    // reproduce.
    String ruleId = ok(post("/v1/nebula/codeRules"), CodeRuleTest.rule("MR" + s)).getString("id");
    ok(patch("/v1/nebula/codeRules/updateContent").param("ruleId", ruleId).param("content", "resultKey = 'M1'"), null);
    // The script's id is needed to rename it below.
    String scriptId = codeRuleService.findDetailsByIds(new String[] {ruleId}).iterator().next().getScript().getId();
    // A two-level category tree, a dictionary under its leaf and two items in the dictionary.
    DictCategoryEntity top = dictCategoryService.create(DictTest.category("mc1" + s), null);
    DictCategoryEntity leaf = dictCategoryService.create(DictTest.category("mc2" + s), top.getId());
    DictEntity dict = dictService.create(DictTest.dict("MD" + s), leaf.getId());
    dictItemService.create("MD" + s, DictTest.item("k1", "v1", 1));
    dictItemService.create("MD" + s, DictTest.item("k2", "v2", 2));
    EnvironmentVariableEntity env = environmentVariableService.save(EnvironmentVariableTest.env("ME" + s, "mk" + s));
    RemoteServiceEntity remote = remoteService(s);

    // The arrays are views, rules, dictionaries, variables and remote services, in that order.
    byte[] zip = migrateExportService.export(new String[] {view.getString("id")}, new String[] {ruleId},
        new String[] {dict.getId()}, new String[] {env.getId()}, new String[] {remote.getId()});
    Map<String, byte[]> entries = entries(zip);
    // One entry per kind plus the JSON file under its relative path without the leading slash.
    for (String name : new String[] {"dataview.in", "codeRule.in", "dict.in", "env.in", "remote.in", "remoteServiceJson/" + s + "/" + s + ".json"}) {
      assertTrue(entries.containsKey(name), name + " in " + entries.keySet());
    }
    // One entry holds the script source as plain UTF-8 text.
    assertTrue(entries.keySet().stream().anyMatch(name -> new String(entries.get(name), StandardCharsets.UTF_8).equals("resultKey = 'M1'")));

    // a fresh state for everything but the data source and the remote address, which stay and are reused
    jdbc.update("update engine_dataview set code = concat('o', code) where id = ?", view.getString("id"));
    // Prefixing o to each code, and to the group's target table, frees the original codes so the
    // import finds nothing to reuse; variables need both code and key changed since each is
    // unique.
    jdbc.update("update engine_dataview_group set code = concat('o', code), target_table = concat('o', target_table) where id = ?", view.getString("groupId"));
    jdbc.update("update engine_code_rule set rule_code = concat('o', rule_code), rule_name = concat('o', rule_name) where id = ?", ruleId);
    jdbc.update("update engine_script set name = concat('o', name) where id = ?", scriptId);
    jdbc.update("update engine_category_dict set cate_code = concat('o', cate_code) where id in (?, ?)", top.getId(), leaf.getId());
    jdbc.update("update engine_dict set dict_code = concat('o', dict_code) where id = ?", dict.getId());
    jdbc.update("update engine_env_var set param_code = concat('o', param_code), param_key = concat('o', param_key) where id = ?", env.getId());
    // Only the service is renamed; its address keeps its code, so the import finds and reuses it.
    jdbc.update("update engine_remote_service set code = concat('o', code) where id = ?", remote.getId());

    // Uploading only stores the zip; nothing is built until execute.
    MigrateImportEntity uploaded = upload("mig" + s, zip);
    assertFalse(uploaded.getExecuted());
    // The Num counts are what the zip holds and the Create counts what would be new: the source
    // and the address each count 1 with 0 created because they were kept, while everything renamed
    // counts as new.
    MigrateConfigAnalysisEntity analysis = migrateImportService.analysisConfig(uploaded.getId(), ADMIN);
    assertEquals(1, analysis.getDataviewSourceNum());
    assertEquals(0, analysis.getDataviewSourceCreate());
    assertEquals(1, analysis.getDataviewGroupCreate());
    assertEquals(1, analysis.getDataviewCreate());
    assertEquals(0, analysis.getDataviewAuthHorNum());
    assertEquals(1, analysis.getScriptNum());
    assertEquals(1, analysis.getScriptCreate());
    assertEquals(1, analysis.getCodeRuleNum());
    assertEquals(1, analysis.getCodeRuleCreate());
    // Both categories of the tree are new because both codes were renamed.
    assertEquals(2, analysis.getDictCateNum());
    assertEquals(2, analysis.getDictCateCreate());
    assertEquals(1, analysis.getDictNum());
    // environment variables are counted as such, not as dictionaries
    assertEquals(1, analysis.getDictCreate());
    assertEquals(1, analysis.getEnvNum());
    assertEquals(1, analysis.getEnvCreate());
    assertEquals(1, analysis.getRemoteAddressNum());
    assertEquals(0, analysis.getRemoteAddressCreate());
    assertEquals(1, analysis.getRemoteServiceCreate());
    // Exactly one analysis is stored for this import.
    assertEquals(1, migrateImportService.findConfigAnalysisByImport(uploaded.getId()).size());

    // After execute the import is marked executed, and a search by its code and executed flag
    // finds it.
    MigrateImportEntity executed = migrateImportService.execute(uploaded.getId(), ADMIN);
    assertTrue(executed.getExecuted());
    assertEquals(1, migrateImportService.findByCondition(new HashMap<>(Map.of("code", "mig" + s, "executed", true)),
        org.springframework.data.domain.PageRequest.of(0, 10)).getTotalElements());

    // The imported rule runs the imported script and yields M1.
    assertEquals("M1", codeRuleService.invoke("MR" + s));
    DictEntity importedDict = dictService.findByDictCode("MD" + s);
    // The imported dictionary is a new row, still disabled like the original, with both items.
    assertNotEquals(dict.getId(), importedDict.getId());
    assertFalse(importedDict.getDictStatus());
    assertEquals(2, dictItemService.findItemsByCode("MD" + s).size());
    DictCategoryEntity importedLeaf = dictCategoryService.findDetailsById(importedDict.getId() == null ? null
        : jdbc.queryForObject("select category_id from engine_dict where id = ?", String.class, importedDict.getId()));
    // The category tree is rebuilt: the leaf keeps its code and its parent is the imported top
    // category.
    assertEquals("mc2" + s, importedLeaf.getCateCode());
    assertEquals("mc1" + s, dictCategoryService.findById(importedLeaf.getParentCategory().getId()).getCateCode());
    // The imported variable keeps its key under the original code.
    assertEquals("mk" + s, environmentVariableService.findByCode("ME" + s).getParamKey());
    // the imported group, view and remote service refer to the data source and address that already existed
    assertEquals(view.getString("sourceId"), jdbc.queryForObject("select data_source from engine_dataview_group where code = ?", String.class, "mg_" + s));
    assertEquals(view.getString("sourceId"), jdbc.queryForObject("select data_source from engine_dataview where code = ?", String.class, "mv_" + s));
    assertEquals(remote.getRemoteServiceAddress().getId(), jdbc.queryForObject(
        "select remote_service_address_id from engine_remote_service where code = ?", String.class, "mr_" + s));
    // The remote service's JSON content is readable at its recorded path after the import.
    assertArrayEquals("{\"a\":1}".getBytes(), nebulaFileService.readFileContent("/remoteServiceJson/" + s, s + ".json"));
    // every start opens a pool for each enabled source: leave none behind
    ok(patch("/v1/nebula/dataSources/updateStatus/ms_" + s).param("tstatus", "0"), null);
  }

  @Test
  void aMigrationIntoExistingCodesCreatesNothingAndBadInputIsRefused() throws Exception {
    String s = DictTest.unique();
    DictCategoryEntity category = dictCategoryService.create(DictTest.category("xc" + s), null);
    DictEntity dict = dictService.create(DictTest.dict("XD" + s), category.getId());
    EnvironmentVariableEntity env = environmentVariableService.save(EnvironmentVariableTest.env("XE" + s, "xk" + s));
    // Null arrays leave out views, rules and remote services, so only the dictionary with its
    // category and the variable are exported.
    byte[] zip = migrateExportService.export(null, null, new String[] {dict.getId()}, new String[] {env.getId()}, null);

    // Nothing was renamed, so every counted object already exists and none is created.
    MigrateImportEntity uploaded = upload("mix" + s, zip);
    MigrateConfigAnalysisEntity analysis = migrateImportService.analysisConfig(uploaded.getId(), ADMIN);
    assertEquals(1, analysis.getDictCateNum());
    assertEquals(0, analysis.getDictCateCreate());
    assertEquals(1, analysis.getDictNum());
    assertEquals(0, analysis.getDictCreate());
    assertEquals(1, analysis.getEnvNum());
    assertEquals(0, analysis.getEnvCreate());
    assertEquals(0, analysis.getCodeRuleNum());
    // Executing onto existing codes still succeeds, leaves a single dictionary with this code and
    // keeps the original ids of dictionary and variable.
    assertTrue(migrateImportService.execute(uploaded.getId(), ADMIN).getExecuted());
    assertEquals(1, dictService.findByConditions("XD" + s, null, null, null, null).getTotalElements());
    assertEquals(dict.getId(), dictService.findByDictCode("XD" + s).getId());
    assertEquals(env.getId(), environmentVariableService.findByKey("xk" + s).getId());

    // a duplicate import code, nothing to export, an id that does not exist
    assertThrows(IllegalArgumentException.class, () -> upload("mix" + s, zip));
    // All five arrays are null, so there is nothing to export.
    assertThrows(IllegalArgumentException.class, () -> migrateExportService.export(null, null, null, null, null));
    // An unknown dictionary id is refused at export.
    assertThrows(IllegalArgumentException.class, () -> migrateExportService.export(null, null, new String[] {"nope"}, null, null));
    // an entry holding a class that no export writes is refused before it is built
    ByteArrayOutputStream foreign = new ByteArrayOutputStream();
    // The hand-built entry holds an int count of 1 followed by a serialized java.io.File.
    try (ZipOutputStream out = new ZipOutputStream(foreign)) {
      out.putNextEntry(new ZipEntry("env.in"));
      ObjectOutputStream objects = new ObjectOutputStream(out);
      objects.writeInt(1);
      objects.writeObject(new File("env"));
      // The object stream buffers its data, so it is flushed before closing the zip, which
      // finishes the entry.
      objects.flush();
    }
    // The upload accepts the zip; the refusal comes only when analysis reads the entry, with
    // REJECTED in the message.
    String foreignId = upload("mif" + s, foreign.toByteArray()).getId();
    IllegalArgumentException refused = assertThrows(IllegalArgumentException.class, () -> migrateImportService.analysisConfig(foreignId, ADMIN));
    assertTrue(refused.getMessage().contains("REJECTED"), refused.getMessage());
  }
}
