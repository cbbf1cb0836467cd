/*
 * Resolves the logged-in user from Spring Security's thread-bound context: getCurrentUser takes
 * the account from getUserAccount, which reads the name from getPrincipal's Authentication, then
 * loads the user record through the UserService bean found via PlatformContext.
 */
package com.torvevio.platform.core.util;

import com.torvevio.platform.core.common.PlatformContext;
import com.torvevio.platform.rbac.server.service.UserService;
import com.torvevio.platform.rbac.server.vo.UserVo;

import java.security.Principal;

import org.apache.commons.lang3.Validate;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.context.SecurityContextHolder;

public final class SecurityUtils {

	private SecurityUtils() {
		// Throwing here also blocks instantiation through reflection.
		throw new IllegalStateException("静态工具类不允许实例化");
	}

	/**
	 * 返回当前系统的登录人信息
	 * 
	 * @return
	 */
	public static Principal getPrincipal() {
		Authentication authentication = SecurityContextHolder.getContext().getAuthentication();
		// Throws NullPointerException when the current thread has no authentication.
		Validate.notNull(authentication, "未获取到当前系统的登录人");
		// The Authentication itself is returned, since it implements Principal.
		return authentication;
	}

	/**
	 * 获取当前登录人的账号
	 * 
	 * @return
	 */
	public static String getUserAccount() {
		Principal principal = getPrincipal();
		String account = principal.getName();
		Validate.notBlank("未获取当前系统的登录账号");
		return account;
	}

	/**
	 * 获取当前登录人的信息
	 * 
	 * @return
	 */
	public static UserVo getCurrentUser() {
		String account = getUserAccount();
		UserService userService = PlatformContext.getApplicationContext().getBean(UserService.class);
		UserVo userVo = userService.findByAccount(account);
		// An unknown account raises NullPointerException naming that account.
		Validate.notNull(userVo, "未获取到用户信息：%s", account);
		return userVo;
	}
}
