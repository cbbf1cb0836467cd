/*
 * Exercises competences through the /v1/nebula/competences endpoints; the tests use viewItem 1 for
 * menus and 0 for API entries. The first test builds a parent and a child menu, then checks
 * upper-casing of methods, refusal of cycles, status cascading, role binding, and the rules that
 * block deletion. The second test gives a user one role that holds a menu with a path variable, a
 * plain menu, and a button bound to an API entry. It then asks which URLs the user may reach and
 * which competences the user sees. Every resource and comment carries the uid() suffix, which
 * findByConditions filters on through comment.
 */
package com.torvevio.platform.app.rbac;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.springframework.security.test.web.servlet.request.SecurityMockMvcRequestPostProcessors.httpBasic;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.delete;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.patch;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;

import com.fasterxml.jackson.databind.JsonNode;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.Test;

/**
 * Competences (menus and API entries) over /v1/nebula/competences, and the URL permission check.
 */
class CompetenceApiTest extends RbacTestSupport {

  @Test
  void createsUpdatesBindsAndDeletesCompetences() throws Exception {
    String u = uid();
    // The lower-case get is expected back as GET, and tstatus starts at 1 without being sent.
    JsonNode parent = ok(withJson(post("/v1/nebula/competences"), map("resource", "/cp" + u, "methods", "get", "comment", "父" + u,
        "viewItem", 1, "extractUri", 0)));
    String parentId = parent.get("id").asText();
    assertEquals("GET", parent.get("methods").asText());
    assertEquals(1, parent.get("tstatus").asInt());
    String childId = ok(withJson(post("/v1/nebula/competences"), map("resource", "/cc" + u, "methods", "POST", "comment", "子" + u,
        "viewItem", 1, "extractUri", 0, "parent", map("id", parentId)))).get("id").asText();
    // The update renames the child's resource to /cc2 plus the suffix, and the listing below finds
    // it under that new name.
    ok(withJson(patch("/v1/nebula/competences"), map("id", childId, "resource", "/cc2" + u, "methods", "post", "comment", "子二" + u,
        "viewItem", 1, "parent", map("id", parentId))));
    // Making the parent a child of its own child would close a loop, so the update is refused.
    String error = fail(withJson(patch("/v1/nebula/competences"), map("id", parentId, "resource", "/cp" + u, "methods", "GET",
        "comment", "父" + u, "viewItem", 1, "parent", map("id", childId))));
    assertTrue(error.contains("循环依赖"), error);

    // disabling a menu disables its children
    ok(patch("/v1/nebula/competences/updateStatus").param("id", parentId).param("flag", "false"));
    // Filtering on the suffix by comment returns a page, and totalElements 2 means only this
    // test's parent and child match, both now at tstatus 0.
    JsonNode page = ok(get("/v1/nebula/competences/findByConditions").param("comment", u));
    assertEquals(2, page.get("totalElements").asInt());
    page.get("content").forEach(item -> assertEquals(0, item.get("tstatus").asInt()));
    assertTrue(values(page.get("content"), "resource").contains("/cc2" + u));
    ok(patch("/v1/nebula/competences/updateStatus").param("id", parentId).param("flag", "true"));
    // The child had been disabled only through its parent, so finding both in the enabled menu
    // list shows that re-enabling cascades too.
    assertTrue(values(ok(get("/v1/nebula/competences/findByViewItemAndStatus").param("viewItem", "true").param("tstatus", "1")), "id")
        .containsAll(List.of(parentId, childId)));
    assertTrue(values(ok(get("/v1/nebula/competences/findByViewItem").param("viewItem", "true")), "id").contains(parentId));

    String role = createRole("CR" + u);
    // competenceIds can carry several ids, and only menus may be bound to a role.
    ok(patch("/v1/nebula/competences/bindCompetence").param("roleId", role).param("competenceIds", parentId));
    String api = createCompetence("/ca" + u, 0, 0);
    error = fail(patch("/v1/nebula/competences/bindCompetence").param("roleId", role).param("competenceIds", api));
    assertTrue(error.contains("只能绑定菜单"), error);
    // The role is looked up by name, CR plus the suffix, and only the menu bound to it comes back.
    assertEquals(Set.of(parentId), values(ok(get("/v1/nebula/competences/findByRoleNamesAndStatus").param("viewItem", "true")
        .param("roleNames", "CR" + u).param("status", "1")), "id"));

    // a competence still bound to a role, or with children, is not deleted
    error = fail(delete("/v1/nebula/competences/" + parentId));
    assertTrue(error.contains("已经绑定角色"), error);
    // Unbinding the role removes the first blocker, leaving the child as the next reason the
    // delete fails.
    ok(patch("/v1/nebula/competences/unbindCompetence").param("roleId", role).param("competenceIds", parentId));
    error = fail(delete("/v1/nebula/competences/" + parentId));
    assertTrue(error.contains("子级功能"), error);
    // Deleting the child first and then the parent succeeds, and only the API entry remains under
    // the suffix.
    ok(delete("/v1/nebula/competences/" + childId));
    ok(delete("/v1/nebula/competences/" + parentId));
    assertEquals(Set.of(api), values(ok(get("/v1/nebula/competences/findByConditions").param("comment", u)).get("content"), "id"));
  }

  @Test
  void checksTheUrlPermissionsOfTheCurrentUser() throws Exception {
    String u = uid();
    // The menu's resource has an {id} placeholder and extractUri 1, so a concrete path such as
    // /perm plus the suffix plus /5 matches it.
    String menu = createCompetence("/perm" + u + "/{id}", 1, 1);
    String api = createCompetence("/permApi" + u, 0, 0);
    // a menu created without extractUri matches its resource exactly
    String plainMenu = ok(withJson(post("/v1/nebula/competences"), map("resource", "/plain" + u, "methods", "get",
        "comment", "无参" + u, "viewItem", 1))).get("id").asText();
    String role = createRole("PR" + u);
    ok(patch("/v1/nebula/competences/bindCompetence").param("roleId", role).param("competenceIds", menu, plainMenu));
    String button = createButton("pb" + u, menu);
    ok(patch("/v1/nebula/roles/bindButtons").param("roleId", role).param("buttonIds", button));
    ok(patch("/v1/nebula/buttons/bindCompetences").param("buttonId", button).param("competenceIds", api));
    String userId = createUser("p" + u, "pw");
    bindRoles(userId, "PR" + u);

    // Four resources are checked in order: the templated menu with an id, a path no competence
    // covers, the plain menu, and the plain menu with an extra segment that exact matching
    // rejects, giving true, false, true, false.
    JsonNode checks = ok(get("/v1/nebula/competences/findByUrlResource").param("resources", "/perm" + u + "/5", "/other" + u,
        "/plain" + u, "/plain" + u + "/5"), httpBasic("p" + u, "pw"));
    List<Boolean> flags = new ArrayList<>();
    // Flags are collected in response order, since the assertion compares them position by
    // position with the request order.
    checks.forEach(check -> flags.add(check.get("flag").asBoolean()));
    assertEquals(List.of(true, false, true, false), flags);
    // Without httpBasic the request runs as the default caller of the test support, and a path
    // that was refused for the user above is allowed.
    assertTrue(ok(get("/v1/nebula/competences/findByUrlResource").param("resources", "/other" + u)).get(0).get("flag").asBoolean());
    // Signed in as the user, only the role's two menus are listed as viewItem competences, and the
    // API entry reached through the button is not among them.
    assertEquals(Set.of(menu, plainMenu), values(ok(get("/v1/nebula/competences/findByCurrentUser").param("viewItem", "true"),
        httpBasic("p" + u, "pw")), "id"));
    // findByUserId is expected to return only the API entry reached through the role's button, not
    // the menus bound to the role directly.
    assertEquals(Set.of(api), values(ok(get("/v1/nebula/competences/findByUserId").param("userId", userId)), "id"));
  }
}
