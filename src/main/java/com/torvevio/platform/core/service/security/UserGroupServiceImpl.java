/*
 * Manages user groups: creating them, editing their description, flipping their status, binding
 * and unbinding users and roles, and read queries that return UserGroupVo copies. Every write
 * first runs Validate checks, which throw IllegalArgumentException, and then goes through
 * UserGroupRepository. Under Spring's default rules for @Transactional, that unchecked exception
 * rolls back whatever the same call already saved or bound. The bind methods read the RBAC setting
 * once per call and check each id against its configured cardinality before linking it. Reads map
 * entities through nebulaToolkitService white-list copying. Some reads also pass "roles" and
 * "users" as extra names and some pass none.
 */
package com.torvevio.platform.core.service.security;

import com.torvevio.platform.core.common.enums.RbacRelationEnum;
import com.torvevio.platform.core.entity.RbacSettingEntity;
import com.torvevio.platform.core.entity.RoleEntity;
import com.torvevio.platform.core.entity.UserEntity;
import com.torvevio.platform.core.entity.UserGroupEntity;
import com.torvevio.platform.core.repository.RoleRepository;
import com.torvevio.platform.core.repository.UserGroupRepository;
import com.torvevio.platform.core.repository.UserRepository;
import com.torvevio.platform.core.service.NebulaToolkitService;
import com.torvevio.platform.rbac.server.service.UserGroupService;
import com.torvevio.platform.rbac.server.vo.UserGroupVo;
import com.google.common.collect.Lists;
import com.google.common.collect.Sets;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.Validate;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageImpl;
import org.springframework.data.domain.PageRequest;
import org.springframework.data.domain.Pageable;
import org.springframework.data.domain.Sort;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.util.CollectionUtils;

/**
 * 用户工作组Service接口实现层
 * 
 */
public class UserGroupServiceImpl implements UserGroupService {
	@Autowired
	private UserGroupRepository userGroupRepository;
	@Autowired
	private UserRepository userRepository;
	@Autowired
	private RoleRepository roleRepository;

	@Autowired
	private RbacSettingService rbacSettingService;
	@Autowired
	@Qualifier("nebulaToolkitService")
	private NebulaToolkitService nebulaToolkitService;

	/**
	 * Shared message for a missing group id, used by updateStatus and by all four bind and unbind
	 * methods; update uses its own literal.
	 */
	private static final String ERROR_GROUP_ID = "分组id不能为空，请检查";
	private static final String ERROR_NOT_FOUND = "没有该工作组，请检查!!";

	/**
	 * A caller-supplied id is rejected because the new row gets its id from the save. The name
	 * must be non-blank, must contain no character matched by isChinese and must not already
	 * exist. Description and status must be present.
	 */
	@Override
	@Transactional
	public UserGroupVo create(UserGroupVo userGroup) {
		Validate.notNull(userGroup, "分组信息不能为空，请检查");
		Validate.isTrue(StringUtils.isBlank(userGroup.getId()), "添加分组时，不能传入分组id,请重新添加!!");
		String groupName = userGroup.getGroupName();
		Validate.notBlank(groupName, "分组名称不能为空，请检查!!");
		Validate.isTrue(!isChinese(groupName), "分组名称不能包含中文，请重新输入!!");
		Validate.notBlank(userGroup.getGroupDescription(), "分组描述不能为空，请检查!!");
		Validate.notNull(userGroup.getTstatus(), "分组状态不能为空，请检查!!");

		UserGroupEntity oldUserGroup = userGroupRepository.findByGroupName(groupName);
		Validate.isTrue(null == oldUserGroup, "该分组已经存在，请重新输入分组名");

		UserGroupEntity userGroupEntity = nebulaToolkitService.copyObjectByWhiteList(userGroup, UserGroupEntity.class,
				HashSet.class, ArrayList.class);
		userGroupRepository.save(userGroupEntity);
		// The caller's own VO is returned with the id read from the entity after save; it is not a
		// fresh copy of the saved row.
		userGroup.setId(userGroupEntity.getId());
		return userGroup;
	}

	/**
	 * Only the description is applied; name and status in the VO are ignored. A blank description
	 * skips the save and returns the stored group unchanged. groupId is checked only for null, so
	 * an empty string reaches findById.
	 */
	@Override
	@Transactional
	public UserGroupVo update(UserGroupVo userGroup) {
		Validate.notNull(userGroup, "分组信息不能为空，请检查");
		String groupId = userGroup.getId();
		Validate.notNull(groupId, "分组id不能为空，请检查");
		Optional<UserGroupEntity> op = userGroupRepository.findById(groupId);
		Validate.isTrue(op.isPresent(), "该分组不存在，请重新输入分组名");
		UserGroupEntity currentGroup = op.get();
		if (!StringUtils.isBlank(userGroup.getGroupDescription())) {
			currentGroup.setGroupDescription(userGroup.getGroupDescription());
			userGroupRepository.save(currentGroup);
		}
		return nebulaToolkitService.copyObjectByWhiteList(currentGroup, UserGroupVo.class, HashSet.class,
				ArrayList.class);
	}

	@Override
	@Transactional
	public UserGroupVo updateStatus(String groupId) {
		Validate.notNull(groupId, ERROR_GROUP_ID);
		Optional<UserGroupEntity> op = userGroupRepository.findById(groupId);
		Validate.isTrue(op.isPresent(), ERROR_NOT_FOUND);
		UserGroupEntity userGroup = op.get();
		Integer status = userGroup.getTstatus();
		// 1 becomes 0, and every other value becomes 1, e.g. 0 → 1 and 2 → 1.
		status = status == 1 ? 0 : 1;
		userGroup.setTstatus(status);
		userGroupRepository.save(userGroup);
		return nebulaToolkitService.copyObjectByWhiteList(userGroup, UserGroupVo.class, HashSet.class, ArrayList.class);
	}

	/**
	 * Checks that the user exists, then picks which existing links must number zero. The if chain
	 * is not else-if, so each branch compares against its own relation value. A relation value
	 * that matches none of the four constants leaves only the existence check.
	 */
	private void validateBindUser(RbacSettingEntity rbacSettingEntity, String groupId, String userId) {
		Optional<UserEntity> optional = userRepository.findById(userId);
		Validate.isTrue(optional.isPresent(), "没有该用户[%s],请检查!!", userId);
		// With no setting, only an exact duplicate of the same group and user pair is refused.
		if (rbacSettingEntity == null) {
			long count = userGroupRepository.countUserGroup(groupId, userId);
			Validate.isTrue(count == 0, "在批量绑定时,指定用户[%s]已经绑定了，不能重复绑定，请检查!!", userId);
		} else {
			int bindRelation = rbacSettingEntity.getUserGroupRelation();
			if (bindRelation == RbacRelationEnum.MANY_TO_MANY.getRelation()) {
				long count = userGroupRepository.countUserGroup(groupId, userId);
				Validate.isTrue(count == 0, "在批量绑定时,用户和分组多对多，指定用户[%s]已经绑定了，不能重复绑定，请检查!!", userId);
			}
			// Many-to-one: a user may sit in at most one group. If the user is already in group A,
			// countGroupByUserId returns 1, so binding to B fails.
			if (bindRelation == RbacRelationEnum.MANY_TO_ONE.getRelation()) {
				long count = userGroupRepository.countGroupByUserId(userId);
				Validate.isTrue(count == 0, "在批量绑定时,用户和分组多对一，指定用户[%s]已经绑定了分组，不能继续绑定，请检查!!" , userId);
			}
			// One-to-many: a group may hold at most one user. Any existing user in the group
			// blocks the bind, whoever the new user is.
			if (bindRelation == RbacRelationEnum.ONE_TO_MANY.getRelation()) {
				long count = userGroupRepository.countUserByGroupId(groupId);
				Validate.isTrue(count == 0, "在批量绑定时,用户和分组一对多，指定分组[%s]已经绑定了用户，不能继续绑定，请检查!!", groupId);
			}
			if (bindRelation == RbacRelationEnum.ONE_TO_ONE.getRelation()) {
				// 用户只能绑定一个分组，分组也只能绑定一个用户
				long countGroup = userGroupRepository.countGroupByUserId(userId);
				Validate.isTrue(countGroup == 0, "在批量绑定时,用户和分组一对一，指定用户[%s]已经绑定了分组，不能继续绑定，请检查!!", userId);

				long countUser = userGroupRepository.countUserByGroupId(groupId);
				Validate.isTrue(countUser == 0, "在批量绑定时,用户和分组一对一，指定分组[%s]已经绑定了用户，不能继续绑定，请检查!!", groupId);
			}
		}
	}

	/**
	 * The setting is read once before the loop, and each id is validated and bound before the next
	 * id is looked at. So the counts for a later id are taken after the earlier ids in the same
	 * array are already bound. A failing id throws, and the rollback undoes the links already made
	 * in this call.
	 */
	@Override
	@Transactional
	public void bindUser(String groupId, String[] userIds) {
		Validate.notNull(groupId, ERROR_GROUP_ID);
		Validate.isTrue(ArrayUtils.isNotEmpty(userIds), "用户id不能为空（至少需要传入一个），请检查");
		Optional<UserGroupEntity> op = userGroupRepository.findById(groupId);
		Validate.isTrue(op.isPresent(), ERROR_NOT_FOUND);
		RbacSettingEntity rbacSettingEntity = rbacSettingService.findRbacSetting();
		for (String userId : userIds) {
			validateBindUser(rbacSettingEntity, groupId, userId);
			userGroupRepository.bindUser(groupId, userId);
		}
	}

	/**
	 * No relation rule applies here; each user must exist. Whether the pair was bound before is
	 * not checked in this method.
	 */
	@Override
	@Transactional
	public void unBindUser(String groupId, String[] userIds) {
		Validate.notNull(groupId, ERROR_GROUP_ID);
		Validate.isTrue(ArrayUtils.isNotEmpty(userIds), "用户id不能为空（至少需要传入一个），请检查");
		Optional<UserGroupEntity> op = userGroupRepository.findById(groupId);
		Validate.isTrue(op.isPresent(), ERROR_NOT_FOUND);
		for (String userId : userIds) {
			Optional<UserEntity> optional = userRepository.findById(userId);
			Validate.isTrue(optional.isPresent(), "没有该用户,请检查!!");
			userGroupRepository.unBindUser(groupId, userId);
		}
	}

	/**
	 * Mirrors validateBindUser with roleRepository and the role-group relation from the setting.
	 * Many-to-one limits a role to one group, one-to-many limits a group to one role, and
	 * one-to-one enforces both.
	 */
	private void validateBindRole(RbacSettingEntity rbacSettingEntity, String groupId, String roleId) {
		Optional<RoleEntity> optional = roleRepository.findById(roleId);
		Validate.isTrue(optional.isPresent(), "没有该角色[%s],请检查!!", roleId);
		// Without a setting, only an exact duplicate of the same group and role pair is refused.
		if (rbacSettingEntity == null) {
			long count = userGroupRepository.countRoleGroup(groupId, roleId);
			Validate.isTrue(count == 0, "在批量绑定时,指定角色[%s]已经绑定了，不能重复绑定，请检查!!", roleId);
		} else {
			int bindRelation = rbacSettingEntity.getRoleGroupRelation();
			if (bindRelation == RbacRelationEnum.MANY_TO_MANY.getRelation()) {
				long count = userGroupRepository.countRoleGroup(groupId, roleId);
				Validate.isTrue(count == 0, "在批量绑定时,角色和分组多对多，指定角色[%s]已经绑定了，不能重复绑定，请检查!!", roleId);
			}
			if (bindRelation == RbacRelationEnum.MANY_TO_ONE.getRelation()) {
				long count = userGroupRepository.countGroupByRoleId(roleId);
				Validate.isTrue(count == 0, "在批量绑定时,角色和分组多对一，指定角色[%s]已经绑定了分组，不能继续绑定，请检查!!", roleId);
			}
			if (bindRelation == RbacRelationEnum.ONE_TO_MANY.getRelation()) {
				long count = userGroupRepository.countRoleByGroupId(groupId);
				Validate.isTrue(count == 0, "在批量绑定时,角色和分组一对多，指定分组[%s]已经绑定了角色，不能继续绑定，请检查!!", groupId);
			}
			if (bindRelation == RbacRelationEnum.ONE_TO_ONE.getRelation()) {
				// 角色只能绑定一个分组，分组也只能绑定一个角色
				long countGroup = userGroupRepository.countGroupByRoleId(roleId);
				Validate.isTrue(countGroup == 0, "在批量绑定时,角色和分组一对一，指定角色[%s]已经绑定了分组，不能继续绑定，请检查!!", roleId);

				long countRole = userGroupRepository.countRoleByGroupId(groupId);
				Validate.isTrue(countRole == 0, "在批量绑定时,角色和分组一对一，指定分组[%s]已经绑定了角色，不能继续绑定，请检查!!", groupId);
			}
		}
	}

	/**
	 * Same flow as bindUser: the setting is read once, and each role is validated and bound in
	 * array order. Any failure aborts the whole call.
	 */
	@Override
	@Transactional
	public void bindRole(String groupId, String[] roleIds) {
		Validate.notNull(groupId, ERROR_GROUP_ID);
		Validate.isTrue(ArrayUtils.isNotEmpty(roleIds), "角色id不能为空（至少需要传入一个），请检查");
		Optional<UserGroupEntity> op = userGroupRepository.findById(groupId);
		Validate.isTrue(op.isPresent(), ERROR_NOT_FOUND);
		RbacSettingEntity rbacSettingEntity = rbacSettingService.findRbacSetting();
		for (String roleId : roleIds) {
			validateBindRole(rbacSettingEntity, groupId, roleId);
			userGroupRepository.bindRole(groupId, roleId);
		}
	}

	/**
	 * Each role must exist before its link is removed. Cardinality settings are not consulted.
	 */
	@Override
	@Transactional
	public void unBindRole(String groupId, String[] roleIds) {
		Validate.notNull(groupId, ERROR_GROUP_ID);
		Validate.isTrue(ArrayUtils.isNotEmpty(roleIds), "角色id不能为空（至少需要传入一个），请检查");
		Optional<UserGroupEntity> op = userGroupRepository.findById(groupId);
		Validate.isTrue(op.isPresent(), ERROR_NOT_FOUND);
		for (String roleId : roleIds) {
			Optional<RoleEntity> optional = roleRepository.findById(roleId);
			Validate.isTrue(optional.isPresent(), "没有该角色[%s],请检查!!", roleId);
			userGroupRepository.unBindRole(groupId, roleId);
		}
	}

	/**
	 * A blank id or an empty or null repository result yields a new empty HashSet, never null. The
	 * copy names "roles" and "users", and the result is rewrapped in a HashSet.
	 */
	@Override
	public Set<UserGroupVo> findDetailsById(String id) {
		if (StringUtils.isBlank(id)) {
			return Sets.newHashSet();
		}
		Set<UserGroupEntity> userGroupEntitys = userGroupRepository.findDetailsById(id);
		if (userGroupEntitys == null || userGroupEntitys.isEmpty()) {
			return Sets.newHashSet();
		} else {
			Collection<UserGroupVo> userGroupVos = nebulaToolkitService.copyCollectionByWhiteList(userGroupEntitys,
					UserGroupEntity.class, UserGroupVo.class, LinkedHashSet.class, ArrayList.class, "roles", "users");
			return Sets.newHashSet(userGroupVos);
		}
	}

	/**
	 * An empty or null id list returns an empty set without querying. Unlike findDetailsById, the
	 * copy names no extra properties.
	 */
	@Override
	public Set<UserGroupVo> findByIds(List<String> ids) {
		if (CollectionUtils.isEmpty(ids)) {
			return Sets.newHashSet();
		}
		Set<UserGroupEntity> groups = userGroupRepository.findByIds(ids);
		if (CollectionUtils.isEmpty(groups)) {
			return Sets.newHashSet();
		}
		Collection<UserGroupVo> ugroups = nebulaToolkitService.copyCollectionByWhiteList(groups,
				UserGroupEntity.class, UserGroupVo.class, HashSet.class, ArrayList.class);
		return Sets.newHashSet(ugroups);
	}

	/**
	 * Uses find(), so one character in U+4E00 to U+9FA5 anywhere is enough: "dev组" returns true
	 * and "dev" returns false. The pattern is recompiled on every call.
	 */
	private static boolean isChinese(String str) {
		String regEx = "[\\u4e00-\\u9fa5]+";
		Pattern p = Pattern.compile(regEx);
		Matcher m = p.matcher(str);
		return m.find();
	}

	/**
	 * A blank user id returns an empty set without a query. The result is a LinkedHashSet, so it
	 * keeps the iteration order of the copied collection.
	 */
	@Override
	public Set<UserGroupVo> findByUserId(String userId) {
		if (StringUtils.isBlank(userId)) {
			return Sets.newHashSet();
		}

		Set<UserGroupEntity> userGroups = userGroupRepository.findByUserId(userId);

		if (CollectionUtils.isEmpty(userGroups)) {
			return Sets.newHashSet();
		}
		Collection<UserGroupVo> groups = nebulaToolkitService.copyCollectionByWhiteList(userGroups,
				UserGroupEntity.class, UserGroupVo.class, HashSet.class, ArrayList.class, "users", "roles");
		return Sets.<UserGroupVo>newLinkedHashSet(groups);
	}

	/**
	 * Only non-blank filters are added, under the keys "groupName" and "status", which queryPage
	 * receives as given. A null pageable defaults to page 0 of size 50.
	 */
	@Override
	public Page<UserGroupVo> findByCondition(String groupName, Integer status, Pageable pageable) {
		Map<String, Object> conditions = new HashMap<String, Object>();
		if (StringUtils.isNotBlank(groupName)) {
			conditions.put("groupName", groupName);
		}
		if (status != null) {
			conditions.put("status", status);
		}
		if (pageable == null) {
			pageable = PageRequest.of(0, 50);
		}
		Page<UserGroupEntity> userGroupPage = userGroupRepository.queryPage(pageable, conditions);
		List<UserGroupEntity> userGroupEntitys = userGroupPage.getContent();
		Page<UserGroupVo> userGroupVoPage = null;
		// The total is taken from the repository page only when content exists. An empty page,
		// such as page 5 of size 50 over 120 rows, is returned with total 0.
		if (!userGroupEntitys.isEmpty()) {
			Collection<UserGroupVo> userGroupVos = nebulaToolkitService.copyCollectionByWhiteList(userGroupEntitys,
					UserGroupEntity.class, UserGroupVo.class, LinkedHashSet.class, ArrayList.class);
			userGroupVoPage = new PageImpl<>(new ArrayList<>(userGroupVos), pageable,
					userGroupPage.getTotalElements());
		} else {
			userGroupVoPage = new PageImpl<UserGroupVo>(Lists.newArrayList(), pageable, 0);
		}
		return userGroupVoPage;
	}

	/**
	 * Returns null rather than throwing for a blank or unknown name.
	 */
	@Override
	public UserGroupVo findByGroupName(String groupName) {
		if (StringUtils.isBlank(groupName)) {
			return null;
		}
		UserGroupEntity userGroup = userGroupRepository.findByGroupName(groupName);
		if (userGroup == null) {
			return null;
		}
		return nebulaToolkitService.copyObjectByWhiteList(userGroup, UserGroupVo.class, HashSet.class, ArrayList.class);
	}

	@Override
	public List<UserGroupVo> findAll() {
		// Newest groups by createTime come first from the repository. The returned list is built
		// from whatever collection the copy produces.
		Sort sort = Sort.by(Sort.Order.desc("createTime"));
		List<UserGroupEntity> entitySet = userGroupRepository.findAll(sort);
		if (CollectionUtils.isEmpty(entitySet)) {
			return Lists.newArrayList();
		}
		Collection<UserGroupVo> groups = nebulaToolkitService.copyCollectionByWhiteList(entitySet,
				UserGroupEntity.class, UserGroupVo.class, HashSet.class, ArrayList.class, "users", "roles");
		return Lists.newArrayList(groups);
	}
}
