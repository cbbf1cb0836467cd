package com.torvevio.platform.rbac.server.service;

import com.torvevio.platform.rbac.server.vo.ButtonVo;
import java.security.Principal;
import java.util.Set;

/**
 * 按钮服务
 */
public interface ButtonService {

  /**
   * 按钮绑定功能接口
   */
  void bindCompetences(String buttonId, String[] competenceIds);

  /**
   * 按钮解绑功能接口
   */
  void unbindCompetences(String buttonId, String[] competenceIds);

  /**
   * 查询按钮明细（菜单、接口、角色）
   */
  ButtonVo findDateilsById(String buttonId);

  /**
   * 查询用户可用的按钮
   */
  Set<ButtonVo> findByUserId(String userId);

  /**
   * 创建按钮
   */
  ButtonVo create(ButtonVo button);

  /**
   * 批量创建按钮
   */
  void batchCreate(Set<ButtonVo> buttons);

  /**
   * 修改按钮
   */
  ButtonVo update(ButtonVo button);

  /**
   * 删除按钮
   */
  void deleteById(String id);

  /**
   * 批量删除按钮
   */
  void batchDelete(String[] ids);

  /**
   * 查询菜单下的按钮
   */
  Set<ButtonVo> findByCompetenceId(String competenceId);

  /**
   * 按角色编号查询按钮
   */
  Set<ButtonVo> findByRoleCode(String roleCode);

  /**
   * 查询当前登录者可用的按钮
   */
  Set<ButtonVo> findByCurrentUser(Principal principal);
}
