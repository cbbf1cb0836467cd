/*
 * Exposes REST endpoints under /v1/nebula/orgs for organization records, handing each request's
 * parameters or JSON body to the injected OrganizationService and wrapping what it returns in a
 * ResponseModel built by helpers inherited from BaseController. Each handler makes one service
 * call inside a try block; handlers whose service method returns nothing answer with a
 * payload-less result. A RuntimeException from the service is logged with its stack trace and
 * turned into a ResponseModel by buildHttpResultForException, so it does not reach Spring's own
 * error handling. The controller keeps no state beyond the service reference and the logger, so
 * requests share nothing here apart from what the service itself keeps.
 */
package com.torvevio.platform.core.controller;

import com.alibaba.fastjson.JSONArray;
import com.torvevio.platform.core.controller.model.ResponseModel;
import com.torvevio.platform.rbac.server.service.OrganizationService;
import com.torvevio.platform.rbac.server.vo.OrganizationVo;

import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;

import java.security.Principal;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PatchMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 * Every route below is relative to the class-level mapping, so an empty value or a bare name such
 * as "findByCode" resolves to /v1/nebula/orgs or /v1/nebula/orgs/findByCode.
 */
@RestController
@RequestMapping(value = "/v1/nebula/orgs")
public class OrganizationController extends BaseController {

    /**
     * Injected by Spring; every handler delegates its actual work to this single service instance.
     */
    @Autowired
    private OrganizationService organizationService;

    /**
     * Static and shared by all handlers; only error paths and the status update write to it.
     */
    private static final Logger LOGGER = LoggerFactory.getLogger(OrganizationController.class);

    @ApiOperation(value = "添加组织机构")
    @RequestMapping(value = "", method = RequestMethod.POST)
    public ResponseModel create(@ApiParam(name = "组织机构相关信息") @RequestBody OrganizationVo organization) {
        // The JSON body is bound to an OrganizationVo before this runs, and the service's returned
        // value object, not the incoming one, is what the caller receives.
        try {
            OrganizationVo organizationVo = organizationService.create(organization);
            return buildHttpResultW(organizationVo);
        } catch (RuntimeException e) {
            // Logging before converting keeps the stack trace on the server, because the
            // ResponseModel built next is all the client gets.
            LOGGER.error(e.getMessage(), e);
            return buildHttpResultForException(e);
        }
    }

    @ApiOperation(value = "修改组织机构")
    @RequestMapping(value = "/update", method = RequestMethod.PATCH)
    public ResponseModel update(@ApiParam(name = "组织机构相关信息") @RequestBody OrganizationVo organizationEntity) {
        // Which stored record gets changed is decided inside the service from the body's contents;
        // this handler passes the whole object through untouched.
        try {
            OrganizationVo organizationVo = organizationService.update(organizationEntity);
            return buildHttpResultW(organizationVo);
        } catch (RuntimeException e) {
            LOGGER.error(e.getMessage(), e);
            return buildHttpResultForException(e);
        }
    }


    @PatchMapping(value = "updateUserMainOrg")
    @ApiOperation(value = "更新用户的主组织机构")
    public ResponseModel updateUserMainOrg(@RequestParam @ApiParam("用户ID") String userId,
                                           @RequestParam @ApiParam("组织机构ID") String orgId) {
        // Both parameters are required by @RequestParam's default, so a request missing either is
        // rejected by Spring before this method runs.
        try {
            organizationService.updateUserMainOrg(userId, orgId);
            // The service call returns nothing, so the response carries no data and only signals
            // success.
            return buildHttpResult();
        } catch (RuntimeException re) {
            LOGGER.error(re.getMessage(), re);
            return buildHttpResultForException(re);
        }
    }

    @ApiOperation(value = "修改组织机构状态---(启用、禁用)")
    @RequestMapping(value = "/updateStatus/{orgId}", method = RequestMethod.PATCH)
    public ResponseModel updateStatus(@PathVariable("orgId") String orgId) {
        // The request carries no target status, only the id, so whichever status results is
        // determined inside the service; the id is logged at debug level first to trace that call.
        LOGGER.debug("组织机构id:{}", orgId);
        try {
            OrganizationVo organization = organizationService.updateStatus(orgId);
            return buildHttpResultW(organization);
        } catch (RuntimeException e) {
            LOGGER.error(e.getMessage(), e);
            return buildHttpResultForException(e);
        }
    }

    @ApiOperation(value = "对一个指定的currentOrgId进行其父级组织机构parentOrgId的绑定操作（原有currentOrgId的父级信息将会被取消）")
    @RequestMapping(value = "/bindParent", method = RequestMethod.PATCH)
    public ResponseModel bindParent(@RequestParam(name = "currentOrgId") @ApiParam(name = "currentOrgId", value = "当前的组织结构编号") String currentOrgId, @RequestParam(name = "parentOrgId") @ApiParam(name = "parentOrgId", value = "当前需要绑定的父级组织机构编号") String parentOrgId) {
        // Both ids are required query parameters; the service receives them in the order current,
        // then parent.
        try {
            organizationService.bindParent(currentOrgId, parentOrgId);
            return buildHttpResult();
        } catch (RuntimeException e) {
            LOGGER.error(e.getMessage(), e);
            return buildHttpResultForException(e);
        }
    }

    @ApiOperation(value = "对一个指定的currentOrgId取消其当前父级关系的绑定信息")
    @RequestMapping(value = "/unbindParent", method = RequestMethod.PATCH)
    public ResponseModel unbindParent(@RequestParam(name = "currentOrgId") @ApiParam(name = "currentOrgId", value = "当前的组织结构编号") String currentOrgId) {
        try {
            organizationService.unbindParent(currentOrgId);
            return buildHttpResult();
        } catch (RuntimeException e) {
            LOGGER.error(e.getMessage(), e);
            return buildHttpResultForException(e);
        }
    }

    @ApiOperation(value = "将指定组织机构（currentOrgId）和指定的一个/多个用户数据编号（userId）形成绑定关系——一个用户只能属于一个组织机构", notes = "注意，目前一个人员可以和多个组织机构进行绑定，但是呢一个人员最多只能和一个组织机构绑定一次")
    @RequestMapping(value = "/bindUsers", method = RequestMethod.PATCH)
    public ResponseModel bindUsers(@RequestParam(name = "currentOrgId") @ApiParam(name = "currentOrgId", value = "当前的组织结构编号") String currentOrgId, @RequestParam(name = "userIds") @ApiParam(name = "userIds", value = "指定的一个/多个用户数据编号（userId）") String[] userIds) {
        // Spring fills the array from either repeated parameters or a comma-separated value, so
        // userIds=a,b and userIds=a&userIds=b both arrive as ["a","b"] and reach the service in
        // that form.
        try {
            organizationService.bindUsers(currentOrgId, userIds);
            return buildHttpResult();
        } catch (RuntimeException e) {
            LOGGER.error(e.getMessage(), e);
            return buildHttpResultForException(e);
        }
    }

    @ApiOperation(value = "解除指定用户和指定组织机构的绑定关系")
    @RequestMapping(value = "/unbindUsers", method = RequestMethod.PATCH)
    public ResponseModel unbindUsers(@RequestParam(name = "currentOrgId") @ApiParam(name = "currentOrgId", value = "指定的组织机构数据库编号") String currentOrgId, @RequestParam(name = "userId") @ApiParam(name = "userId", value = "当前需要操作的人员id信息") String[] userId) {
        // The parameter is named userId but binds to an array the same way as bindUsers, and the
        // whole array goes to the service's unbindUser in one call.
        try {
            organizationService.unbindUser(currentOrgId, userId);
            return buildHttpResult();
        } catch (RuntimeException e) {
            LOGGER.error(e.getMessage(), e);
            return buildHttpResultForException(e);
        }
    }

    @ApiOperation(value = "将指定组织机构（currentOrgId）和指定的一个/多个角色形成绑定关系——一个角色只能属于一个组织机构")
    @RequestMapping(value = "/bindRoles", method = RequestMethod.PATCH)
    public ResponseModel bindRoles(@RequestParam(name = "currentOrgId") @ApiParam(name = "currentOrgId", value = "当前的组织结构编号") String currentOrgId, @RequestParam(name = "roleIds") @ApiParam(name = "roleIds", value = "指定的一个/多个用户数据编号（roleId）") String[] roleIds) {
        try {
            organizationService.bindRoles(currentOrgId, roleIds);
            return buildHttpResult();
        } catch (RuntimeException e) {
            LOGGER.error(e.getMessage(), e);
            return buildHttpResultForException(e);
        }
    }

    @ApiOperation(value = "解除指定角色和任何组织机构的绑定关系")
    @RequestMapping(value = "/unbindRoles", method = RequestMethod.PATCH)
    public ResponseModel unBindRoles(@RequestParam(name = "roleId") @ApiParam(name = "roleId", value = "当前需要解绑的角色id") String[] roleId) {
        // Unlike the other bind and unbind handlers, this one takes no organization id; only the
        // role ids are sent to the service.
        try {
            organizationService.unbindRole(roleId);
            return buildHttpResult();
        } catch (RuntimeException e) {
            LOGGER.error(e.getMessage(), e);
            return buildHttpResultForException(e);
        }
    }

    @ApiOperation(value = "查询目前没有指定父级组织机构的所有组织机构信息，无论其状态是否正常（status无论什么值）", notes = "注意：(查询的信息不包括任何关联信息)")
    @RequestMapping(value = "/findByNullParent", method = RequestMethod.GET)
    public ResponseModel findByNullParent() {
        try {
            // No parameters are read, so every call issues the same query; the list is returned as
            // produced by the service.
            List<OrganizationVo> resutls = organizationService.findByNullParent();
            return buildHttpResultW(resutls);
        } catch (RuntimeException e) {
            LOGGER.error(e.getMessage(), e);
            return buildHttpResultForException(e);
        }
    }

    @ApiOperation(value = "查询指定父级组织机构下的所有子级组织机构信息，无论其状态是否正常（status无论什么值）", notes = "注意：(查询的信息不包括任何关联信息)")
    @RequestMapping(value = "/findByParent", method = RequestMethod.GET)
    public ResponseModel findByParent(@RequestParam(name = "parentId") @ApiParam(name = "parentId", value = "父级组织机构id") String parentId) {
        try {
            List<OrganizationVo> resutls = organizationService.findByParent(parentId);
            return buildHttpResultW(resutls);
        } catch (RuntimeException e) {
            LOGGER.error(e.getMessage(), e);
            return buildHttpResultForException(e);
        }
    }

    @GetMapping(value = "findTreeByConditions")
    @ApiOperation(value = "根据条件查询树结构", notes = "返回的数据，除了返回匹配的数据外，还包含匹配数据的所有上级")
    public ResponseModel findTreeByConditions(
        @RequestParam(required = false) @ApiParam(value = "编码") String[] code,
        @RequestParam(required = false) @ApiParam(value = "名称") String orgName,
        @RequestParam(required = false) @ApiParam(value = "状态") Integer tstatus
    ) {
        // All three filters are optional; an absent one is stored as null rather than left out, so
        // the map always holds the keys code, orgName and tstatus. For example, ?orgName=x yields
        // {code: null, orgName: "x", tstatus: null}, and the service must cope with those nulls.
        try {
            Map<String, Object> parameters = new HashMap<>();
            parameters.put("code", code);
            parameters.put("orgName", orgName);
            parameters.put("tstatus", tstatus);
            List<OrganizationVo> resutls = organizationService.findTreeByConditions(parameters);
            // Unlike the plain list queries, "parent" is passed to the result builder as an extra
            // argument after the list.
            return buildHttpResultW(resutls, "parent");
        } catch (RuntimeException e) {
            LOGGER.error(e.getMessage(), e);
            return buildHttpResultForException(e);
        }
    }

    @ApiOperation(value = "查询目前没有指定父级组织机构的所有组织机构信息，并且依据其状态进行查询", notes = "注意：(查询的信息不包括任何关联信息)")
    @RequestMapping(value = "/findByNullParentAndStatus", method = RequestMethod.GET)
    public ResponseModel findByNullParentAndStatus(@RequestParam(name = "status") @ApiParam(name = "status", value = "状态信息（1:正常；0禁用/异常）") Integer status) {
        // status is a required Integer, so text that does not convert to a number fails binding
        // and never reaches the service.
        try {
            List<OrganizationVo> resutls = organizationService.findByNullParentAndStatus(status);
            return buildHttpResultW(resutls);
        } catch (RuntimeException e) {
            LOGGER.error(e.getMessage(), e);
            return buildHttpResultForException(e);
        }
    }

    @ApiOperation(value = "查询指定父级组织机构下的所有子级组织机构信息，并且依据其状态进行查询", notes = "注意：(查询的信息不包括任何关联信息)")
    @RequestMapping(value = "/findByParentAndStatus", method = RequestMethod.GET)
    public ResponseModel findByParentAndStatus(@RequestParam(name = "parentId") @ApiParam(name = "parentId", value = "父级组织机构id") String parentId, @RequestParam(name = "status") @ApiParam(name = "status", value = "状态信息（1:正常；0禁用/异常）") Integer status) {
        try {
            // Both parentId and status are required; they are forwarded unchanged in that order.
            List<OrganizationVo> resutls = organizationService.findByParentAndStatus(parentId, status);
            return buildHttpResultW(resutls);
        } catch (RuntimeException e) {
            LOGGER.error(e.getMessage(), e);
            return buildHttpResultForException(e);
        }
    }

    @ApiOperation(value = "根据组织机构名称，查询这个组织机构以及这个组织（这些组织机构）对应的所有父级、子级结构信息")
    @RequestMapping(value = "/findByOrgName", method = RequestMethod.GET)
    public ResponseModel findByOrgName(@RequestParam(name = "orgName") @ApiParam(name = "orgName", value = "组织机构名称信息") String orgName) {
        try {
            // The service already returns a fastjson JSONArray, which is handed to the builder as
            // is with no extra arguments.
            JSONArray resutls = organizationService.findByOrgName(orgName);
            return buildHttpResultW(resutls);
        } catch (RuntimeException e) {
            LOGGER.error(e.getMessage(), e);
            return buildHttpResultForException(e);
        }
    }

    @ApiOperation(value = "查询指定组织下的详细信息，无论其状态是否正常（status无论什么值）", notes = "注意：包括关联的用户信息")
    @RequestMapping(value = "/findDetailsById", method = RequestMethod.GET)
    public ResponseModel findDetailsById(@RequestParam(name = "id") @ApiParam(name = "id", value = "组织机构id") String id) {
        try {
            // The result is built with five extra names after the object, "parent", "child",
            // "users", "roles" and "positions", the most of any handler here.
            OrganizationVo organization = organizationService.findDetailsById(id);
            return buildHttpResultW(organization, "parent", "child", "users", "roles", "positions");
        } catch (RuntimeException e) {
            LOGGER.error(e.getMessage(), e);
            return buildHttpResultForException(e);
        }
    }

    @ApiOperation(value = "根据指定组织机构，查询这个组织机构以及这个组织（这些组织机构）对应的所有子级结构信息")
    @RequestMapping(value = "/findUnbindOrgById", method = RequestMethod.GET)
    public ResponseModel findUnbindOrgById(@RequestParam(name = "currentOrgId") @ApiParam(name = "currentOrgId", value = "当前组织机构") String currentOrgId) {
        try {
            // The service returns a plain Object array, passed to the builder without conversion.
            Object[] resutls = organizationService.findUnbindOrgById(currentOrgId);
            return buildHttpResultW(resutls);
        } catch (RuntimeException e) {
            LOGGER.error(e.getMessage(), e);
            return buildHttpResultForException(e);
        }
    }

    @ApiOperation(value = "查询所有的组织机构信息，无论其状态是否正常（status无论什么值）", notes = "注意：(查询的信息不包括任何关联信息)")
    @RequestMapping(value = "/findAll", method = RequestMethod.GET)
    public ResponseModel findAll() {
        try {
            // Same query shape as findByNullParent but without the parent filter, and built with
            // "parent" as an extra argument like findTreeByConditions.
            List<OrganizationVo> resutls = organizationService.findAll();
            return buildHttpResultW(resutls, "parent");
        } catch (RuntimeException e) {
            LOGGER.error(e.getMessage(), e);
            return buildHttpResultForException(e);
        }
    }

    @ApiOperation(value = "预制控件查询，查询用户组织机构相关信息")
    @RequestMapping(value = "/findOrgByUserId", method = RequestMethod.GET)
    public ResponseModel findOrgByUserId(@ApiParam(name = "userId", value = "用户id信息") @RequestParam(value = "userId") String userId) {
        try {
            // Results come back as a Set, so the response holds whatever distinct entries the
            // service's Set contains.
            Set<OrganizationVo> org = organizationService.findOrgByUserId(userId);
            return buildHttpResultW(org);
        } catch (RuntimeException e) {
            LOGGER.error(e.getMessage(), e);
            return buildHttpResultForException(e);
        }
    }

    @ApiOperation(value = "查询用户组织机构相关信息")
    @RequestMapping(value = "/findByIds", method = RequestMethod.POST)
    public ResponseModel findByIds(@RequestBody List<String> ids) {
        try {
            Set<OrganizationVo> org = organizationService.findByIds(ids);
            return buildHttpResultW(org);
        } catch (RuntimeException e) {
            LOGGER.error(e.getMessage(), e);
            return buildHttpResultForException(e);
        }
    }

    @ApiOperation(value = "组织机构-树结构查询-根据指定组织机构ID，查询这个组织机构以及这个组织机构对应的所有子级结构信息")
    @GetMapping(value = "/findById")
    public ResponseModel findById(@RequestParam(value = "id") @ApiParam(name = "id", value = "当前组织机构Id") String id) {
        try {
            // This result goes through buildHttpResult with the object, not buildHttpResultW,
            // which the other lookups use.
            OrganizationVo result = organizationService.findById(id);
            return buildHttpResult(result);
        } catch (RuntimeException e) {
            LOGGER.error(e.getMessage(), e);
            return buildHttpResultForException(e);
        }
    }

    @ApiOperation(value = "组织机构-查询所有根节点组织机构")
    @GetMapping(value = "/findRootOrg")
    public ResponseModel findRootOrg() {
        try {
            // Takes no input; the list returned by the service is passed straight to the builder.
            List<OrganizationVo> organization = organizationService.findRootOrg();
            return buildHttpResultW(organization);
        } catch (RuntimeException e) {
            LOGGER.error(e.getMessage(), e);
            return buildHttpResultForException(e);
        }
    }

    @ApiOperation(value = "组织机构-根据组织机构名称实现模糊查询")
    @GetMapping(value = "/findByOrgNameLike")
    public ResponseModel findByOrgNameLike(@RequestParam(name = "orgName") @ApiParam(name = "orgName", value = "组织机构名称") String orgName) {
        try {
            // The name fragment is required and forwarded as is; any pattern matching happens in
            // the service.
            Set<OrganizationVo> organization = organizationService.findByOrgNameLike(orgName);
            return buildHttpResultW(organization);
        } catch (RuntimeException e) {
            LOGGER.error(e.getMessage(), e);
            return buildHttpResultForException(e);
        }
    }

    @GetMapping(value = "findByCode")
    @ApiOperation(value = "根据组织编码查询")
    public ResponseModel findByCode(@RequestParam @ApiParam(value = "组织编码") String code) {
        try {
            // code is required by @RequestParam's default; a missing value is rejected by Spring
            // before the service is called.
            OrganizationVo org = organizationService.findByCode(code);
            return buildHttpResultW(org);
        } catch (RuntimeException e) {
            LOGGER.error(e.getMessage(), e);
            return buildHttpResultForException(e);
        }
    }

    @GetMapping(value = "findMainOrgByUserId")
    @ApiOperation(value = "根据用户ID查询主组织机构")
    public ResponseModel findMainOrgByUserId(String userId) {
        try {
            OrganizationVo org = organizationService.findMainOrgByUserId(userId);
            return buildHttpResultW(org);
        } catch (RuntimeException e) {
            LOGGER.error(e.getMessage(), e);
            return buildHttpResultForException(e);
        }
    }

    @GetMapping(value = "findByPrincipal")
    @ApiOperation(value = "根据登陆人关联的组织查询控件")
    public ResponseModel findByPrincipal(
            @RequestParam(required = true) @ApiParam(value = "类型, 1:关联组织上级, 2：关联组织下级, 3：关联组织上下级, 4：关联组织") Integer type
    ) {
        try {
            // The principal comes from the inherited getPrincipal, so the set returned depends on
            // who is making the request as well as on type; the result goes through
            // buildHttpResult like findById.
            Principal principal = getPrincipal();
            Set<OrganizationVo> orgs = organizationService.findByPrincipal(type, principal);
            return buildHttpResult(orgs);
        } catch (RuntimeException e) {
            LOGGER.error(e.getMessage(), e);
            return buildHttpResultForException(e);
        }
    }

}
