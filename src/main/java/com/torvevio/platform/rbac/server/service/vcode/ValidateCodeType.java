package com.torvevio.platform.rbac.server.service.vcode;

/**
 * 验证码的字符类型
 */
public enum ValidateCodeType {
  /**
   * 纯数字
   */
  NUMERICAL
}
