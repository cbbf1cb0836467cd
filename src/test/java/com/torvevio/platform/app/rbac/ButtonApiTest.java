/*
 * Drives the button endpoints under /v1/nebula/buttons through MockMvc, using helpers inherited
 * from RbacTestSupport to create competences, buttons, roles and users. The first test takes a
 * button through its whole life: creation under a menu, refused creation under an interface, batch
 * create with and without duplicate codes, and update. It then binds and unbinds interface
 * competences, sets the system flag that blocks update and delete, and ends with single and batch
 * delete. The second test binds a button to a role, gives the role to a new user, and checks which
 * buttons that user, the signed-in user and the default caller see. Each code carries the uid()
 * suffix.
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
import com.torvevio.platform.core.entity.ButtonEntity;
import com.torvevio.platform.core.repository.ButtonRepository;

import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * Buttons over /v1/nebula/buttons.
 */
class ButtonApiTest extends RbacTestSupport {

  @Autowired
  private ButtonRepository buttonRepository;

  @Test
  void createsUpdatesBindsAndDeletesButtons() throws Exception {
    String u = uid();
    // With 1, 0 this competence serves as a menu, and with 0, 0 on the next line as an interface;
    // only a menu accepts buttons, and only an interface can be bound to a button.
    String menu = createCompetence("/buttonMenu" + u, 1, 0);
    String api = createCompetence("/buttonApi" + u, 0, 0);
    String first = createButton("b1" + u, menu);
    // The competence is given as a nested object that holds only its id; fail returns the error
    // text, which is then checked with contains.
    String error = fail(withJson(post("/v1/nebula/buttons"), map("code", "bx" + u, "name", "x", "competence", map("id", api))));
    assertTrue(error.contains("必须是菜单"), error);
    ok(withJson(post("/v1/nebula/buttons/batchCreate"), List.of(map("code", "b2" + u, "name", "二", "competence", map("id", menu)),
        map("code", "b3" + u, "name", "三", "competence", map("id", menu)))));
    // Both items carry the same code, so the whole batch is refused; the listing below shows that
    // no b4 button was kept.
    error = fail(withJson(post("/v1/nebula/buttons/batchCreate"), List.of(map("code", "b4" + u, "name", "四", "competence", map("id", menu)),
        map("code", "b4" + u, "name", "四", "competence", map("id", menu)))));
    assertTrue(error.contains("重复"), error);
    JsonNode buttons = ok(get("/v1/nebula/buttons/findByCompetenceId").param("competenceId", menu));
    assertEquals(Set.of("b1" + u, "b2" + u, "b3" + u), values(buttons, "code"));

    // The update repeats the unchanged code alongside the new name, and the response body is the
    // updated button.
    JsonNode updated = ok(withJson(patch("/v1/nebula/buttons"), map("id", first, "code", "b1" + u, "name", "新名称")));
    assertEquals("新名称", updated.get("name").asText());

    ok(patch("/v1/nebula/buttons/bindCompetences").param("buttonId", first).param("competenceIds", api));
    // Binding accepts only interface competences, so the menu that owns the button is refused.
    error = fail(patch("/v1/nebula/buttons/bindCompetences").param("buttonId", first).param("competenceIds", menu));
    assertTrue(error.contains("只能绑定功能接口"), error);
    // The details hold the owning menu under competence and the bound interfaces under
    // competences, which are two separate links.
    JsonNode details = ok(get("/v1/nebula/buttons/findDateilsById").param("buttonId", first));
    assertEquals(menu, details.get("competence").get("id").asText());
    assertEquals(Set.of(api), values(details.get("competences"), "id"));
    assertEquals(Set.of(api), values(ok(get("/v1/nebula/competences/findByButtonId").param("buttonId", first)), "id"));
    ok(patch("/v1/nebula/buttons/unbindCompetences").param("buttonId", first).param("competenceIds", api));
    assertEquals(0, ok(get("/v1/nebula/competences/findByButtonId").param("buttonId", first)).size());

    // system buttons can be neither updated nor deleted
    ButtonEntity system = buttonRepository.findByCode("b3" + u);
    // The flag is set directly through the repository and cleared again below, so that the batch
    // delete at the end can remove this button.
    system.setSystem(true);
    buttonRepository.save(system);
    assertTrue(fail(withJson(patch("/v1/nebula/buttons"), map("id", system.getId(), "code", "b3" + u, "name", "x"))).contains("系统按钮"));
    assertTrue(fail(delete("/v1/nebula/buttons/" + system.getId())).contains("系统按钮"));
    system.setSystem(false);
    buttonRepository.save(system);

    // a button still bound to a role and an interface is deleted with its links; an unknown id is ignored
    String role = createRole("BR" + u);
    // The button is tied to both a role and an interface before the delete, so the delete has to
    // remove those links as well.
    ok(patch("/v1/nebula/roles/bindButtons").param("roleId", role).param("buttonIds", first));
    ok(patch("/v1/nebula/buttons/bindCompetences").param("buttonId", first).param("competenceIds", api));
    ok(delete("/v1/nebula/buttons/" + first));
    ok(delete("/v1/nebula/buttons/unknown" + u));
    // A lookup by role code, BR plus the suffix, shows that the role lost its button link when the
    // button was deleted.
    assertEquals(0, ok(get("/v1/nebula/buttons/findByRoleCode").param("roleCode", "BR" + u)).size());
    // param with two values sends ids twice, so b2 and the no-longer-system b3 are removed
    // together, leaving the menu with no buttons.
    ok(delete("/v1/nebula/buttons/batchDelete").param("ids", buttonRepository.findByCode("b2" + u).getId(), system.getId()));
    assertEquals(0, ok(get("/v1/nebula/buttons/findByCompetenceId").param("competenceId", menu)).size());
  }

  @Test
  void findsTheButtonsOfAUser() throws Exception {
    String u = uid();
    String menu = createCompetence("/userButtons" + u, 1, 0);
    String own = createButton("own" + u, menu);
    String other = createButton("other" + u, menu);
    String role = createRole("UB" + u);
    ok(patch("/v1/nebula/roles/bindButtons").param("roleId", role).param("buttonIds", own));
    // bindRoles is given the role name passed to createRole, not the id that createRole returned.
    String userId = createUser("ub" + u, "pw");
    bindRoles(userId, "UB" + u);

    // Only own is expected: other sits under the same menu, but no role of this user holds it.
    assertEquals(Set.of(own), values(ok(get("/v1/nebula/buttons/findByUserId").param("userId", userId)), "id"));
    // httpBasic signs the request in as the new user with password pw, and the same set as the
    // lookup by id is expected.
    assertEquals(Set.of(own), values(ok(get("/v1/nebula/buttons/findByCurrentUser"), httpBasic("ub" + u, "pw")), "id"));
    // the administrator role skips the check and sees every button
    assertTrue(values(ok(get("/v1/nebula/buttons/findByCurrentUser")), "id").containsAll(List.of(own, other)));
  }
}
