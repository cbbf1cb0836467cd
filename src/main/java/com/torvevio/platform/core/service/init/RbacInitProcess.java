/*
 * Seeds the roles, the admin user and the RBAC settings that login depends on. doProcess returns
 * true if any of the four records is missing. init then creates only what is absent, so a partial
 * earlier run is completed rather than duplicated. Roles are created before the admin user so that
 * binding ADMIN to the new user has a role to bind.
 */
package com.torvevio.platform.core.service.init;

import com.torvevio.platform.core.repository.RoleRepository;
import com.torvevio.platform.core.repository.UserRepository;
import com.torvevio.platform.core.service.security.RbacSettingService;
import com.torvevio.platform.rbac.server.service.RoleService;
import com.torvevio.platform.rbac.server.service.UserService;
import com.torvevio.platform.rbac.server.vo.RoleVo;
import com.torvevio.platform.rbac.server.vo.UserVo;

import javax.transaction.Transactional;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

/**
 * RBAC基础数据初始化：管理员角色ADMIN、基础角色BASEROLE（每个新用户都会绑定它）、绑定了ADMIN的管理员（账号和密码来自配置
 * rbac.admin.account、rbac.admin.password），以及默认的RBAC配置
 */
@Component("rbacInitProcess")
public class RbacInitProcess implements InitProcessService {

    /**
     * Each role constant serves as both role name and role code in createRoleIfAbsent, and ADMIN
     * is also the name passed to bindRoles.
     */
    private static final String ADMIN_ROLE = "ADMIN";
    private static final String BASE_ROLE = "BASEROLE";

    /**
     * These placeholders have no default, so Spring cannot create the bean unless both properties
     * are configured.
     */
    @Value("${rbac.admin.account}")
    private String adminAccount;
    @Value("${rbac.admin.password}")
    private String adminPassword;

    @Autowired
    private RoleRepository roleRepository;
    @Autowired
    private UserRepository userRepository;
    @Autowired
    private RoleService roleService;
    @Autowired
    private UserService userService;
    @Autowired
    private RbacSettingService rbacSettingService;

    @Override
    public int sort() {
        // 在接口同步（-1）之后、组织机构类型字典（5）之前
        return 0;
    }

    @Override
    public boolean doProcess() {
        // Any single null triggers init; e.g. an existing admin account with a missing BASEROLE
        // still returns true.
        return this.roleRepository.findByRoleName(ADMIN_ROLE) == null || this.roleRepository.findByRoleName(BASE_ROLE) == null
                || this.userRepository.findByAccount(this.adminAccount) == null || this.rbacSettingService.findRbacSetting() == null;
    }

    @Override
    public boolean stopOnException() {
        // 没有这些数据，任何人都不能登录，也不能创建用户
        return true;
    }

    @Override
    @Transactional
    public void init() {
        this.createRoleIfAbsent(ADMIN_ROLE, "系统管理员");
        this.createRoleIfAbsent(BASE_ROLE, "基础角色");
        // The admin is found by account only, so an existing account is left as is, even if it
        // lacks ADMIN or its password differs from configuration.
        if (this.userRepository.findByAccount(this.adminAccount) == null) {
            UserVo admin = new UserVo();
            admin.setAccount(this.adminAccount);
            admin.setUserName(this.adminAccount);
            admin.setPassword(this.adminPassword);
            // The returned user carries the id that the role binding needs.
            admin = this.userService.create(admin);
            this.roleService.bindRoles(admin.getId(), new String[] {ADMIN_ROLE});
        }
        // Runs every time init runs, even when settings already exist.
        this.rbacSettingService.init();
    }

    private void createRoleIfAbsent(String roleName, String comment) {
        // Presence is judged by role name only.
        if (this.roleRepository.findByRoleName(roleName) != null) {
            return;
        }
        RoleVo role = new RoleVo();
        role.setRoleName(roleName);
        role.setRoleCode(roleName);
        role.setComment(comment);
        this.roleService.create(role);
    }
}
