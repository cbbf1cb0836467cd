package com.torvevio.platform.rbac.server.service;

import com.torvevio.platform.rbac.server.vo.UserVo;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import java.util.List;
import java.util.Set;

/**
 * 用户服务
 */
public interface UserService {

  /**
   * 创建用户，密码加密保存，并绑定基础角色BASEROLE
   */
  UserVo create(UserVo user);

  /**
   * 修改用户的基本信息
   */
  UserVo update(UserVo user);

  /**
   * 不校验原密码，直接修改密码
   */
  UserVo updatePassword(String userId, String newPassword);

  /**
   * 校验原密码后修改密码
   */
  UserVo updatePassword(String userId, String newPassword, String oldPassword);

  /**
   * 按账号启用用户
   */
  UserVo enabled(String account);

  /**
   * 按账号禁用用户
   */
  UserVo disable(String account);

  /**
   * 按用户id查询用户明细（岗位、组织、用户组、角色、主组织、主岗位）
   */
  UserVo findDetailsById(String id);

  /**
   * 按账号查询用户（岗位、角色、主组织、主岗位）
   */
  UserVo findByAccount(String account);

  /**
   * 按账号或姓名模糊查询用户
   */
  List<UserVo> findByAccountLikeOrNameLike(String param);

  /**
   * 按条件分页查询用户
   */
  Page<UserVo> findByConditions(String userName, String account, Integer useStatus, Pageable pageable);

  /**
   * 按用户id查询用户
   */
  UserVo findByUserId(String userId);

  /**
   * 按id集合查询用户
   */
  Set<UserVo> findByIds(List<String> ids);
}
