package com.torvevio.platform.rbac.server.service.vcode;

/**
 * 短信验证码服务
 */
public interface ValidateCodeService {

  /**
   * 生成验证码，按标记和用途保存到过期为止，并通过短信发送到手机；同一标记60秒内只能发送一次
   */
  void send(String phone, String mark, String purpose, int length, ValidateCodeType type, int expireMillis);
}
