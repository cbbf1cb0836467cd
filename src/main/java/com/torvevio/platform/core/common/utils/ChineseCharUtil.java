/*
 * Finds Han characters by checking the Unicode script of each code point, so supplementary-plane
 * ideographs also count. A null input returns false.
 */
package com.torvevio.platform.core.common.utils;

/**
 * 中文字符的判断工具
 */
public final class ChineseCharUtil {

  private ChineseCharUtil() {
    throw new IllegalStateException("静态工具类不允许实例化");
  }

  /**
   * 判断字符串中是否含有中文（汉字）字符，null返回false
   */
  public static boolean hasChinese(String value) {
    if (value == null) {
      return false;
    }
    return value.codePoints().anyMatch(c -> Character.UnicodeScript.of(c) == Character.UnicodeScript.HAN);
  }
}
