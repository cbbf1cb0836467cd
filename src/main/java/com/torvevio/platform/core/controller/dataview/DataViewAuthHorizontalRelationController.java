/*
 * Provides two read-only REST lookups under /v1/nebula/dataViewAuthHorizontalRelations that
 * delegate to DataViewAuthHorizontalRelationService. One finds the set of relations for a
 * horizontal permission and the other finds one relation by primary key. Both wrap the result with
 * buildHttpResultW and the single path "authHorizontal", and both catch Exception, log it and turn
 * it into an error response.
 */
package com.torvevio.platform.core.controller.dataview;

import com.torvevio.platform.core.controller.BaseController;
import com.torvevio.platform.core.controller.model.ResponseModel;
import com.torvevio.platform.core.entity.DataViewAuthHorizontalRelationEntity;
import com.torvevio.platform.core.service.dataview.DataViewAuthHorizontalRelationService;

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

/**
 * <p>Description: 有关 数据关系授权关联关系 相关的描述  </p>
 *
 */
@RestController
@RequestMapping("/v1/nebula/dataViewAuthHorizontalRelations")
public class DataViewAuthHorizontalRelationController extends BaseController {

	private static final Logger LOGGER = LoggerFactory.getLogger(DataViewAuthHorizontalRelationController.class);
	
	@Autowired
	private DataViewAuthHorizontalRelationService dataViewAuthHorizontalRelationService;
	
	/**
	 * 功能描述: 按照关联的 横向数据权限进行查询明细查询，查询的明细包括当前业务表单所有的关联属性。
	 * 
	 * @param authHorizontal
	 *            关联的 横向数据权限
	 * @return 符合条件的DataViewAuthHorizontalRelationEntity
	 * @see DataViewAuthHorizontalRelationEntity
	 */
	@ApiOperation(value = "按照关联的 横向数据权限进行查询明细查询，查询的明细包括当前业务表单所有的关联属性。")
	@RequestMapping(value = "/findDetailsByAuthHorizontal", method = RequestMethod.GET)
	public ResponseModel findDetailsByAuthHorizontal(
			@RequestParam("authHorizontal") @ApiParam("关联的 横向数据权限") String authHorizontal) {
		try {
			Set<DataViewAuthHorizontalRelationEntity> result = 
					this.dataViewAuthHorizontalRelationService.findDetailsByAuthHorizontal(authHorizontal);
			// Only the authHorizontal path is passed, given as one string where the sibling
			// controllers pass string arrays.
			return buildHttpResultW(result, "authHorizontal");
		} catch (Exception e) {
			// Logging before the conversion keeps the stack trace in the server log, since the
			// response itself is built by buildHttpResultForException.
			LOGGER.error(e.getMessage(), e);
			return buildHttpResultForException(e);
		}
	}
	
	/**
	 * 功能描述: 按照主键进行查询明细查询，查询的明细包括当前业务表单所有的关联属性。
	 * 
	 * @param id
	 *            主键
	 * @return 符合条件的DataViewAuthHorizontalRelationEntity
	 * @see DataViewAuthHorizontalRelationEntity
	 */
	@ApiOperation(value = "按照主键进行查询明细查询，查询的明细包括当前业务表单所有的关联属性。")
	@RequestMapping(value = "/findDetailsById", method = RequestMethod.GET)
	public ResponseModel findDetailsById(@RequestParam("id") @ApiParam("主键") String id) {
		try {
			DataViewAuthHorizontalRelationEntity result = 
					this.dataViewAuthHorizontalRelationService.findDetailsById(id);
			// The same single authHorizontal path is used here as in the set lookup, so both
			// endpoints shape their output the same way.
			return buildHttpResultW(result, "authHorizontal");
		} catch (Exception e) {
			LOGGER.error(e.getMessage(), e);
			return buildHttpResultForException(e);
		}
	}

	
}
