/*
 * Provides two read-only GET endpoints under /v1/nebula/dataViewAuthVerticalRelations that fetch
 * DataViewAuthVerticalRelationEntity records through DataViewAuthVerticalRelationService. One
 * looks records up by the linked vertical permission and the other by primary key. Both wrap their
 * result with buildHttpResultW and name the single property path authVertical. Any Exception is
 * logged and converted into a response by buildHttpResultForException.
 */
package com.torvevio.platform.core.controller.dataview;

import com.torvevio.platform.core.controller.BaseController;
import com.torvevio.platform.core.controller.model.ResponseModel;
import com.torvevio.platform.core.entity.DataViewAuthVerticalRelationEntity;
import com.torvevio.platform.core.service.dataview.DataViewAuthVerticalRelationService;

import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;

import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping(value = "/v1/nebula/dataViewAuthVerticalRelations")
public class DataViewAuthVerticalRelationController extends BaseController {
    private static final Logger LOGGER = LoggerFactory.getLogger(DataViewAuthVerticalRelationController.class);

    /**
     * Spring injects this service, and both handlers delegate to it. The controller holds no other
     * state apart from the logger.
     */
    @Autowired
    private DataViewAuthVerticalRelationService dataViewAuthVerticalRelationService;

    /**
     * Returns a set, so several relation records can come back for one authVertical value. The
     * controller makes no emptiness check: whatever set the service returns is passed straight to
     * buildHttpResultW.
     */
    @ApiOperation("按照关联的 纵向数据权限进行查询明细查询，查询的明细包括当前业务表单所有的关联属性。")
    @RequestMapping(value = "/findDetailsByAuthVertical", method = RequestMethod.GET)
    public ResponseModel findDetailsByAuthVertical(
            @RequestParam(value = "authVertical") @ApiParam(value = "关联的 纵向数据权限") String authVertical) {
        try {
            Set<DataViewAuthVerticalRelationEntity> result = this.dataViewAuthVerticalRelationService
                    .findDetailsByAuthVertical(authVertical);
            return buildHttpResultW(result, "authVertical");
        } catch (Exception e) {
            // Unlike DataViewAuthVerticalController, this catches Exception, so checked exceptions
            // from the service are also turned into an error response instead of leaving the
            // handler.
            DataViewAuthVerticalRelationController.LOGGER.error(e.getMessage(), e);
            return buildHttpResultForException(e);
        }
    }

    @ApiOperation(value = "按照主键进行查询明细查询，查询的明细包括当前业务表单所有的关联属性。")
    @RequestMapping(value = "/findDetailsById", method = RequestMethod.GET)
    public ResponseModel findDetailsById(
            @RequestParam(value = "id") @ApiParam(value = "主键") String id) {
        try {
            // Looks up a single entity by id and lists the same authVertical path as the set
            // lookup above.
            DataViewAuthVerticalRelationEntity result = this.dataViewAuthVerticalRelationService.findDetailsById(id);
            return buildHttpResultW(result, "authVertical");
        } catch (Exception e) {
            DataViewAuthVerticalRelationController.LOGGER.error(e.getMessage(), e);
            return buildHttpResultForException(e);
        }
    }

}
