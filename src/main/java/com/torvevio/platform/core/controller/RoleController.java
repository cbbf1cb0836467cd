/*
 * Exposes role administration over HTTP: creating, updating, enabling and disabling roles, binding
 * roles to users and buttons, and several lookups. Each handler passes its input directly to the
 * injected RoleService and wraps the result with the response builders inherited from
 * BaseController. Every handler runs the service call inside a try block, so a failure becomes a
 * response from buildHttpResultForException instead of propagating to Spring, and most handlers
 * log the exception first. Only findByIgnoreRoles does its own work, comparing the requested role
 * names against the configured super-admin role list held in a field.
 */
package com.torvevio.platform.core.controller;

import com.alibaba.fastjson.JSONArray;
import com.torvevio.platform.core.controller.model.ResponseModel;
import com.torvevio.platform.rbac.server.service.RoleService;
import com.torvevio.platform.rbac.server.vo.RoleVo;
import com.google.common.collect.Sets;

import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;

import java.util.List;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.Validate;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PatchMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/** 系统提供的默认的角色对象操作接口。定义路径前缀：/v1/nebula/roles */
@RestController
@RequestMapping(value = "/v1/nebula/roles")
public class RoleController extends BaseController {

    /**
     * The single collaborator for role operations; every endpoint except findByIgnoreRoles
     * delegates all of its work to it.
     */
    @Autowired private RoleService roleService;

    /** 配置的角色名集合，这些角色具有超级管理员性质 */
    @Value("${rbac.ignoreMethodCheckRoles:ADMIN}")
    private String[] ignoreMethodCheckRoles;

    /**
     * Shared by the handlers to record a caught exception's message and stack trace before it is
     * turned into a response.
     */
    private static final Logger LOGGER = LoggerFactory.getLogger(RoleController.class);

    /** 添加一个角色信息 */
    @ApiOperation(value = "添加一个角色信息")
    @RequestMapping(value = "", method = RequestMethod.POST)
    public ResponseModel addRole(
            @RequestBody @ApiParam(value = "role", name = "新建的角色对象") RoleVo role) {
        try {
            // A missing body is rejected by throwing, which the catch below turns into an error
            // response like any service failure, so create is never called with null.
            if (role == null) throw new IllegalArgumentException("role info not be null!");
            // The response carries the object returned by create, not the request body.
            RoleVo currentRole = this.roleService.create(role);
            return this.buildHttpResultW(currentRole);
        } catch (RuntimeException ex) {
            // Logged with its stack trace before being converted into the error response.
            LOGGER.error(ex.getMessage(), ex);
            return this.buildHttpResultForException(ex);
        }
    }

    /**
     * 修改一个指定的角色信息，注意配置在roles.deleteDeny属性的信息不能进行修改操作。且指定的一个角色只能修改角色的comment信息
     */
    @ApiOperation(
            value =
                    "修改一个指定的角色信息，注意配置在roles.deleteDeny属性的信息不能进行修改操作。且指定的一个角色只能修改角色的comment信息")
    @RequestMapping(value = "", method = RequestMethod.PATCH)
    public ResponseModel updateRole(
            @RequestBody @ApiParam(value = "role", name = "修改的角色对象") RoleVo role) {
        try {
            // Unlike addRole, there is no null check here, so a null body reaches update as is;
            // any RuntimeException it throws becomes an error response.
            RoleVo currentRole = this.roleService.update(role);
            return this.buildHttpResultW(currentRole);
        } catch (RuntimeException ex) {
            LOGGER.error(ex.getMessage(), ex);
            return this.buildHttpResultForException(ex);
        }
    }

    /**
     * 重新启用某一个指定的角色信息
     *
     * @param roleId 角色id
     */
    @ApiOperation(value = "重新启用某一个指定的角色信息")
    @RequestMapping(value = "/enable/{roleId}", method = RequestMethod.PATCH)
    public ResponseModel enableRole(@PathVariable("roleId") String roleId) {
        try {
            // enable returns nothing, so on success the reply is built with no payload.
            this.roleService.enable(roleId);
            return this.buildHttpResult();
        } catch (RuntimeException ex) {
            LOGGER.error(ex.getMessage(), ex);
            return this.buildHttpResultForException(ex);
        }
    }

    /**
     * 禁用某一个指定的角色信息（相当于删除） <br>
     * </br>
     * 只是系统中不能真正的删除某一个角色，只能是将这个角色作废掉或者恢复正常状态
     *
     * @param roleId 角色id
     */
    @ApiOperation(
            value =
                    "禁用某一个指定的角色信息（相当于删除）<br>只是系统中不能真正的删除某一个角色，只能是将这个角色作废掉或者恢复正常状态")
    @RequestMapping(value = "/disable/{roleId}", method = RequestMethod.PATCH)
    public ResponseModel disableRole(@PathVariable("roleId") String roleId) {
        try {
            // Disabling is the only removal path exposed here; no handler in this controller
            // deletes a role.
            this.roleService.disable(roleId);
            return this.buildHttpResult();
        } catch (RuntimeException ex) {
            LOGGER.error(ex.getMessage(), ex);
            return this.buildHttpResultForException(ex);
        }
    }

    /**
     * 按照指定的用户编号，为用户绑定角色信息
     *
     * @param userId 指定的用户编号
     * @param roleNames 指定的角色名集合，多个角色名以“,”分割
     */
    @ApiOperation(value = "按照指定的用户编号，为用户绑定角色信息")
    @RequestMapping(value = "/bindUsers", method = RequestMethod.POST)
    public ResponseModel bindUsers(
            @ApiParam(name = "userId", value = "指定的用户编号", required = true) String userId,
            @ApiParam(
                            name = "roleNames",
                            value = "指定的角色名集合(角色名)，多个角色名以“,”分割",
                            required = true)
                    @RequestParam(name = "roleNames")
                    String roleNames) {
        try {
            // A null value is replaced by an empty string so that split below yields an empty
            // array rather than null.
            roleNames = (roleNames == null) ? "" : roleNames;
            // StringUtils.split treats a run of commas as one separator and drops empty pieces, so
            // "ADMIN,,USER," gives ["ADMIN", "USER"]; pieces are not trimmed, so "ADMIN, USER"
            // gives ["ADMIN", " USER"].
            String[] currentRoleNames = StringUtils.split(roleNames, ",");
            // userId has no @RequestParam, so Spring binds it from a parameter of that name but
            // treats it as optional, and null can reach bindRoles.
            this.roleService.bindRoles(userId, currentRoleNames);
            return this.buildHttpResult();
        } catch (RuntimeException ex) {
            LOGGER.error(ex.getMessage(), ex);
            return this.buildHttpResultForException(ex);
        }
    }

    /**
     * 给指定id的用户重新进行角色绑定，也就是说以前的绑定信息就失效了，按照最新给定的角色名进行角色绑定
     *
     * @param userId 指定的用户编号
     * @param roleNames 指定的信息角色名集合(角色名)，多个角色名以“,”分割
     */
    @ApiOperation(value = "给指定id的用户重新进行角色绑定，也就是说以前的绑定信息就失效了，按照最新给定的角色名进行角色绑定")
    @RequestMapping(value = "/reBindUsers", method = RequestMethod.POST)
    public ResponseModel reBindUsers(
            @ApiParam(name = "userId", value = "指定的用户编号", required = true)
                    @RequestParam(name = "userId")
                    String userId,
            @ApiParam(
                            name = "roleNames",
                            value = "指定的信息角色名集合(角色名)，多个角色名以“,”分割",
                            required = true)
                    @RequestParam(name = "roleNames")
                    String roleNames) {
        try {
            roleNames = (roleNames == null) ? "" : roleNames;
            // Same parsing as in bindUsers; an empty or all-comma roleNames value reaches
            // reBindRoles as an empty array.
            String[] currentRoleNames = StringUtils.split(roleNames, ",");
            this.roleService.reBindRoles(userId, currentRoleNames);
            return this.buildHttpResult();
        } catch (RuntimeException ex) {
            LOGGER.error(ex.getMessage(), ex);
            return this.buildHttpResultForException(ex);
        }
    }

    /**
     * 该接口方法用于查询符合指定状态的角色信息，只返回角色的基本信息，没有任何的关联信息<br>
     * </br>
     * 但是包括了可能存在的修改者信息。
     *
     * @param status 角色状态
     */
    @ApiOperation(
            value = "该接口方法用于查询符合指定状态的角色信息，只返回角色的基本信息，没有任何的关联信息但是包括了可能存在的修改者信息。")
    @RequestMapping(value = "/findByStatus", method = RequestMethod.GET)
    public ResponseModel findByStatus(Integer status) {
        try {
            // status has no @RequestParam, so it is optional and null is passed when the query
            // omits it; a non-numeric value fails conversion before this method runs.
            List<RoleVo> roles = this.roleService.findByStatus(status);
            return this.buildHttpResultW(roles, new String[0]);
        } catch (RuntimeException ex) {
            LOGGER.error(ex.getMessage(), ex);
            return this.buildHttpResultForException(ex);
        }
    }

    /**
     * 查询一个指定的角色信息，只查询这个角色的基本信息
     *
     * @param roleId 角色编号
     */
    @ApiOperation(value = "查询一个指定的角色信息，只查询这个角色的基本信息")
    @RequestMapping(value = "/find/{roleId}", method = RequestMethod.GET)
    public ResponseModel findById(@PathVariable("roleId") String roleId) {
        try {
            RoleVo currentRole = this.roleService.findById(roleId);
            return this.buildHttpResultW(currentRole);
        } catch (RuntimeException ex) {
            LOGGER.error(ex.getMessage(), ex);
            return this.buildHttpResultForException(ex);
        }
    }

    /**
     * 获取指定用户已拥有的角色信息，包括自己绑定的，所属组织机构的，所属用户组的，甚至第三方系统的，等等,因为有主副岗位之分，在查询用户的角色用于权限验证时，岗位绑定的角色只会查询主岗位绑定
     * 的角色
     *
     * @param userId 指定的人员数据编号
     * @param type 查询类型，不传默认为0，0：只是查询用户的角色用于权限验证，1：查询用户的角色用于角色维护
     */
    @ApiOperation(
            value = "获取指定用户已拥有的角色信息，包括自己绑定的，所属组织机构的，所属用户组的，甚至第三方系统的，等等",
            notes =
                    "获取指定用户已拥有的角色信息，包括自己绑定的，所属组织机构的，所属用户组的，甚至第三方系统的，等等,因为有主副岗位之分，在查询用户的角色用于权限验证时，岗位绑定的角色只会查询主岗位绑定的角色，用户角色维护时，则返回用户所有岗位绑定的角色")
    @RequestMapping(value = "/findByUserId", method = RequestMethod.GET)
    public ResponseModel findByUserId(
            @ApiParam("指定的人员数据编号") @RequestParam String userId,
            @RequestParam(defaultValue = "0")
                    @ApiParam("查询类型，不传默认为0，0：只是查询用户的角色用于权限验证，1：查询用户的角色用于角色维护")
                    Integer type) {

        try {
            // type defaults to 0 when the parameter is absent, so callers that omit it get the
            // permission-check variant of the lookup.
            List<RoleVo> nowList = this.roleService.findAllByUserId(userId, type);
            return this.buildHttpResult(nowList);
        } catch (RuntimeException ex) {
            LOGGER.error(ex.getMessage(), ex);
            return this.buildHttpResultForException(ex);
        }
    }

    /**
     * 根据用户id 查询绑定在用户上的角色，不会查找用户关联机构和用户组附带的角色。
     *
     * @param userId 用户id
     */
    @ApiOperation(value = "根据用户ID查询用户直接关联的角色")
    @GetMapping("/findByUser")
    public ResponseModel findByUser(
            @ApiParam("指定的人员数据编号") @RequestParam String userId) {
        try {
            // Unlike findByUserId, only userId is passed, with no type selector.
            Set<RoleVo> roleSet = this.roleService.findByUser(userId);
            return this.buildHttpResultW(roleSet, new String[0]);
        } catch (RuntimeException ex) {
            LOGGER.error(ex.getMessage(), ex);
            return this.buildHttpResultForException(ex);
        }
    }

    /**
     * 该方法给定一批角色名，系统会返回这批角色名中，是否有一个或者多个角色拥有管理员性质的角色。而判定具有超级管理员性质角色的用户会被返回
     *
     * @param roleNames 当前需要验证的是否具有本地超级管理员
     */
    @ApiOperation(
            value =
                    "该方法给定一批角色名，系统会返回这批角色名中，是否有一个或者多个角色拥有管理员性质的角色。而判定具有超级管理员性质角色的用户会被返回",
            notes =
                    "获取指定用户已拥有的角色信息，包括自己绑定的，所属组织机构的，所属用户组的，甚至第三方系统的，等等")
    @RequestMapping(value = "/findByIgnoreRoles", method = RequestMethod.GET)
    public ResponseModel findByIgnoreRoles(
            @ApiParam("当前需要验证的是否具有本地超级管理员") @RequestParam(name = "roleNames") String[] roleNames) {
        try {
            // Validate.isTrue throws IllegalArgumentException, a RuntimeException, so an empty
            // roleNames lands in this handler's catch, which does not log.
            Validate.isTrue(
                    roleNames != null && roleNames.length > 0, "要进行判定的角色信息必须传入");
            // ignoreMethodCheckRoles is read from rbac.ignoreMethodCheckRoles, which Spring splits
            // on commas into an array, defaulting to the single name ADMIN. Both sides are copied
            // into HashSets, so matching is exact and case-sensitive, and duplicates collapse.
            // Example with the default: roleNames ADMIN,USER gives the intersection {ADMIN}, while
            // roleNames admin gives an empty one.
            Sets.SetView<String> intersections =
                    Sets.intersection(
                            Sets.newHashSet(this.ignoreMethodCheckRoles),
                            Sets.newHashSet(roleNames));
            // With no match, the reply is a success with no payload, distinct from the array
            // returned below.
            if (intersections == null || intersections.isEmpty()) {
                return this.buildHttpResult();
            }
            // The intersection is a view over the two sets; copying it into a JSONArray gives a
            // plain list for the response, such as ["ADMIN"] in the example above.
            JSONArray results = new JSONArray();
            for (String item : intersections) {
                results.add(item);
            }
            return this.buildHttpResult(results);
        } catch (RuntimeException ex) {
            return this.buildHttpResultForException(ex);
        }
    }

    /**
     * 该接口方法用于查询所有角色信息，无论它们的状态如何(只推荐的管理端使用该接口，在业务端不推荐)。<br>
     * </br>
     * 只返回角色的基本信息，没有任何的关联信息但是包括了可能的修改者信息
     */
    @ApiOperation(
            value = "该接口方法用于查询所有角色信息，无论它们的状态如何(只推荐的管理端使用该接口，在业务端不推荐)。<br>只返回角色的基本信息，没有任何的关联信息但是包括了可能的修改者信息")
    @RequestMapping(value = "/findAll", method = RequestMethod.GET)
    public ResponseModel findAll() {
        try {
            // Returns roles of every status; findByStatus is the filtered variant.
            List<RoleVo> roles = this.roleService.findAll();
            return this.buildHttpResultW(roles, new String[0]);
        } catch (RuntimeException ex) {
            LOGGER.error(ex.getMessage(), ex);
            return this.buildHttpResultForException(ex);
        }
    }

    /**
     * 查询多个角色信息
     *
     * @param ids 角色ID
     */
    @ApiOperation(value = "查询多个角色信息")
    @RequestMapping(value = "/findByIds", method = RequestMethod.POST)
    public ResponseModel findByIds(@RequestBody List<String> ids) {
        try {
            // ids is read from a JSON array in the request body, for example ["r1","r2"].
            Set<RoleVo> roles = this.roleService.findByIds(ids);
            return this.buildHttpResultW(roles, new String[0]);
        } catch (RuntimeException ex) {
            LOGGER.error(ex.getMessage(), ex);
            return this.buildHttpResultForException(ex);
        }
    }

    /** 查询角色树状关系 */
    @ApiOperation(value = "查询角色树状关系")
    @GetMapping("/findRoleTree")
    public ResponseModel findRoleTree() {
        try {
            // The tree is wrapped with buildHttpResult rather than buildHttpResultW, as in
            // findByUserId.
            Set<RoleVo> roles = this.roleService.findRoleTree();
            return this.buildHttpResult(roles);
        } catch (RuntimeException ex) {
            LOGGER.error(ex.getMessage(), ex);
            return this.buildHttpResultForException(ex);
        }
    }

    /** 根据角色名称模糊查询 */
    @ApiOperation(value = "根据角色名称模糊查询")
    @GetMapping("/findByRoleNameLike")
    public ResponseModel findByRoleName(String roleName) {
        try {
            // roleName is an optional query parameter, so a request without it passes null to the
            // service.
            Set<RoleVo> roles = roleService.findByRoleNameLike(roleName);
            return this.buildHttpResultW(roles, new String[0]);
        } catch (RuntimeException ex) {
            LOGGER.error(ex.getMessage(), ex);
            return buildHttpResultForException(ex);
        }
    }

    /** 根据角色编码查询 */
    @ApiOperation(value = "根据角色编码查询")
    @GetMapping("/findByCode")
    public ResponseModel findByCode(String roleCode) {
        try {
            // roleCode is likewise optional and may reach findByCode as null.
            RoleVo role = roleService.findByCode(roleCode);
            return this.buildHttpResultW(role);
        } catch (RuntimeException ex) {
            LOGGER.error(ex.getMessage(), ex);
            return buildHttpResultForException(ex);
        }
    }

    /**
     * Links buttons to a role. roleId and buttonIds are both required, and buttonIds accepts
     * either repeated parameters or one comma-separated value, which Spring converts into the
     * array.
     */
    @ApiOperation(value = "建立指定角色和指定按钮的绑定关系")
    @PatchMapping("/bindButtons")
    public ResponseModel bindButtons(
            @ApiParam(name = "roleId", value = "指定的角色编号信息") @RequestParam(name = "roleId")
                    String roleId,
            @ApiParam(name = "buttonIds", value = "指定的按钮编号信息(可一个是一个或者多个)")
                    @RequestParam(name = "buttonIds")
                    String[] buttonIds) {
        // This catch, like the one in unbindButtons, takes any Exception rather than only
        // RuntimeException, so checked exceptions from the service also become error responses.
        try {
            this.roleService.bindButtons(roleId, buttonIds);
            return this.buildHttpResult();
        } catch (Exception ex) {
            LOGGER.error(ex.getMessage(), ex);
            return this.buildHttpResultForException(ex);
        }
    }

    /**
     * Reverses bindButtons with the same parameter rules, passing the ids to unbindButtons
     * instead.
     */
    @ApiOperation(value = "取消指定角色和指定按钮的绑定关系")
    @PatchMapping("/unbindButtons")
    public ResponseModel unbindButtons(
            @ApiParam(name = "roleId", value = "指定的角色编号信息") @RequestParam(name = "roleId")
                    String roleId,
            @ApiParam(name = "buttonIds", value = "指定的按钮编号信息(可一个是一个或者多个)")
                    @RequestParam(name = "buttonIds")
                    String[] buttonIds) {
        try {
            this.roleService.unbindButtons(roleId, buttonIds);
            return this.buildHttpResult();
        } catch (Exception ex) {
            LOGGER.error(ex.getMessage(), ex);
            return this.buildHttpResultForException(ex);
        }
    }
}
