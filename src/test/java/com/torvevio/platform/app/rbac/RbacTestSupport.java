/*
 * Gives the RBAC tests their HTTP plumbing and a few record factories on top of the mockMvc of
 * AbstractPlatformTest. Every request passes through call, which applies a user post-processor,
 * requires HTTP 200 and parses the body. ok and fail then check the success flag of the response
 * model and return its data or its errorMsg. The create and bind helpers chain onto ok as admin()
 * and return the new id. signInStatus bypasses that chain and reports the raw status of an HTTP
 * Basic request.
 */
package com.torvevio.platform.app.rbac;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.springframework.security.test.web.servlet.request.SecurityMockMvcRequestPostProcessors.httpBasic;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.torvevio.platform.app.AbstractPlatformTest;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.springframework.http.MediaType;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;
import org.springframework.test.web.servlet.request.RequestPostProcessor;

/**
 * Shared helpers of the RBAC tests: calls over HTTP (as the seeded administrator unless told otherwise)
 * and the few records most tests start from.
 */
abstract class RbacTestSupport extends AbstractPlatformTest {

  /**
   * One shared mapper writes request bodies and reads response trees for every test.
   */
  protected static final ObjectMapper MAPPER = new ObjectMapper();

  /** A short suffix that keeps codes and names unique in the shared database. */
  protected static String uid() {
    // Keeps the first ten of the 32 hex digits of a random UUID, upper-cased. Uniqueness then
    // rests on ten random hex characters per call.
    return UUID.randomUUID().toString().replace("-", "").substring(0, 10).toUpperCase();
  }

  protected static String json(Object value) throws Exception {
    return MAPPER.writeValueAsString(value);
  }

  /**
   * Keys and values alternate, so map("a", 1, "b", 2) yields {a=1, b=2}. Keys must be Strings, an
   * odd count throws ArrayIndexOutOfBoundsException on the last key, and a repeated key keeps its
   * last value.
   */
  protected static Map<String, Object> map(Object... keyValues) {
    Map<String, Object> result = new HashMap<>();
    for (int index = 0; index < keyValues.length; index += 2) {
      result.put((String) keyValues[index], keyValues[index + 1]);
    }
    return result;
  }

  protected JsonNode call(MockHttpServletRequestBuilder request, RequestPostProcessor user) throws Exception {
    // Any status other than 200 fails the test here, before the body is read. The body is decoded
    // as UTF-8 because names and messages hold non-ASCII text.
    String body = mockMvc.perform(request.with(user)).andExpect(status().isOk()).andReturn().getResponse()
        .getContentAsString(StandardCharsets.UTF_8);
    return MAPPER.readTree(body);
  }

  /** Calls as the administrator, expects success and returns the data. */
  protected JsonNode ok(MockHttpServletRequestBuilder request) throws Exception {
    return ok(request, admin());
  }

  protected JsonNode ok(MockHttpServletRequestBuilder request, RequestPostProcessor user) throws Exception {
    JsonNode result = call(request, user);
    // The supplier builds the message only when the assertion fails, and then shows the whole
    // response.
    assertTrue(result.get("success").asBoolean(), () -> result.toString());
    return result.get("data");
  }

  /** Calls as the administrator, expects the error model and returns its message. */
  protected String fail(MockHttpServletRequestBuilder request) throws Exception {
    JsonNode result = call(request, admin());
    assertFalse(result.get("success").asBoolean(), () -> result.toString());
    // The error text is read from errorMsg so callers can check it with contains.
    return result.get("errorMsg").asText();
  }

  protected static MockHttpServletRequestBuilder withJson(MockHttpServletRequestBuilder request, Object body) throws Exception {
    return request.contentType(MediaType.APPLICATION_JSON).content(json(body));
  }

  /** The values of one field of every element of an array node. */
  protected static Set<String> values(JsonNode array, String field) {
    Set<String> result = new HashSet<>();
    // An element without the field makes get return null and throws, and duplicate values collapse
    // in the set.
    array.forEach(item -> result.add(item.get(field).asText()));
    return result;
  }

  protected String createUser(String account, String password) throws Exception {
    // The user name is derived from the account, so it stays as unique as the account.
    return ok(withJson(post("/v1/nebula/users"), map("userName", "用户" + account, "account", account, "password", password)))
        .get("id").asText();
  }

  protected String createRole(String roleName) throws Exception {
    // The role code repeats the role name, so a role made here can be found by either.
    return ok(withJson(post("/v1/nebula/roles"), map("roleName", roleName, "roleCode", roleName))).get("id").asText();
  }

  protected void bindRoles(String userId, String roleNames) throws Exception {
    // roleNames is a comma-separated list of role names, not ids.
    ok(post("/v1/nebula/roles/bindUsers").param("userId", userId).param("roleNames", roleNames));
  }

  /** A menu (viewItem 1) or an API entry (viewItem 0). */
  protected String createCompetence(String resource, int viewItem, int extractUri) throws Exception {
    // Every competence is created with methods get, and its comment is derived from the resource.
    return ok(withJson(post("/v1/nebula/competences"), map("resource", resource, "methods", "get", "comment", "功能" + resource,
        "viewItem", viewItem, "extractUri", extractUri))).get("id").asText();
  }

  protected String createButton(String code, String menuId) throws Exception {
    // The button is tied to its menu by nesting the menu id as competence.id.
    return ok(withJson(post("/v1/nebula/buttons"), map("code", code, "name", "按钮" + code, "competence", map("id", menuId))))
        .get("id").asText();
  }

  protected int signInStatus(String account, String password) throws Exception {
    // No status is expected here, so callers read 200 or 401 themselves to tell accepted
    // credentials from refused ones.
    return mockMvc.perform(get("/v1/nebula/users/findByPrincipal").with(httpBasic(account, password))).andReturn()
        .getResponse().getStatus();
  }
}
