/*
 * Serves read-only REST queries for the execution logs of dynamic tasks under
 * /v1/nebula/dynamicTaskLogs. Each endpoint passes its request parameters to
 * DynamicTaskSchedulerLogService and wraps the result in a ResponseModel. The two detail lookups
 * log any exception before converting it, while the paged search converts it without logging. The
 * controller holds only the injected service and a static logger.
 */
package com.torvevio.platform.core.controller;

import com.torvevio.platform.core.controller.model.ResponseModel;
import com.torvevio.platform.core.entity.DynamicTaskSchedulerLogEntity;
import com.torvevio.platform.core.service.DynamicTaskSchedulerLogService;

import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;

import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.data.web.PageableDefault;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping(value = "/v1/nebula/dynamicTaskLogs")
public class DynamicTaskSchedulerLogController extends BaseController {

    /**
     * Only the two detail endpoints write to this logger.
     */
    private static final Logger LOGGER = LoggerFactory.getLogger(DynamicTaskSchedulerLogController.class);

    @Autowired
    private DynamicTaskSchedulerLogService dynamicTaskSchedulerLogService;

    @ApiOperation(value = "按照关联的 对应的动态日志进行查询明细查询，查询的明细包括当前业务表单所有的关联属性。")
    @GetMapping("/findDetailsByDynamicTaskScheduler")
    public ResponseModel findDetailsByDynamicTaskScheduler(@RequestParam("dynamicTaskScheduler") @ApiParam("关联的 对应的动态日志") String dynamicTaskScheduler) {
        try {
            // The parameter is required, so Spring rejects a request that lacks it before this
            // method runs, outside this try block.
            Set<DynamicTaskSchedulerLogEntity> result = dynamicTaskSchedulerLogService.findDetailsByDynamicTaskScheduler(dynamicTaskScheduler);
            // Both detail lookups pass "dynamicTaskScheduler" as the extra name to
            // buildHttpResultW.
            return this.buildHttpResultW(result, "dynamicTaskScheduler");
        } catch (Exception ex) {
            // Passing the exception as the last argument keeps its stack trace in the log, not
            // just its message.
            LOGGER.error(ex.getMessage(), ex);
            return this.buildHttpResultForException(ex);
        }
    }

    @ApiOperation(value = "按照主键进行查询明细查询，查询的明细包括当前业务表单所有的关联属性。")
    @GetMapping("/findDetailsById")
    public ResponseModel findDetailsById(@RequestParam("id") @ApiParam("主键") String id) {
        try {
            DynamicTaskSchedulerLogEntity result = dynamicTaskSchedulerLogService.findDetailsById(id);
            return this.buildHttpResultW(result, "dynamicTaskScheduler");
        } catch (Exception ex) {
            LOGGER.error(ex.getMessage(), ex);
            return this.buildHttpResultForException(ex);
        }
    }

    @ApiOperation("该方法用于按照分页标准，对动态任务日志列表进行查询，并按照开始执行时间进行倒序排列")
    @GetMapping("/findByConditions")
    public ResponseModel findByConditions(
            @PageableDefault(50) @ApiParam(name = "pageable", value = "分页参数，当指定page时为查询当前页码（页码从0开始）；当指定size时，为指定每页大小，默认为50") Pageable pageable,
            @RequestParam(name = "taskId", required = true) @ApiParam(name = "taskId", value = "任务ID编号（必须传入）", required = true) String taskId,
            @RequestParam(name = "success", required = false) @ApiParam(name = "success", value = "是否执行成功", required = false) Boolean success,
            @RequestParam(name = "logtime", required = false) @ApiParam(name = "logtime", value = "执行日志的开始执行时间", required = false) String logtime
    ) {
        try {
            // taskId is required, while success and logtime may be null; logtime stays a raw
            // String, so this method does no date parsing and a page size of 50 applies unless the
            // caller sets size.
            Page<DynamicTaskSchedulerLogEntity> results = dynamicTaskSchedulerLogService.findByConditions(pageable, taskId, success, logtime);
            return this.buildHttpResultW(results);
        } catch (Exception e) {
            return this.buildHttpResultForException(e);
        }
    }

}
