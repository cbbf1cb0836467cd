/*
 * Resolves preset values for a data view from the current principal's account, looked up through
 * the RBAC user, role, position, user-group and organization services. System parameters and
 * horizontal permissions with parameter source type 3 are mapped by their parameter key to user
 * attributes, id lists or organization sets. Vertical permissions are mapped by auth type number.
 * Each public method returns null for empty input, requires a principal with a non-blank name, and
 * looks the user up again for every value it resolves.
 */
package com.torvevio.platform.core.repository.dataview.analysis;

import com.torvevio.platform.core.common.constant.Constants;
import com.torvevio.platform.core.entity.DataViewAuthHorizontalEntity;
import com.torvevio.platform.core.entity.DataViewAuthVerticalEntity;
import com.torvevio.platform.core.entity.DataViewSystemEntity;
import com.torvevio.platform.rbac.server.service.OrganizationService;
import com.torvevio.platform.rbac.server.service.PositionService;
import com.torvevio.platform.rbac.server.service.RoleService;
import com.torvevio.platform.rbac.server.service.UserGroupService;
import com.torvevio.platform.rbac.server.service.UserService;
import com.torvevio.platform.rbac.server.vo.OrganizationVo;
import com.torvevio.platform.rbac.server.vo.PositionVo;
import com.torvevio.platform.rbac.server.vo.RoleVo;
import com.torvevio.platform.rbac.server.vo.UserGroupVo;
import com.torvevio.platform.rbac.server.vo.UserVo;
import com.google.common.collect.Lists;
import com.google.common.collect.Sets;

import java.security.Principal;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.lang3.Validate;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.util.CollectionUtils;

@Component("SQLPresetValueAnalysis")
public class SQLPresetValueAnalysis {

  /**
   * Injected RBAC services used to look up the current user and that user's roles, positions,
   * groups and organizations.
   */
  @Autowired
  private UserService userService;

  @Autowired
  private PositionService positionService;

  @Autowired
  private UserGroupService userGroupService;

  @Autowired
  private OrganizationService organizationService;

  @Autowired
  private RoleService roleService;

  /**
   * Validation messages, one for each analysis entry point, raised when the principal or its name
   * is missing.
   */
  private static final String ANALYSIS_ERROR = "系统参数分析时，Principal信息不能为空，请检查!!";
  private static final String ANALYSIS_H_ERROR = "横向权限分析时，Principal信息不能为空，请检查!!";
  private static final String ANALYSIS_V_ERROR = "纵向权限分析时，Principal信息不能为空，请检查!!";
  private static final String ANALYSIS_P_ERROR = "预置信息分析时，Principal信息不能为空，请检查!!";

  /**
   * 系统参数预置信息分析
   *
   * @param systems 系统参数实体集合
   * @param principal 前端传过来的人员信息
   * @return Map集合，key值为既定key值，value值为参数值
   */
  public Map<String, Object> systemPresetValues(Set<DataViewSystemEntity> systems,
      Principal principal) {
    // Empty or null input returns null rather than an empty map, so callers must check for null.
    if (CollectionUtils.isEmpty(systems)) {
      return null;
    }
    Validate.notNull(principal, ANALYSIS_ERROR);
    Validate.notBlank(principal.getName(), ANALYSIS_ERROR);
    Map<String, Object> presets = new HashMap<>();
    // Only source type 3 entries are resolved. Each result is stored under
    // "paramName|DataViewSystemEntity", e.g. "creator|DataViewSystemEntity" mapped to the user's
    // id for key userId.
    Set<DataViewSystemEntity> presetSystems = systems.stream().filter(e ->
        e.getParamSourceType() == 3
    ).collect(Collectors.toSet());
    for (DataViewSystemEntity element : presetSystems) {
      Object presetValue = getPresetValueByParamKey(element.getParamKey(), principal);
      String key = element.getParamName() + "|DataViewSystemEntity";
      presets.put(key, presetValue);
    }
    return presets;
  }

  /**
   * 横向权限预置信息分析
   *
   * @param authHorizontals 横向权限实体集合
   * @param principal 前端传过来的人员信息
   * @return Map集合，key值为字段信息，value值预置值信息
   */
  public Map<String, Object> authHorizontalPresetValues(
      Set<DataViewAuthHorizontalEntity> authHorizontals, Principal principal) {
    if (CollectionUtils.isEmpty(authHorizontals)) {
      return null;
    }
    Validate.notNull(principal, ANALYSIS_H_ERROR);
    Validate.notBlank(principal.getName(), ANALYSIS_H_ERROR);
    Map<String, Object> presets = new HashMap<>();
    // Same source-type-3 filter as for system parameters. The map key is built from the bound
    // field name instead of the parameter name.
    Set<DataViewAuthHorizontalEntity> presetAuths = authHorizontals.stream().filter(e ->
        e.getParamSourceType() == 3
    ).collect(Collectors.toSet());
    for (DataViewAuthHorizontalEntity auth : presetAuths) {
      if (auth.getParamSourceType() == 3) {
        Object presetValue = getPresetValueByParamKey(auth.getParamKey(), principal);
        // The suffix keeps horizontal-permission keys apart from the system-parameter keys that
        // end in "|DataViewSystemEntity".
        String key = auth.getField().getFieldName() + "|DataViewAuthHorizontalEntity";
        presets.put(key, presetValue);
      }
    }
    return presets;
  }

  /**
   * 纵向权限预置信息分析
   *
   * @param authVerticals 纵向权限实体集合
   * @param principal 前端传过来的人员信息
   * @return Map集合，key值为纵向权限类型值，value值预置值信息
   */
  public Map<Integer, Object> authVerticalPresetValues(
      Set<DataViewAuthVerticalEntity> authVerticals, Principal principal) {
    if (CollectionUtils.isEmpty(authVerticals)) {
      return null;
    }
    Validate.notNull(principal, ANALYSIS_V_ERROR);
    Validate.notBlank(principal.getName(), ANALYSIS_V_ERROR);
    Map<Integer, Object> presets = new HashMap<>();
    // Checks each auth type from 1 to AUTH_TYPE_COUNT and resolves a value once per type that
    // appears, however many entities share it. Entries whose type falls outside that range are
    // ignored. Example: entities of types 2, 2 and 5 give {2: roles, 5: organizations}.
    for (int i = 1; i <= Constants.AUTH_TYPE_COUNT; i++) {
      Integer authType = i;
      Set<DataViewAuthVerticalEntity> sameAuths = authVerticals.stream().filter(e ->
          authType.compareTo(e.getAuthType()) == 0
      ).collect(Collectors.toSet());
      if (!CollectionUtils.isEmpty(sameAuths)) {
        Integer key = i;
        Object value = getPresetValueByAuthType(principal, i);
        presets.put(key, value);
      }
    }
    return presets;
  }

  /**
   * 根据纵向权限，获取到对应的预置值
   *
   * @param principal 前端传过来的人员信息
   * @param authType 纵向权限类型
   * @return Object 根据不同类型，有不同的返回值
   */
  private Object getPresetValueByAuthType(Principal principal, int authType) {
    Validate.notNull(principal, ANALYSIS_P_ERROR);
    Validate.notBlank(principal.getName(), ANALYSIS_P_ERROR);
    String account = principal.getName();
    Validate.notBlank(account, "未能获取到用户的账户信息，请检查!!");
    // The account is the principal's name. An unknown account stops with "非法的用户信息" instead of
    // yielding a null preset.
    UserVo currentUser = userService.findByAccount(account);
    Validate.notNull(currentUser, "非法的用户信息，请检查!!");
    // Type 1 returns the whole UserVo, type 2 the roles (queried with 0 as second argument), 3 the
    // positions, 4 the user groups and 5 the organizations. Any other type gives null.
    switch (authType) {
      case 1:
        return currentUser;
      case 2:
        return roleService.findAllByUserId(currentUser.getId(), 0);
      case 3:
        return positionService.findByUserId(currentUser.getId());
      case 4:
        return userGroupService.findByUserId(currentUser.getId());
      case 5:
        return organizationService.findOrgByUserId(currentUser.getId());
      default:
        return null;
    }
  }

  /**
   * 根据key值获取到对应的预置值
   *
   * @param paramKey 预置信息key值，用于判断规则
   * @param principal 前台传递过来的人员信息
   * @return Object 根据不同类型，有不同的返回值
   */
  private Object getPresetValueByParamKey(String paramKey, Principal principal) {
    Validate.notNull(principal, ANALYSIS_P_ERROR);
    Validate.notBlank(principal.getName(), ANALYSIS_P_ERROR);
    Validate.notBlank(paramKey, "预置控件中，未能发现预置值标识信息，请检查!!");
    String account = principal.getName();
    Validate.notBlank(account, "未能获取到用户的账户信息，请检查!!");
    // The user is fetched again on each call, so one preset map costs one user lookup per resolved
    // entry.
    UserVo currentUser = userService.findByAccount(account);
    Validate.notNull(currentUser, "非法的用户信息，请检查!!");
    Object result = null;
    // Keys not listed here fall through with result still null, so the preset value is null.
    switch (paramKey) {
      case "userId":
        result = currentUser.getId();
        break;
      case "userName":
        result = currentUser.getUserName();
        break;
      case "userAccount":
        result = currentUser.getAccount();
        break;
      case "userCode":
        result = currentUser.getId();
        break;
      case "userPhone":
        result = currentUser.getPhone();
        break;
      case "userStatus":
        result = currentUser.getUseStatus();
        break;
      case "userIdcard":
        result = currentUser.getIdcard();
        break;
      case "userPositionId":
      case "userPosition":
      case "userPositionCode":
      case "userPositionStatus": {
        // getPositionByUserId yields the main position id and throws if the user has none. An
        // empty result is replaced by a one-element list holding DEFAULT_QUERY_COVER_CODE.
        List<String> res = getPositionByUserId(currentUser.getId());
        if (CollectionUtils.isEmpty(res)) {
          res = Lists.newArrayList(Constants.DEFAULT_QUERY_COVER_CODE);
        }
        result = res;
      }
      break;
      case "userOrgStatus":
      case "userOrgDesc":
      case "userOrgType": {
        // No placeholder is added here, so a user without organizations yields an empty list.
        List<Object> orgInfos = findOrgInfosByUserId(currentUser.getId(), paramKey);
        result = orgInfos;
      }
      break;
      case "userMainOrg":
      case "userOrg":
      case "userOrgId":
      case "curOrgs":
      case "parentOrgs":
      case "parentAllOrgs":
      case "childrenOrgs":
      case "childrenAllOrgs": {
        // The organization scope is chosen by paramKey in findOrgsByUserId. An empty id list is
        // replaced by the placeholder code, as for positions, groups and roles.
        List<String> orgIds = findOrgsByUserId(currentUser.getId(), paramKey);
        if (CollectionUtils.isEmpty(orgIds)) {
          orgIds = Lists.newArrayList(Constants.DEFAULT_QUERY_COVER_CODE);
        }
        result = orgIds;
      }
      break;
      case "userGroup": {
        Set<UserGroupVo> groups = userGroupService.findByUserId(currentUser.getId());
        List<String> userGroups = groups.stream().map(x -> {
          return x.getId();
        }).collect(Collectors.toList());
        if (CollectionUtils.isEmpty(userGroups)) {
          userGroups = Lists.newArrayList(Constants.DEFAULT_QUERY_COVER_CODE);
        }
        result = userGroups;
      }
      break;
      case "userRole": {
        List<RoleVo> roles = roleService.findAllByUserId(currentUser.getId(), 0);
        List<String> roleIds = roles.stream().map(x -> {
          return x.getId();
        }).collect(Collectors.toList());
        if (CollectionUtils.isEmpty(roleIds)) {
          roleIds = Lists.newArrayList(Constants.DEFAULT_QUERY_COVER_CODE);
        }
        result = roleIds;
      }
      break;
      // The log-out key reads the last login time and the login key reads the entry time. All four
      // nowDate keys return the same current Date, with no truncation here.
      case "currentUserLogOutTime":
        result = currentUser.getLastloginTime();
        break;
      case "currentUserLoginTime":
        result = currentUser.getEntryTime();
        break;
      case "nowDateMonth":
      case "nowDateDay":
      case "nowDateMinute":
      case "nowDateSecond":
        result = new Date();
        break;
    }
    return result;
  }

  /**
   * 根据预置key值，获取用户所在组织的状态、描述或类型信息
   *
   * @param userId 用户id
   * @param paramKey 预制key值
   * @return List 返回集合
   */
  private List<Object> findOrgInfosByUserId(String userId, String paramKey) {
    // Returns an empty list when the user has no organizations or when paramKey is none of the
    // three handled keys.
    List<Object> result = new ArrayList<>();
    Set<OrganizationVo> orgs = organizationService.findOrgByUserId(userId);
    if (CollectionUtils.isEmpty(orgs)) {
      return result;
    }
    switch (paramKey) {
      case "userOrgStatus":
        result = orgs.stream().map(x -> {
          return x.getTstatus();
        }).collect(Collectors.toList());
        break;
      case "userOrgDesc":
        result = orgs.stream().map(x -> {
          return x.getDescription();
        }).collect(Collectors.toList());
        break;
      case "userOrgType":
        result = orgs.stream().map(x -> {
          return x.getType();
        }).collect(Collectors.toList());
        break;
    }
    return result;
  }

  /**
   * 根据用户id，获取到其主岗的id值
   *
   * @param id 用户id
   * @return List 用String返回
   */
  private List<String> getPositionByUserId(String id) {
    Validate.notBlank("获取岗位信息时，传入的用户id不能为空，请检查!!");
    // Only the main position is used, so the list always has exactly one id. A missing main
    // position throws with the message below.
    PositionVo position = positionService.findMainPositionByUserId(id);
    Validate.notNull(position, "预制信息处理时，没有获取到岗位信息，请检查!!");
    return Lists.newArrayList(position.getId());
  }

  /**
   * 根据用户id，获取到其控制范围内的所有关联组织
   *
   * @param userId 用户id
   * @param paramKey 预制key值
   * @return List 用String返回
   */
  private List<String> findOrgsByUserId(String userId, String paramKey) {
    Validate.notBlank("获取组织信息时，传入的用户id不能为空，请检查!!");
    Set<OrganizationVo> orgs;
    // userMainOrg gives at most the single main org. curOrgs, userOrg and userOrgId give the
    // user's direct orgs. The parent and children keys give one level or the whole chain in that
    // direction. userOrgStatus and unlisted keys fall to the default and give an empty set.
    switch (paramKey) {
      case "userMainOrg": {
        OrganizationVo mainOrg = organizationService.findMainOrgByUserId(userId);
        orgs = Sets.newHashSet();
        if (mainOrg != null) {
          orgs.add(mainOrg);
        }
      }
      break;
      case "curOrgs":
      case "userOrg":
      case "userOrgId":
        orgs = organizationService.findOrgByUserId(userId);
        break;
      case "parentOrgs":
        orgs = findParentOrgsByUserId(userId);
        break;
      case "parentAllOrgs":
        orgs = findAllParentOrgsByUserId(userId);
        break;
      case "childrenOrgs":
        orgs = findChildrenOrgsByUserId(userId);
        break;
      case "childrenAllOrgs":
        orgs = findAllChildrenOrgsByUserId(userId);
        break;
      default:
        orgs = Sets.newHashSet();
        break;
    }
    // Only organization ids are returned. Null and empty sets both lead to an empty list, which
    // the caller replaces with the placeholder.
    if (!CollectionUtils.isEmpty(orgs)) {
      return orgs.stream().map(x -> {
        return x.getId();
      }).collect(Collectors.toList());
    }
    return Lists.newArrayList();
  }

  /**
   * Goes one level up for each of the user's organizations. A null or empty service result is
   * returned unchanged, which findOrgsByUserId treats as no organizations.
   */
  private Set<OrganizationVo> findParentOrgsByUserId(String userId) {
    Set<OrganizationVo> orgs = organizationService.findOrgByUserId(userId);
    if (CollectionUtils.isEmpty(orgs)) {
      return orgs;
    }
    Set<OrganizationVo> parents = new HashSet<>(16);
    for (OrganizationVo org : orgs) {
      OrganizationVo parent = organizationService.findByChild(org.getId());
      if (parent != null) {
        parents.add(parent);
      }
    }
    return parents;
  }

  /**
   * Goes one level down for each of the user's organizations and merges all direct children into
   * one set.
   */
  private Set<OrganizationVo> findChildrenOrgsByUserId(String userId) {
    Set<OrganizationVo> orgs = organizationService.findOrgByUserId(userId);
    if (CollectionUtils.isEmpty(orgs)) {
      return orgs;
    }
    Set<OrganizationVo> children = new HashSet<>(16);
    for (OrganizationVo org : orgs) {
      List<OrganizationVo> childOrgs = organizationService.findByParent(org.getId());
      if (!CollectionUtils.isEmpty(childOrgs)) {
        children.addAll(childOrgs);
      }
    }
    return children;
  }

  /**
   * 获取当前节点所有父级机构
   */
  private Set<OrganizationVo> findAllParentOrgsByUserId(String userId) {
    Set<OrganizationVo> orgs = organizationService.findOrgByUserId(userId);
    if (CollectionUtils.isEmpty(orgs)) {
      return orgs;
    }
    // Gathers the ancestors of every organization of the user into one shared set, through
    // findParentOrg.
    Set<OrganizationVo> parents = new HashSet<>(16);
    for (OrganizationVo org : orgs) {
      findParentOrg(parents, org.getId());
    }
    return parents;
  }

  /**
   * 获取当前节点所有子级机构
   */
  private Set<OrganizationVo> findAllChildrenOrgsByUserId(String userId) {
    Set<OrganizationVo> orgs = organizationService.findOrgByUserId(userId);
    if (CollectionUtils.isEmpty(orgs)) {
      return orgs;
    }
    // Gathers the descendants of every organization of the user into one shared set, through
    // findChildrenOrgs.
    Set<OrganizationVo> children = new HashSet<>(16);
    for (OrganizationVo org : orgs) {
      findChildrenOrgs(children, org.getId());
    }
    return children;
  }

  /**
   * Walks upward one findByChild call per level and stops when no parent is returned. Example: C
   * under B under A adds B, then A, then stops. The starting organization itself is not added, and
   * the walk ends only if the chain reaches a top node.
   */
  private void findParentOrg(Set<OrganizationVo> orgs, String childOrgId) {
    OrganizationVo parent = organizationService.findByChild(childOrgId);
    if (parent == null) {
      return;
    }
    orgs.add(parent);
    findParentOrg(orgs, parent.getId());
  }

  /**
   * Depth-first descent. Each level's children are added before their own children are looked up,
   * and recursion stops at nodes whose findByParent result is empty. A cycle in the hierarchy
   * would recurse without end.
   */
  private void findChildrenOrgs(Set<OrganizationVo> orgs, String parentOrgId) {
    List<OrganizationVo> children = organizationService.findByParent(parentOrgId);
    if (CollectionUtils.isEmpty(children)) {
      return;
    }
    orgs.addAll(children);
    for (OrganizationVo org : children) {
      findChildrenOrgs(orgs, org.getId());
    }
  }

}
