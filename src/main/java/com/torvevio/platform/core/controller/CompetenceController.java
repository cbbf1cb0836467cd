/*
 * REST endpoints under /v1/nebula/competences that create, edit, enable or disable, delete and
 * query competence (function) records and bind them to roles. Every handler hands its request
 * parameters to CompetenceService and wraps the result in a ResponseModel through the
 * BaseController buildHttpResult helpers. On any Exception a handler logs it and returns
 * buildHttpResultForException, so failures reach the client as a response body rather than as a
 * propagated exception. The current-user lookup also calls UserService and RoleService to turn the
 * logged-in account into role names before querying. Apart from the injected services, the
 * controller keeps no state between requests.
 */
package com.torvevio.platform.core.controller;

import com.alibaba.fastjson.JSONArray;
import com.torvevio.platform.core.controller.model.ResponseModel;
import com.torvevio.platform.rbac.server.service.CompetenceService;
import com.torvevio.platform.rbac.server.service.RoleService;
import com.torvevio.platform.rbac.server.service.UserService;
import com.torvevio.platform.rbac.server.vo.CompetenceVo;
import com.torvevio.platform.rbac.server.vo.RoleVo;
import com.torvevio.platform.rbac.server.vo.UserVo;

import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;

import java.security.Principal;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang3.Validate;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.data.web.PageableDefault;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 * 功能系统 Controller 实现
 */
@RestController
@RequestMapping("/v1/nebula/competences")
public class CompetenceController extends BaseController {

    /**
     * Used only in the catch blocks, where it records each failure's message and stack trace
     * before the failure is turned into an error response.
     */
    private static final Logger LOGGER = LoggerFactory.getLogger(CompetenceController.class);

    @Autowired
    private CompetenceService competenceService;

    /**
     * Needed only by findByCurrentUser, to turn the principal's account into a user record.
     */
    @Autowired
    private UserService userService;

    /**
     * Needed only by findByCurrentUser, to load the roles of the resolved user.
     */
    @Autowired
    private RoleService roleService;

    /**
     * Takes the whole competence from the JSON body and returns what the service created. Any rule
     * on URL uniqueness is left to the service, which signals a breach by throwing into the catch
     * below.
     */
    @ApiOperation(value = "创建新功能，创建新功能是其URL信息必须是唯一的")
    @RequestMapping(value = "", method = RequestMethod.POST)
    public ResponseModel create(
        @RequestBody @ApiParam(name = "comp", value = "需要新增的功能对象信息 ") CompetenceVo comp) {
        try {
            CompetenceVo competence = this.competenceService.create(comp);
            return buildHttpResultW(competence);
        } catch (Exception re) {
            LOGGER.error(re.getMessage(), re);
            return buildHttpResultForException(re);
        }
    }

    /**
     * Sends the body to the service as the full edit request; this handler does not check which
     * fields may change.
     */
    @ApiOperation(value = "修改功能信息，只能修改对象中的基本信息（目前只能编辑url，功能中文说明）。")
    @RequestMapping(value = "", method = RequestMethod.PATCH)
    public ResponseModel update(
        @RequestBody @ApiParam(name = "comp", value = "需要修改的功能对象信息") CompetenceVo comp) {
        try {
            CompetenceVo competence = this.competenceService.update(comp);
            return buildHttpResultW(competence);
        } catch (Exception re) {
            LOGGER.error(re.getMessage(), re);
            return buildHttpResultForException(re);
        }
    }

    /**
     * Both parameters are required. flag true asks for enabling and false for disabling, and the
     * service returns the changed competence.
     */
    @ApiOperation(value = "更改功能状态，以便实现功能的启用/禁用功能，注意，一旦父级功能的状态发生变更，那么其所有子级状态（多级）都会发生变化")
    @RequestMapping(value = "/updateStatus", method = RequestMethod.PATCH)
    public ResponseModel updateStatus(
        @RequestParam(name = "id") @ApiParam(name = "id", value = "功能信息id") String id,
        @RequestParam(name = "flag") @ApiParam(name = "flag", value = "flag 标识（true：启用操作；false：禁用操作）") Boolean flag) {
        try {
            CompetenceVo competence = this.competenceService.updateStatus(id, flag);
            return buildHttpResultW(competence);
        } catch (Exception re) {
            LOGGER.error(re.getMessage(), re);
            return buildHttpResultForException(re);
        }
    }

    /**
     * Spring binds competenceIds from repeated parameters or one comma-separated value, so "a,b"
     * arrives as two ids. Nothing is returned on success, only a bare result.
     */
    @ApiOperation(value = "建立指定角色和指定功能的绑定关系")
    @RequestMapping(value = "/bindCompetence", method = RequestMethod.PATCH)
    public ResponseModel bindCompetence(
        @RequestParam(name = "roleId") @ApiParam(name = "roleId", value = "指定的角色编号信息") String roleId,
        @RequestParam(name = "competenceIds") @ApiParam(name = "competenceIds", value = "指定的功能编号信息(可一个是一个或者多个)") String[] competenceIds) {
        try {
            this.competenceService.bindCompetence(roleId, competenceIds);
            return buildHttpResult();
        } catch (Exception re) {
            LOGGER.error(re.getMessage(), re);
            return buildHttpResultForException(re);
        }
    }

    /**
     * Same parameters as bindCompetence, but it removes the role-to-competence links instead of
     * adding them.
     */
    @ApiOperation(value = "取消指定角色和指定功能的绑定关系")
    @RequestMapping(value = "/unbindCompetence", method = RequestMethod.PATCH)
    public ResponseModel unbindCompetence(
        @RequestParam(name = "roleId") @ApiParam(name = "roleId", value = "指定的角色编号信息") String roleId,
        @RequestParam(name = "competenceIds") @ApiParam(name = "competenceIds", value = "指定的功能编号信息(可一个是一个或者多个)") String[] competenceIds) {
        try {
            this.competenceService.unbindCompetence(roleId, competenceIds);
            return buildHttpResult();
        } catch (Exception re) {
            LOGGER.error(re.getMessage(), re);
            return buildHttpResultForException(re);
        }
    }

    /**
     * The id comes from the path. Any refusal by the service, for example because child
     * competences exist, surfaces through the catch as an error response.
     */
    @ApiOperation(value = "删除指定的功能", notes = "如果当前功能存在下级关联功能，则不能进行删除")
    @RequestMapping(value = "/{competenceId}", method = RequestMethod.DELETE)
    public ResponseModel deleteById(
        @PathVariable(name = "competenceId") @ApiParam(name = "competenceId", value = "指定的功能编号") String competenceId) {
        try {
            this.competenceService.deleteById(competenceId);
            return buildHttpResult();
        } catch (Exception re) {
            LOGGER.error(re.getMessage(), re);
            return buildHttpResultForException(re);
        }
    }

    @ApiOperation(value = "")
    @RequestMapping(value = "/findByUrlResource", method = RequestMethod.GET)
    public ResponseModel findByUrlResource(
        @RequestParam(name = "resources") @ApiParam(name = "resources", value = "") String[] resources,
        HttpServletRequest request) {
        try {

            // The principal is read for each request from BaseController, so the service can
            // filter the requested URL resources against the caller.
            Principal userPrincipal = this.getPrincipal();

            JSONArray results = this.competenceService.findByUrlResource(resources, userPrincipal);

            return buildHttpResult(results);

        } catch (Exception re) {
            LOGGER.error(re.getMessage(), re);
            return buildHttpResultForException(re);
        }
    }

    /**
     * viewItem is a required Boolean, so every call states whether menu or non-menu competences
     * are wanted.
     */
    @ApiOperation(value = "根据功能中的viewItem属性， 查询满足条件的所有功能信息（按照sortIndex进行排序）")
    @RequestMapping(value = "/findByViewItem", method = RequestMethod.GET)
    public ResponseModel findByViewItem(
        @RequestParam(name = "viewItem") @ApiParam(name = "viewItem", value = "是否是功能菜单上的功能栏目1：需要显示的；0：不需要显示的") Boolean viewItem) {
        try {
            JSONArray results = this.competenceService.findByViewItem(viewItem);
            return buildHttpResult(results);
        } catch (Exception re) {
            LOGGER.error(re.getMessage(), re);
            return buildHttpResultForException(re);
        }
    }

    /**
     * tstatus is passed through unchanged. By the parameter's own description, 1 selects normal
     * competences and 0 disabled ones.
     */
    @ApiOperation(value = "根据功能中的viewItem属性、状态属性， 查询满足条件的所有功能信息（按照sortIndex进行排序）")
    @RequestMapping(value = "/findByViewItemAndStatus", method = RequestMethod.GET)
    public ResponseModel findByViewItemAndStatus(
        @RequestParam(name = "viewItem") @ApiParam(name = "viewItem", value = "是否是功能菜单上的功能栏目1：需要显示的；0：不需要显示的") Boolean viewItem,
        @RequestParam(name = "tstatus") @ApiParam(name = "tstatus", value = "状态信息，1：正常；0：禁用") Integer tstatus) {
        try {
            JSONArray results = this.competenceService.findByViewItemAndStatus(viewItem, tstatus);
            return buildHttpResult(results);
        } catch (Exception re) {
            LOGGER.error(re.getMessage(), re);
            return buildHttpResultForException(re);
        }
    }

    @ApiOperation(value = " 该方法按照当前操作者所拥有的一个或者多个角色信息的name信息，" +
        "1.对当前用户的角色名称与yml配置的管理员角色信息取交集，判定是否具有管理员角色," +
        "如果具有管理员权限，该接口直接返回约定的null" +
        "2.如果当前用户的角色没有包含管理员权限，那么就会查询当前用户所拥有的所有功能集注：" +
        "这里可能会存在当前用户还未分配功能权限的情况，如果在这里没有发现功能集competences有值，" +
        "那么这里就会返回一个空的功能数组" +
        "3.查询指定父级功能下，能够被这些角色访问的viewItem为true的，处于正常状态的功能",
        notes = "如果没有传入parentId信息，则认为是针对根级功能做以上查询。" +
            "并且只显示状态正确的那些功能")
    @RequestMapping(value = "/findByCurrentUser", method = RequestMethod.GET)
    public ResponseModel findByCurrentUser(
        @RequestParam(name = "viewItem") @ApiParam(name = "viewItem", value = "是否是功能菜单上的功能栏目1：需要显示的；0：不需要显示的") Boolean viewItem) {
        try {

            // Resolves the principal's account to a user. If none is found, Validate.notNull
            // throws NullPointerException with the given message, and the catch below turns it
            // into an error response.
            UserVo currentUser = userService.findByAccount(this.getPrincipalAccount());
            Validate.notNull(currentUser, "未找到指定的用户信息，请检查!!");
            // The second argument, 0, is passed to the role lookup exactly as written.
            List<RoleVo> roles = roleService.findAllByUserId(currentUser.getId(), 0);
            // Only a null list fails here. An empty list passes, so a user without roles reaches
            // the service with an empty name array.
            Validate.notNull(roles, "当前用户未绑定任何角色属性信息，请检查!!");

            // Role names are the lookup key. For example, roles ADMIN and VISITOR become ["ADMIN",
            // "VISITOR"], and that array goes to the service.
            List<String> roleNames = roles.stream().map(RoleVo::getRoleName).collect(Collectors.toList());
            // Status is fixed at 1 here, unlike findByRoleNamesAndStatus, where the caller chooses
            // the status or leaves it out.
            JSONArray competences = this.competenceService.findByViewItemAndRoleNamesAndStatus(viewItem,
                roleNames.toArray(new String[0]), 1);
            return buildHttpResult(competences);
        } catch (Exception re) {
            LOGGER.error(re.getMessage(), re);
            return buildHttpResultForException(re);
        }
    }

    /**
     * Shares the service query with findByCurrentUser, but the caller supplies the role names
     * directly instead of having them derived from the logged-in user.
     */
    @ApiOperation(value = "查询指定的角色Name查询已绑定的功能信息，且这些功能状态符合查询的要求，" +
            "注：1.该接口会对当前用户的角色名称与yml配置的管理员角色信息取交集，" +
            "判定是否具有管理员角色,如果具有管理员权限，该接口直接返回约定的null" +
            "2.如果当前用户的角色没有包含管理员权限，那么就会查询当前用户所拥有的所有功能集注：" +
            "这里可能会存在当前用户还未分配功能权限的情况，如果在这里没有发现功能集competences有值，" +
            "那么这里就会返回一个空的功能数组" +
            "3.查询指定父级功能下，能够被这些角色访问的viewItem为true的，处于正常状态的功能")
    @RequestMapping(value = "/findByRoleNamesAndStatus", method = RequestMethod.GET)
    public ResponseModel findByRoleNameAndStatus(
        @RequestParam(name = "viewItem") @ApiParam(name = "viewItem", value = "是否是功能菜单上的功能栏目1：需要显示的；0：不需要显示的")
            Boolean viewItem,
        @RequestParam(name = "roleNames") @ApiParam(name = "roleNames", value = "指定的角色name（可以是多个），" +
                "如是ADMIN、VISITOR") String[] roleNames,
        @RequestParam(name = "status", required = false) @ApiParam(name = "status", value = "状态（1正常/0禁用），" +
                "这个状态信息不用必须，如果不传入则表示无论功能处于何种状态，都满足查询要求", required = false)
            Integer status) {
        try {
            // status is optional. When it is left out, null goes to the service, which the
            // parameter description treats as matching any status.
            JSONArray competences = this.competenceService.findByViewItemAndRoleNamesAndStatus(viewItem,
                roleNames, status);
            return buildHttpResult(competences);
        } catch (Exception re) {
            LOGGER.error(re.getMessage(), re);
            return buildHttpResultForException(re);
        }
    }

    @ApiOperation(value = "这里只准对功能信息中viewItem为false的信息进行分页查询处理（查询条件也只有功能名），" +
        "且查询的结果，只有功能的基本信息")
    @RequestMapping(value = "/findByConditions", method = RequestMethod.GET)
    public ResponseModel findByConditions(
        @RequestParam(name = "comment", required = false) @ApiParam(name = "comment", value = "可能存在的功能名（功能备注） ", required = false) String comment,
        @PageableDefault(50) @ApiParam(name = "pageable", value = "分页参数，当指定page时为查询当前页码（页码从0开始）；当指定size时，为指定每页大小，默认为50") Pageable pageable) {
        try {
            // comment may be null when the parameter is absent, and it is passed to the service
            // unchanged.
            Page<CompetenceVo> results = this.competenceService.findByConditions(comment, pageable);
            return buildHttpResultW(results, new String[0]);
        } catch (Exception re) {
            LOGGER.error(re.getMessage(), re);
            return buildHttpResultForException(re);
        }
    }

    /**
     * Returns the competences bound to one button as a Set, so each competence appears at most
     * once.
     */
    @ApiOperation(value = "根据按钮id查询绑定的接口信息")
    @GetMapping("findByButtonId")
    public ResponseModel findByButtonId(
        @RequestParam(name = "buttonId") @ApiParam(name = "buttonId", value = "指定的按钮的编号信息") String buttonId) {
        try {
            Set<CompetenceVo> competenceVos = competenceService.findByButtonId(buttonId);
            return buildHttpResultW(competenceVos, new String[0]);
        } catch (Exception re) {
            LOGGER.error(re.getMessage(), re);
            return buildHttpResultForException(re);
        }
    }

    /**
     * Like findByButtonId, but keyed by user id. It returns a Set of the competences bound to that
     * user.
     */
    @ApiOperation(value = "根据用户id查询用户绑定的接口信息")
    @GetMapping("findByUserId")
    public ResponseModel findByUserId(
            @RequestParam(name = "userId") @ApiParam(name = "userId", value = "指定的用户的编号信息") String userId) {
        try {
            Set<CompetenceVo> competenceVos = competenceService.findByUserId(userId);
            return buildHttpResultW(competenceVos, new String[0]);
        } catch (Exception re) {
            LOGGER.error(re.getMessage(), re);
            return buildHttpResultForException(re);
        }
    }
}
