/*
 * Registers the five RBAC service implementations as beans through @Import. It also supplies one
 * password encoder bean, named passwordEncoder, that those services share.
 */
package com.torvevio.platform.core.configuration;

import com.torvevio.platform.core.service.security.ButtonServiceImpl;
import com.torvevio.platform.core.service.security.CompetenceServiceImpl;
import com.torvevio.platform.core.service.security.RoleServiceImpl;
import com.torvevio.platform.core.service.security.UserGroupServiceImpl;
import com.torvevio.platform.core.service.security.UserServiceImpl;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Import;
import org.springframework.security.crypto.bcrypt.BCryptPasswordEncoder;
import org.springframework.security.crypto.password.PasswordEncoder;

/**
 * RBAC服务的注册：用户、角色、按钮、功能、用户组服务，以及它们（和登录）共用的密码编码器
 */
@Configuration
@Import({UserServiceImpl.class, RoleServiceImpl.class, ButtonServiceImpl.class, CompetenceServiceImpl.class, UserGroupServiceImpl.class})
public class RbacServiceConfig {

    /**
     * 用户密码的编码器
     */
    @Bean("passwordEncoder")
    public PasswordEncoder passwordEncoder() {
        // BCrypt salts each hash, so the same password encodes differently every time. Check a
        // password with matches, not by re-encoding it and comparing strings.
        return new BCryptPasswordEncoder();
    }
}
