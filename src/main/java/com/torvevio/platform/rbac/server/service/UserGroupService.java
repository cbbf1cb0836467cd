package com.torvevio.platform.rbac.server.service;

import com.torvevio.platform.rbac.server.vo.UserGroupVo;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import java.util.List;
import java.util.Set;

/**
 * 用户组服务
 */
public interface UserGroupService {

  /**
   * 创建用户组
   */
  UserGroupVo create(UserGroupVo userGroup);

  /**
   * 修改用户组
   */
  UserGroupVo update(UserGroupVo userGroup);

  /**
   * 切换用户组的状态
   */
  UserGroupVo updateStatus(String groupId);

  /**
   * 用户组绑定用户
   */
  void bindUser(String groupId, String[] userIds);

  /**
   * 用户组解绑用户
   */
  void unBindUser(String groupId, String[] userIds);

  /**
   * 用户组绑定角色
   */
  void bindRole(String groupId, String[] roleIds);

  /**
   * 用户组解绑角色
   */
  void unBindRole(String groupId, String[] roleIds);

  /**
   * 查询用户组明细
   */
  Set<UserGroupVo> findDetailsById(String id);

  /**
   * 按id集合查询用户组
   */
  Set<UserGroupVo> findByIds(List<String> ids);

  /**
   * 查询用户所在的用户组
   */
  Set<UserGroupVo> findByUserId(String userId);

  /**
   * 按条件分页查询用户组
   */
  Page<UserGroupVo> findByCondition(String groupName, Integer status, Pageable pageable);

  /**
   * 按名称查询用户组
   */
  UserGroupVo findByGroupName(String groupName);

  /**
   * 查询全部用户组
   */
  List<UserGroupVo> findAll();
}
