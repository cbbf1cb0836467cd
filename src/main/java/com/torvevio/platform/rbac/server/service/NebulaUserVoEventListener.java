package com.torvevio.platform.rbac.server.service;

import com.torvevio.platform.rbac.server.vo.UserVo;

/**
 * 用户信息变化的监听器，可选
 */
public interface NebulaUserVoEventListener {

  /**
   * 用户创建之后
   */
  void onUserCreate(UserVo userVo);

  /**
   * 用户信息修改之后
   */
  void onUserUpdate(UserVo userVo);
}
