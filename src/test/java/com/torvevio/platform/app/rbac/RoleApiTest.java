/*
 * Exercises role management end to end through the role endpoints, as the administrator. The first
 * test builds a parent and a child role. It then checks name uniqueness, the cycle guard, the role
 * tree, the protection of the ADMIN role, the enable and disable switch and each finder. The
 * second test binds roles to a user, rebinds them, and binds and unbinds a button on a role. Names
 * carry a uid suffix so that reruns against a shared database do not collide.
 */
package com.torvevio.platform.app.rbac;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.patch;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;

import com.fasterxml.jackson.databind.JsonNode;

import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.Test;

/**
 * Roles over /v1/nebula/roles.
 */
class RoleApiTest extends RbacTestSupport {

  @Test
  void createsUpdatesEnablesAndFindsRoles() throws Exception {
    String u = uid();
    // The name is sent in lower case. The assertions below expect it back upper-cased, with status
    // 1 and a placeholder comment, since none was given.
    JsonNode parent = ok(withJson(post("/v1/nebula/roles"), map("roleName", "rp" + u.toLowerCase(), "roleCode", "RPC" + u)));
    String parentId = parent.get("id").asText();
    assertEquals("RP" + u, parent.get("roleName").asText());
    assertEquals(1, parent.get("tstatus").asInt());
    assertEquals("[未填写]", parent.get("comment").asText());
    String childId = ok(withJson(post("/v1/nebula/roles"), map("roleName", "RC" + u, "roleCode", "RCC" + u,
        "parent", map("id", parentId)))).get("id").asText();
    // The lower-case name is sent again with a new code and is refused, so the name check treats
    // rpXXX and RPXXX as the same name.
    String error = fail(withJson(post("/v1/nebula/roles"), map("roleName", "rp" + u, "roleCode", "other" + u)));
    assertTrue(error.contains("已经被使用"), error);

    ok(withJson(patch("/v1/nebula/roles"), map("id", parentId, "comment", "新说明")));
    assertEquals("新说明", ok(get("/v1/nebula/roles/find/" + parentId)).get("comment").asText());
    // Making the parent a child of its own child would close a loop, so the update is refused.
    error = fail(withJson(patch("/v1/nebula/roles"), map("id", parentId, "parent", map("id", childId))));
    assertTrue(error.contains("循环依赖"), error);
    JsonNode root = null;
    // The loop keeps the last top-level item whose id is the parent's; root stays null if the
    // parent is not a root.
    for (JsonNode item : ok(get("/v1/nebula/roles/findRoleTree"))) {
      root = parentId.equals(item.get("id").asText()) ? item : root;
    }
    assertEquals(Set.of(childId), values(root.get("children"), "id"));

    String adminId = ok(get("/v1/nebula/roles/findByCode").param("roleCode", "ADMIN")).get("id").asText();
    error = fail(withJson(patch("/v1/nebula/roles"), map("id", adminId, "comment", "x")));
    assertTrue(error.contains("不允许修改"), error);
    // The ADMIN role can't be disabled either; only the failure is checked here, not its message.
    fail(patch("/v1/nebula/roles/disable/" + adminId));

    ok(patch("/v1/nebula/roles/disable/" + childId));
    assertEquals(0, ok(get("/v1/nebula/roles/find/" + childId)).get("tstatus").asInt());
    assertTrue(values(ok(get("/v1/nebula/roles/findByStatus").param("status", "0")), "id").contains(childId));
    ok(patch("/v1/nebula/roles/enable/" + childId));
    assertEquals(1, ok(get("/v1/nebula/roles/find/" + childId)).get("tstatus").asInt());

    assertTrue(values(ok(get("/v1/nebula/roles/findAll")), "id").containsAll(List.of(parentId, childId, adminId)));
    assertEquals(Set.of(parentId, childId), values(ok(withJson(post("/v1/nebula/roles/findByIds"), List.of(parentId, childId))), "id"));
    // The name search matches on the suffix alone, so exactly the two roles made in this test come
    // back.
    assertEquals(Set.of("RP" + u, "RC" + u), values(ok(get("/v1/nebula/roles/findByRoleNameLike").param("roleName", u)), "roleName"));
    assertEquals("RC" + u, ok(get("/v1/nebula/roles/findByCode").param("roleCode", "RCC" + u)).get("roleName").asText());
    // With ADMIN and RPxxx only ADMIN is returned. With RPxxx alone the data is JSON null rather
    // than an empty array.
    assertEquals("[\"ADMIN\"]", ok(get("/v1/nebula/roles/findByIgnoreRoles").param("roleNames", "ADMIN", "RP" + u)).toString());
    assertTrue(ok(get("/v1/nebula/roles/findByIgnoreRoles").param("roleNames", "RP" + u)).isNull());
  }

  @Test
  void bindsRolesToUsersAndButtons() throws Exception {
    String u = uid();
    String userId = createUser("r" + u, "pw");
    String first = createRole("RA" + u);
    String second = createRole("RB" + u);
    bindRoles(userId, "RA" + u + ",RB" + u);
    // BASEROLE is listed without being bound here, so a new user already carries the base role.
    assertEquals(Set.of("BASEROLE", "RA" + u, "RB" + u),
        values(ok(get("/v1/nebula/roles/findByUser").param("userId", userId)), "roleName"));
    // RAxxx is still bound, so binding it again is refused as a repeat.
    String error = fail(post("/v1/nebula/roles/bindUsers").param("userId", userId).param("roleNames", "RA" + u));
    assertTrue(error.contains("重复绑定"), error);
    // reBindUsers replaces the user's roles: afterwards only RBxxx is listed, without RAxxx or
    // BASEROLE.
    ok(post("/v1/nebula/roles/reBindUsers").param("userId", userId).param("roleNames", "RB" + u));
    assertEquals(Set.of(second), values(ok(get("/v1/nebula/roles/findByUser").param("userId", userId)), "id"));
    // An empty role list is rejected rather than clearing every role.
    fail(post("/v1/nebula/roles/reBindUsers").param("userId", userId).param("roleNames", ""));
    // type 0 (main position only) and type 1 (all positions) agree for a user without positions
    JsonNode all = ok(get("/v1/nebula/roles/findByUserId").param("userId", userId).param("type", "1"));
    assertEquals(Set.of(second), values(all, "id"));
    // source user marks a role that is bound directly to the user.
    assertEquals("user", all.get(0).get("source").asText());

    // The button hangs off a menu competence, created with viewItem 1 and extractUri 0.
    String buttonId = createButton("rb" + u, createCompetence("/roleMenu" + u, 1, 0));
    ok(patch("/v1/nebula/roles/bindButtons").param("roleId", first).param("buttonIds", buttonId));
    // The second identical bind also succeeds, and the role still lists the button once.
    ok(patch("/v1/nebula/roles/bindButtons").param("roleId", first).param("buttonIds", buttonId));
    assertEquals(Set.of(buttonId), values(ok(get("/v1/nebula/buttons/findByRoleCode").param("roleCode", "RA" + u)), "id"));
    ok(patch("/v1/nebula/roles/unbindButtons").param("roleId", first).param("buttonIds", buttonId));
    assertEquals(0, ok(get("/v1/nebula/buttons/findByRoleCode").param("roleCode", "RA" + u)).size());
  }
}
