/*
 * Exposes REST endpoints under /v1/nebula/buttons that create, update, delete and query buttons,
 * and bind or unbind them to competences, handing each operation to ButtonService. Every handler
 * has the same shape: one service call, then its result (or no data) is wrapped by a
 * BaseController result builder. On a caught exception the handler logs it with its stack trace
 * and returns the response from buildHttpResultForException, instead of letting it reach Spring.
 * Apart from the injected service and the logger the controller keeps no state, so handlers share
 * nothing between requests.
 */
package com.torvevio.platform.core.controller;

import com.torvevio.platform.core.controller.model.ResponseModel;
import com.torvevio.platform.rbac.server.service.ButtonService;
import com.torvevio.platform.rbac.server.vo.ButtonVo;

import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;

import java.security.Principal;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PatchMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 * Each method mapping is appended to this base path, so "batchCreate", written without a leading
 * slash, is still served at /v1/nebula/buttons/batchCreate.
 */
@RestController
@RequestMapping(value = "/v1/nebula/buttons")
public class ButtonController extends BaseController {

	/**
	 * Used only inside the catch blocks, where the message and the full stack trace are logged
	 * before the failure is turned into a response.
	 */
	private static final Logger LOGGER = LoggerFactory.getLogger(ButtonController.class);

	/**
	 * Field-injected; every handler delegates its work to this service and adds no logic of its
	 * own.
	 */
	@Autowired
	private ButtonService buttonService;

	/**
	 * 创建按钮，注意是关联到指定的菜单对象上，因此开放该接口，前提条件是之前需要存在一个合法的菜单对象
	 * @param button 待保存的按钮实体
	 * @return 当前新增的按钮实体对象
	 */
	@PostMapping(value = "")
	@ApiOperation(value = "创建按钮", notes = "创建按钮，必须要传递菜单对象，并且菜单对象ID不能为空")
	public ResponseModel create(@ApiParam("按钮实体信息") @RequestBody ButtonVo button) {

		// Only RuntimeException is caught in the create, update, delete and competence/role lookup
		// handlers, while the binding and user lookups further down catch Exception.
		try {
			ButtonVo result = buttonService.create(button);
			// Returns the object the service hands back, not the request body, so any values the
			// service sets during creation are what the caller receives.
			return this.buildHttpResultW(result);
		} catch (RuntimeException e) {
			LOGGER.error(e.getMessage(), e);
			return super.buildHttpResultForException(e);
		}
	}

	/**
	 * 批量创建
	 */
	@PostMapping("batchCreate")
	@ApiOperation(value = "批量创建按钮", notes = "创建按钮，必须要传递菜单对象，并且菜单对象ID不能为空")
	public ResponseModel batchCreate(@ApiParam("按钮实体信息") @RequestBody Set<ButtonVo> buttons) {
		try {
			// The service returns nothing here, so the response is built with no payload.
			buttonService.batchCreate(buttons);
			return this.buildHttpResult();
		} catch (RuntimeException e) {
			LOGGER.error(e.getMessage(), e);
			return super.buildHttpResultForException(e);
		}
	}

	/**
	 * 修改按钮信息
	 * @param button 待修改的实体对象
	 * @return 修改后的按钮实体对象
	 */
	@PatchMapping("")
	@ApiOperation(value = "修改按钮", notes = "修改按钮")
	public ResponseModel update(@ApiParam("按钮实体信息") @RequestBody ButtonVo button) {
		try {
			// The request body goes straight to the service, so any check on the button (for
			// example, that it exists) happens there, not in this controller.
			ButtonVo result = buttonService.update(button);
			return buildHttpResultW(result);
		} catch (RuntimeException e) {
			LOGGER.error(e.getMessage(), e);
			return super.buildHttpResultForException(e);
		}
	}
	
	
	/**
	 * 根据指定的id批量删除指定的按钮实体信息
	 * @param ids 指定的按钮id信息
	 */
	@DeleteMapping("batchDelete")
	@ApiOperation(value = "根据id批量删除按钮")
	public ResponseModel batchDelete(@RequestParam(name = "ids") @ApiParam(name = "ids", value = "指定的按钮id信息(可一个是一个或者多个)") String[] ids) {
		try {
			// Spring binds ids from either repeated or comma-separated query values: ?ids=a,b and
			// ?ids=a&ids=b both yield a two-element array.
			buttonService.batchDelete(ids);
			return this.buildHttpResult();
		}catch(RuntimeException ex){
			LOGGER.error(ex.getMessage(), ex);
			return super.buildHttpResultForException(ex);
		}
	}
	
	/**
	 * 根据指定的id删除指定的按钮实体信息
	 * @param id 被删除的按钮的ID
	 */
	@DeleteMapping(value = "/{id}")
	@ApiOperation(value = "根据id删除按钮", notes = "根据id删除按钮")
	public ResponseModel deleteById(@ApiParam(name = "id", value = "按钮ID", required = true) @PathVariable("id") String id) {
		try {
			// The id comes from the path segment, e.g. DELETE /v1/nebula/buttons/42 passes "42".
			buttonService.deleteById(id);
			return this.buildHttpResult();
		} catch (RuntimeException e) {
			LOGGER.error(e.getMessage(), e);
			return super.buildHttpResultForException(e);
		}
	}
	
	/**
	 * 根据指定的编号信息，检索菜单关联的全部按钮信息
	 * @param competenceId 指定的菜单编号
	 * @return 检索处理关联菜单编号的按钮信息
	 */
	@GetMapping("findByCompetenceId")
	@ApiOperation(value = "根据菜单ID查询按钮", notes = "根据菜单ID查询按钮")
	public ResponseModel findByCompetenceId(@ApiParam(name = "competenceId", value = "按钮ID", required = true) @RequestParam("competenceId") String competenceId) {
		try {
			Set<ButtonVo> result = buttonService.findByCompetenceId(competenceId);
			// An empty String array is passed as the extra argument, unlike findDateilsById, which
			// passes three property names.
			return buildHttpResultW(result, new String[0]);
		} catch (RuntimeException e) {
			LOGGER.error(e.getMessage(), e);
			return super.buildHttpResultForException(e);
		}
	}

	/**
	 * 根据角色编码获取关联的按钮信息
	 */
	@GetMapping("findByRoleCode")
	@ApiOperation(value = "根据角色code查询关联的按钮", notes = "根据角色code查询关联的按钮")
	public ResponseModel findByRoleCode(@ApiParam(name = "roleCode", value = "角色编码", required = true) @RequestParam("roleCode") String roleCode){
		try{
			// Same pattern as findByCompetenceId, keyed by role code instead of competence id.
			Set<ButtonVo> result = buttonService.findByRoleCode(roleCode);
			return buildHttpResultW(result, new String[0]);
		}catch(RuntimeException e){
			LOGGER.error(e.getMessage(), e);
			return buildHttpResultForException(e);
		}
	}
	
	/**
	 * 建立指定按钮和指定菜单的绑定关系
	 * @param buttonId 指定的按钮编号信息
	 * @param competenceIds 指定的菜单编号信息
	 */
	@ApiOperation("建立指定按钮和指定接口的绑定关系")
	@PatchMapping("/bindCompetences")
	public ResponseModel bindCompetences(
			@RequestParam(name = "buttonId") @ApiParam(name = "buttonId", value = "指定的按钮编号信息") String buttonId,
			@RequestParam(name = "competenceIds") @ApiParam(name = "competenceIds", value = "指定的接口编号信息(可一个是一个或者多个)") String[] competenceIds){
		try {
			// competenceIds binds like ids in batchDelete, so one call can link a button to
			// several competences.
			this.buttonService.bindCompetences(buttonId, competenceIds);
			return this.buildHttpResult();
		} catch (Exception e) {
			LOGGER.error(e.getMessage(), e);
			return this.buildHttpResultForException(e);
		}
	}
	
	/**
	 * 取消指定按钮和指定的菜单之间的绑定关系
	 * @param buttonId 指定的按钮的编号
	 * @param competenceIds 指定的菜单的编号
	 */
	@ApiOperation("取消指定按钮和指定接口的绑定关系")
	@PatchMapping(value = "/unbindCompetences")
	public ResponseModel unbindCompetences(
			@RequestParam(name = "buttonId") @ApiParam(name = "buttonId", value = "指定的按钮编号信息") String buttonId,
			@RequestParam(name = "competenceIds") @ApiParam(name = "competenceIds", value = "指定的接口编号信息(可一个是一个或者多个)") String[] competenceIds){
		try {
			// Mirrors bindCompetences with the same parameters, but calls the service's unbind
			// operation instead.
			this.buttonService.unbindCompetences(buttonId, competenceIds);
			return this.buildHttpResult();
		} catch (Exception e) {
			LOGGER.error(e.getMessage(), e);
			return this.buildHttpResultForException(e);
		}
	}
	
	/**
	 * 根据用户id查询当前用户的按钮权限数据
	 * @param userId 指定的用户对象
	 * @return 返回当前用户所有的按钮操作权限数据
	 */
	@ApiOperation("根据用户ID查询用户的按钮权限")
	@GetMapping("findByUserId")
	public ResponseModel findByUserId(@RequestParam(name = "userId") @ApiParam(name = "userId", value = "指定的用户的编号信息") String userId){
		try {
			// The user is named explicitly by the userId query parameter, whereas
			// findByCurrentUser derives it from the request.
			Set<ButtonVo> buttonVos = this.buttonService.findByUserId(userId);
			return this.buildHttpResultW(buttonVos, new String[0]);
		} catch (Exception e) {
			LOGGER.error(e.getMessage(), e);
			return this.buildHttpResultForException(e);
		}
		
	}
	
	/**
	 * 根据当前登录的用户的信息，查询该用户所有的按钮权限数据
	 * @return 返回当前用户所有的按钮操作权限数据
	 */
	@GetMapping("findByCurrentUser")
	@ApiOperation(value = "查询当前登录用户的按钮权限", notes = "查询当前登录用户的按钮权限,如果当前登录用户有忽略权限的按钮，那就返回所有的权限按钮")
	public ResponseModel findByCurrentUser() {
		try {
			// The identity comes from super.getPrincipal() rather than from any request parameter,
			// so this endpoint takes no arguments.
			Principal principal = super.getPrincipal();
			Set<ButtonVo> buttonVos = this.buttonService.findByCurrentUser(principal);
			return this.buildHttpResultW(buttonVos, new String[0]);
		} catch (Exception e) {
			LOGGER.error(e.getMessage(), e);
			return this.buildHttpResultForException(e);
		}
		
	}
	
	/**
	 * 根据按钮的编号信息，检索按钮所有关联的角色和接口信息
	 * @param buttonId 指定的按钮的编号信息
	 * @return 返回按钮的所有的关联对象
	 */
	@ApiOperation("根据按钮id查询按钮信息")
	@GetMapping("findDateilsById")
	public ResponseModel findDateilsById(@RequestParam(name = "buttonId") @ApiParam(name = "buttonId", value = "指定的按钮的编号信息") String buttonId){
		try {
			ButtonVo buttonVo = this.buttonService.findDateilsById(buttonId);
			// Passes the names "competences", "competence" and "roles" to the result builder,
			// while the set-returning lookups pass an empty array.
			return this.buildHttpResultW(buttonVo, "competences","competence","roles");
		} catch (Exception e) {
			LOGGER.error(e.getMessage(), e);
			return this.buildHttpResultForException(e);
		}
		
	}
	
}
