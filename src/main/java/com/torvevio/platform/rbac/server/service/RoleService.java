package com.torvevio.platform.rbac.server.service;

import com.torvevio.platform.rbac.server.vo.RoleVo;
import java.util.List;
import java.util.Set;

/**
 * 角色服务
 */
public interface RoleService {

  /**
   * 创建角色
   */
  RoleVo create(RoleVo role);

  /**
   * 修改角色（说明、父级角色）
   */
  RoleVo update(RoleVo role);

  /**
   * 禁用角色
   */
  RoleVo disable(String roleId);

  /**
   * 启用角色
   */
  RoleVo enable(String roleId);

  /**
   * 按角色名称为用户绑定角色
   */
  void bindRoles(String userId, String[] roleNames);

  /**
   * 以给定的角色名称替换用户直接绑定的角色
   */
  void reBindRoles(String userId, String[] roleNames);

  /**
   * 查询用户直接绑定的角色
   */
  Set<RoleVo> findByUser(String userId);

  /**
   * 查询用户的全部角色（直接、用户组、组织、岗位），type为1时取全部岗位，否则只取主岗位
   */
  List<RoleVo> findAllByUserId(String userId, Integer type);

  /**
   * 按状态查询角色
   */
  List<RoleVo> findByStatus(Integer useStatus);

  /**
   * 按id查询角色
   */
  RoleVo findById(String roleId);

  /**
   * 查询全部角色
   */
  List<RoleVo> findAll();

  /**
   * 按id集合查询角色
   */
  Set<RoleVo> findByIds(List<String> ids);

  /**
   * 查询角色树
   */
  Set<RoleVo> findRoleTree();

  /**
   * 按角色名称模糊查询
   */
  Set<RoleVo> findByRoleNameLike(String roleName);

  /**
   * 按角色编号查询
   */
  RoleVo findByCode(String code);

  /**
   * 角色绑定按钮
   */
  void bindButtons(String roleId, String[] buttonIds);

  /**
   * 角色解绑按钮
   */
  void unbindButtons(String roleId, String[] buttonIds);
}
