package com.torvevio.platform.saturn.scan;

import java.util.Set;

/**
 * 描述: 在一个根包下扫描持久化类
 */
public interface ClassScanner {

  /**
   * 扫描根包（含子包）下的持久化类
   *
   * @param rootPackage 根包
   * @return 扫描到的类
   */
  Set<Class<?>> scan(String rootPackage);
}
