/*
 * Manages roles: creating, updating, enabling and disabling them, binding them to users and
 * buttons, and reading them singly, in lists or as parent–child trees. Changes go through
 * RoleRepository, and entities are turned into RoleVo objects by nebulaToolkitService before they
 * are returned. Roles whose names appear in rbac.roles.deleteDeny cannot be updated or disabled.
 * findAllByUserId merges the roles a user holds directly, through user groups, through
 * organizations and through positions, records where each came from, and attaches each role's
 * ancestor chain. update rejects a parent change that leads back to the role, and the recursive
 * tree and parent walks only terminate when parent links have no cycle.
 */
package com.torvevio.platform.core.service.security;

import com.torvevio.platform.core.entity.OrganizationEntity;
import com.torvevio.platform.core.entity.RoleEntity;
import com.torvevio.platform.core.entity.UserEntity;
import com.torvevio.platform.core.entity.UserGroupEntity;
import com.torvevio.platform.core.repository.OrganizationRepository;
import com.torvevio.platform.core.repository.RoleRepository;
import com.torvevio.platform.core.repository.UserGroupRepository;
import com.torvevio.platform.core.repository.UserRepository;
import com.torvevio.platform.core.service.NebulaToolkitService;
import com.torvevio.platform.rbac.server.service.ButtonService;
import com.torvevio.platform.rbac.server.service.PositionService;
import com.torvevio.platform.rbac.server.service.RoleService;
import com.torvevio.platform.rbac.server.vo.ButtonVo;
import com.torvevio.platform.rbac.server.vo.PositionVo;
import com.torvevio.platform.rbac.server.vo.RoleVo;
import com.google.common.collect.Lists;
import com.google.common.collect.Sets;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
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
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Lazy;
import org.springframework.data.domain.Sort;
import org.springframework.security.access.AccessDeniedException;
import org.springframework.util.CollectionUtils;

public class RoleServiceImpl implements RoleService {

    @Autowired
    private RoleRepository roleRepository;
    @Autowired
    private UserGroupRepository userGroupRepository;
    @Autowired
    private OrganizationRepository organizationRepository;
    /**
     * Repository lookup used by bindRoles and reBindRoles to confirm that the user exists before
     * any binding.
     */
    @Autowired
    private UserRepository userService;
    @Autowired
    @Qualifier("nebulaToolkitService")
    private NebulaToolkitService nebulaToolkitService;

    @Autowired
    private PositionService positionService;
    /**
     * Injected as a lazy proxy, so the real button service is resolved on its first call in
     * bindButtons or unbindButtons, not when this bean is built.
     */
    @Autowired
    @Lazy
    private ButtonService buttonService;

    @Value("${rbac.ignoreMethodCheckRoles}")
    private String[] ignoreMethodCheckRoles;
    /**
     * Role names that update and disable refuse to change. They are compared case-sensitively with
     * the stored name, and create stores names uppercased, so entries must be uppercase to match
     * roles made there.
     */
    @Value("${rbac.roles.deleteDeny}")
    private String[] deleteDenys;

    @Override
    @Transactional
    public RoleVo create(RoleVo role) {
        // This must run before the copy. It uppercases the name and sets the create date, a
        // default comment and active status on the incoming object. It throws on a taken name or
        // code or an unknown parent, so nothing is saved for bad input.
        this.validateRoleBeforeAdd(role);
        RoleEntity roleEntity = this.nebulaToolkitService.copyObjectByWhiteList(role, RoleEntity.class, HashSet.class, ArrayList.class, "parent");
        // saveAndFlush writes the row at once, so the entity's id is set before it is copied back
        // to the caller's object.
        this.roleRepository.saveAndFlush(roleEntity);
        // The RoleVo passed in is the one returned, now carrying the id plus the values set by
        // validateRoleBeforeAdd.
        role.setId(roleEntity.getId());
        return role;
    }

    @Override
    @Transactional
    public RoleVo update(RoleVo role) {
        // 判断传入参数是否空
        Validate.notNull(role, "role mssage not null");
        // 获取当前role的id还有comment
        String roleId = role.getId();
        String updateComment = role.getComment();
        // 校验roleid是否存在 以及 数据库中是否同存在此id的role
        Validate.notEmpty(roleId, "role id not empty!");
        Optional<RoleEntity> op = this.roleRepository.findById(roleId);
        Validate.isTrue(op.isPresent(), "role not found");
        RoleEntity currentRole = op.get();

        // Protection is judged by the stored name, not the one sent in; this method never changes
        // the role name itself.
        String currentName = currentRole.getRoleName();
        // 判断是否为系统特定角色 (可预设一个角色列表表示系统系统管理）
        for (String deleteDeny : deleteDenys) {
            if (StringUtils.equals(currentName, deleteDeny)) {
                throw new AccessDeniedException("这个角色为系统特定默认角色，不允许修改！");
            }
        }

        // 修改角色comment
        if (!StringUtils.isBlank(updateComment)) {
            currentRole.setComment(updateComment);
        }
        // 传入了parent时校验并设置父级角色，否则清空父级角色
        if (role.getParent() != null) {
            Validate.notBlank(role.getParent().getId(), "未找到该角色的父级角色的id，请检查！");
            // 从前端穿来的id值，得到真实的Entity
            RoleEntity parentRole = this.roleRepository.findById(role.getParent().getId()).orElse(null);
            Validate.notNull(parentRole, "未找到角色的父级角色");
            currentRole.setParent(parentRole);
        } else {
            currentRole.setParent(null);
        }
        // 保存更新内容
        // role 不需要在进行数据转换，因为之前真实的entity中就有id和createdate
        roleRepository.saveAndFlush(currentRole);
        // 校验是否形成循环依赖
        Set<String> roleStack = new HashSet<>();
        // 检验之前将自己添加
        roleStack.add(currentRole.getId());
        // The set starts with the role's own id, so meeting that id again below the role counts as
        // a cycle.
        handleCircular(currentRole, roleStack);


        return role;
    }

    /**
     * 校验当前role是否循环依赖
     *
     * @param parent    当前role的父类
     * @param roleStack 存放所有与当前role有关的role的id set
     */
    private void handleCircular(RoleEntity parent, Set<String> roleStack) {
        // This is a depth-first walk down the children. Ids are added and never removed, so any id
        // seen twice in the subtree fails. Example: the set holds {A}; A's child B is added, then
        // B's child C; if C's children include A, the check on A throws IllegalArgumentException.
        if (CollectionUtils.isEmpty(parent.getChildren())) {
            return;
        }
        // 检测子阶点，递归调用
        for (RoleEntity roleEntity : parent.getChildren()) {
            // 每次遍历时都检查role set中是否存在这个次新获取到的role ，有，则说明之前获取过但是没有移除，则形成了循环依赖
            Validate.isTrue(!roleStack.contains(roleEntity.getId()), "形成循环依赖，更新失败，请检查！");
            roleStack.add(roleEntity.getId());
            //递归调用，检测子节点
            this.handleCircular(roleEntity, roleStack);
        }
    }

    @Override
    @Transactional
    public RoleVo disable(String roleId) {
        Validate.notEmpty(roleId, "role id not be found!");
        Optional<RoleEntity> op = roleRepository.findById(roleId);
        Validate.isTrue(op.isPresent(), "未找到指定的角色信息，请检查!!");
        RoleEntity currentRole = op.get();
        // Same protected-name check as update, with its own message; enable has no such check.
        for (String deleteDeny : deleteDenys) {
            if (StringUtils.equals(currentRole.getRoleName(), deleteDeny)) {
                throw new AccessDeniedException("the role not allow be disable！");
            }
        }
        // Disabling only sets tstatus to 0. Bindings stay, but findAllByUserId drops the role
        // because it keeps only roles with tstatus 1.
        currentRole.setTstatus(0);
        this.roleRepository.save(currentRole);

        // The result is a new copy of the saved entity, whereas update returns its own input
        // object.
        return nebulaToolkitService.copyObjectByWhiteList(currentRole, RoleVo.class, HashSet.class, ArrayList.class);
    }

    @Override
    @Transactional
    public RoleVo enable(String roleId) {
        Validate.notEmpty(roleId, "role id not be found!");
        Optional<RoleEntity> op = roleRepository.findById(roleId);
        Validate.isTrue(op.isPresent(), "未找到指定的角色信息，请检查!!");
        RoleEntity currentRole = op.get();
        // Sets tstatus back to 1, the value create gives new roles; protected names may still be
        // enabled.
        currentRole.setTstatus(1);
        roleRepository.save(currentRole);
        return nebulaToolkitService.copyObjectByWhiteList(currentRole, RoleVo.class, HashSet.class, ArrayList.class);
    }

    private void validateRoleBeforeAdd(RoleVo role) {
        Validate.notNull(role, "role input object not be null!");
        Validate.notBlank(role.getRoleName(), "role name not be null!");
        // Uppercasing changes the caller's object and happens before the uniqueness lookup, so
        // "admin" and an existing "ADMIN" collide.
        role.setRoleName(role.getRoleName().toUpperCase());
        RoleEntity oldRole = roleRepository.findByRoleName(role.getRoleName());
        Validate.isTrue(oldRole == null, "当前设定的角色名称（role name）已经被使用，请更换!");
        // The role code is checked exactly as given, with no case change.
        oldRole = roleRepository.findByRoleCode(role.getRoleCode());
        Validate.isTrue(oldRole == null, "当前设定的角色编号（role code）已经被使用，请更换!");
        Date currentTime = new Date();
        role.setCreateDate(currentTime);
        if (StringUtils.isBlank(role.getComment())) {
            role.setComment("[未填写]");
        }
        role.setTstatus(1);
        // The parent is only checked to exist here; this method attaches nothing to it.
        if (role.getParent() != null) {
            Validate.notBlank(role.getParent().getId(), "未找到该角色的父级角色的id，请检查！");
            RoleEntity parentRole = this.roleRepository.findById(role.getParent().getId()).orElse(null);
            Validate.notNull(parentRole, "未找到角色的父级角色");
        }
    }

    @Override
    @Transactional
    public void bindRoles(String userId, String[] roleNames) {
        Validate.notBlank(userId, "绑定权限时，用户id不能为空");
        UserEntity user = this.userService.findDetailsById(userId);
        Validate.notNull(user, "用户不存在");
        // This runs after the user lookup, so an unknown user is reported before an empty role
        // list.
        Validate.isTrue(roleNames != null && roleNames.length > 0, "在进行角色绑定时，请至少传入一个角色名信息");
        // 设置不重复的角色
        Set<String> roleNameSet = new HashSet<>();
        // Duplicate names collapse here, so ["A","A"] leads to one bind attempt. Names are looked
        // up exactly as given, with no uppercasing.
        roleNameSet.addAll(Arrays.asList(roleNames));
        for (String roleName : roleNameSet) {
            // 查询角色并与用户绑定
            RoleEntity currentRole = roleRepository.findByRoleName(roleName);
            Validate.notNull(currentRole, "未找到指定的角色!!");
            try {
                // Flushing inside the try forces the insert to run now, so a failure from the bind
                // or the flush is caught here and rethrown as IllegalArgumentException. The
                // message names a repeated binding as one possible cause.
                this.roleRepository.bindUser(userId, currentRole.getId());
                this.roleRepository.flush();
            } catch (Exception e) {
                throw new IllegalArgumentException("错误的绑定信息，请检测是否重复绑定，或者角色信息未传入!");
            }
        }
    }

    @Override
    @Transactional
    public void reBindRoles(String userId, String[] roleNames) {
        Validate.notBlank(userId, "绑定权限时，用户id不能为空");
        UserEntity user = this.userService.findDetailsById(userId);
        Validate.notNull(user, "用户不存在");
        // Validate.notEmpty throws for a null or zero-length array, so this call never leaves a
        // user with no direct roles.
        Validate.notEmpty(roleNames, "绑定或者解绑必须保证用户拥有至少一个直接绑定的角色!!");
        // 设置不重复的角色
        Set<String> roleNameSet = new HashSet<>();
        roleNameSet.addAll(Arrays.asList(roleNames));
        // 删除所有之前绑定的角色
        this.roleRepository.deleteRoleByUserId(userId);

        for (String roleName : roleNameSet) {
            // 查询角色并与用户绑定
            RoleEntity currentRole = roleRepository.findByRoleName(roleName);
            Validate.notNull(currentRole, "未找到指定的角色!!");
            try {
                this.roleRepository.bindUser(userId, currentRole.getId());
            } catch (Exception e) {
                throw new IllegalArgumentException("错误的绑定信息，请检测是否重复绑定，或者角色信息未传入!");
            }
        }
    }

    @Override
    public Set<RoleVo> findByUser(String userId) {
        // A blank id returns an empty set instead of throwing.
        if (StringUtils.isBlank(userId)) {
            return Sets.newHashSet();
        }
        // 查询角色
        List<RoleEntity> roles = this.roleRepository.findByUserId(userId);
        // The copy goes into a LinkedHashSet, but the result is a plain HashSet, so callers get no
        // ordering.
        Collection<RoleVo> roleVos = this.nebulaToolkitService.copyCollectionByWhiteList(roles, RoleEntity.class, RoleVo.class, LinkedHashSet.class, ArrayList.class);
        return Sets.newHashSet(roleVos);
    }

    @Override
    public List<RoleVo> findAllByUserId(String userId, Integer type) {
        // Maps a role id to a comma-joined list of sources such as "user,group". It is filled for
        // every role seen, before any status filtering.
        Map<String, String> sourceMap = new HashMap<>();
        if (StringUtils.isBlank(userId)) {
            return Collections.emptyList();
        }
        // 1. 用户直接绑定的角色
        Set<RoleEntity> resultRoles = new HashSet<>();
        List<RoleEntity> roles = this.roleRepository.findByUserId(userId);
        if (roles != null && !roles.isEmpty()) {
            setSource(Sets.newHashSet(roles), sourceMap, "user");
            resultRoles.addAll(roles);
        }
        // 2. 合并用户组之上的角色、判断用户所在的角色组是否有效
        Set<UserGroupEntity> groups = userGroupRepository.findByUserId(userId);
        if (groups != null && !groups.isEmpty()) {
            for (UserGroupEntity item : groups) {
                // A source is recorded for every group, including inactive ones, but only groups
                // with tstatus 1 add their roles on the next line. Each group adds its own entry,
                // so one role in two groups gets "group,group".
                setSource(item.getRoles(), sourceMap, "group");
            }
            groups.stream().filter(item -> item.getRoles() != null && item.getTstatus() == 1).forEach(item -> resultRoles.addAll(item.getRoles()));
        }

        // 3. 合并用户所在机构之上的角色
        Set<OrganizationEntity> orgs = organizationRepository.findByUserId(userId);
        if (orgs != null && !orgs.isEmpty()) {
            for (OrganizationEntity item : orgs) {
                // Organizations follow the same rule: all of them record a source, but only those
                // with tstatus 1 contribute roles.
                setSource(item.getRoles(), sourceMap, "org");
            }
            orgs.stream().filter(item -> item.getRoles() != null && item.getTstatus() == 1).forEach(item -> resultRoles.addAll(item.getRoles()));
        }


        //4. 补入岗位角色信息
        Set<RoleEntity> positionRoles = new HashSet<>();
        // A type of 1 gathers roles from all of the user's positions; any other value, including
        // null, uses only the main position.
        if (null != type && type.equals(1)) {
            List<PositionVo> positions = positionService.findByUserId(userId);
            if (!CollectionUtils.isEmpty(positions)) {
                List<String> positionIds = positions.stream().map(PositionVo::getId).collect(Collectors.toList());
                positionRoles = roleRepository.findByPositions(positionIds);
            }
        } else {
            PositionVo positionVo = positionService.findMainPositionByUserId(userId);
            if (null != positionVo) {
                positionRoles = roleRepository.findByPosition(positionVo.getId());
            }

        }
        // positionRoles is still the empty set when no position was found, so these two calls add
        // nothing.
        resultRoles.addAll(positionRoles);
        setSource(positionRoles, sourceMap, "position");
        if (resultRoles.isEmpty()) {
            return Collections.emptyList();
        }
        // Only roles with tstatus 1 are kept, whatever their source.
        List<RoleEntity> roleEntitys = resultRoles.stream().filter(item -> item.getTstatus() == 1).collect(Collectors.toList());

        //封装数据，并设置来源
        List<RoleVo> roleVos = new ArrayList<>();
        for (RoleEntity entity : roleEntitys) {
            RoleVo roleVo = nebulaToolkitService.copyObjectByWhiteList(entity, RoleVo.class, HashSet.class, ArrayList.class);
            // A role still lists an inactive group or organization as a source if it also arrived
            // another way. Example: a direct binding plus an inactive group gives "user,group".
            String sourceName = sourceMap.get(roleVo.getId());
            roleVo.setSource(sourceName);
            // Each role gets its full ancestor chain, reloaded from the repository with one lookup
            // per level.
            roleVo.setParent(this.findParentRole(entity));
            roleVos.add(roleVo);
        }

        // The final order is oldest createDate first, whatever order the set iterated in.
        return roleVos.stream().sorted(Comparator.comparing(RoleVo::getCreateDate)).collect(Collectors.toList());
    }

    /**
     * 设置权限来源，同一角色的多个来源以逗号合并
     */
    private void setSource(Set<RoleEntity> roles, Map<String, String> sourceMap, String source) {
        if (CollectionUtils.isEmpty(roles)) {
            return;
        }
        //来源进行合并
        for (RoleEntity roleEntity : roles) {
            // Repeat ids get the new source appended. Calling with "user" and then "group" for the
            // same id stores "user,group", so the call order sets the order in the string.
            if (sourceMap.containsKey(roleEntity.getId())) {
                String value = sourceMap.get(roleEntity.getId()) + "," + source;
                sourceMap.put(roleEntity.getId(), value);
            } else {
                sourceMap.put(roleEntity.getId(), source);
            }
        }
    }

    /**
     * 根据权限项 id，查询绑定权限项的所有角色信息
     */
    public List<RoleVo> findByCompetenceId(String competenceId) {
        // A blank id returns a new empty list and makes no repository call.
        if (StringUtils.isBlank(competenceId)) {
            return Lists.newArrayList();
        }
        List<RoleEntity> roles = this.roleRepository.findByCompetenceId(competenceId);
        if (roles != null && !roles.isEmpty()) {
            // 复制数据
            Collection<RoleVo> roleVos = this.nebulaToolkitService.copyCollectionByWhiteList(roles, RoleEntity.class, RoleVo.class, LinkedHashSet.class, ArrayList.class);
            return Lists.newArrayList(roleVos);
        }
        return Lists.newArrayList();
    }

    /**
     * 根据状态查询角色信息
     */
    @Override
    public List<RoleVo> findByStatus(Integer useStatus) {
        // A null status returns an immutable empty list, and so does a status with no matches;
        // only a non-empty result is a mutable ArrayList.
        if (useStatus == null) {
            return Collections.emptyList();
        }
        List<RoleEntity> rolesList = this.roleRepository.findByTstatus(useStatus);
        if (rolesList != null && !rolesList.isEmpty()) {
            // 复制数据
            Collection<RoleVo> roleVos = this.nebulaToolkitService.copyCollectionByWhiteList(rolesList, RoleEntity.class, RoleVo.class, LinkedHashSet.class, ArrayList.class);
            return Lists.newArrayList(roleVos);
        }
        return Collections.emptyList();
    }


    @Override
    public RoleVo findById(String roleId) {
        // Validate.notNull throws NullPointerException for a null id, while an unknown id simply
        // returns null.
        Validate.notNull(roleId, "role Id must not null!");
        Optional<RoleEntity> op = this.roleRepository.findById(roleId);
        if (!op.isPresent()) {
            return null;
        }
        return this.nebulaToolkitService.copyObjectByWhiteList(op.get(), RoleVo.class, HashSet.class, ArrayList.class);
    }

    @Override
    public List<RoleVo> findAll() {
        // The repository sorts by createDate descending, so the newest roles come first.
        List<RoleEntity> rolesList = roleRepository.findAll(Sort.by(Sort.Order.desc("createDate")));
        if (rolesList != null && !rolesList.isEmpty()) {
            // 复制数据
            Collection<RoleVo> roleVos = this.nebulaToolkitService.copyCollectionByWhiteList(rolesList, RoleEntity.class, RoleVo.class, LinkedHashSet.class, ArrayList.class);
            return Lists.newArrayList(roleVos);
        }
        return Collections.emptyList();
    }

    @Override
    public Set<RoleVo> findByIds(List<String> ids) {
        // A null or empty id list returns an empty set without querying.
        if (CollectionUtils.isEmpty(ids)) {
            return Sets.newHashSet();
        }
        Set<RoleEntity> roles = roleRepository.findByIds(ids);
        if (CollectionUtils.isEmpty(roles)) {
            return Sets.newHashSet();
        }
        Collection<RoleVo> rvos = nebulaToolkitService.copyCollectionByWhiteList(roles, RoleEntity.class, RoleVo.class, HashSet.class, ArrayList.class);
        return Sets.newHashSet(rvos);
    }

    @Override
    public Set<RoleVo> findRoleTree() {
        LinkedHashSet<RoleVo> roleVoSet = new LinkedHashSet<>();
        // Roots are the roles with no parent; findChildrenRole expands each one recursively.
        Set<RoleEntity> rootRoles = roleRepository.findByParentIsNull();
        if (CollectionUtils.isEmpty(rootRoles)) {
            // With no roots, a plain HashSet is returned; otherwise a LinkedHashSet keeps the
            // order in which the roots were iterated.
            return Sets.newHashSet();
        }
        for (RoleEntity roleEntity : rootRoles) {
            RoleVo roleVo = nebulaToolkitService.copyObjectByWhiteList(roleEntity, RoleVo.class, HashSet.class, ArrayList.class);
            roleVo.setChildren(this.findChildrenRole(roleEntity));
            roleVoSet.add(roleVo);
        }
        return roleVoSet;
    }

    /**
     * 递归查询子节点
     *
     * @param roleEntity 当前节点
     * @return java.util.Set<com.torvevio.platform.rbac.server.vo.RoleVo>
     */
    public Set<RoleVo> findChildrenRole(RoleEntity roleEntity) {
        // Recurses one level at a time through the entity's children with no depth limit, so it
        // terminates only when the links have no cycle. A leaf gets an empty set, so every node's
        // children value is non-null.
        LinkedHashSet<RoleVo> roleVoSet = new LinkedHashSet<>();
        Set<RoleEntity> children = roleEntity.getChildren();
        if (CollectionUtils.isEmpty(children)) {
            return Sets.newHashSet();
        }
        for (RoleEntity child : children) {
            RoleVo roleVo = nebulaToolkitService.copyObjectByWhiteList(child, RoleVo.class, HashSet.class, ArrayList.class);
            roleVo.setChildren(this.findChildrenRole(child));
            roleVoSet.add(roleVo);
        }
        return roleVoSet;
    }

    /**
     * 递归查询父节点
     *
     * @param child 当前节点
     * @return com.torvevio.platform.rbac.server.vo.RoleVo
     */
    private RoleVo findParentRole(RoleEntity child) {
        // Unlike findChildrenRole, which follows entity links, this re-reads each parent by id; a
        // parent id with no row ends the chain with null.
        RoleEntity parent = child.getParent();
        if (parent == null) {
            return null;
        }
        parent = roleRepository.findById(parent.getId()).orElse(null);
        if (parent == null) {
            return null;
        }
        RoleVo roleVo = nebulaToolkitService.copyObjectByWhiteList(parent, RoleVo.class, HashSet.class, ArrayList.class);
        // For C under B under A, calling this on C returns B, whose parent is A, whose parent is
        // null.
        roleVo.setParent(this.findParentRole(parent));

        return roleVo;
    }

    @Override
    public Set<RoleVo> findByRoleNameLike(String roleName) {
        // The argument is passed to the repository unchanged; this method adds no wildcards and
        // changes no case.
        Set<RoleEntity> roleSet = this.roleRepository.findByRoleNameLike(roleName);
        if (CollectionUtils.isEmpty(roleSet)) {
            return Sets.newHashSet();
        }
        Collection<RoleVo> roleVos = this.nebulaToolkitService.copyCollectionByWhiteList(roleSet, RoleEntity.class, RoleVo.class, HashSet.class, ArrayList.class);
        return Sets.newHashSet(roleVos);
    }

    /**
     * @param code
     * @return com.torvevio.platform.rbac.server.vo.RoleVo
     */
    @Override
    public RoleVo findByCode(String code) {
        // A blank code and an unknown code both return null rather than throwing.
        if (StringUtils.isBlank(code)) {
            return null;
        }
        RoleEntity role = this.roleRepository.findByRoleCode(code);
        if (role == null) {
            return null;
        }
        return nebulaToolkitService.copyObjectByWhiteList(role, RoleVo.class, HashSet.class, ArrayList.class);
    }

    /**
     * 实现角色和按钮的绑定
     *
     * @param roleId    角色编号
     * @param buttonIds 按钮id
     */
    @Override
    @Transactional
    public void bindButtons(String roleId, String[] buttonIds) {
        Validate.notBlank(roleId, "进行角色和按钮绑定时，必须指定当前角色编号!!");

        Optional<RoleEntity> op = this.roleRepository.findById(roleId);
        // Role existence is checked before the button list, so an unknown role is reported first.
        Validate.isTrue(op.isPresent(), "没有发现指定的角色信息");

        Validate.notEmpty(buttonIds, "进行角色和按钮绑定时，必须至少指定一个按钮编号!!");

        for (String buttonId : buttonIds) {
            // Every button must exist. An unknown id throws after earlier buttons in the array
            // were bound, and the transaction rollback undoes those bindings.
            ButtonVo opButton = this.buttonService.findDateilsById(buttonId);
            Validate.notNull(opButton, "没有发现指定的按钮信息[%s]，请检查!!", buttonId);

            // Binding is skipped when the pair already exists, so repeating the call with the same
            // ids keeps one binding per pair.
            long count = roleRepository.countByRoleIdAndButtonId(roleId, buttonId);
            if (count == 0) {
                this.roleRepository.bindButton(roleId, buttonId);
            }
        }

    }

    /**
     * 实现角色和按钮的解绑定
     *
     * @param roleId    角色编号
     * @param buttonIds 按钮id
     */
    @Override
    @Transactional
    public void unbindButtons(String roleId, String[] buttonIds) {
        Validate.notBlank(roleId, "进行角色和按钮解绑时，必须指定当前角色编号!!");

        Optional<RoleEntity> op = this.roleRepository.findById(roleId);
        Validate.isTrue(op.isPresent(), "没有发现指定的角色信息");

        Validate.notEmpty(buttonIds, "进行角色和按钮解绑时，必须至少指定一个按钮编号!!");

        for (String buttonId : buttonIds) {
            ButtonVo opButton = this.buttonService.findDateilsById(buttonId);
            Validate.notNull(opButton, "没有发现指定的按钮信息[%s]，请检查!!", buttonId);

            // There is no count check here; each pair goes to unbindButton whether or not it was
            // ever bound.
            this.roleRepository.unbindButton(roleId, buttonId);
        }
    }
}
