package com.torvevio.platform.rbac.server.service;

import com.alibaba.fastjson.JSONArray;
import com.torvevio.platform.rbac.server.vo.OrganizationVo;
import java.security.Principal;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 组织机构服务
 */
public interface OrganizationService {

  /**
   * 创建组织机构
   */
  OrganizationVo create(OrganizationVo organization);

  /**
   * 修改组织机构
   */
  OrganizationVo update(OrganizationVo organization);

  /**
   * 设置用户的主组织机构（用户须已在该机构中）
   */
  void updateUserMainOrg(String userId, String orgId);

  /**
   * 切换组织机构的状态（启用/禁用）
   */
  OrganizationVo updateStatus(String orgId);

  /**
   * 绑定上级组织机构
   */
  void bindParent(String currentOrgId, String parentOrgId);

  /**
   * 解除上级组织机构
   */
  void unbindParent(String currentOrgId);

  /**
   * 组织机构绑定用户
   */
  void bindUsers(String currentOrgId, String[] userIds);

  /**
   * 组织机构解绑用户
   */
  void unbindUser(String currentOrgId, String[] userIds);

  /**
   * 组织机构绑定角色
   */
  void bindRoles(String currentOrgId, String[] roleIds);

  /**
   * 解除角色与所有组织机构的绑定
   */
  void unbindRole(String[] roleIds);

  /**
   * 查询根组织机构
   */
  List<OrganizationVo> findByNullParent();

  /**
   * 查询下级组织机构
   */
  List<OrganizationVo> findByParent(String parentId);

  /**
   * 按条件（code、orgName、tstatus）查询组织机构树
   */
  List<OrganizationVo> findTreeByConditions(Map<String, Object> conditions);

  /**
   * 按状态查询根组织机构
   */
  List<OrganizationVo> findByNullParentAndStatus(Integer status);

  /**
   * 按状态查询下级组织机构
   */
  List<OrganizationVo> findByParentAndStatus(String parentId, Integer status);

  /**
   * 按名称查询组织机构
   */
  JSONArray findByOrgName(String orgName);

  /**
   * 查询组织机构明细
   */
  OrganizationVo findDetailsById(String id);

  /**
   * 查询组织机构及其全部下级
   */
  OrganizationVo findById(String id);

  /**
   * 查询全部组织机构
   */
  List<OrganizationVo> findAll();

  /**
   * 查询可以作为给定组织机构上级的组织机构（除自身及其下级）
   */
  Object[] findUnbindOrgById(String currentOrgId);

  /**
   * 按编码查询组织机构
   */
  OrganizationVo findByCode(String code);

  /**
   * 查询用户的主组织机构
   */
  OrganizationVo findMainOrgByUserId(String userId);

  /**
   * 查询用户所在的组织机构
   */
  Set<OrganizationVo> findOrgByUserId(String userId);

  /**
   * 按id集合查询组织机构
   */
  Set<OrganizationVo> findByIds(List<String> ids);

  /**
   * 按名称模糊查询组织机构
   */
  Set<OrganizationVo> findByOrgNameLike(String orgName);

  /**
   * 查询根组织机构（按创建时间倒序）
   */
  List<OrganizationVo> findRootOrg();

  /**
   * 查询下级组织机构的上级
   */
  OrganizationVo findByChild(String childId);

  /**
   * 查询当前登录者关联的组织机构，type：1 所有上级；2 所有下级；3 所有上级和下级；4 关联的组织机构
   */
  Set<OrganizationVo> findByPrincipal(Integer type, Principal principal);
}
