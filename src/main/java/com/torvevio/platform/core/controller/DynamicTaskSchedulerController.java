/*
 * Exposes dynamic scheduled tasks over REST under /v1/nebula/dynamicTasks. Create and update take
 * the task as a JSON string plus a separate script text, parse the JSON with fastjson into a
 * DynamicTaskSchedulerEntity, and pass both to DynamicTaskSchedulerService together with the
 * caller's Principal. The other endpoints forward task codes or query filters to the same service
 * unchanged. Every handler catches any Exception and turns it into a ResponseModel through
 * buildHttpResultForException, so failures do not propagate to Spring. The controller holds no
 * state beyond the injected service.
 */
package com.torvevio.platform.core.controller;

import com.alibaba.fastjson.JSONObject;
import com.torvevio.platform.core.controller.model.ResponseModel;
import com.torvevio.platform.core.entity.DynamicTaskSchedulerEntity;
import com.torvevio.platform.core.service.DynamicTaskSchedulerService;

import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;

import java.security.Principal;
import java.util.Set;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.data.web.PageableDefault;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping(value = "/v1/nebula/dynamicTasks")
public class DynamicTaskSchedulerController extends BaseController {

    /**
     * Spring injects this service, and every endpoint delegates to it; the handlers themselves
     * check none of the input.
     */
    @Autowired
    private DynamicTaskSchedulerService dynamicTaskSchedulerService;

    @ApiOperation(value = "创建一个新的定时任务")
    @RequestMapping(value = "", method = RequestMethod.POST)
    public ResponseModel create(
            @RequestParam("taskstr") @ApiParam(name = "taskstr", value = "以json字符串形式表单的动态任务描述") String taskstr,
            @RequestParam("scriptContent") @ApiParam(name = "scriptContent", value = "目前仅支持groovy形式的脚本内容") String scriptContent) {
        try {
            Principal principal = this.getPrincipal();
            // fastjson maps the JSON keys of taskstr onto entity properties by name, and malformed
            // JSON throws into the catch below.
            DynamicTaskSchedulerEntity task = JSONObject.parseObject(taskstr, DynamicTaskSchedulerEntity.class);
            // The entity returned by the service replaces the parsed one, so the response shows
            // what the service produced rather than the raw request.
            task = dynamicTaskSchedulerService.create(task, scriptContent, principal);
            // Create passes the extra name "script" to buildHttpResultW, update passes none, and
            // the detail queries pass "modifyUser" and "createUser".
            return buildHttpResultW(task, "script");
        } catch (Exception e) {
            // The catch is for Exception as a whole, so JSON parse errors and service errors both
            // come back through the same response builder.
            return this.buildHttpResultForException(e);
        }
    }

    @ApiOperation(value = "更新一个指定的task状态，只有状态同时处于“有效”的“未工作”任务，才能进行更新操作", notes = "该方法仅提供对一些基本属性进行更新")
    @RequestMapping(value = "", method = RequestMethod.PATCH)
    public ResponseModel update(
            @RequestParam("taskstr") @ApiParam(name = "taskstr", value = "以json字符串形式表单的动态任务描述") String taskstr,
            @RequestParam("scriptContent") @ApiParam(name = "scriptContent", value = "目前仅支持groovy形式的脚本内容") String scriptContent) {
        try {
            Principal principal = this.getPrincipal();
            DynamicTaskSchedulerEntity task = JSONObject.parseObject(taskstr, DynamicTaskSchedulerEntity.class);
            // Update takes the same two inputs as create; the state condition in its ApiOperation
            // text is not checked in this method.
            task = dynamicTaskSchedulerService.update(task, scriptContent, principal);
            return buildHttpResultW(task);
        } catch (Exception e) {
            return this.buildHttpResultForException(e);
        }
    }

    @ApiOperation(value = "停止指定的任务，只有处于“运行中”的任务能够被停止", notes = "由于当前的“轻质请求”可能不来自于master节点，所以这里只是更改任务状态，以便master节点下一次任务状态扫描时停止该节点")
    @RequestMapping(value = "/updateInvalidByTaskCode", method = RequestMethod.PATCH)
    public ResponseModel updateInvalidByTaskCode(
            @RequestParam("taskCodes") @ApiParam(name = "taskCodes", value = "可以一次传入多个需要强制停止的动态任务编号code(可以是多个)") String[] taskCodes) {
        try {
            // Spring binds repeated taskCodes parameters, or one comma-separated value, into this
            // array, and it is handed over as-is, including when it is empty.
            dynamicTaskSchedulerService.updateInvalidByTaskCode(taskCodes);
            return buildHttpResult();
        } catch (Exception e) {
            return this.buildHttpResultForException(e);
        }
    }

    @ApiOperation(value = "停止指定的任务，只有处于“运行中”的任务能够被停止", notes = "由于当前的“轻质请求”可能不来自于master节点，所以这里只是更改任务状态，以便master节点下一次任务状态扫描时停止该节点")
    @RequestMapping(value = "/interrupt", method = RequestMethod.POST)
    public ResponseModel interrupt(
            @RequestParam("taskCode") @ApiParam(name = "taskCode", value = "指定的动态任务编号信息") String taskCode) {
        try {
            // Interrupt and start each act on a single task code and return an empty success
            // result when the service call does not throw.
            dynamicTaskSchedulerService.interrupt(taskCode);
            return buildHttpResult();
        } catch (Exception e) {
            return this.buildHttpResultForException(e);
        }
    }

    @ApiOperation(value = "启动指定的任务", notes = "由于当前的“启动请求”可能不来自于master节点，所以这里只是更改任务状态，以便master节点下一次任务状态扫描时启动该节点,无效任务也可以使用该方法，一旦使用无效任务就会变成有效任务")
    @RequestMapping(value = "/start", method = RequestMethod.POST)
    public ResponseModel start(
            @RequestParam("taskCode") @ApiParam(name = "taskCode", value = "指定的动态任务编号信息") String taskCode) {
        try {
            dynamicTaskSchedulerService.start(taskCode);
            return buildHttpResult();
        } catch (Exception e) {
            return this.buildHttpResultForException(e);
        }
    }

    @ApiOperation(value = "查询当前已设定所有动态任务，无论其状态如何；并且返回信息按照创建时间倒序排列。")
    @RequestMapping(value = "/findAll", method = RequestMethod.GET)
    public ResponseModel findAll() {
        try {
            // The Set from the service is wrapped directly, with no extra property names.
            final Set<DynamicTaskSchedulerEntity> resutls = dynamicTaskSchedulerService.findAll();
            return this.buildHttpResultW(resutls);
        } catch (Exception e) {
            return this.buildHttpResultForException(e);
        }
    }

    @ApiOperation(value = "按照指定的任务业务编号，查询动态任务详细情况。只包括动态任务的基本信息和可能的创建者、修改者信息")
    @RequestMapping(value = "/findByTaskCode", method = RequestMethod.GET)
    public ResponseModel findByTaskCode(
            @RequestParam(name = "taskCode", required = false) @ApiParam(name = "taskCode", value = "任务唯一编号（只能由英文、数字、下杠构成）", required = false) String taskCode) {
        try {
            // taskCode is optional here, so a request without it passes null to findByTaskCode.
            DynamicTaskSchedulerEntity result = dynamicTaskSchedulerService.findByTaskCode(taskCode);
            return buildHttpResultW(result, "modifyUser", "createUser");
        } catch (Exception e) {
            return this.buildHttpResultForException(e);
        }
    }

    @ApiOperation(value = "查询当前已设定所有动态任务，无论其状态如何；并且返回信息按照创建时间倒序排列。")
    @RequestMapping(value = "/findByConditions", method = RequestMethod.GET)
    public ResponseModel findByConditions(
            @PageableDefault(50) @ApiParam(name = "pageable", value = "分页参数，当指定page时为查询当前页码（页码从0开始）；当指定size时，为指定每页大小，默认为50") Pageable pageable,
            @RequestParam(name = "taskType", required = false) @ApiParam(name = "taskType", value = "任务类型：1、一次性执行；2：周期性执行", required = false) Integer taskType,
            @RequestParam(name = "taskCode", required = false) @ApiParam(name = "taskCode", value = "任务唯一编号（只能由英文、数字、下杠构成）", required = false) String taskCode,
            @RequestParam(name = "tstatus", required = false) @ApiParam(name = "tstatus", value = "任务状态：0：无效任务；1、有效任务", required = false) Integer tstatus,
            @RequestParam(name = "workingStatus", required = false) @ApiParam(name = "workingStatus", value = "工作状态：0：要求运行， 1：人工停止，2：已运行", required = false) Integer workingStatus,
            @RequestParam(name = "taskDesc", required = false) @ApiParam(name = "taskDesc", value = "任务中文说明（任务名）", required = false) String taskDesc,
            @RequestParam(name = "invokeType", required = false) @ApiParam(name = "invokeType", value = "定时器任务内容的执行方式：1：groovy脚本执行器；2：基于注解的Java method", required = false) Integer invokeType) {
        try {
            // Every filter is optional and arrives as null when omitted; pageable defaults to a
            // size of 50 and page 0, so ?page=2&size=20 asks for the third page of 20 rows.
            Page<DynamicTaskSchedulerEntity> results = dynamicTaskSchedulerService.findByConditions(pageable, taskType, taskCode,
                    tstatus, workingStatus, taskDesc, invokeType);
            return this.buildHttpResultW(results, "modifyUser", "createUser");
        } catch (Exception e) {
            return this.buildHttpResultForException(e);
        }
    }
}
