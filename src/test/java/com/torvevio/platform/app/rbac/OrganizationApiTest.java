/*
 * Covers the /v1/nebula/orgs endpoints, with organisation trees built per run by createOrg. The
 * first test links three organisations into a chain and checks code uniqueness, status toggling,
 * and parent binding with cycle refusal. It then checks the lookups by parent, status, name, code
 * and tree, and finally unbinds a parent. The second test binds a user and a role to
 * organisations, sets the user's main organisation, and signs in as that user to ask
 * findByPrincipal for the organisations above, below or at the user's own. Every code carries the
 * uid() suffix, so lookups by code or name find only this run's organisations.
 */
package com.torvevio.platform.app.rbac;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.springframework.security.test.web.servlet.request.SecurityMockMvcRequestPostProcessors.httpBasic;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.patch;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;

import com.fasterxml.jackson.databind.JsonNode;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.Test;

/**
 * Every endpoint of /v1/nebula/orgs.
 */
class OrganizationApiTest extends RbacTestSupport {

  /**
   * Creates an organisation of type 0 with sort index 1 and returns its id; a null parentId sends
   * a null parent, so the new organisation is a root.
   */
  private String createOrg(String code, String parentId) throws Exception {
    Object parent = parentId == null ? null : map("id", parentId);
    return ok(withJson(post("/v1/nebula/orgs"), map("orgName", "机构" + code, "code", code, "type", "0", "sortIndex", 1,
        "parent", parent))).get("id").asText();
  }

  @Test
  void managesTheOrganizationTree() throws Exception {
    String u = uid();
    String a = createOrg("a" + u, null);
    String b = createOrg("b" + u, a);
    String c = createOrg("c" + u, null);
    // Reusing the code of a is refused, even when only a name and a code are given.
    String error = fail(withJson(post("/v1/nebula/orgs"), map("orgName", "x", "code", "a" + u)));
    assertTrue(error.contains("已经被使用"), error);
    // The update goes to /update with the id inside the body and returns the stored organisation.
    JsonNode updated = ok(withJson(patch("/v1/nebula/orgs/update"), map("id", c, "orgName", "机构C" + u, "code", "c" + u,
        "description", "说明", "type", "1")));
    assertEquals("机构C" + u, updated.get("orgName").asText());
    // updateStatus toggles the status: the first call turns c off (0), and the second turns it
    // back on (1).
    assertEquals(0, ok(patch("/v1/nebula/orgs/updateStatus/" + c)).get("tstatus").asInt());
    assertEquals(1, ok(patch("/v1/nebula/orgs/updateStatus/" + c)).get("tstatus").asInt());

    // c goes under b: a > b > c; a under c would close a cycle, and nothing is its own parent
    ok(patch("/v1/nebula/orgs/bindParent").param("currentOrgId", c).param("parentOrgId", b));
    // With a > b > c, making c the parent of a would form a loop, so the error is checked for the
    // cycle text.
    error = fail(patch("/v1/nebula/orgs/bindParent").param("currentOrgId", a).param("parentOrgId", c));
    assertTrue(error.contains("循环"), error);
    // Making an organisation its own parent is refused too; only the failure is asserted, not its
    // text.
    fail(patch("/v1/nebula/orgs/bindParent").param("currentOrgId", a).param("parentOrgId", a));
    assertEquals(c, ok(get("/v1/nebula/orgs/findByCode").param("code", "c" + u)).get("id").asText());

    // The details of b show its parent a and its direct children, which here is just c.
    JsonNode details = ok(get("/v1/nebula/orgs/findDetailsById").param("id", b));
    assertEquals(a, details.get("parent").get("id").asText());
    assertEquals(Set.of(c), values(details.get("child"), "id"));
    Set<String> roots = values(ok(get("/v1/nebula/orgs/findByNullParent")), "id");
    assertTrue(roots.contains(a) && !roots.contains(b));
    assertTrue(values(ok(get("/v1/nebula/orgs/findRootOrg")), "id").contains(a));
    assertEquals(Set.of(b), values(ok(get("/v1/nebula/orgs/findByParent").param("parentId", a)), "id"));
    assertTrue(values(ok(get("/v1/nebula/orgs/findByNullParentAndStatus").param("status", "1")), "id").contains(a));
    assertEquals(Set.of(c), values(ok(get("/v1/nebula/orgs/findByParentAndStatus").param("parentId", b).param("status", "1")), "id"));
    // Searching for c's code is expected to return the whole branch up to the root, a, b and c,
    // not just the match.
    assertEquals(Set.of(a, b, c), values(ok(get("/v1/nebula/orgs/findTreeByConditions").param("code", "c" + u)), "id"));
    // The name filter C plus the suffix matches only c's updated name, and again the path up to
    // the root comes back.
    assertEquals(Set.of(a, b, c), values(ok(get("/v1/nebula/orgs/findTreeByConditions").param("orgName", "C" + u).param("tstatus", "1")), "id"));
    // The exact name of b gives one record that carries its parent and its children.
    JsonNode byName = ok(get("/v1/nebula/orgs/findByOrgName").param("orgName", "机构b" + u)).get(0);
    assertEquals(a, byName.get("parent").get("id").asText());
    assertEquals(c, byName.get("child").get(0).get("id").asText());
    // findById returns a nested tree: the first child of a is b, and the first child of b is c.
    JsonNode tree = ok(get("/v1/nebula/orgs/findById").param("id", a));
    assertEquals(c, tree.get("child").get(0).get("child").get(0).get("id").asText());
    // b and everything below it are barred as b's parent
    Set<String> unbound = values(ok(get("/v1/nebula/orgs/findUnbindOrgById").param("currentOrgId", b)), "id");
    // a remains allowed as b's parent, while b itself and its descendant c would form a loop.
    assertTrue(unbound.contains(a) && !unbound.contains(b) && !unbound.contains(c));
    // findAll returns a flat list, so b's parent is picked out by scanning the list for b's id.
    Set<String> parentsOfB = new HashSet<>();
    ok(get("/v1/nebula/orgs/findAll")).forEach(item -> {
      if (item.get("id").asText().equals(b)) {
        parentsOfB.add(item.get("parent").get("id").asText());
      }
    });
    assertEquals(Set.of(a), parentsOfB);
    // findByIds takes a JSON array of ids in the POST body.
    assertEquals(Set.of(a, c), values(ok(withJson(post("/v1/nebula/orgs/findByIds"), List.of(a, c))), "id"));
    // The like search matches part of a name, here the tail of a's name, which neither b's nor c's
    // name contains.
    assertEquals(Set.of(a), values(ok(get("/v1/nebula/orgs/findByOrgNameLike").param("orgName", "构a" + u)), "id"));

    // After unbinding, c has no parent and appears among the roots.
    ok(patch("/v1/nebula/orgs/unbindParent").param("currentOrgId", c));
    assertTrue(values(ok(get("/v1/nebula/orgs/findByNullParent")), "id").contains(c));
  }

  @Test
  void bindsUsersAndRolesAndFindsTheOrganizationsOfAUser() throws Exception {
    String u = uid();
    String a = createOrg("pa" + u, null);
    String b = createOrg("pb" + u, a);
    String c = createOrg("pc" + u, b);
    String other = createOrg("px" + u, null);
    String userId = createUser("o" + u, "pw");
    // Binding the same user to b a second time is refused; the next two calls bind and unbind a
    // second organisation, so that only b remains.
    ok(patch("/v1/nebula/orgs/bindUsers").param("currentOrgId", b).param("userIds", userId));
    String error = fail(patch("/v1/nebula/orgs/bindUsers").param("currentOrgId", b).param("userIds", userId));
    assertTrue(error.contains("不能重复绑定"), error);
    ok(patch("/v1/nebula/orgs/bindUsers").param("currentOrgId", other).param("userIds", userId));
    ok(patch("/v1/nebula/orgs/unbindUsers").param("currentOrgId", other).param("userId", userId));
    assertEquals(Set.of(b), values(ok(get("/v1/nebula/orgs/findOrgByUserId").param("userId", userId)), "id"));

    // the main organization must be one of the user's organizations
    error = fail(patch("/v1/nebula/orgs/updateUserMainOrg").param("userId", userId).param("orgId", a));
    assertTrue(error.contains("不属于"), error);
    // b is one of the user's organisations, so it is accepted as the main one, unlike a above.
    ok(patch("/v1/nebula/orgs/updateUserMainOrg").param("userId", userId).param("orgId", b));
    assertEquals(b, ok(get("/v1/nebula/orgs/findMainOrgByUserId").param("userId", userId)).get("id").asText());

    String role = createRole("OR" + u);
    // A second bind of the same role to b fails, and unbindRoles is given only the role id, with
    // no organisation.
    ok(patch("/v1/nebula/orgs/bindRoles").param("currentOrgId", b).param("roleIds", role));
    fail(patch("/v1/nebula/orgs/bindRoles").param("currentOrgId", b).param("roleIds", role));
    assertEquals(Set.of(role), values(ok(get("/v1/nebula/orgs/findDetailsById").param("id", b)).get("roles"), "id"));
    // The user holds the role only through membership in b, and the lookup of roles by user is
    // expected to list it.
    assertTrue(values(ok(get("/v1/nebula/roles/findByUserId").param("userId", userId)), "roleName").contains("OR" + u));
    ok(patch("/v1/nebula/orgs/unbindRoles").param("roleId", role));
    assertEquals(0, ok(get("/v1/nebula/orgs/findDetailsById").param("id", b)).get("roles").size());

    // 1: all above the user's organizations; 2: all below them; 3: both; 4: the user's own
    List<Set<String>> expected = List.of(Set.of(a), Set.of(c), Set.of(a, c), Set.of(b));
    // Each type is checked against the expected set at index type minus 1; with the user only in b
    // of a > b > c, type 3 gives a and c, the union of types 1 and 2.
    for (int type = 1; type <= 4; type++) {
      // Signed in as the user, so the lookup runs for that principal rather than the default
      // caller.
      JsonNode orgs = ok(get("/v1/nebula/orgs/findByPrincipal").param("type", String.valueOf(type)), httpBasic("o" + u, "pw"));
      assertEquals(expected.get(type - 1), values(orgs, "id"));
    }
  }
}
