/*
 * Checks serviceable methods over HTTP. It searches the scanned methods of the demo interface by
 * scope, name, description and parameter class. It then invokes them by service name through a
 * single endpoint and checks the success flag, data and error message of each answer. Request
 * params are matched to the method's named parameters, while page and size fill the Pageable and
 * filterParams fill the InvokeParams.
 */
package com.torvevio.platform.app.invoke;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import org.junit.jupiter.api.Test;
import org.springframework.http.MediaType;

/**
 * Serviceable methods: the start-up scan of the @NebulaServiceMethod methods of {@link InvokeDemoService}, the
 * search, and invocation through the "ReadServicableProxy" / "WriteServicableProxy" chains.
 */
class ServicableMethodTest extends AbstractInvokeTest {
  private static final String BASE = "/v1/nebula/servicableMethods";

  /**
   * Every invocation posts JSON to the same endpoint, and the serviceName field inside it selects
   * the method.
   */
  JSONObject invoke(String body) throws Exception {
    return call(post(BASE + "/servicableMethodInvoke").contentType(MediaType.APPLICATION_JSON).content(body));
  }

  @Test
  void scannedMethodsAreFoundAndAReadMethodReceivesLongDatePrincipalPageableAndInvokeParams() throws Exception {
    // Name and description match on partial text: invoke.demo together with demo re finds only
    // invoke.demo.read among the READ methods.
    JSONObject page = call(get(BASE + "/findByConditions").param("usedScope", "READ").param("name", "invoke.demo")
        .param("description", "demo re")).getJSONObject("data");
    assertEquals(1, page.getIntValue("totalElements"));
    JSONObject method = page.getJSONArray("content").getJSONObject(0);
    assertEquals("invoke.demo.read", method.getString("name"));
    assertEquals(InvokeDemoService.class.getName(), method.getString("interfaceName"));
    assertEquals("read", method.getString("simpleMethodName"));
    assertEquals("java.lang.String", method.getString("returnClassName"));
    // All five parameters count as properties, including Principal, Pageable and InvokeParams.
    assertEquals(5, method.getJSONArray("properties").size());
    JSONArray writes = call(get(BASE + "/findByConditions").param("usedScope", "WRITE").param("name", "invoke.demo"))
        .getJSONObject("data").getJSONArray("content");
    // write and ping are both WRITE scope, so both are found here.
    assertEquals(2, writes.size());
    // Filtering on one parameter class still returns the method with its full list of properties.
    JSONObject byLong = call(get(BASE + "/findByConditions").param("usedScope", "READ")
        .param("propertyClassName", "java.lang.Long").param("name", "invoke.demo")).getJSONObject("data");
    assertEquals(1, byLong.getIntValue("totalElements"));
    assertEquals(5, byLong.getJSONArray("content").getJSONObject(0).getJSONArray("properties").size());

    // page 1 and size 5 fill the Pageable, the at string is parsed into a Date, and the owner
    // filter arrives with its operator and value. The principal is admin.
    JSONObject result = invoke("{\"serviceName\":\"invoke.demo.read\",\"params\":{\"id\":7,\"at\":\"2024-01-02 03:04:05\","
        + "\"page\":1,\"size\":5},\"filterParams\":[{\"paramName\":\"owner\",\"oprtType\":\"EQ\",\"compareValue\":\"ali\"}]}");
    assertTrue(result.getBoolean("success"), result.toJSONString());
    assertEquals("7|2024-01-02 03:04:05|admin|1-5|EQ:ali", result.getString("data"));
  }

  @Test
  void writeMethodsRunThroughTheWriteChainAndReportErrors() throws Exception {
    JSONObject result = invoke("{\"serviceName\":\"invoke.demo.write\",\"params\":{\"code\":\"c1\"}}");
    assertTrue(result.getBoolean("success"), result.toJSONString());
    assertEquals("admin:c1", result.getString("data"));

    // The thrown message is returned in errorMsg, with success set to false.
    JSONObject failed = invoke("{\"serviceName\":\"invoke.demo.write\",\"params\":{\"code\":\"fail\"}}");
    assertFalse(failed.getBoolean("success"));
    assertEquals("invoke demo write failed", failed.getString("errorMsg"));

    // a method without properties is invoked with no arguments
    int pings = InvokeDemoServiceImpl.PINGS.get();
    JSONObject ping = invoke("{\"serviceName\":\"invoke.demo.ping\"}");
    assertTrue(ping.getBoolean("success"), ping.toJSONString());
    // A void method answers with success and no data.
    assertNull(ping.get("data"));
    assertEquals(pings + 1, InvokeDemoServiceImpl.PINGS.get());

    // A name that is not registered fails with a not-found message.
    JSONObject unknown = invoke("{\"serviceName\":\"invoke.demo.nope\"}");
    assertFalse(unknown.getBoolean("success"));
    assertTrue(unknown.getString("errorMsg").contains("没有查询到服务的相关信息"), unknown.getString("errorMsg"));
  }
}
