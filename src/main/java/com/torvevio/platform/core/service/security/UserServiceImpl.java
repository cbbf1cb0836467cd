/*
 * Manages user accounts: creating, editing, enabling or disabling them, changing passwords and
 * looking them up, with each write checked through Validate before the repository is touched.
 * Entities are turned into UserVo objects through nebulaToolkitService white-list copies, and the
 * lookups add the main position, main organization and roles from the rbac services. Create,
 * update, password and status changes notify any registered NebulaUserVoEventListener beans after
 * the change. The write methods are @Transactional, so a Validate failure (a runtime exception)
 * thrown after a save rolls that save back.
 */
package com.torvevio.platform.core.service.security;

import com.torvevio.platform.core.entity.RoleEntity;
import com.torvevio.platform.core.entity.UserEntity;
import com.torvevio.platform.core.repository.RoleRepository;
import com.torvevio.platform.core.repository.UserRepository;
import com.torvevio.platform.core.service.NebulaToolkitService;
import com.torvevio.platform.rbac.server.service.AbstractUserServiceAdapter;
import com.torvevio.platform.rbac.server.service.NebulaUserVoEventListener;
import com.torvevio.platform.rbac.server.service.OrganizationService;
import com.torvevio.platform.rbac.server.service.PositionService;
import com.torvevio.platform.rbac.server.service.RoleService;
import com.torvevio.platform.rbac.server.vo.OrganizationVo;
import com.torvevio.platform.rbac.server.vo.PositionVo;
import com.torvevio.platform.rbac.server.vo.RoleVo;
import com.torvevio.platform.rbac.server.vo.UserVo;
import com.google.common.collect.Lists;
import com.google.common.collect.Sets;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import javax.transaction.Transactional;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.Validate;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.context.annotation.Lazy;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageImpl;
import org.springframework.data.domain.PageRequest;
import org.springframework.data.domain.Pageable;
import org.springframework.security.crypto.password.PasswordEncoder;
import org.springframework.util.CollectionUtils;

/**
 * 用户服务接口实现类
 */
public class UserServiceImpl extends AbstractUserServiceAdapter {

	@Autowired
	private UserRepository userRepository;

	@Autowired
	private RoleRepository roleRepository;

	@Autowired
	private RoleService roleService;
	
	@Autowired
	@Qualifier("passwordEncoder")
	@Lazy
	private PasswordEncoder passwordEncoder;
	
	@Autowired
	@Qualifier("nebulaToolkitService")
	private NebulaToolkitService nebulaToolkitService;
	
	@Autowired
	private PositionService positionService;
	
	@Autowired
	private OrganizationService organizationService;
	
	/**
	 * Optional injection: the field stays null when no listener bean exists, which is why every
	 * use goes through CollectionUtils.isEmpty, since it treats null as empty.
	 */
	@Autowired(required = false)
	private List<NebulaUserVoEventListener> nebulaUserVoEventListeners;
	
	/**
	 * Name of the role that create binds to every new user; create fails if no role with this name
	 * is stored.
	 */
	private static final String BASE_ROLE_NAME = "BASEROLE";
	
	@Override
	@Transactional
	public UserVo create(UserVo userVo) {
		Validate.notNull(userVo, "必须传入要添加的用户信息!");
		String userName = userVo.getUserName();
		String account = userVo.getAccount();
		Validate.notBlank(userName, "用户真实姓名必须传入!");
		Validate.notBlank(account, "用户账号信息（一般是手机号）必须传入!");
		
		//判断账号是否被占用
		UserEntity currentUser = userRepository.findByAccount(account);
		// Account must be unused by any user, so creating a second user with account "13800000000"
		// throws IllegalArgumentException.
		Validate.isTrue(currentUser == null, "该账号信息已经被使用，请重新填写!");
		
		//判断手机号是否被占用
		String phone = userVo.getPhone();
		if (!StringUtils.isBlank(phone)) {
			currentUser = userRepository.findByPhone(phone);
			Validate.isTrue(currentUser == null, "该联系方式已经被使用，请重新填写!");
		} else {
			// A blank phone such as "  " is stored as null rather than as the blank text, so it is
			// never matched by a later phone lookup.
			userVo.setPhone(null);
		}
		
		userVo.setCreateTime(new Date());
		userVo.setUseStatus(1);
		String password = userVo.getPassword();
		Validate.notBlank(password, "密码信息必须传入!");
		// The password is replaced with its encoded form before the copy, so the entity stores
		// only the hash, and the returned UserVo also carries the hash, not the raw text.
		userVo.setPassword(passwordEncoder.encode(password));
		currentUser = this.nebulaToolkitService.copyObjectByWhiteList(userVo, UserEntity.class, HashSet.class,
				ArrayList.class);
		// Saved and flushed before binding roles, because bindRoles needs the generated id of the
		// new user.
		this.userRepository.saveAndFlush(currentUser);
		//给创建的账号绑定基础角色
		RoleEntity baseRole = this.roleRepository.findByRoleName(BASE_ROLE_NAME);
		Validate.notNull(baseRole, "新增用户绑定基础角色时，未找到基础角色");
		// The base role is looked up and bound after the save; if it is missing, the Validate
		// failure rolls back the new user as well.
		this.roleService.bindRoles(currentUser.getId(), new String[] { baseRole.getRoleName() });
		
		userVo.setId(currentUser.getId());
		
		// Listeners run only after the id has been copied back, so they see the persisted id.
		if (!CollectionUtils.isEmpty(nebulaUserVoEventListeners)) {
			nebulaUserVoEventListeners.forEach(item -> {
				item.onUserCreate(userVo);
			});
		}
		
		return userVo;
	}

	@Override
	@Transactional
	public UserVo update(UserVo user) {
		Validate.notNull(user, "必须传入要修改的用户信息!");
		String userId = user.getId();
		String userName = user.getUserName();
		String account = user.getAccount();
		Validate.notBlank(userId, "修改时，用户数据的编号信息必须传入!");
		Validate.notBlank(userName, "用户真实姓名必须传入!");
		Validate.notBlank(account, "用户账号信息（一般是手机号）必须传入!");
		

		//判断账号是否被占用
		UserEntity currentUser = userRepository.findByAccount(account);
		// The account may already belong to this same user: a match is rejected only when its id
		// differs from the id being updated.
		Validate.isTrue(currentUser == null || StringUtils.equals(currentUser.getId(), userId),
				"该账号信息已经被使用，请重新填写!");
		
		String phone = user.getPhone();
		if (!StringUtils.isBlank(phone)) {
			//判断电话是否被占用
			currentUser = userRepository.findByPhone(phone);
			Validate.isTrue(currentUser == null || StringUtils.equals(currentUser.getId(), userId),
					"指定的电话信息已被使用，请检查!!");
		} else {
			// A blank phone clears the stored phone, since the null is written to the entity
			// below.
			phone = null;
		}
		
		//查询原始的信息
		Optional<UserEntity> op = this.userRepository.findById(userId);
		UserEntity oldUser = op.orElse(null);;
		Validate.notNull(oldUser, "未找到原始的用户信息，请检查!!");
		//设置用户最新的信息
		oldUser.setAccount(account);
		oldUser.setEntryTime(user.getEntryTime());
		oldUser.setPhone(phone);
		oldUser.setUserHead(user.getUserHead());
		oldUser.setUserName(userName);
		this.userRepository.save(oldUser);
		
		// The returned value is copied from the saved entity, not the input, so it reflects what
		// was written.
		UserVo currentUserVo = nebulaToolkitService.copyObjectByWhiteList(oldUser, UserVo.class, HashSet.class,
				ArrayList.class);
		
		this.doUpdateEventIfNeed(currentUserVo);
		
		return currentUserVo;
	}

	@Override
	@Transactional
	public UserVo updatePassword(String userId, String newPassword) {
		Validate.notBlank(userId, "修改密码时 ,用户编号不能为空!!");
		Validate.notBlank(newPassword, "修改密码时 ,新的密码不能为空!!");
		Optional<UserEntity> op =this.userRepository.findById(userId);
		UserEntity user = op.orElse(null);;
		Validate.notNull(user, "指定的用户没有被找到，请检查!!");
		user.setPassword(this.passwordEncoder.encode(newPassword));
		this.userRepository.saveAndFlush(user);
		
		UserVo currentUserVo = nebulaToolkitService.copyObjectByWhiteList(user, UserVo.class, HashSet.class,
				ArrayList.class);
		
		this.doUpdateEventIfNeed(currentUserVo);
		
		return currentUserVo;
	}

	/**
	 * Shared by the update-style methods to notify listeners with the already copied UserVo.
	 */
	private void doUpdateEventIfNeed(UserVo currentUserVo) {
		if (!CollectionUtils.isEmpty(nebulaUserVoEventListeners)) {
			nebulaUserVoEventListeners.forEach(item -> {
				item.onUserUpdate(currentUserVo);
			});
		}
	}

	@Override
	@Transactional
	public UserVo updatePassword(String userId, String newPassword, String oldPassword) {
		Validate.notBlank(userId, "修改密码时 ,用户编号不能为空!!");
		Validate.notBlank(newPassword, "修改密码时 ,新的密码不能为空!!");
		Validate.notBlank(oldPassword, "修改密码时 ,原有的密码不能为空!!");
		Optional<UserEntity> op =this.userRepository.findById(userId);
		UserEntity user = op.orElse(null);;
		Validate.notNull(user, "指定的用户没有被找到，请检查!!");
		// matches compares the raw old password against the stored encoded hash; a mismatch throws
		// before the password is changed.
		boolean flag = this.passwordEncoder.matches(oldPassword, user.getPassword());
		Validate.isTrue(flag, "原始密码输入错误，请检查!!");
		user.setPassword(this.passwordEncoder.encode(newPassword));
		UserVo currentUserVo = nebulaToolkitService.copyObjectByWhiteList(user, UserVo.class, HashSet.class,
				ArrayList.class);
		
		this.doUpdateEventIfNeed(currentUserVo);
		
		return currentUserVo;
	}

	@Transactional
	public void updateLastloginTime(String account) {
		Validate.notBlank(account, "修改最后登录时间时 ,用户账号不能为空!!");
		Date lastloginTime = new Date();
		this.userRepository.updateLastloginTime(account, lastloginTime);
		this.userRepository.flush();
	}

	@Override
	@Transactional
	public UserVo enabled(String account) {
		Validate.notBlank(account, "用户账号必须传入!!");
		UserEntity user = this.userRepository.findByAccount(account);
		Validate.notNull(user, "未找到需要修改的用户信息，请检查!!");
		// Status 1 is the same value create assigns to new users; disable writes 0.
		user.setUseStatus(1);
		this.userRepository.save(user);
		
		UserVo currentUserVo = nebulaToolkitService.copyObjectByWhiteList(user, UserVo.class, HashSet.class,
				ArrayList.class);
		
		this.doUpdateEventIfNeed(currentUserVo);
		
		return currentUserVo;
	}

	@Override
	@Transactional
	public UserVo disable(String account) {
		Validate.notBlank(account, "用户账号必须传入!!");
		UserEntity user = this.userRepository.findByAccount(account);
		Validate.notNull(user, "未找到需要修改的用户信息，请检查!!");
		user.setUseStatus(0);
		this.userRepository.save(user);
		
		UserVo currentUserVo = nebulaToolkitService.copyObjectByWhiteList(user, UserVo.class, HashSet.class,
				ArrayList.class);
		
		this.doUpdateEventIfNeed(currentUserVo);
		
		return currentUserVo;
	}

	@Override
	public UserVo findDetailsById(String id) {
		// Blank or unknown ids yield null instead of an exception, unlike findByUserId, which
		// rejects a blank id.
		if (StringUtils.isBlank(id)) {
			return null;
		}

		UserEntity currentUser = this.userRepository.findDetailsById(id);
		if (currentUser == null) {
			return null;
		}
		// The white list also copies positions, orgs and groups, which the plain copies in other
		// methods do not name.
		UserVo userVo = this.nebulaToolkitService.copyObjectByWhiteList(currentUser, UserVo.class, HashSet.class,
				ArrayList.class, "positions", "orgs", "groups");
		PositionVo mainPosition = this.positionService.findMainPositionByUserId(id);
		if (mainPosition != null) {
			userVo.setMainPosition(mainPosition.getId());
		}
		OrganizationVo mainOrg = this.organizationService.findMainOrgByUserId(id);
		if (mainOrg != null) {
			userVo.setMainOrg(mainOrg.getId());
		}
		List<RoleVo> roles = this.roleService.findAllByUserId(id, 0);
		// Roles are never left null: with no roles found, an empty set is stored.
		userVo.setRoles(CollectionUtils.isEmpty(roles) ? new HashSet<RoleVo>() : new HashSet<RoleVo>(roles));
		return userVo;
	}

	@Override
	public UserVo findByAccount(String account) {
		if (StringUtils.isBlank(account)) {
			return null;
		}
		// Loads the detailed entity by account and, unlike findDetailsById, copies only the
		// positions relation besides the main position, main organization and roles.
		UserEntity currentUser = userRepository.findDetailsByAccount(account);
		if (currentUser == null) {
			return null;
		}
		PositionVo mainPosition = this.positionService.findMainPositionByUserId(currentUser.getId());
		UserVo userVo = this.nebulaToolkitService.copyObjectByWhiteList(currentUser, UserVo.class, HashSet.class,
				ArrayList.class, "positions");
		List<RoleVo> allRoles = this.roleService.findAllByUserId(currentUser.getId(), 0);
		if (mainPosition != null) {
			userVo.setMainPosition(mainPosition.getId());
		}
		OrganizationVo mainOrg = this.organizationService.findMainOrgByUserId(currentUser.getId());
		if (mainOrg != null) {
			userVo.setMainOrg(mainOrg.getId());
		}
		
		//设置用户的角色
		userVo.setRoles(Sets.newHashSet(allRoles));
		
		return userVo;
	}

	@Override
	public List<UserVo> findByAccountLikeOrNameLike(String param) {
		// Runs two queries and concatenates the results, account matches first; distinct then
		// drops repeats as judged by UserEntity equality, keeping first-seen order.
		List<UserEntity> accountLike = this.userRepository.findByAccountLike(param);
		List<UserEntity> nameLike = this.userRepository.findByUserNameLike(param);
		List<UserEntity> total = new ArrayList<>();
		total.addAll(accountLike);
		total.addAll(nameLike);
		return total.stream().distinct().map(o -> nebulaToolkitService.copyObjectByWhiteList(o,
				UserVo.class, HashSet.class, ArrayList.class)).collect(Collectors.toList());
	}

	@Override
	public Page<UserVo> findByConditions(String userName, String account, Integer useStatus, Pageable pageable) {
		// Only non-blank names, non-blank accounts and a non-null status become conditions; with
		// none given, the map is empty.
		Map<String, Object> conditions = new HashMap<>();
		if (StringUtils.isNotBlank(userName)) {
			conditions.put("userName", userName);
		}
		if (StringUtils.isNotBlank(account)) {
			conditions.put("account", account);
		}
		if (useStatus != null) {
			conditions.put("useStatus", useStatus);
		}
		if (pageable == null) {
			// Without paging input, the first page of 50 rows is used.
			pageable = PageRequest.of(0, 50);
		}
		Page<UserEntity> userEntityPage = this.userRepository.findByConditions(pageable, conditions);
		List<UserEntity> userEntitys = userEntityPage.getContent();
		Page<UserVo> userVoPage = null;
		// With no rows on the page, an empty page with total 0 is built instead of copying;
		// otherwise the total comes from the query, e.g. 120 users with size 50 gives 3 pages.
		if(!userEntitys.isEmpty()){
			Collection<UserVo> userVos = this.nebulaToolkitService.copyCollectionByWhiteList(
					userEntitys, UserEntity.class, UserVo.class, LinkedHashSet.class, ArrayList.class, "roles");
			userVoPage = new PageImpl<UserVo>(new ArrayList<>(userVos), pageable, userEntityPage.getTotalElements());
		}else{
			userVoPage = new PageImpl<UserVo>(Lists.newArrayList(), pageable, 0L);
		}
		return userVoPage;
	}

	@Override
	public UserVo findByUserId(String userId) {
		// Unlike the lookups that return null for blank input, a blank id here throws.
		Validate.notBlank(userId, "传入的用户ID不能为空！");
		
		UserEntity user = this.userRepository.findDetailsById(userId);
		if (user == null) {
			return null;
		}
		
		return nebulaToolkitService.copyObjectByWhiteList(user, UserVo.class, HashSet.class, ArrayList.class);
	}

	@Override
	public Set<UserVo> findByIds(List<String> ids) {
		// Empty input or no matches return a new empty set rather than null.
		if(CollectionUtils.isEmpty(ids)){
			return Sets.newHashSet();
		}
		
		Set<UserEntity> users = this.userRepository.findByIds(ids);
		if(CollectionUtils.isEmpty(users)){
			return Sets.newHashSet();
		}
		
		return (Set<UserVo>) this.nebulaToolkitService.copyCollectionByWhiteList(users, UserEntity.class, UserVo.class, HashSet.class, ArrayList.class);
	}

    public UserVo findByPhone(String phone) {
		if(StringUtils.isBlank(phone)){
			return null;
		}
		
		UserEntity user = this.userRepository.findByPhone(phone);
		if (user == null) {
			return null;
		}
		
		return nebulaToolkitService.copyObjectByWhiteList(user, UserVo.class, HashSet.class, ArrayList.class);
    }

	public Set<UserVo> findByOrgCodeAndRoleCode(String orgCode, String roleCode) {
		// If either code is blank, no query runs and an empty set is returned.
		if(StringUtils.isAnyBlank(orgCode, roleCode)){
			return Sets.newHashSet();
		}
		
		Set<UserEntity> users = this.userRepository.findByOrgCodeAndRoleCode(orgCode, roleCode);
		if(CollectionUtils.isEmpty(users)){
			return Sets.newHashSet();
		}
		
		@SuppressWarnings("unchecked")
		Collection<UserVo> collection = this.nebulaToolkitService.copyCollectionByWhiteList(users, UserEntity.class, UserVo.class, HashSet.class, ArrayList.class);
		// The copied collection is put into a new HashSet so callers always get a Set.
		return Sets.newHashSet(collection);
	}

	public List<UserVo> findAll() {
		// Loads every user without paging and returns an empty list when there are none.
		List<UserEntity> users = this.userRepository.findAll();
		if(CollectionUtils.isEmpty(users)){
			return Lists.newArrayList();
		}
		
		@SuppressWarnings("unchecked")
		Collection<UserVo> collection = this.nebulaToolkitService.copyCollectionByWhiteList(users, UserEntity.class, UserVo.class, HashSet.class, ArrayList.class);
		return Lists.newArrayList(collection);
	}
}
