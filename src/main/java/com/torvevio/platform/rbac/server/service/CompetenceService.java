package com.torvevio.platform.rbac.server.service;

import com.alibaba.fastjson.JSONArray;
import com.torvevio.platform.rbac.server.vo.CompetenceVo;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import java.security.Principal;
import java.util.Set;

/**
 * 功能（菜单和接口）服务
 */
public interface CompetenceService {

  /**
   * 创建功能
   */
  CompetenceVo create(CompetenceVo comp);

  /**
   * 修改功能
   */
  CompetenceVo update(CompetenceVo comp);

  /**
   * 修改功能的状态
   */
  CompetenceVo updateStatus(String id, Boolean flag);

  /**
   * 角色绑定功能
   */
  void bindCompetence(String roleId, String[] competenceIds);

  /**
   * 角色解绑功能
   */
  void unbindCompetence(String roleId, String[] competenceIds);

  /**
   * 删除功能
   */
  void deleteById(String competenceId);

  /**
   * 按是否菜单查询功能
   */
  JSONArray findByViewItem(Boolean viewItem);

  /**
   * 按是否菜单和状态查询功能
   */
  JSONArray findByViewItemAndStatus(Boolean viewItem, Integer tstatus);

  /**
   * 按是否菜单、角色名称和状态查询功能
   */
  JSONArray findByViewItemAndRoleNamesAndStatus(Boolean viewItem, String[] roleNames, Integer status);

  /**
   * 判断当前登录者对给定的URL是否有权限
   */
  JSONArray findByUrlResource(String[] resources, Principal userPrincipal);

  /**
   * 按说明分页查询功能
   */
  Page<CompetenceVo> findByConditions(String comment, Pageable pageable);

  /**
   * 按id查询功能
   */
  CompetenceVo findById(String competenceId);

  /**
   * 查询按钮绑定的功能接口
   */
  Set<CompetenceVo> findByButtonId(String buttonId);

  /**
   * 查询用户通过按钮可用的功能接口
   */
  Set<CompetenceVo> findByUserId(String userId);
}
