/*
 * Holds string helpers; letterLowercase lowers only the first character, through commons-lang
 * uncapitalize.
 */
package com.torvevio.platform.saturn.utils;

import org.apache.commons.lang3.StringUtils;

/**
 * 描述: 字符串工具
 */
public final class TStringUtils {

  private TStringUtils() {
  }

  /**
   * 将首字母小写，null 或空串原样返回
   */
  public static String letterLowercase(String value) {
    return StringUtils.uncapitalize(value);
  }
}
