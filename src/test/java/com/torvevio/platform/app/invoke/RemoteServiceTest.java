/*
 * Runs the remote service flow end to end against a local echo server. Each test starts a fresh
 * server on a free port and registers an address entity that points at it. It then validates,
 * creates, updates, executes and finds addresses and services. It checks both the entities
 * returned and the request lines the server logged in received. Because the server echoes method,
 * raw query, body and X-Token header as JSON, execute results can be checked field by field.
 */
package com.torvevio.platform.app.invoke;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpServer;
import com.torvevio.platform.core.entity.RemoteServiceAddressEntity;
import com.torvevio.platform.core.entity.RemoteServiceEntity;
import com.torvevio.platform.core.service.RemoteServiceAddressService;
import com.torvevio.platform.core.service.RemoteServiceService;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.PageRequest;
import org.springframework.transaction.support.TransactionTemplate;

/**
 * Remote services through RemoteServiceAddressService and RemoteServiceService against a small HTTP server on
 * 127.0.0.1: "/bad" answers 500, every other path answers 200 with what it received.
 */
class RemoteServiceTest extends AbstractInvokeTest {

  @Autowired
  private RemoteServiceAddressService addressService;
  @Autowired
  private RemoteServiceService remoteService;
  @Autowired
  private TransactionTemplate transactionTemplate;

  private HttpServer server;
  private String base;
  /**
   * The list must be thread-safe because the server handler adds to it on server threads while the
   * test thread reads it. JUnit creates a new instance for each test method, so each test starts
   * with an empty list.
   */
  private final List<String> received = new CopyOnWriteArrayList<>();

  @BeforeEach
  void startServer() throws Exception {
    // Port 0 lets the system choose a free port, which is read back into base after start; a
    // backlog of 0 means the system default.
    server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    server.createContext("/", exchange -> {
      String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
      String path = exchange.getRequestURI().getPath();
      // The raw query keeps its percent-encoding, so tests see exactly how values were encoded on
      // the wire.
      String query = exchange.getRequestURI().getRawQuery();
      received.add(exchange.getRequestMethod() + " " + path + (query == null ? "" : "?" + query));
      // Passing true makes fastjson keep the fields in insertion order.
      JSONObject answer = new JSONObject(true);
      answer.put("method", exchange.getRequestMethod());
      answer.put("query", query);
      answer.put("body", body);
      answer.put("token", exchange.getRequestHeaders().getFirst("X-Token"));
      byte[] bytes = answer.toJSONString().getBytes(StandardCharsets.UTF_8);
      exchange.getResponseHeaders().add("Content-Type", "application/json");
      // The response length must be sent before the body is written. Only the path /bad answers
      // with a failure status.
      exchange.sendResponseHeaders("/bad".equals(path) ? 500 : 200, bytes.length);
      try (OutputStream out = exchange.getResponseBody()) {
        out.write(bytes);
      }
    });
    server.start();
    base = "http://127.0.0.1:" + server.getAddress().getPort();
  }

  @AfterEach
  void stopServer() {
    // A delay of 0 stops the server at once, without waiting for exchanges still in progress.
    server.stop(0);
  }

  /**
   * Builds an address JSON that uses the code as both code and alias, points at this test's server
   * and has status 2. After that, the tests check status 1 once enabled and status 0 once
   * disabled.
   */
  String address(String code) {
    return "{\"code\":\"" + code + "\",\"alias\":\"" + code + "\",\"protocolType\":1,\"connectionType\":1,\"address\":\"" + base
        + "\",\"addressDesc\":\"d\",\"addressStatus\":2}";
  }

  @Test
  void addressesAreTestedCreatedEnabledAndDisabled() {
    String code = "ra_" + s;
    String test = "{\"RequestMethod\":\"GET\",\"Interface\":\"/ping\",\"RequestParams\":{\"x\":\"1\"},\"Head\":{\"X-Token\":\"t\"}}";
    // Both valid and create send the test request, which is why the server logs the same GET
    // twice.
    addressService.valid(address(code), test);
    RemoteServiceAddressEntity created = addressService.create(address(code), test);
    assertEquals(2, created.getAddressStatus());
    // a GET test request goes out as GET
    assertEquals(List.of("GET /ping?x=1", "GET /ping?x=1"), received);

    // A test request that receives a 500 aborts creation with an IllegalArgumentException whose
    // message carries the status code.
    IllegalArgumentException down = assertThrows(IllegalArgumentException.class,
        () -> addressService.create(address("ra_bad_" + s), "{\"RequestMethod\":\"GET\",\"Interface\":\"/bad\"}"));
    assertTrue(down.getMessage().contains("返回编码：500"), down.getMessage());
    // Creating a second address with an existing code is rejected.
    assertThrows(IllegalArgumentException.class, () -> addressService.create(address(code), test));

    JSONObject changed = JSON.parseObject(address(code));
    changed.put("id", created.getId());
    changed.put("addressDesc", "d2");
    // The update also sends its test request. A POST with no Interface goes to the root path, as
    // the next assertion checks.
    assertEquals("d2", addressService.update(changed.toJSONString(), "{\"RequestMethod\":\"POST\",\"RequestBody\":{\"k\":1}}")
        .getAddressDesc());
    assertEquals("POST /", received.get(received.size() - 1));
    assertEquals(1, addressService.findByConditions(code, code, PageRequest.of(0, 10)).getTotalElements());
    assertEquals(created.getId(), addressService.findByCode(code).getId());

    // Enabling sets status 1. A second enable fails on the requirement that the address must not
    // already be enabled. Disable then sets status 0.
    assertEquals(1, addressService.enable(created.getId()).getAddressStatus());
    IllegalArgumentException again = assertThrows(IllegalArgumentException.class, () -> addressService.enable(created.getId()));
    assertTrue(again.getMessage().contains("必须为未启用"));
    assertEquals(0, addressService.disable(created.getId()).getAddressStatus());
  }

  @Test
  void remoteServicesAreValidatedCreatedExecutedAndFound() {
    String code = "rsa_" + s;
    RemoteServiceAddressEntity address = addressService.create(address(code), "{\"RequestMethod\":\"GET\"}");
    // The service refers to its address by id and by base URL, and requestURL is a path under that
    // URL.
    String owner = "{\"id\":\"" + address.getId() + "\",\"address\":\"" + base + "\"}";
    String getService = "{\"code\":\"rs_get_" + s + "\",\"requestURL\":\"/items\",\"requestMethod\":\"GET\",\"remoteServiceAddress\":" + owner + "}";
    // The spec declares a nullable query field q and a header X-Token with sample values. Create
    // sends a request with those values, which is how GET /items?q=v reaches the server.
    String getSpec = "{\"RequestParam\":[{\"fieldName\":\"q\",\"nullable\":true}],\"RequestParamValue\":{\"q\":\"v\"},"
        + "\"Head\":[{\"fieldName\":\"X-Token\",\"nullable\":true}],\"HeadValue\":{\"X-Token\":\"tk\"}}";

    // valid returns a tree of the response fields, so the echo server's method field must appear
    // in it.
    JSONArray tree = (JSONArray) remoteService.valid(getService, getSpec);
    assertTrue(tree.stream().anyMatch(item -> "method".equals(((JSONObject) item).getString("fieldName"))), tree.toJSONString());
    RemoteServiceEntity get = remoteService.create(getService, getSpec);
    // A newly created service is stored as enabled, with status 1.
    assertEquals(1, get.getRemoteServiceStatus());
    assertTrue(received.contains("GET /items?q=v"), received.toString());
    IllegalArgumentException duplicate = assertThrows(IllegalArgumentException.class, () -> remoteService.create(getService, getSpec));
    assertTrue(duplicate.getMessage().contains("已存在"));
    // A new code and the /bad path make the 500, not a duplicate code, the cause of this failure.
    String badService = getService.replace("rs_get_", "rs_bad_").replace("/items", "/bad");
    assertThrows(IllegalArgumentException.class, () -> remoteService.create(badService, getSpec));

    // an address given by its id alone is read from storage
    String postService = "{\"code\":\"rs_post_" + s + "\",\"requestURL\":\"/echo\",\"requestMethod\":\"POST\",\"remoteServiceAddress\":{\"id\":\"" + address.getId() + "\"}}";
    RemoteServiceEntity post = remoteService.create(postService, "{\"RequestBodyValue\":{\"k\":\"v\"}}");

    // Values given to execute replace the stored sample values, so the query is q=w rather than
    // q=v.
    JSONObject got = transactionTemplate.execute(status -> (JSONObject) remoteService.execute(get.getCode(), "{\"RequestParamValue\":{\"q\":\"w\"},\"HeadValue\":{\"X-Token\":\"tk\"}}"));
    assertEquals("GET", got.getString("method"));
    assertEquals("q=w", got.getString("query"));
    assertEquals("tk", got.getString("token"));
    // Query values are form-encoded: a space becomes + and & becomes %26, so a b&c arrives as
    // q=a+b%26c.
    assertEquals("q=a+b%26c", transactionTemplate.execute(status -> (JSONObject) remoteService.execute(get.getCode(),
        "{\"RequestParamValue\":{\"q\":\"a b&c\"}}")).getString("query"));
    JSONObject posted = transactionTemplate.execute(status -> (JSONObject) remoteService.execute(post.getCode(), "{\"RequestBodyValue\":{\"k\":\"x\"}}"));
    assertEquals("POST", posted.getString("method"));
    // The body value is serialized as JSON and arrives as the request body.
    assertEquals("{\"k\":\"x\"}", posted.getString("body"));

    assertEquals(get.getId(), remoteService.findByCode(get.getCode()).getId());
    assertTrue(remoteService.findJsonByCode(get.getCode()).contains("RequestParamValue"));
    assertEquals("v", ((JSONObject) remoteService.findCompleteByCode(get.getCode())).getJSONObject("RequestParamValue").getString("q"));
    // Two services were created under this address in this test, and filtering on POST leaves only
    // one.
    assertEquals(2, remoteService.findByConditions(0, code, code, null, 1, PageRequest.of(0, 10)).getTotalElements());
    assertEquals(1, remoteService.findByConditions(null, code, null, "POST", null, PageRequest.of(0, 10)).getTotalElements());
    String[] ids = {get.getId(), post.getId()};
    assertEquals(2, remoteService.findDetailsByIds(ids).size());
    assertEquals(2, remoteService.countByIds(ids));
    // importJson gives each top-level field a type label, so a number and a nested object yield
    // the two labels checked here.
    JSONArray format = remoteService.importJson("{\"a\":1,\"b\":{\"c\":\"x\"}}");
    assertEquals("数字", format.getJSONObject(0).getString("type"));
    assertEquals("Object", format.getJSONObject(1).getString("type"));

    assertEquals(0, remoteService.disable(get.getId()).getRemoteServiceStatus());
    assertEquals(1, remoteService.enable(get.getId()).getRemoteServiceStatus());
    // enabling the address, then disabling it, disables its services
    addressService.enable(address.getId());
    addressService.disable(address.getId());
    // The post service was never disabled directly; its status 0 comes only from the change to its
    // address.
    assertEquals(0, remoteService.findByCode(post.getCode()).getRemoteServiceStatus());
  }
}
