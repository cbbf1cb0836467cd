/*
 * Exposes HTTP endpoints under /v1/nebula/dataViewVerticals that create, update and look up sets
 * of DataViewAuthVerticalEntity by handing each request to DataViewAuthVerticalService. Every
 * handler has the same shape: it calls one service method and wraps what comes back with
 * buildHttpResultW. If a RuntimeException is thrown, the handler logs it and returns the response
 * from buildHttpResultForException instead. The only state is the injected service and a static
 * logger, so the handlers can be called in any order.
 */
package com.torvevio.platform.core.controller.dataview;

import com.torvevio.platform.core.controller.BaseController;
import com.torvevio.platform.core.controller.model.ResponseModel;
import com.torvevio.platform.core.entity.DataViewAuthVerticalEntity;
import com.torvevio.platform.core.service.dataview.DataViewAuthVerticalService;

import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;

import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.PatchMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 * 数据视图纵向权限配置
 *
 */
@RestController
@RequestMapping(value = "/v1/nebula/dataViewVerticals")
public class DataViewAuthVerticalController extends BaseController {
    /**
     * Every handler uses this to record both the message and the stack trace of a caught exception
     * before the exception is turned into a response.
     */
    private static final Logger LOGGER = LoggerFactory.getLogger(DataViewAuthVerticalController.class);

    /**
     * Spring injects this service. Every handler delegates its work to it, and the controller
     * keeps no data of its own between requests.
     */
    @Autowired
    private DataViewAuthVerticalService dataViewAuthVerticalService;

    /**
     * Takes a whole set of entities in one request body. The set the service returns is wrapped
     * with no extra property paths, unlike the two lookups further down.
     */
    @ApiOperation("创建数据视图纵向权限")
    @PostMapping(value = "")
    public ResponseModel create(@RequestBody @ApiParam(name = "authVerticals", value = "创建数据视图纵向权限") Set<DataViewAuthVerticalEntity> authVerticals) {
        try {
            Set<DataViewAuthVerticalEntity> current = this.dataViewAuthVerticalService.create(authVerticals);
            return buildHttpResultW(current);
        } catch (RuntimeException e) {
            // Only RuntimeException is caught here, so any other throwable leaves the handler and
            // is dealt with by Spring rather than by buildHttpResultForException.
            DataViewAuthVerticalController.LOGGER.error(e.getMessage(), e);
            return buildHttpResultForException(e);
        }
    }

    /**
     * The set comes from the request body and dataViewId comes from the query string. Both are
     * passed to the service together in a single call.
     */
    @ApiOperation("更新数据视图纵向权限")
    @PatchMapping(value = "")
    public ResponseModel update(@RequestBody @ApiParam(name = "authVerticals", value = "更新数据视图纵向权限") Set<DataViewAuthVerticalEntity> authVerticals,
                                @RequestParam("dataViewId") @ApiParam(name = "dataViewId", value = "数据视图ID") String dataViewId) {
        try {
            Set<DataViewAuthVerticalEntity> current = this.dataViewAuthVerticalService.update(authVerticals, dataViewId);
            return buildHttpResultW(current);
        } catch (RuntimeException e) {
            DataViewAuthVerticalController.LOGGER.error(e.getMessage(), e);
            return buildHttpResultForException(e);
        }
    }

    /**
     * The query parameter is named dataView, but its value is passed to the service method
     * findDetailsByDataViewCode.
     */
    @ApiOperation("按照关联的 对应的视图进行查询")
    @RequestMapping(value = "/findDetailsByDataView", method = RequestMethod.GET)
    public ResponseModel findDetailsByDataView(
            @RequestParam(value = "dataView") @ApiParam(value = "关联的 对应的视图") String dataView) {
        try {
            Set<DataViewAuthVerticalEntity> result = this.dataViewAuthVerticalService.findDetailsByDataViewCode(dataView);
            // Lists the same property paths as findDetailsById plus authRelations.relation. A
            // change to one of the two lists should be checked against the other.
            return buildHttpResultW(result, "authRelations", "authRelations.authVertical", "displayFields", "dataView",
                    "field", "authRelations.relation");
        } catch (RuntimeException e) {
            DataViewAuthVerticalController.LOGGER.error(e.getMessage(), e);
            return buildHttpResultForException(e);
        }
    }

    @ApiOperation(value = "按照主键进行查询明细查询，查询的明细包括当前业务表单所有的关联属性。")
    @RequestMapping(value = "/findDetailsById", method = RequestMethod.GET)
    public ResponseModel findDetailsById(
            @RequestParam(value = "id") @ApiParam(value = "主键") String id) {
        try {
            DataViewAuthVerticalEntity result = this.dataViewAuthVerticalService.findDetailsById(id);
            return buildHttpResultW(result, "authRelations", "authRelations.authVertical", "displayFields", "dataView",
                    "field");
        } catch (RuntimeException e) {
            DataViewAuthVerticalController.LOGGER.error(e.getMessage(), e);
            return buildHttpResultForException(e);
        }
    }
}
