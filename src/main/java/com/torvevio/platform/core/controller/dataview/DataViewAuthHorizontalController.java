/*
 * Exposes REST endpoints under /v1/nebula/dataViewAuthHorizontals for the horizontal permission
 * rules of data views, all delegating to DataViewAuthHorizontalService. Create and update take a
 * whole set of entities in one request and return the resulting set with an empty field-path
 * array. The three lookups return their results with the shared FIELDS_FILTERS paths. Every
 * handler catches only RuntimeException, logs it with its stack trace, and then converts it with
 * buildHttpResultForException.
 */
package com.torvevio.platform.core.controller.dataview;

import com.torvevio.platform.core.controller.BaseController;
import com.torvevio.platform.core.controller.model.ResponseModel;
import com.torvevio.platform.core.entity.DataViewAuthHorizontalEntity;
import com.torvevio.platform.core.service.dataview.DataViewAuthHorizontalService;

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
 * <p>Description: 有关 数据视图横向权限限定 相关的描述  </p>
 *
 */
@RestController
@RequestMapping("/v1/nebula/dataViewAuthHorizontals")
public class DataViewAuthHorizontalController extends BaseController {

	private static final Logger LOGGER = LoggerFactory.getLogger(DataViewAuthHorizontalController.class);
	/**
	 * Shared by the three lookup endpoints. The dotted entries name paths nested under
	 * authRelations, so each relation's authHorizontal and relation are listed next to the
	 * top-level field and dataView.
	 */
	private static final String [] FIELDS_FILTERS = new String [] {
			"field", "dataView", "authRelations", "authRelations.authHorizontal", "authRelations.relation"
	};
	
	
	@Autowired
	private DataViewAuthHorizontalService dataViewAuthHorizontalService;
	
	
	@ApiOperation(value = "创建数据视图横向权限")
	@PostMapping("")
	public ResponseModel create(
			@RequestBody @ApiParam(name = "authHorizontals", value = "创建数据视图横向权限") Set<DataViewAuthHorizontalEntity> authHorizontals) {
		try {
			// The whole submitted set goes to the service in one call, and the set it returns is
			// what is sent back.
			Set<DataViewAuthHorizontalEntity> current =
					this.dataViewAuthHorizontalService.create(authHorizontals);
			return buildHttpResultW(current, new String[0]);
		} catch (RuntimeException e) {
			LOGGER.error(e.getMessage(), e);
			return buildHttpResultForException(e);
		}
	}
	
	@ApiOperation(value = "更新数据视图横向权限")
	@PatchMapping("")
	public ResponseModel update(
			@RequestBody @ApiParam(name = "authHorizontals", value = "更新数据视图横向权限") Set<DataViewAuthHorizontalEntity> authHorizontals,
			@RequestParam("dataViewId") @ApiParam(name = "dataViewId", value = "数据视图ID") String dataViewId) {
		try {
			// The dataViewId query parameter is passed along with the body set, so the service
			// receives the rules and the data view they belong to together.
			Set<DataViewAuthHorizontalEntity> current =
					this.dataViewAuthHorizontalService.update(authHorizontals, dataViewId);
			return buildHttpResultW(current, new String[0]);
		} catch (RuntimeException e) {
			LOGGER.error(e.getMessage(), e);
			return buildHttpResultForException(e);
		}
	}
	
	/***
	 * 功能描述: 根据指定的字段信息和数据视图ID，查询对应的横向权限信息
	 * 
	 * @param field
	 *            关联的 指定的用户权限筛选字段
	 * @param dataViewId
	 *            数据视图ID
	 * @return 符合条件的DataViewAuthHorizontalEntity
	 * @see DataViewAuthHorizontalEntity
	 */
	@ApiOperation(value = "根据指定的字段信息和数据视图ID，查询对应的横向权限信息")
	@RequestMapping(value = "/findDetailsByFieldAndDataView", method = RequestMethod.GET)
	public ResponseModel findDetailsByFieldAndDataView(
			@RequestParam("field") @ApiParam("关联的 指定的用户权限筛选字段") String field,
			@RequestParam("dataViewId") @ApiParam("数据视图ID") String dataViewId) {
		try {
			// Both field and dataViewId are required request parameters, and the result is a
			// single entity rather than a set.
			DataViewAuthHorizontalEntity result = this.dataViewAuthHorizontalService.findDetailsByFieldAndDataView(field, dataViewId);
			return buildHttpResultW(result, FIELDS_FILTERS);
		} catch (RuntimeException e) {
			LOGGER.error(e.getMessage(), e);
			return buildHttpResultForException(e);
		}
	}

	/**
	 * 功能描述: 按照关联的 对应的视图进行查询明细查询，查询的明细包括当前业务表单所有的关联属性。
	 * 
	 * @param dataView
	 *            关联的 对应的视图
	 * @return 符合条件的DataViewAuthHorizontalEntity
	 * @see DataViewAuthHorizontalEntity
	 */
	@ApiOperation(value = "按照关联的 对应的视图进行查询明细查询，查询的明细包括当前业务表单所有的关联属性。")
	@RequestMapping(value = "/findDetailsByDataView", method = RequestMethod.GET)
	public ResponseModel findDetailsByDataView(@RequestParam("dataView") @ApiParam("关联的 对应的视图") String dataView) {
		try {
			// The dataView request parameter is passed to findDetailsByDataViewCode, so its value
			// goes to the service as a data view code.
			Set<DataViewAuthHorizontalEntity> result = 
					this.dataViewAuthHorizontalService.findDetailsByDataViewCode(dataView);
			return buildHttpResultW(result, FIELDS_FILTERS);
		} catch (RuntimeException e) {
			LOGGER.error(e.getMessage(), e);
			return buildHttpResultForException(e);
		}
	}
	
	/**
	 * 功能描述: 按照主键进行查询明细查询，查询的明细包括当前业务表单所有的关联属性。
	 * 
	 * @param id
	 *            主键
	 * @return 符合条件的DataViewAuthHorizontalEntity
	 * @see DataViewAuthHorizontalEntity
	 */
	@ApiOperation(value = "按照主键进行查询明细查询，查询的明细包括当前业务表单所有的关联属性。")
	@RequestMapping(value = "/findDetailsById", method = RequestMethod.GET)
	public ResponseModel findDetailsById(@RequestParam("id") @ApiParam("主键") String id) {
		try {
			// Same response shaping as the other lookups: the entity found by primary key is
			// wrapped with FIELDS_FILTERS.
			DataViewAuthHorizontalEntity result = 
					this.dataViewAuthHorizontalService.findDetailsById(id);
			return buildHttpResultW(result, FIELDS_FILTERS);
		} catch (RuntimeException e) {
			LOGGER.error(e.getMessage(), e);
			return buildHttpResultForException(e);
		}
	}
}
