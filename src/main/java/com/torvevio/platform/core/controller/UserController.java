/*
 * Exposes user administration over REST under /v1/nebula/users. Each handler delegates one call to
 * the RBAC UserService and wraps the returned UserVo, set, list or page with the inherited
 * buildHttpResultW, sometimes adding property names such as "roles". Every handler catches only
 * RuntimeException, logs it and answers through buildHttpResultForException. findByPrincipal also
 * reads the logged-in Principal from BaseController and copies the HTTP session id into response
 * headers.
 */
package com.torvevio.platform.core.controller;

import com.torvevio.platform.core.controller.model.ResponseModel;
import com.torvevio.platform.rbac.server.service.UserService;
import com.torvevio.platform.rbac.server.vo.UserVo;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;

import java.security.Principal;
import java.util.List;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.data.web.PageableDefault;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@Api(value = "UserController")
@RestController
@RequestMapping(value = "/v1/nebula/users")
public class UserController extends BaseController {

	@Autowired
	private UserService userService;

	private static final Logger LOGGER = LoggerFactory.getLogger(UserController.class);

	@ApiOperation(value = "添加一个新的用户信息（后台管理人员，业务功能操作者）", notes = "")
	@RequestMapping(value = "", method = RequestMethod.POST)
	public ResponseModel create(
			@ApiParam(name = "user", value = "用户对象信息", required = true) @RequestBody UserVo user) {
		try {
			UserVo createdUser = userService.create(user);
			return buildHttpResultW(createdUser);
		} catch (RuntimeException e) {
			LOGGER.error(e.getMessage(), e);
			return buildHttpResultForException(e);
		}
	}

	@ApiOperation(value = "修改一个已经存在的用户信息", notes = "可以修改的包括属性有：<br>用户姓名、性别.0保密，1男  2女 信息")
	@RequestMapping(value = "", method = RequestMethod.PATCH)
	public ResponseModel update(
			@ApiParam(name = "user", value = "以对象方式传入的需要修改的属性，不能修改的属性即使传入该属性也不会发生变化", required = true) @RequestBody UserVo user) {
		try {
			UserVo currentUser = userService.update(user);
			return buildHttpResultW(currentUser);
		} catch (RuntimeException e) {
			LOGGER.error(e.getMessage(), e);
			return buildHttpResultForException(e);
		}
	}

	@ApiOperation(value = "重置指定用户的密码信息")
	@RequestMapping(value = "/updatePassword", method = RequestMethod.PATCH)
	public ResponseModel updatePassword(
			@ApiParam(name = "userId", value = "指定的用户", required = true) String userId,
			@ApiParam(name = "oldPassword", value = "原始密码（没有加密的）", required = true) String oldPassword,
			@ApiParam(name = "newPassword", value = "新的密码（没有加密的）", required = true) String newPassword) {
		try {
			// The service takes the new password before the old one, the reverse of this method's
			// parameter order; swapping the arguments here would pass the new password as the old
			// one.
			UserVo currentUser = userService.updatePassword(userId, newPassword, oldPassword);
			return buildHttpResultW(currentUser);
		} catch (RuntimeException e) {
			LOGGER.error(e.getMessage(), e);
			return buildHttpResultForException(e);
		}
	}

	@ApiOperation(value = "重置指定用户的密码信息（忽略原始密码，该方法一般由管理员使用）")
	@RequestMapping(value = "/updatePasswordIgnoreOld", method = RequestMethod.PATCH)
	public ResponseModel updatePasswordIgnoreOld(
			@ApiParam(name = "userId", value = "指定的用户", required = true) String userId,
			@ApiParam(name = "newPassword", value = "新的密码（没有加密的）", required = true) String newPassword) {
		try {
			// The two-argument overload receives only the new password; no old password is
			// supplied or compared at this level.
			UserVo currentUser = userService.updatePassword(userId, newPassword);
			return buildHttpResultW(currentUser);
		} catch (RuntimeException e) {
			LOGGER.error(e.getMessage(), e);
			return buildHttpResultForException(e);
		}
	}

	@ApiOperation(value = "修改指定的用户信息的状态，包括可用状态和不可用状态")
	@RequestMapping(value = "/updateStatus", method = RequestMethod.PATCH)
	public ResponseModel updateStatus(
			@ApiParam(name = "account", value = "指定的新的用户账号", required = true) String account,
			@ApiParam(name = "flag", value = "指定的新的状态", required = true) boolean flag) {
		try {
			// true calls enabled(account) and false calls disable(account). Either way the
			// response carries no user data.
			if (flag) {
				this.userService.enabled(account);
			} else {
				this.userService.disable(account);
			}
			return buildHttpResult();
		} catch (RuntimeException e) {
			LOGGER.error(e.getMessage(), e);
			return buildHttpResultForException(e);
		}
	}

	@ApiOperation(value = "查询当前用户信息，且包括当前用户已经绑定（包括间接绑定）的角色信息、用户组、组织机构和岗位")
	@RequestMapping(value = "/{userId}", method = RequestMethod.GET)
	public ResponseModel findDetailsById(
			@ApiParam(name = "userId", value = "指定的用户编号", required = true) @PathVariable(value = "userId") String userId) {
		try {
			UserVo currentUser = userService.findDetailsById(userId);
			// The four names "roles", "positions", "groups" and "orgs" are passed with the user,
			// whereas findByAccount below passes none.
			return buildHttpResultW(currentUser, "roles", "positions", "groups", "orgs");
		} catch (RuntimeException e) {
			LOGGER.error(e.getMessage(), e);
			return buildHttpResultForException(e);
		}
	}

	@ApiOperation(value = "查询当前用户信息(按照用户账号查询)，不包括当前用户已经绑定（包括间接绑定）的角色信息、用户组、组织机构和岗位")
	@RequestMapping(value = "/findByAccount", method = RequestMethod.GET)
	public ResponseModel findByAccount(
			@ApiParam(name = "account", value = "指定的用户账户（肯定是唯一的）") @RequestParam("account") String account) {
		try {
			UserVo currentUser = userService.findByAccount(account);
			return buildHttpResultW(currentUser);
		} catch (RuntimeException e) {
			LOGGER.error(e.getMessage(), e);
			return buildHttpResultForException(e);
		}
	}

	@ApiOperation(value = "查询当前已登录的操作者信息(按照用户账号查询)，不包括当前操作者已经绑定（包括间接绑定）的角色信息、用户组、组织机构和岗位")
	@RequestMapping(value = "/findByPrincipal", method = RequestMethod.GET)
	public ResponseModel findByPrincipal(HttpServletRequest request, HttpServletResponse response) {
		try {
			// The account comes from getPrincipal().getName(). A null principal would raise
			// NullPointerException, which is a RuntimeException and so also ends in the catch
			// block.
			Principal op = this.getPrincipal();
			UserVo currentUser = this.userService.findByAccount(op.getName());
			
			//将session id 放到 response中
			HttpSession session = request.getSession();
			// request.getSession() creates a session when none exists, so there is always an id to
			// send back.
			String jsession = session.getId();
			response.addHeader("JSESSIONID", jsession);
	        response.addHeader("persistence", jsession);
			// Browsers let cross-origin scripts read only those response headers listed in
			// Access-Control-Expose-Headers, so both headers carrying the session id are named
			// here.
			response.addHeader("Access-Control-Expose-Headers", "JSESSIONID,persistence");
			
			// Only "roles" and "positions" are passed here, fewer than the four names in
			// findDetailsById.
			return buildHttpResultW(currentUser, "roles", "positions");
		} catch (RuntimeException e) {
			LOGGER.error(e.getMessage(), e);
			return buildHttpResultForException(e);
		}
	}

	@ApiOperation(value = "预制控件查询，暂时查询当前操作用户基础信息")
	@RequestMapping(value = "/findByUserId", method = RequestMethod.GET)
	public ResponseModel findByUserId(
			@ApiParam(name = "userId", value = "指定的用户id信息") @RequestParam("userId") String userId) {
		try {
			// The user is looked up through findByUserId, a different service method from
			// findDetailsById, and no property names are passed.
			UserVo creator = userService.findByUserId(userId);
			return buildHttpResultW(creator);
		} catch (RuntimeException e) {
			LOGGER.error(e.getMessage(), e);
			return buildHttpResultForException(e);
		}
	}

	@ApiOperation(value = "按照条件搜索用户，支持模糊查询")
	@RequestMapping(value = "/findByConditions", method = RequestMethod.GET)
	public ResponseModel findByConditions(
			@ApiParam(name = "userName", value = "用户姓名") String userName,
			@ApiParam(name = "account", value = "用户账户") String account,
			@ApiParam(name = "useStatus", value = "用户状态") Integer useStatus,
			@PageableDefault(50) org.springframework.data.domain.Pageable pageable) {
		try {
			// useStatus is an Integer, so an omitted status arrives as null rather than 0. Pages
			// default to 50 rows, and the page is wrapped with "roles".
			Page<UserVo> page = userService.findByConditions(userName, account, useStatus, pageable);
			return this.buildHttpResultW(page,"roles");
		} catch (RuntimeException e) {
			LOGGER.error(e.getMessage(), e);
			return buildHttpResultForException(e);
		}
	}

	@ApiOperation(value = "查询多个用户信息")
	@RequestMapping(value = "/findByIds", method = RequestMethod.POST)
	public ResponseModel findByIds(
			@RequestBody List<String> ids) {
		try {
			// The ids come as a JSON array in the POST body and the service answers with a Set. An
			// empty String array is passed, so no property names are added.
			Set<UserVo> users = userService.findByIds(ids);
			return this.buildHttpResultW(users, new String[0]);
		} catch (RuntimeException e) {
			LOGGER.error(e.getMessage(), e);
			return buildHttpResultForException(e);
		}
	}
	
	@ApiOperation(value = "根据用户账号与名称模糊查询")
	@RequestMapping(value = "/findByAccountLikeOrNameLike", method = RequestMethod.GET)
	public ResponseModel findByAccountLikeOrNameLike(
			@RequestParam("param") String param) {
		try {
			// @RequestParam("param") is required by default, so Spring rejects a request without
			// param before the service is called.
			List<UserVo> users = userService.findByAccountLikeOrNameLike(param);
			return this.buildHttpResultW(users, new String[0]);
		} catch (RuntimeException e) {
			LOGGER.error(e.getMessage(), e);
			return buildHttpResultForException(e);
		}
	}
}
