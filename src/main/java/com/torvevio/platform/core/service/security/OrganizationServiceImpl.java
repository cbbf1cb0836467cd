/*
 * Manages organizations through OrganizationRepository: creating and editing them, toggling status
 * and linking each to a parent. It binds users and roles under the cardinality rules of the RBAC
 * setting, and reads organizations back as single VOs, flat lists, trees or nested JSON. Entities
 * become OrganizationVo through NebulaToolkitService, with 'parent' or other relation names
 * whitelisted where those relations should be copied. Upward walks follow getParent and downward
 * walks query findByParent once per node; each walk tracks seen ids so a looped hierarchy ends
 * instead of recursing forever.
 */
package com.torvevio.platform.core.service.security;

import com.torvevio.platform.core.common.enums.RbacRelationEnum;
import com.torvevio.platform.core.entity.OrganizationEntity;
import com.torvevio.platform.core.entity.RbacSettingEntity;
import com.torvevio.platform.core.entity.RoleEntity;
import com.torvevio.platform.core.entity.UserEntity;
import com.torvevio.platform.core.repository.OrganizationRepository;
import com.torvevio.platform.core.repository.RoleRepository;
import com.torvevio.platform.core.repository.UserRepository;
import com.torvevio.platform.core.service.NebulaToolkitService;
import com.torvevio.platform.rbac.server.service.OrganizationService;
import com.torvevio.platform.rbac.server.vo.OrganizationVo;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.google.common.collect.Lists;
import com.google.common.collect.Sets;

import java.security.Principal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import javax.transaction.Transactional;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.Validate;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;

/**
 * 组织机构服务实现
 */
@Service("organizationService")
public class OrganizationServiceImpl implements OrganizationService {

	@Autowired
	private OrganizationRepository organizationRepository;
	@Autowired
	private UserRepository userRepository;
	@Autowired
	private RoleRepository roleRepository;
	@Autowired
	private RbacSettingService rbacSettingService;
	@Autowired
	@Qualifier("nebulaToolkitService")
	private NebulaToolkitService nebulaToolkitService;

	private static final String ERROR_ORG_ID = "组织机构id不能为空，请检查!!";
	private static final String ERROR_NOT_FOUND = "未找到指定的组织机构，请检查!!";

	@Override
	@Transactional
	public OrganizationVo create(OrganizationVo organization) {
		Validate.notNull(organization, "组织机构信息不能为空，请检查!!");
		// New organizations get their id from the repository on save, so a caller-supplied id is
		// refused.
		Validate.isTrue(StringUtils.isBlank(organization.getId()), "添加组织机构时，不能传入id，请检查!!");
		Validate.notBlank(organization.getOrgName(), "组织机构名称不能为空，请检查!!");
		Validate.notBlank(organization.getCode(), "组织机构编码不能为空，请检查!!");
		Validate.isTrue(this.organizationRepository.findByCode(organization.getCode()) == null, "组织机构编码已经被使用，请更换!!");
		OrganizationVo parent = organization.getParent();
		if (parent != null) {
			Validate.notBlank(parent.getId(), "设置上级组织机构时，必须传入上级组织机构的id!!");
			// Only the parent's id is used, and it must already exist.
			Validate.isTrue(this.organizationRepository.existsById(parent.getId()), "未找到上级组织机构，请检查!!");
		}
		// New organizations always start enabled (tstatus 1) with the current time, whatever the
		// caller passed.
		organization.setTstatus(1);
		organization.setCreateTime(new Date());
		// Passes 'parent' as a whitelisted name so the parent link is carried onto the entity.
		OrganizationEntity entity = this.nebulaToolkitService.copyObjectByWhiteList(organization, OrganizationEntity.class,
				HashSet.class, ArrayList.class, "parent");
		this.organizationRepository.save(entity);
		// The generated id is written back into the caller's object, which is returned rather than
		// a fresh copy.
		organization.setId(entity.getId());
		return organization;
	}

	@Override
	@Transactional
	public OrganizationVo update(OrganizationVo organization) {
		Validate.notNull(organization, "组织机构信息不能为空，请检查!!");
		Validate.notBlank(organization.getId(), ERROR_ORG_ID);
		Validate.notBlank(organization.getOrgName(), "组织机构名称不能为空，请检查!!");
		Validate.notBlank(organization.getCode(), "组织机构编码不能为空，请检查!!");
		OrganizationEntity current = this.organizationRepository.findById(organization.getId()).orElse(null);
		Validate.notNull(current, ERROR_NOT_FOUND);
		// Keeping the same code is allowed: a match is a conflict only when it belongs to another
		// organization.
		OrganizationEntity sameCode = this.organizationRepository.findByCode(organization.getCode());
		Validate.isTrue(sameCode == null || StringUtils.equals(sameCode.getId(), current.getId()), "组织机构编码已经被使用，请更换!!");
		// 上级、状态和关联信息不在这里修改
		current.setOrgName(organization.getOrgName());
		current.setCode(organization.getCode());
		current.setDescription(organization.getDescription());
		current.setType(organization.getType());
		current.setSortIndex(organization.getSortIndex());
		this.organizationRepository.save(current);
		// The result is rebuilt from the saved entity, so fields not updated above come back as
		// stored.
		return this.toVo(current);
	}

	@Override
	@Transactional
	public void updateUserMainOrg(String userId, String orgId) {
		Validate.notBlank(userId, "用户id不能为空，请检查!!");
		Validate.notBlank(orgId, ERROR_ORG_ID);
		// The user must already be bound to the organization; this lookup returns null otherwise.
		OrganizationEntity org = this.organizationRepository.findByIdAndUserId(orgId, userId);
		Validate.notNull(org, "用户不属于指定的组织机构，不能设置为主组织机构，请检查!!");
		UserEntity user = this.userRepository.findById(userId).orElse(null);
		Validate.notNull(user, "未找到指定的用户，请检查!!");
		user.setMainOrg(orgId);
		this.userRepository.save(user);
	}

	@Override
	@Transactional
	public OrganizationVo updateStatus(String orgId) {
		Validate.notBlank(orgId, ERROR_ORG_ID);
		OrganizationEntity current = this.organizationRepository.findById(orgId).orElse(null);
		Validate.notNull(current, ERROR_NOT_FOUND);
		// 启用的变为禁用，其它的变为启用
		current.setTstatus(Integer.valueOf(1).equals(current.getTstatus()) ? 0 : 1);
		this.organizationRepository.save(current);
		return this.toVo(current);
	}

	@Override
	@Transactional
	public void bindParent(String currentOrgId, String parentOrgId) {
		Validate.notBlank(currentOrgId, ERROR_ORG_ID);
		Validate.notBlank(parentOrgId, "上级组织机构id不能为空，请检查!!");
		Validate.isTrue(!StringUtils.equals(currentOrgId, parentOrgId), "不能将组织机构自身设置为上级组织机构!!");
		Validate.isTrue(this.organizationRepository.existsById(currentOrgId), ERROR_NOT_FOUND);
		OrganizationEntity parent = this.organizationRepository.findById(parentOrgId).orElse(null);
		Validate.notNull(parent, "未找到上级组织机构，请检查!!");
		// 新的上级及其所有上级中不能出现当前组织机构，否则形成循环
		Set<String> chain = new HashSet<>();
		// Walks up from the new parent and fails if it reaches the current organization, e.g. with
		// B under A, binding A under B reaches A as B's parent. It also fails if an id repeats,
		// which ends the walk on a loop that already exists above the parent.
		for (OrganizationEntity item = parent; item != null; item = item.getParent()) {
			Validate.isTrue(!StringUtils.equals(item.getId(), currentOrgId) && chain.add(item.getId()), "形成循环依赖，绑定失败，请检查!!");
		}
		this.organizationRepository.bindParent(currentOrgId, parentOrgId);
	}

	@Override
	@Transactional
	public void unbindParent(String currentOrgId) {
		Validate.notBlank(currentOrgId, ERROR_ORG_ID);
		Validate.isTrue(this.organizationRepository.existsById(currentOrgId), ERROR_NOT_FOUND);
		this.organizationRepository.unbindParent(currentOrgId);
	}

	@Override
	@Transactional
	public void bindUsers(String currentOrgId, String[] userIds) {
		Validate.notBlank(currentOrgId, ERROR_ORG_ID);
		Validate.isTrue(ArrayUtils.isNotEmpty(userIds), "用户id不能为空（至少需要传入一个），请检查!!");
		Validate.isTrue(this.organizationRepository.existsById(currentOrgId), ERROR_NOT_FOUND);
		RbacSettingEntity rbacSetting = this.rbacSettingService.findRbacSetting();
		// All ids run in one transaction, and the Validate exceptions are unchecked, so a failure
		// on a later id rolls back binds already made for earlier ones.
		for (String userId : userIds) {
			this.validateBindUser(rbacSetting, currentOrgId, userId);
			this.organizationRepository.bindUsers(currentOrgId, userId);
		}
	}

	/**
	 * 按RBAC配置中用户和组织机构的关系检查一次绑定；没有配置时只拒绝重复的绑定
	 */
	private void validateBindUser(RbacSettingEntity rbacSetting, String orgId, String userId) {
		Validate.isTrue(this.userRepository.existsById(userId), "没有该用户[%s]，请检查!!", userId);
		// A missing RBAC setting is treated as many-to-many, which leaves only the duplicate
		// check.
		int relation = rbacSetting == null ? RbacRelationEnum.MANY_TO_MANY.getRelation() : rbacSetting.getUserOrgRelation();
		long count = this.organizationRepository.countByOrgIdAndUserId(orgId, userId);
		Validate.isTrue(count == 0, "指定用户[%s]已经绑定了该组织机构，不能重复绑定，请检查!!", userId);
		// Under MANY_TO_ONE or ONE_TO_ONE, a user may belong to at most one organization, so any
		// existing membership blocks the bind.
		if (relation == RbacRelationEnum.MANY_TO_ONE.getRelation() || relation == RbacRelationEnum.ONE_TO_ONE.getRelation()) {
			count = this.organizationRepository.countOrganizationByUserId(userId);
			Validate.isTrue(count == 0, "用户只能属于一个组织机构，指定用户[%s]已经绑定了组织机构，请检查!!", userId);
		}
		// Under ONE_TO_MANY or ONE_TO_ONE, an organization may hold at most one user.
		if (relation == RbacRelationEnum.ONE_TO_MANY.getRelation() || relation == RbacRelationEnum.ONE_TO_ONE.getRelation()) {
			count = this.organizationRepository.countUserByOrgId(orgId);
			Validate.isTrue(count == 0, "组织机构只能有一个用户，指定组织机构[%s]已经绑定了用户，请检查!!", orgId);
		}
	}

	@Override
	@Transactional
	public void unbindUser(String currentOrgId, String[] userIds) {
		Validate.notBlank(currentOrgId, ERROR_ORG_ID);
		Validate.isTrue(ArrayUtils.isNotEmpty(userIds), "用户id不能为空（至少需要传入一个），请检查!!");
		Validate.isTrue(this.organizationRepository.existsById(currentOrgId), ERROR_NOT_FOUND);
		for (String userId : userIds) {
			Validate.isTrue(this.userRepository.existsById(userId), "没有该用户[%s]，请检查!!", userId);
			// There is no check that the user was actually bound; the repository call runs for
			// each existing user.
			this.organizationRepository.unbindUser(currentOrgId, userId);
		}
	}

	@Override
	@Transactional
	public void bindRoles(String currentOrgId, String[] roleIds) {
		Validate.notBlank(currentOrgId, ERROR_ORG_ID);
		Validate.isTrue(ArrayUtils.isNotEmpty(roleIds), "角色id不能为空（至少需要传入一个），请检查!!");
		Validate.isTrue(this.organizationRepository.existsById(currentOrgId), ERROR_NOT_FOUND);
		RbacSettingEntity rbacSetting = this.rbacSettingService.findRbacSetting();
		for (String roleId : roleIds) {
			this.validateBindRole(rbacSetting, currentOrgId, roleId);
			this.organizationRepository.bindRole(currentOrgId, roleId);
		}
	}

	/**
	 * 按RBAC配置中角色和组织机构的关系检查一次绑定；没有配置时只拒绝重复的绑定
	 */
	private void validateBindRole(RbacSettingEntity rbacSetting, String orgId, String roleId) {
		Validate.isTrue(this.roleRepository.existsById(roleId), "没有该角色[%s]，请检查!!", roleId);
		// Same rules as validateBindUser, applied to the setting's role-organization relation.
		int relation = rbacSetting == null ? RbacRelationEnum.MANY_TO_MANY.getRelation() : rbacSetting.getRoleOrgRelation();
		long count = this.organizationRepository.countByOrgAndRoleId(orgId, roleId);
		Validate.isTrue(count == 0, "指定角色[%s]已经绑定了该组织机构，不能重复绑定，请检查!!", roleId);
		if (relation == RbacRelationEnum.MANY_TO_ONE.getRelation() || relation == RbacRelationEnum.ONE_TO_ONE.getRelation()) {
			count = this.organizationRepository.countOrganizationByRoleId(roleId);
			Validate.isTrue(count == 0, "角色只能属于一个组织机构，指定角色[%s]已经绑定了组织机构，请检查!!", roleId);
		}
		if (relation == RbacRelationEnum.ONE_TO_MANY.getRelation() || relation == RbacRelationEnum.ONE_TO_ONE.getRelation()) {
			count = this.organizationRepository.countRoleByOrgId(orgId);
			Validate.isTrue(count == 0, "组织机构只能有一个角色，指定组织机构[%s]已经绑定了角色，请检查!!", orgId);
		}
	}

	@Override
	@Transactional
	public void unbindRole(String[] roleIds) {
		Validate.isTrue(ArrayUtils.isNotEmpty(roleIds), "角色id不能为空（至少需要传入一个），请检查!!");
		// No organization id is taken: each role is checked to exist and then unbound through the
		// repository by role id alone.
		for (String roleId : roleIds) {
			Optional<RoleEntity> role = this.roleRepository.findById(roleId);
			Validate.isTrue(role.isPresent(), "没有该角色[%s]，请检查!!", roleId);
			this.organizationRepository.unbindRole(roleId);
		}
	}

	@Override
	public List<OrganizationVo> findByNullParent() {
		return this.toVos(this.organizationRepository.findByNullParent());
	}

	@Override
	public List<OrganizationVo> findByParent(String parentId) {
		// A blank parent id returns an empty list without querying.
		if (StringUtils.isBlank(parentId)) {
			return Lists.newArrayList();
		}
		return this.toVos(this.organizationRepository.findByParent(parentId));
	}

	@Override
	@Transactional
	public List<OrganizationVo> findTreeByConditions(Map<String, Object> conditions) {
		// 匹配的组织机构以及它们的所有上级，每个只出现一次
		List<OrganizationEntity> matched = this.organizationRepository.findAllByConditions(conditions);
		Map<String, OrganizationEntity> results = new LinkedHashMap<>();
		for (OrganizationEntity item : matched) {
			// Climbs from each match and stops at the first id already collected, because that
			// id's ancestors were added on the earlier climb; e.g. matches C (under B under A) and
			// D (under B) collect C, B, A, then D alone.
			for (OrganizationEntity current = item; current != null && !results.containsKey(current.getId()); current = current.getParent()) {
				results.put(current.getId(), current);
			}
		}
		// 'parent' is whitelisted so each VO keeps its parent link; order follows collection
		// order.
		return Lists.newArrayList(this.nebulaToolkitService.copyCollectionByWhiteList(results.values(), OrganizationEntity.class,
				OrganizationVo.class, LinkedHashSet.class, ArrayList.class, "parent"));
	}

	@Override
	public List<OrganizationVo> findByNullParentAndStatus(Integer status) {
		// A null status yields an empty list rather than a query for null.
		if (status == null) {
			return Lists.newArrayList();
		}
		return this.toVos(this.organizationRepository.findByNullParentAndStatus(status));
	}

	@Override
	public List<OrganizationVo> findByParentAndStatus(String parentId, Integer status) {
		if (StringUtils.isBlank(parentId) || status == null) {
			return Lists.newArrayList();
		}
		return this.toVos(this.organizationRepository.findByParentAndStatus(parentId, status));
	}

	@Override
	@Transactional
	public JSONArray findByOrgName(String orgName) {
		JSONArray results = new JSONArray();
		if (StringUtils.isBlank(orgName)) {
			return results;
		}
		// 每个同名的组织机构：自身信息、逐级的上级（parent）以及逐级的下级（child）
		for (OrganizationEntity org : this.organizationRepository.findByOrgName(orgName)) {
			JSONObject node = this.toJson(org);
			// Each match gets a fresh visited set; within one subtree it keeps a node reached
			// twice from appearing twice.
			node.put("child", this.childrenJson(org, new HashSet<>()));
			JSONObject current = node;
			Set<String> chain = Sets.newHashSet(org.getId());
			// Each ancestor is nested into the previous node under 'parent', giving
			// org.parent.parent and so on; the chain set, seeded with the org's own id, stops the
			// climb when an id repeats.
			for (OrganizationEntity parent = org.getParent(); parent != null && chain.add(parent.getId()); parent = parent.getParent()) {
				JSONObject parentNode = this.toJson(parent);
				current.put("parent", parentNode);
				current = parentNode;
			}
			results.add(node);
		}
		return results;
	}

	private JSONObject toJson(OrganizationEntity org) {
		JSONObject json = new JSONObject();
		json.put("id", org.getId());
		json.put("orgName", org.getOrgName());
		json.put("code", org.getCode());
		json.put("description", org.getDescription());
		json.put("type", org.getType());
		json.put("tstatus", org.getTstatus());
		json.put("sortIndex", org.getSortIndex());
		// createTime is stored as the Date object, leaving its text form to the JSON serializer.
		json.put("createTime", org.getCreateTime());
		return json;
	}

	/**
	 * Depth-first, with one findByParent query per node; each node enters visited before its
	 * children are read, so an id already seen is skipped and looped data cannot recurse forever.
	 */
	private JSONArray childrenJson(OrganizationEntity org, Set<String> visited) {
		JSONArray children = new JSONArray();
		visited.add(org.getId());
		for (OrganizationEntity child : this.organizationRepository.findByParent(org.getId())) {
			if (visited.contains(child.getId())) {
				continue;
			}
			JSONObject childNode = this.toJson(child);
			childNode.put("child", this.childrenJson(child, visited));
			children.add(childNode);
		}
		return children;
	}

	@Override
	public OrganizationVo findDetailsById(String id) {
		if (StringUtils.isBlank(id)) {
			return null;
		}
		OrganizationEntity org = this.organizationRepository.findDetailsById(id);
		if (org == null) {
			return null;
		}
		// This detail view whitelists parent, child, users, roles and positions, unlike toVo,
		// which passes no relation names.
		return this.nebulaToolkitService.copyObjectByWhiteList(org, OrganizationVo.class, HashSet.class, ArrayList.class,
				"parent", "child", "users", "roles", "positions");
	}

	@Override
	public OrganizationVo findById(String id) {
		if (StringUtils.isBlank(id)) {
			return null;
		}
		OrganizationEntity org = this.organizationRepository.findById(id).orElse(null);
		if (org == null) {
			return null;
		}
		OrganizationVo result = this.toVo(org);
		// Seeding visited with the org's own id keeps it from reappearing among its own
		// descendants.
		result.setChild(this.findChildren(id, Sets.newHashSet(id)));
		return result;
	}

	/**
	 * 逐级查询下级组织机构，形成树
	 */
	private Set<OrganizationVo> findChildren(String parentId, Set<String> visited) {
		Set<OrganizationVo> children = new LinkedHashSet<>();
		for (OrganizationEntity child : this.organizationRepository.findByParent(parentId)) {
			// add returns false for an id already placed in the tree, so each organization appears
			// at most once.
			if (!visited.add(child.getId())) {
				continue;
			}
			OrganizationVo childVo = this.toVo(child);
			childVo.setChild(this.findChildren(child.getId(), visited));
			children.add(childVo);
		}
		return children;
	}

	@Override
	public List<OrganizationVo> findAll() {
		List<OrganizationEntity> orgs = this.organizationRepository.findAll();
		if (CollectionUtils.isEmpty(orgs)) {
			return Lists.newArrayList();
		}
		return Lists.newArrayList(this.nebulaToolkitService.copyCollectionByWhiteList(orgs, OrganizationEntity.class,
				OrganizationVo.class, LinkedHashSet.class, ArrayList.class, "parent"));
	}

	@Override
	public Object[] findUnbindOrgById(String currentOrgId) {
		Validate.notBlank(currentOrgId, ERROR_ORG_ID);
		Validate.isTrue(this.organizationRepository.existsById(currentOrgId), ERROR_NOT_FOUND);
		// 除自身及其所有下级之外的组织机构，都可以作为它的上级
		Set<String> excluded = Sets.newHashSet(currentOrgId);
		// Self and every descendant are excluded because making any of them the parent would form
		// a loop, which bindParent rejects.
		this.collectChildIds(currentOrgId, excluded);
		List<OrganizationEntity> candidates = new ArrayList<>();
		// Loads every organization and filters in memory.
		for (OrganizationEntity org : this.organizationRepository.findAll()) {
			if (!excluded.contains(org.getId())) {
				candidates.add(org);
			}
		}
		return this.toVos(candidates).toArray();
	}

	private void collectChildIds(String parentId, Set<String> ids) {
		for (OrganizationEntity child : this.organizationRepository.findByParent(parentId)) {
			// Recurses only into ids that are newly added, so each subtree is walked once.
			if (ids.add(child.getId())) {
				this.collectChildIds(child.getId(), ids);
			}
		}
	}

	@Override
	public OrganizationVo findByCode(String code) {
		if (StringUtils.isBlank(code)) {
			return null;
		}
		OrganizationEntity org = this.organizationRepository.findByCode(code);
		return org == null ? null : this.toVo(org);
	}

	@Override
	public OrganizationVo findMainOrgByUserId(String userId) {
		if (StringUtils.isBlank(userId)) {
			return null;
		}
		UserEntity user = this.userRepository.findById(userId).orElse(null);
		if (user == null || StringUtils.isBlank(user.getMainOrg())) {
			return null;
		}
		// 主组织机构必须仍是用户所在的组织机构
		OrganizationEntity org = this.organizationRepository.findByIdAndUserId(user.getMainOrg(), userId);
		// A mainOrg value left over after the user was unbound therefore gives null.
		return org == null ? null : this.toVo(org);
	}

	@Override
	public Set<OrganizationVo> findOrgByUserId(String userId) {
		if (StringUtils.isBlank(userId)) {
			return new HashSet<>();
		}
		Set<OrganizationEntity> orgs = this.organizationRepository.findByUserId(userId);
		// Wrapped in a HashSet, so repository order is not kept; the same holds for findByIds and
		// findByOrgNameLike.
		return new HashSet<>(this.toVos(orgs));
	}

	@Override
	public Set<OrganizationVo> findByIds(List<String> ids) {
		if (CollectionUtils.isEmpty(ids)) {
			return new HashSet<>();
		}
		return new HashSet<>(this.toVos(this.organizationRepository.findByIds(ids)));
	}

	@Override
	public Set<OrganizationVo> findByOrgNameLike(String orgName) {
		if (StringUtils.isBlank(orgName)) {
			return new HashSet<>();
		}
		return new HashSet<>(this.toVos(this.organizationRepository.findByOrgNameLike(orgName)));
	}

	@Override
	public List<OrganizationVo> findRootOrg() {
		return this.toVos(this.organizationRepository.findRootOrg());
	}

	@Override
	public OrganizationVo findByChild(String childId) {
		if (StringUtils.isBlank(childId)) {
			return null;
		}
		OrganizationEntity parent = this.organizationRepository.findByChildId(childId);
		return parent == null ? null : this.toVo(parent);
	}

	/**
	 * type：1 关联组织的所有上级；2 关联组织的所有下级；3 关联组织的所有上级和下级；4 关联组织
	 */
	@Override
	@Transactional
	public Set<OrganizationVo> findByPrincipal(Integer type, Principal principal) {
		// The login name is looked up as the user's account; an unknown account fails before any
		// organization is read.
		UserEntity user = this.userRepository.findByAccount(principal.getName());
		Validate.notNull(user, "未找到当前登录者的用户信息，请检查!!");
		Set<OrganizationEntity> orgs = this.organizationRepository.findByUserId(user.getId());
		// 上级和下级分别收集：已收集的上级，其上级也已收集；已收集的下级，其下级也已收集
		Map<String, OrganizationEntity> parents = new LinkedHashMap<>();
		Map<String, OrganizationEntity> children = new LinkedHashMap<>();
		for (OrganizationEntity org : orgs) {
			// Type 4 keeps only the user's own organizations. Types 1 to 3 leave those out unless
			// one is also an ancestor or descendant of another of the user's organizations. Any
			// other type value returns an empty set.
			if (type == 4) {
				children.put(org.getId(), org);
			}
			if (type == 1 || type == 3) {
				// Stops at an id already in parents, since its own ancestors were added when it
				// was first reached.
				for (OrganizationEntity parent = org.getParent(); parent != null && !parents.containsKey(parent.getId()); parent = parent.getParent()) {
					parents.put(parent.getId(), parent);
				}
			}
			if (type == 2 || type == 3) {
				this.collectChildren(org.getId(), children);
			}
		}
		// Descendants are merged after ancestors; an organization found both ways keeps its first
		// position and is listed once.
		parents.putAll(children);
		return new LinkedHashSet<>(this.toVos(parents.values()));
	}

	private void collectChildren(String parentId, Map<String, OrganizationEntity> results) {
		for (OrganizationEntity child : this.organizationRepository.findByParent(parentId)) {
			// The containsKey guard prevents revisiting, so each descendant is added and expanded
			// only once.
			if (!results.containsKey(child.getId())) {
				results.put(child.getId(), child);
				this.collectChildren(child.getId(), results);
			}
		}
	}

	/**
	 * Passes no whitelisted relation names, in contrast to the calls that list 'parent' or the
	 * detail relations.
	 */
	private OrganizationVo toVo(OrganizationEntity org) {
		return this.nebulaToolkitService.copyObjectByWhiteList(org, OrganizationVo.class, HashSet.class, ArrayList.class);
	}

	private List<OrganizationVo> toVos(Collection<OrganizationEntity> orgs) {
		// Null or empty input returns a new empty list without calling the toolkit.
		if (CollectionUtils.isEmpty(orgs)) {
			return Lists.newArrayList();
		}
		return Lists.newArrayList(this.nebulaToolkitService.copyCollectionByWhiteList(orgs, OrganizationEntity.class,
				OrganizationVo.class, LinkedHashSet.class, ArrayList.class));
	}
}
