/*
 * Checks two endpoints that issue codes tied to an HTTP session. /v1/nebula/checkCodes returns a
 * PNG and keeps its code in Redis, and /v1/nebula/validateCodes sends a code to a phone number and
 * limits how often a session may send. Each test builds a MockHttpSession whose id includes a
 * fresh uid() value. OutputCaptureExtension supplies the console output in which the sent code is
 * found with a regular expression.
 */
package com.torvevio.platform.app.rbac;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import com.fasterxml.jackson.databind.JsonNode;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.system.CapturedOutput;
import org.springframework.boot.test.system.OutputCaptureExtension;
import org.springframework.data.redis.core.StringRedisTemplate;
import org.springframework.mock.web.MockHttpSession;

/**
 * The check-code picture and the validate code sent by SMS, both open without signing in.
 */
@ExtendWith(OutputCaptureExtension.class)
class CodeApiTest extends RbacTestSupport {

  @Autowired
  private StringRedisTemplate redisTemplate;

  @Test
  void returnsACheckCodePictureOfTheAskedSizeAndKeepsTheCodeFiveMinutes() throws Exception {
    MockHttpSession session = new MockHttpSession(null, "rbac-" + uid());
    // The width and height parameters set the picture's pixel size, which is read back below by
    // decoding the PNG with ImageIO.
    byte[] png = mockMvc.perform(post("/v1/nebula/checkCodes").session(session).param("width", "120").param("height", "40"))
        .andExpect(status().isOk()).andExpect(content().contentType("image/png")).andReturn().getResponse().getContentAsByteArray();
    BufferedImage image = ImageIO.read(new ByteArrayInputStream(png));
    assertEquals(120, image.getWidth());
    assertEquals(40, image.getHeight());
    // The code is stored under nebula:checkCode: plus the session id and is expected to hold four
    // characters.
    assertEquals(4, redisTemplate.opsForValue().get("nebula:checkCode:" + session.getId()).length());
    // getExpire returns the seconds left; the window from above 280 up to 300 allows for time
    // spent between the request and this read.
    long ttl = redisTemplate.getExpire("nebula:checkCode:" + session.getId());
    assertTrue(ttl > 280 && ttl <= 300, "kept for five minutes: " + ttl);
  }

  @Test
  void sendsASixDigitCodeOncePerSessionInSixtySeconds(CapturedOutput output) throws Exception {
    MockHttpSession session = new MockHttpSession(null, "rbac-" + uid());
    // The phone is 139 followed by the first eight digits of System.nanoTime(), eleven digits in
    // all, so runs tend to use different numbers.
    String phone = "139" + String.valueOf(System.nanoTime()).substring(0, 8);
    JsonNode first = send(session, phone);
    assertTrue(first.get("success").asBoolean(), first::toString);
    // The phone holds only digits, so it needs no escaping inside the pattern, and group 1
    // captures the code.
    Matcher matcher = Pattern.compile("validate code (\\d+) to phone " + phone).matcher(output.getOut());
    assertTrue(matcher.find(), "the SMS stand-in logs the code");
    assertEquals(6, matcher.group(1).length());
    // another phone from the same session is refused as well
    JsonNode second = send(session, "13700000000");
    // The refusal comes back as a normal 200 body with success set to false and an error message,
    // not as an HTTP error, since send expects status OK.
    assertFalse(second.get("success").asBoolean());
    assertTrue(second.get("errorMsg").asText().contains("60秒"));
  }

  /**
   * Posts the phone number within the given session, asserts HTTP 200, and parses the body as
   * UTF-8 JSON with the shared MAPPER.
   */
  private JsonNode send(MockHttpSession session, String phone) throws Exception {
    return MAPPER.readTree(mockMvc.perform(post("/v1/nebula/validateCodes").session(session).param("phoneNumber", phone))
        .andExpect(status().isOk()).andReturn().getResponse().getContentAsString(StandardCharsets.UTF_8));
  }
}
