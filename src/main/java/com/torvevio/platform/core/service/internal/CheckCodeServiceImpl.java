/*
 * Generates a random image check code, renders it as a PNG and stores the code in Redis under a
 * per-mark key for five minutes. generate picks the characters, draw paints noise lines and the
 * characters, and the Redis write replaces any earlier code for the same mark. This class does not
 * read back or compare the stored code.
 */
package com.torvevio.platform.core.service.internal;

import com.torvevio.platform.rbac.server.service.ccode.CheckCodeService;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.security.SecureRandom;
import java.util.Random;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.redis.core.StringRedisTemplate;
import org.springframework.stereotype.Service;

/**
 * 图片校验码服务：生成校验码及其png图片，校验码按标记在redis中保存5分钟（每次生成都重新计时并覆盖原有的校验码）
 */
@Service("checkCodeService")
public class CheckCodeServiceImpl implements CheckCodeService {

  @Autowired
  private StringRedisTemplate stringRedisTemplate;

  /**
   * 校验码在redis中的key前缀
   */
  private static final String KEY_PREFIX = "nebula:checkCode:";

  /**
   * 校验码的字符，不含容易混淆的0、O、1、I、l
   */
  private static final String CHARS = "23456789ABCDEFGHJKLMNPQRSTUVWXYZabcdefghjkmnpqrstuvwxyz";

  /**
   * The expiry is applied on each write, so regenerating a code restarts the five minutes.
   */
  private static final long EXPIRE_MINUTES = 5;

  /**
   * One SecureRandom, which is thread-safe, serves characters, colours and positions for all
   * concurrent requests.
   */
  private final Random random = new SecureRandom();

  @Override
  public byte[] generate(String mark, int length, int width, int height) {
    StringBuilder code = new StringBuilder();
    // A length of 0 or less produces an empty code, which is still drawn and stored.
    for (int index = 0; index < length; index++) {
      code.append(CHARS.charAt(this.random.nextInt(CHARS.length())));
    }
    // The image is drawn before the Redis write. A drawing failure, such as a width or height of 0
    // being rejected by BufferedImage, therefore leaves the previous code in place.
    byte[] contents = this.draw(code.toString(), width, height);
    this.stringRedisTemplate.opsForValue().set(KEY_PREFIX + mark, code.toString(), EXPIRE_MINUTES, TimeUnit.MINUTES);
    return contents;
  }

  private byte[] draw(String code, int width, int height) {
    BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
    Graphics2D graphics = image.createGraphics();
    try {
      graphics.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
      graphics.setColor(Color.WHITE);
      graphics.fillRect(0, 0, width, height);
      // 干扰线
      for (int index = 0; index < 12; index++) {
        graphics.setColor(this.randomColor(150, 230));
        graphics.drawLine(this.random.nextInt(width), this.random.nextInt(height), this.random.nextInt(width), this.random.nextInt(height));
      }
      // The width is split into length+1 cells, with half a cell of margin on each side; e.g.
      // width 120 with 4 characters gives charWidth 24 and glyphs at x = 12, 36, 60, 84.
      int charWidth = width / (code.length() + 1);
      // The font size is the smaller of three quarters of the height and 1.5 cell widths, but
      // never under 8; e.g. height 40 with charWidth 24 gives min(30, 36) = 30.
      graphics.setFont(new Font(Font.SANS_SERIF, Font.BOLD, Math.max(8, Math.min(height * 3 / 4, charWidth * 3 / 2))));
      for (int index = 0; index < code.length(); index++) {
        graphics.setColor(this.randomColor(20, 130));
        // The baseline sits at three quarters of the height, raised by 0 to height/6-1 pixels;
        // e.g. height 40 gives y from 25 to 30. Math.max keeps the bound at least 1, so heights
        // under 6 do not make nextInt throw.
        int y = height * 3 / 4 - this.random.nextInt(Math.max(1, height / 6));
        graphics.drawString(String.valueOf(code.charAt(index)), charWidth / 2 + index * charWidth, y);
      }
    } finally {
      // Disposing in finally releases the graphics context even when drawing throws.
      graphics.dispose();
    }
    ByteArrayOutputStream output = new ByteArrayOutputStream();
    try {
      ImageIO.write(image, "png", output);
    } catch (IOException e) {
      // Wrapping the exception keeps generate free of checked exceptions; an in-memory stream does
      // not itself fail on write.
      throw new UncheckedIOException(e);
    }
    return output.toByteArray();
  }

  private Color randomColor(int from, int to) {
    // Each channel is from plus 0 to bound-1; e.g. (150, 230) gives light noise colours from 150
    // to 229, and (20, 130) gives darker text colours from 20 to 129. to must exceed from.
    int bound = to - from;
    return new Color(from + this.random.nextInt(bound), from + this.random.nextInt(bound), from + this.random.nextInt(bound));
  }
}
