package com.torvevio.platform.rbac.server.service.ccode;

/**
 * 图片校验码服务
 */
public interface CheckCodeService {

  /**
   * 生成给定长度的校验码，按标记保存5分钟，返回校验码的png图片
   */
  byte[] generate(String mark, int length, int width, int height);
}
