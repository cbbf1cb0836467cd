/*
 * Tests code rules over the REST endpoints and through the service. A rule is created, renamed,
 * given Groovy content and run, and the value the script assigns to resultKey becomes the
 * generated code. Failed checks come back in the error model with success false, a response code
 * and a message. A third test subclasses the base controller to show how its list of property
 * paths prunes relations, including dotted paths into nested entities. Each HTTP call goes through
 * call, which adds admin() to the request and parses the answer.
 */
package com.torvevio.platform.app.misc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.patch;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;

import com.alibaba.fastjson.JSONObject;
import com.torvevio.platform.app.AbstractPlatformTest;
import com.torvevio.platform.core.common.PlatformContext;
import com.torvevio.platform.core.controller.BaseController;
import com.torvevio.platform.core.controller.model.ResponseModel;
import com.torvevio.platform.core.entity.DictCategoryEntity;
import com.torvevio.platform.core.service.CodeRuleService;
import com.torvevio.platform.core.service.DictCategoryService;

import java.nio.charset.StandardCharsets;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationContext;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageImpl;
import org.springframework.http.MediaType;
import org.springframework.security.test.context.support.WithMockUser;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;
import org.springframework.transaction.support.TransactionTemplate;

/**
 * Code rules over /v1/nebula/codeRules and CodeRuleService.invoke; with them what every controller
 * answers: plain fields and only the named relations, and the error model.
 */
class CodeRuleTest extends AbstractPlatformTest {

  @Autowired
  private CodeRuleService codeRuleService;
  @Autowired
  private PlatformContext platformContext;
  @Autowired
  private DictCategoryService dictCategoryService;
  @Autowired
  private ApplicationContext applicationContext;
  @Autowired
  private TransactionTemplate transactionTemplate;

  /**
   * Decodes the response as UTF-8 so that Chinese names and messages compare exactly.
   */
  private JSONObject call(MockHttpServletRequestBuilder request) throws Exception {
    return JSONObject.parseObject(mockMvc.perform(request.with(admin())).andReturn().getResponse().getContentAsString(StandardCharsets.UTF_8));
  }

  private static MockHttpServletRequestBuilder json(MockHttpServletRequestBuilder request, JSONObject body) {
    return request.contentType(MediaType.APPLICATION_JSON).content(body.toJSONString());
  }

  /**
   * Builds a minimal rule body with a name derived from the code, the fixed type t and the groovy
   * language. Tests add an id or change fields on a fresh copy.
   */
  static JSONObject rule(String code) {
    JSONObject rule = new JSONObject();
    rule.put("ruleName", "订单号" + code);
    rule.put("ruleCode", code);
    rule.put("ruleType", "t");
    rule.put("language", "groovy");
    return rule;
  }

  @Test
  void createUpdateScriptFindAndInvoke() throws Exception {
    String code = "ORDER" + DictTest.unique();
    JSONObject created = call(json(post("/v1/nebula/codeRules"), rule(code)));
    assertTrue(created.getBooleanValue("success"));
    // A successful answer carries the response code 0.
    assertEquals("0", created.getString("responseCode"));
    JSONObject data = created.getJSONObject("data");
    String id = data.getString("id");
    assertNotNull(id);
    // The created rule is stamped with the current application name.
    assertEquals(platformContext.getAppName(), data.getString("projectName"));
    assertNotNull(data.getDate("createTime"));
    // relations are left out unless the controller names them
    assertNull(data.get("createUser"));
    assertNull(data.get("script"));

    JSONObject update = rule(code);
    update.put("id", id);
    update.put("ruleName", "新名称" + code);
    update.put("description", "d");
    JSONObject updated = call(json(patch("/v1/nebula/codeRules"), update)).getJSONObject("data");
    assertEquals("新名称" + code, updated.getString("ruleName"));
    assertEquals("d", updated.getString("description"));

    // The content is sent as a request param, and the answer still leaves the script relation out.
    JSONObject withScript = call(patch("/v1/nebula/codeRules/updateContent").param("ruleId", id).param("content", "resultKey = 'X1'"));
    assertTrue(withScript.getBooleanValue("success"));
    assertNull(withScript.getJSONObject("data").get("script"));
    assertEquals("resultKey = 'X1'", call(get("/v1/nebula/codeRules/findContentByCode").param("code", code)).getString("data"));
    // The script assigns resultKey, and invoke returns that value, here X1.
    assertEquals("X1", codeRuleService.invoke(code));
    call(patch("/v1/nebula/codeRules/updateContent").param("ruleId", id).param("content", "resultKey = 'X2'"));
    assertEquals("resultKey = 'X2'", call(get("/v1/nebula/codeRules/findContentByCode").param("code", code)).getString("data"));
    // After the content is replaced, the next invoke returns X2, so the earlier result is not
    // reused.
    assertEquals("X2", codeRuleService.invoke(code));
    // The rule's script is named from the rule code with the prefix cgr.
    assertEquals("cgr" + code, codeRuleService.findDetailsByIds(new String[] {id}).iterator().next().getScript().getName());

    JSONObject page = call(get("/v1/nebula/codeRules/findByConditions").param("ruleCode", code)).getJSONObject("data");
    assertEquals(1, page.getIntValue("totalElements"));
    assertEquals(code, page.getJSONArray("content").getJSONObject(0).getString("ruleCode"));
    assertNull(page.getJSONArray("content").getJSONObject(0).get("createUser"));
    // Conditions combine, so the matching code with a different type finds nothing.
    assertEquals(0, call(get("/v1/nebula/codeRules/findByConditions").param("ruleCode", code).param("ruleType", "other"))
        .getJSONObject("data").getIntValue("totalElements"));
    // the lists are scoped to the application name
    String appName = platformContext.getAppName();
    // platformContext is a shared bean, so the finally block restores the name even when the
    // assertion fails.
    try {
      platformContext.setAppName("another-app");
      // Under a different application name, the rule created above is no longer found.
      assertEquals(0, codeRuleService.findByConditions(null, null, code, null, null).getTotalElements());
    } finally {
      platformContext.setAppName(appName);
    }
  }

  @Test
  void rulesAreCheckedAndErrorsAnswerTheErrorModel() throws Exception {
    String code = "RULE" + DictTest.unique();
    assertTrue(call(json(post("/v1/nebula/codeRules"), rule(code))).getBooleanValue("success"));

    // A second create with the same code fails. The error answer has success false, response code
    // 601, a message and no data.
    JSONObject duplicate = call(json(post("/v1/nebula/codeRules"), rule(code)));
    assertFalse(duplicate.getBooleanValue("success"));
    assertEquals("编码规则名称已有重复，请检查！", duplicate.getString("errorMsg"));
    assertEquals("601", duplicate.getString("responseCode"));
    assertNull(duplicate.get("data"));

    // A rule code that contains Chinese characters is rejected.
    JSONObject chinese = call(json(post("/v1/nebula/codeRules"), rule("编码" + code)));
    assertEquals("编码生成规则编码不能含有中文！", chinese.getString("errorMsg"));
    JSONObject changedCode = rule(code + "X");
    changedCode.put("id", codeRuleService.findByRuleCode(code).getId());
    // Update rejects a changed rule code even when the id is valid.
    assertEquals("规则编码不能修改！", call(json(patch("/v1/nebula/codeRules"), changedCode)).getString("errorMsg"));
    // A rule that has no content yields no data for its content.
    assertNull(call(get("/v1/nebula/codeRules/findContentByCode").param("code", code)).get("data"));
  }

  @Test
  @WithMockUser(username = "admin")
  void theWhiteListReachesDottedPaths() {
    String s = DictTest.unique();
    DictCategoryEntity top = dictCategoryService.create(DictTest.category("w1" + s), null);
    DictCategoryEntity middle = dictCategoryService.create(DictTest.category("w2" + s), top.getId());
    DictCategoryEntity leaf = dictCategoryService.create(DictTest.category("w3" + s), middle.getId());
    // The anonymous subclass gives the test a way to call buildHttpResultW with its own list of
    // property paths.
    var controller = new BaseController() {
      ResponseModel answer(Object data, String... properties) {
        return buildHttpResultW(data, properties);
      }
    };
    // The controller is created with new rather than by the container, so autowiring fills its
    // dependencies.
    applicationContext.getAutowireCapableBeanFactory().autowireBean(controller);
    // Runs inside a transaction so the relations of the fetched leaf can be walked.
    transactionTemplate.executeWithoutResult(status -> {
      // The listed paths keep the leaf's parent and that parent's children, and every other
      // relation is cut.
      Page<?> page = (Page<?>) controller.answer(new PageImpl<>(List.of(dictCategoryService.findById(leaf.getId()))),
          "parentCategory", "parentCategory.childCategory").getData();
      DictCategoryEntity answered = (DictCategoryEntity) page.getContent().get(0);
      assertEquals("w3" + s, answered.getCateCode());
      assertNull(answered.getCreateUser());
      // childCategory is listed only under parentCategory, so on the leaf itself it is null.
      assertNull(answered.getChildCategory());
      assertEquals("w2" + s, answered.getParentCategory().getCateCode());
      assertEquals(1, answered.getParentCategory().getChildCategory().size());
      // The parent's own parent is not listed, so the top category is cut away.
      assertNull(answered.getParentCategory().getParentCategory());
    });
  }
}
