/*
 * Sets rules that limit which rows and which columns of a data view a user gets back, then runs
 * the view as different users. Setup creates alice and bob and binds only alice to a role, a
 * group, an organization and a main position. It builds au_ with owners equal to the accounts and
 * with ref holding those binding ids. The row test swaps the view's rule list through PATCH and
 * checks the ids each caller sees. The column test checks that callers see only the columns
 * granted by rules they match, and that a caller matching none is refused. Both tests share the
 * class source and one group on au_.
 */
package com.torvevio.platform.app.dataview;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.springframework.security.test.web.servlet.request.SecurityMockMvcRequestPostProcessors.httpBasic;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.patch;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.torvevio.platform.core.entity.PositionEntity;
import com.torvevio.platform.core.entity.UserEntity;
import com.torvevio.platform.core.repository.PositionRepository;
import com.torvevio.platform.core.repository.UserRepository;
import com.torvevio.platform.rbac.server.service.OrganizationService;
import com.torvevio.platform.rbac.server.service.RoleService;
import com.torvevio.platform.rbac.server.service.UserGroupService;
import com.torvevio.platform.rbac.server.service.UserService;
import com.torvevio.platform.rbac.server.vo.OrganizationVo;
import com.torvevio.platform.rbac.server.vo.RoleVo;
import com.torvevio.platform.rbac.server.vo.UserGroupVo;
import com.torvevio.platform.rbac.server.vo.UserVo;

import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeSet;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.test.web.servlet.request.RequestPostProcessor;
import org.springframework.transaction.support.TransactionTemplate;

/**
 * Row and column authority on a source table, for users alice and bob of this run. Alice has a role,
 * a (main) position, a group and an organization made through the rbac services; rows 1-5, 6-10, 11-15 and 16-20
 * carry their ids in the column ref.
 */
class DataViewAuthorityTest extends AbstractDataViewTest {

  /**
   * Services and repositories used only by the setup, to create the users and their rbac bindings.
   */
  @Autowired private UserService userService;
  @Autowired private RoleService roleService;
  @Autowired private UserGroupService userGroupService;
  @Autowired private OrganizationService organizationService;
  @Autowired private PositionRepository positionRepository;
  @Autowired private UserRepository userRepository;
  @Autowired private TransactionTemplate transaction;

  /**
   * Account names with the run suffix; setup appends the same suffix to owner so that these names
   * match rows.
   */
  private String alice;
  private String bob;
  private String aliceId;
  private JSONObject source;
  private JSONObject group;
  /** role, position, group and org: name/code → id. */
  private final Map<String, String> rbac = new HashMap<>();

  /**
   * Signs in with the password that user() gives every account.
   */
  private RequestPostProcessor as(String account) {
    return httpBasic(account, "pw123456");
  }

  /**
   * Creates an account through the rbac service and returns its id.
   */
  private String user(String account) {
    UserVo user = new UserVo();
    user.setAccount(account);
    user.setUserName(account);
    user.setPassword("pw123456");
    return userService.create(user).getId();
  }

  @BeforeAll
  void usersAndTables() throws Exception {
    alice = "alice_" + s;
    bob = "bob_" + s;
    // Only alice's id is kept; bob gets no bindings.
    aliceId = user(alice);
    user(bob);
    RoleVo role = new RoleVo();
    role.setRoleName("DVR_" + s.toUpperCase());
    role.setRoleCode("dvr_" + s);
    rbac.put("role", roleService.create(role).getId());
    // Binds by role name, not by id.
    roleService.bindRoles(aliceId, new String[] {role.getRoleName()});
    UserGroupVo userGroup = new UserGroupVo();
    userGroup.setGroupName("dvg_" + s);
    userGroup.setGroupDescription("dataview");
    userGroup.setTstatus(1);
    rbac.put("group", userGroupService.create(userGroup).getId());
    userGroupService.bindUser(rbac.get("group"), new String[] {aliceId});
    OrganizationVo org = new OrganizationVo();
    org.setOrgName("dvo_" + s);
    org.setCode("dvo_" + s);
    rbac.put("org", organizationService.create(org).getId());
    organizationService.bindUsers(rbac.get("org"), new String[] {aliceId});
    // The position, its binding and alice's main position go through repositories in one
    // transaction; the user loaded inside it is managed, so setMainPosition is written at commit
    // without a save.
    transaction.executeWithoutResult(t -> {
      PositionEntity position = new PositionEntity();
      position.setCode("dvp_" + s);
      position.setName("dvp_" + s);
      position.setTstatus(1);
      position.setCreateTime(new Date());
      positionRepository.save(position);
      positionRepository.binduser(aliceId, position.getId());
      UserEntity user = userRepository.findById(aliceId).get();
      user.setMainPosition(position.getId());
      rbac.put("position", position.getId());
    });

    orders(SRC_DB, "au_" + s);
    // Owner gets the suffix so it equals the accounts: ids 1, 4 … 25 are alice's and 2, 5 … 23 are
    // bob's. ref gets the role id on rows 1-5, the position on 6-10, the group on 11-15 and the
    // org on 16-20, and stays null on 21-25 because the case has no else.
    sql("update " + SRC_DB + ".au_" + s + " set owner = concat(owner, '_" + s + "')",
        "update " + SRC_DB + ".au_" + s + " set ref = case when id <= 5 then '" + rbac.get("role") + "' when id <= 10 then '"
            + rbac.get("position") + "' when id <= 15 then '" + rbac.get("group") + "' when id <= 20 then '" + rbac.get("org") + "' end");
    // Groups on au_ go through the shared source.
    source = sharedSource();
    group = group("g_au_" + s, "au_" + s, source);
  }

  /**
   * Builds one row rule. sourceType 2 takes the listed values, one relation each, numbered from 1;
   * sourceType 3 takes the signed-in user's preset named by paramKey, as the tests use them.
   */
  private JSONObject horizontal(String viewId, String fieldId, String oprtType, int sourceType, String paramKey, String... values) {
    JSONObject rule = new JSONObject().fluentPut("dataView", new JSONObject().fluentPut("id", viewId))
        .fluentPut("field", new JSONObject().fluentPut("id", fieldId)).fluentPut("authType", 1).fluentPut("oprtType", oprtType)
        .fluentPut("paramType", "java.lang.String").fluentPut("paramSourceType", sourceType).fluentPut("paramKey", paramKey).fluentPut("sortIndex", 1);
    JSONArray relations = new JSONArray();
    for (int i = 0; i < values.length; i++) {
      relations.add(new JSONObject().fluentPut("authRelationIds", values[i]).fluentPut("sortIndex", i + 1));
    }
    return rule.fluentPut("authRelations", relations);
  }

  /**
   * Returns the field of the analysed view with this name; get() throws when there is none.
   */
  private static JSONObject field(JSONObject view, String name) {
    return (JSONObject) view.getJSONArray("fields").stream().filter(f -> name.equals(((JSONObject) f).getString("fieldName"))).findFirst().get();
  }

  @Test
  void rowAuthorityKeepsTheRowsOfFixedValuesOrOfTheUsersPresets() throws Exception {
    create(view("v_h_" + s, "select id, owner, ref from au_" + s, source, group));
    // The view is read back by code to get its id and its fields' ids.
    JSONObject view = ok(find("dataViews/findDetailsByCode", "code", "v_h_" + s));
    String viewId = view.getString("id");
    String owner = field(view, "owner").getString("id");
    String ref = field(view, "ref").getString("id");
    String code = source.getString("code");

    // IN on alice alone, checked as admin, keeps alice's owner rows, ids 1 to 25 in steps of 3.
    JSONArray created = ok(json(post("/v1/nebula/dataViewAuthHorizontals"), Arrays.asList(horizontal(viewId, owner, "IN", 2, null, alice))));
    assertIds(exec("execute", code, run("v_h_" + s)), 1, 4, 7, 10, 13, 16, 19, 22, 25);
    String ruleId = created.getJSONObject(0).getString("id");
    // Details found by view code resolve the relation to alice's user id, while the relation
    // itself stores the account.
    JSONObject details = ((JSONArray) ok(find("dataViewAuthHorizontals/findDetailsByDataView", "dataView", "v_h_" + s))).getJSONObject(0);
    assertEquals(aliceId, details.getJSONArray("authRelations").getJSONObject(0).getJSONObject("relation").getString("id"));
    // The rule is also found by its id and by field plus view.
    assertEquals(ruleId, ((JSONObject) ok(find("dataViewAuthHorizontals/findDetailsById", "id", ruleId))).getString("id"));
    assertEquals(ruleId, ((JSONObject) ok(find("dataViewAuthHorizontals/findDetailsByFieldAndDataView", "field", owner, "dataViewId", viewId))).getString("id"));
    JSONArray relations = ok(find("dataViewAuthHorizontalRelations/findDetailsByAuthHorizontal", "authHorizontal", ruleId));
    assertEquals(alice, relations.getJSONObject(0).getString("authRelationIds"));
    assertEquals(ruleId, ((JSONObject) ok(find("dataViewAuthHorizontalRelations/findDetailsById", "id", relations.getJSONObject(0).getString("id"))))
        .getJSONObject("authHorizontal").getString("id"));
    // NEQ on two fixed values leaves the rows of neither
    ok(json(patch("/v1/nebula/dataViewAuthHorizontals").param("dataViewId", viewId), Arrays.asList(horizontal(viewId, owner, "NEQ", 2, null, alice, bob))));
    // PATCH with dataViewId replaces the view's rules; only carol's rows, the multiples of 3,
    // remain.
    assertIds(exec("execute", code, run("v_h_" + s)), 3, 6, 9, 12, 15, 18, 21, 24);

    // the preset of the signed-in user replaces the fixed value
    ok(json(patch("/v1/nebula/dataViewAuthHorizontals").param("dataViewId", viewId), Arrays.asList(horizontal(viewId, owner, "EQ", 3, "userAccount"))));
    // userAccount resolves per caller, so alice and bob each see only their own owner rows.
    assertIds(exec("execute", code, run("v_h_" + s), as(alice)), 1, 4, 7, 10, 13, 16, 19, 22, 25);
    assertIds(exec("execute", code, run("v_h_" + s), as(bob)), 2, 5, 8, 11, 14, 17, 20, 23);
    // through the role, position, group and organization services
    String[][] presets = {{"userRole", "1,2,3,4,5"}, {"userPosition", "6,7,8,9,10"}, {"userGroup", "11,12,13,14,15"}, {"userOrg", "16,17,18,19,20"}};
    for (String[] preset : presets) {
      ok(json(patch("/v1/nebula/dataViewAuthHorizontals").param("dataViewId", viewId), Arrays.asList(horizontal(viewId, ref, "IN", 3, preset[0]))));
      // Each binding of alice lets her see exactly the five rows whose ref holds its id.
      assertIds(exec("execute", code, run("v_h_" + s), as(alice)), Arrays.stream(preset[1].split(",")).map(Integer::valueOf).toArray(Integer[]::new));
      if ("userPosition".equals(preset[0])) {
        // a user without a main position is refused
        assertTrue(err(json(post("/v1/nebula/dataViews/execute").param("dataSourceCode", code), run("v_h_" + s)), as(bob)).contains("岗位"));
      } else {
        // Bob has no role, group or organization, so those presets match no row and the list is
        // empty.
        assertIds(exec("execute", code, run("v_h_" + s), as(bob)));
      }
    }
  }

  /**
   * Builds one column rule whose single fixed value is matched according to authType; sortIndex
   * reuses authType, so the rules sort 1 to 5.
   */
  private JSONObject vertical(String viewId, int authType, String value, String... fieldIds) {
    JSONArray fields = new JSONArray();
    for (String fieldId : fieldIds) {
      fields.add(new JSONObject().fluentPut("id", fieldId));
    }
    return new JSONObject().fluentPut("dataView", new JSONObject().fluentPut("id", viewId)).fluentPut("authType", authType).fluentPut("oprtType", "EQ")
        .fluentPut("paramSourceType", 2).fluentPut("sortIndex", authType).fluentPut("displayFields", fields)
        .fluentPut("authRelations", Arrays.asList(new JSONObject().fluentPut("authRelationIds", value).fluentPut("sortIndex", 1)));
  }

  @Test
  void columnAuthorityShowsTheColumnsOfPassingRulesAndRefusesAUserWithoutOne() throws Exception {
    String viewCode = "v_v_" + s;
    create(view(viewCode, "select id, owner, amount, status, created from au_" + s, source, group));
    JSONObject view = ok(find("dataViews/findDetailsByCode", "code", viewCode));
    String viewId = view.getString("id");
    // One account rule: alice may see id and owner.
    JSONArray created = ok(json(post("/v1/nebula/dataViewVerticals"),
        Arrays.asList(vertical(viewId, 1, alice, field(view, "id").getString("id"), field(view, "owner").getString("id")))));
    JSONArray rows = exec("execute", source.getString("code"), run(viewCode), as(alice));
    assertEquals(25, rows.size());
    // All 25 rows come back, each with just the two allowed columns.
    assertEquals(new TreeSet<>(Arrays.asList("id", "owner")), new TreeSet<>(rows.getJSONObject(0).keySet()));
    assertEquals(new TreeSet<>(Arrays.asList("id", "owner")),
        new TreeSet<>((JSONArray) ok(find("dataViewFields/findFieldsByDataViewCode", "dataViewCode", viewCode), as(alice))));
    // Bob matches no rule, so the run is refused instead of returning no columns.
    assertTrue(err(json(post("/v1/nebula/dataViews/execute").param("dataSourceCode", source.getString("code")), run(viewCode)), as(bob)).contains("权限"));

    String ruleId = created.getJSONObject(0).getString("id");
    JSONObject details = ok(find("dataViewVerticals/findDetailsById", "id", ruleId));
    // The rule's details hold both display fields, and the view has one rule.
    assertEquals(2, details.getJSONArray("displayFields").size());
    assertEquals(1, ((JSONArray) ok(find("dataViewVerticals/findDetailsByDataView", "dataView", viewCode))).size());
    JSONArray relations = ok(find("dataViewAuthVerticalRelations/findDetailsByAuthVertical", "authVertical", ruleId));
    assertEquals(alice, relations.getJSONObject(0).getString("authRelationIds"));
    assertEquals(ruleId, ((JSONObject) ok(find("dataViewAuthVerticalRelations/findDetailsById", "id", relations.getJSONObject(0).getString("id"))))
        .getJSONObject("authVertical").getString("id"));

    // one column per kind of rule, matched through the user, role, position, group and organization services
    ok(json(patch("/v1/nebula/dataViewVerticals").param("dataViewId", viewId), Arrays.asList(
        vertical(viewId, 1, alice, field(view, "id").getString("id")), vertical(viewId, 2, "dvr_" + s, field(view, "owner").getString("id")),
        vertical(viewId, 3, "dvp_" + s, field(view, "amount").getString("id")), vertical(viewId, 4, "dvg_" + s, field(view, "status").getString("id")),
        vertical(viewId, 5, "dvo_" + s, field(view, "created").getString("id")))));
    // Alice matches all five rules, by account, role code, position code, group name and
    // organization code, so she sees the union of their columns.
    assertEquals(new TreeSet<>(Arrays.asList("id", "owner", "amount", "status", "created")),
        new TreeSet<>(((JSONArray) exec("execute", source.getString("code"), run(viewCode), as(alice))).getJSONObject(0).keySet()));
    // Bob still matches none and stays refused.
    assertTrue(err(json(post("/v1/nebula/dataViews/execute").param("dataSourceCode", source.getString("code")), run(viewCode)), as(bob)).contains("权限"));
  }
}
