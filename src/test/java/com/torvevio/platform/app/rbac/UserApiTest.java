/*
 * Exercises user management through the user endpoints and how a user's roles are resolved. The
 * first test walks one account through creation, rename, both password changes and disabling, and
 * checks each step by signing in over HTTP Basic. The second test checks that a duplicate account
 * is refused, and that any new user is refused while no role named BASEROLE exists. The third test
 * gives one user roles through direct binding, a user group, an organization and a main position.
 * Part of this wiring goes through services and repositories directly. It then checks the detail
 * view, the principal lookup and the paged and fuzzy finders.
 */
package com.torvevio.platform.app.rbac;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.springframework.security.test.web.servlet.request.SecurityMockMvcRequestPostProcessors.httpBasic;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.patch;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.header;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import com.fasterxml.jackson.databind.JsonNode;
import com.torvevio.platform.core.entity.PositionEntity;
import com.torvevio.platform.core.entity.RoleEntity;
import com.torvevio.platform.core.entity.UserEntity;
import com.torvevio.platform.core.repository.PositionRepository;
import com.torvevio.platform.core.repository.RoleRepository;
import com.torvevio.platform.core.repository.UserRepository;
import com.torvevio.platform.rbac.server.service.UserGroupService;
import com.torvevio.platform.rbac.server.vo.UserGroupVo;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.transaction.PlatformTransactionManager;
import org.springframework.transaction.support.TransactionTemplate;

/**
 * Managing users and finding them, over /v1/nebula/users.
 */
class UserApiTest extends RbacTestSupport {

  @Autowired
  private UserRepository userRepository;
  @Autowired
  private RoleRepository roleRepository;
  @Autowired
  private PositionRepository positionRepository;
  @Autowired
  private UserGroupService userGroupService;
  @Autowired
  private PlatformTransactionManager transactionManager;

  @Test
  void createsUpdatesAndEnablesUsersAndChangesPasswords() throws Exception {
    String account = "u" + uid();
    JsonNode user = ok(withJson(post("/v1/nebula/users"),
        map("userName", "张三", "account", account, "password", "pw1", "phone", "1" + account.substring(1))));
    String id = user.get("id").asText();
    assertEquals(1, user.get("useStatus").asInt());
    // The response has no password field, and the stored value differs from the plain text that
    // was sent.
    assertFalse(user.has("password"));
    String stored = userRepository.findByAccount(account).getPassword();
    assertNotEquals("pw1", stored);
    // Sign-in with the plain password succeeds even though the stored form differs, so sign-in
    // checks the plain text against the stored form.
    assertEquals(200, signInStatus(account, "pw1"));
    assertTrue(values(ok(get("/v1/nebula/users/" + id)).get("roles"), "roleName").contains("BASEROLE"));

    JsonNode updated = ok(withJson(patch("/v1/nebula/users"), map("id", id, "account", account, "userName", "李四")));
    assertEquals("李四", updated.get("userName").asText());

    // The old password is wrong, so the change is refused and pw1 stays valid.
    String error = fail(patch("/v1/nebula/users/updatePassword").param("userId", id).param("oldPassword", "wrong")
        .param("newPassword", "pw2"));
    assertTrue(error.contains("原始密码输入错误"), error);
    ok(patch("/v1/nebula/users/updatePassword").param("userId", id).param("oldPassword", "pw1").param("newPassword", "pw2"));
    assertEquals(200, signInStatus(account, "pw2"));
    // After the change the new password signs in and the old one gets 401.
    assertEquals(401, signInStatus(account, "pw1"));
    // This endpoint sets a new password without asking for the current one.
    ok(patch("/v1/nebula/users/updatePasswordIgnoreOld").param("userId", id).param("newPassword", "pw3"));
    assertEquals(200, signInStatus(account, "pw3"));

    // The status is switched by account rather than id. flag false sets useStatus 0, and sign-in
    // is then refused until flag true restores it.
    ok(patch("/v1/nebula/users/updateStatus").param("account", account).param("flag", "false"));
    assertEquals(0, ok(get("/v1/nebula/users/findByUserId").param("userId", id)).get("useStatus").asInt());
    assertEquals(401, signInStatus(account, "pw3"));
    ok(patch("/v1/nebula/users/updateStatus").param("account", account).param("flag", "true"));
    assertEquals(200, signInStatus(account, "pw3"));
  }

  @Test
  void refusesADuplicateAccountAndAUserWithoutTheBaseRole() throws Exception {
    String account = "d" + uid();
    createUser(account, "pw");
    String error = fail(withJson(post("/v1/nebula/users"), map("userName", "x", "account", account, "password", "pw")));
    assertTrue(error.contains("该账号信息已经被使用"), error);

    // Renaming the base role makes user creation find no BASEROLE. The finally block restores the
    // name so that later tests in the shared database still find it.
    RoleEntity baseRole = roleRepository.findByRoleName("BASEROLE");
    baseRole.setRoleName("BASEROLE_" + uid());
    roleRepository.save(baseRole);
    String other = "n" + uid();
    try {
      error = fail(withJson(post("/v1/nebula/users"), map("userName", "x", "account", other, "password", "pw")));
      assertTrue(error.contains("基础角色"), error);
      // The refused create leaves no user stored under that account.
      assertNull(userRepository.findByAccount(other));
    } finally {
      baseRole.setRoleName("BASEROLE");
      roleRepository.save(baseRole);
    }
  }

  @Test
  void findsUsersWithRolesFromEverySource() throws Exception {
    String u = uid();
    String account = "q" + u;
    String id = createUser(account, "pw");
    createRole("QD" + u);
    String disabled = createRole("QX" + u);
    bindRoles(id, "QD" + u + ",QX" + u);
    // QX is bound and then disabled. The expected role map below has no QX, so disabled roles drop
    // out of the user's roles.
    ok(patch("/v1/nebula/roles/disable/" + disabled));
    // a role through an enabled user group (the group service has no endpoint)
    String groupRole = createRole("QG" + u);
    UserGroupVo group = new UserGroupVo();
    group.setGroupName("g" + u);
    group.setGroupDescription("group");
    group.setTstatus(1);
    String groupId = userGroupService.create(group).getId();
    userGroupService.bindUser(groupId, new String[] {id});
    userGroupService.bindRole(groupId, new String[] {groupRole});
    // a role through an organization, which is also the main organization
    String orgId = ok(withJson(post("/v1/nebula/orgs"), map("orgName", "机构" + u, "code", "o" + u))).get("id").asText();
    ok(patch("/v1/nebula/orgs/bindUsers").param("currentOrgId", orgId).param("userIds", id));
    ok(patch("/v1/nebula/orgs/bindRoles").param("currentOrgId", orgId).param("roleIds", createRole("QO" + u)));
    // Making the organization the main one lets the details report it as mainOrg.
    ok(patch("/v1/nebula/orgs/updateUserMainOrg").param("userId", id).param("orgId", orgId));
    // a role through the main position (positions have no endpoint; nothing in the code sets a main position)
    String positionRole = createRole("QP" + u);
    PositionEntity position = new PositionEntity();
    position.setCode("p" + u);
    position.setName("岗位" + u);
    position.setTstatus(1);
    String positionId = positionRepository.save(position).getId();
    // The bindings go through repository methods, and the main position is set on an entity loaded
    // inside the transaction. JPA writes that change on commit without an explicit save.
    new TransactionTemplate(transactionManager).executeWithoutResult(status -> {
      positionRepository.binduser(id, positionId);
      positionRepository.bindRole(positionRole, positionId);
      UserEntity entity = userRepository.findById(id).get();
      entity.setMainPosition(positionId);
    });

    JsonNode details = ok(get("/v1/nebula/users/" + id));
    Map<String, String> sources = new HashMap<>();
    details.get("roles").forEach(role -> sources.put(role.get("roleName").asText(), role.get("source").asText()));
    // Each role maps to its channel: user for direct bindings (BASEROLE included), then group, org
    // and position.
    assertEquals(Map.of("BASEROLE", "user", "QD" + u, "user", "QG" + u, "group", "QO" + u, "org", "QP" + u, "position"),
        sources);
    assertEquals(orgId, details.get("mainOrg").asText());
    assertEquals(positionId, details.get("mainPosition").asText());
    // groups, orgs and positions each hold exactly the one record made above, at index 0.
    assertEquals(List.of(groupId, orgId, positionId), List.of(details.get("groups").get(0).get("id").asText(),
        details.get("orgs").get(0).get("id").asText(), details.get("positions").get(0).get("id").asText()));

    assertEquals(id, ok(get("/v1/nebula/users/findByAccount").param("account", account)).get("id").asText());
    assertEquals(account, ok(get("/v1/nebula/users/findByUserId").param("userId", id)).get("account").asText());
    // The lookup uses the user's own credentials. The response must carry both session headers and
    // expose them to cross-origin callers.
    JsonNode principal = MAPPER.readTree(mockMvc.perform(get("/v1/nebula/users/findByPrincipal").with(httpBasic(account, "pw")))
        .andExpect(status().isOk()).andExpect(header().exists("JSESSIONID")).andExpect(header().exists("persistence"))
        .andExpect(header().string("Access-Control-Expose-Headers", "JSESSIONID,persistence"))
        .andReturn().getResponse().getContentAsString(StandardCharsets.UTF_8)).get("data");
    assertEquals(account, principal.get("account").asText());
    // The principal's roles include the role that comes through the group.
    assertTrue(values(principal.get("roles"), "roleName").contains("QG" + u));

    // account matches on the suffix, useStatus 1 limits the search to enabled users, and the page
    // is 0 with size 10.
    JsonNode page = ok(get("/v1/nebula/users/findByConditions").param("account", u).param("useStatus", "1")
        .param("page", "0").param("size", "10"));
    assertEquals(1, page.get("totalElements").asInt());
    assertEquals(account, page.get("content").get(0).get("account").asText());
    assertTrue(values(page.get("content").get(0).get("roles"), "roleName").contains("QD" + u));
    // The unknown id is skipped, so two ids yield one user.
    assertEquals(1, ok(withJson(post("/v1/nebula/users/findByIds"), List.of(id, "nobody"))).size());
    // the account and the name both match: the user appears once
    assertEquals(1, ok(get("/v1/nebula/users/findByAccountLikeOrNameLike").param("param", account)).size());
  }
}
