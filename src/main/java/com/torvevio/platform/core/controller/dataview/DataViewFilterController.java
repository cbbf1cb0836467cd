/*
 * Exposes data-view filter records over HTTP under /v1/nebula/dataViewFilters. POST creates a
 * record, PATCH updates one, and three GET lookups read records by data view, by field or by id.
 * Each handler passes its request body or query parameter unchanged to the injected
 * DataViewFilterService and hands the result to a response builder inherited from BaseController.
 * Every handler catches any Exception, logs it with its stack trace and returns the base class's
 * exception response, so failures reach the caller as a ResponseModel instead of escaping the
 * controller.
 */
package com.torvevio.platform.core.controller.dataview;

import com.torvevio.platform.core.controller.BaseController;
import com.torvevio.platform.core.controller.model.ResponseModel;
import com.torvevio.platform.core.entity.DataViewFilterEntity;
import com.torvevio.platform.core.service.dataview.DataViewFilterService;

import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;

import java.util.List;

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
 * DataViewFilterController 控制层
 */
@RestController
@RequestMapping(value = "/v1/nebula/dataViewFilters")
public class DataViewFilterController extends BaseController {
	/**
	 * Class-wide logger; each handler's catch block writes the exception message and stack trace
	 * here before the error response is built.
	 */
	private static final Logger LOGGER = LoggerFactory.getLogger(DataViewFilterController.class);

	/**
	 * Spring injects this at startup, and every handler delegates to it, so the controller does no
	 * data access of its own.
	 */
	@Autowired
	private DataViewFilterService dataViewFilterEntityService;

	@ApiOperation(value = "相关的创建过程，http接口。请注意该创建过程除了可以创建dataViewFilterEntity中的基本信息以外，还可以对dataViewFilterEntity中属于OneToMany关联的明细信息一同进行创建"
			+ "注意：创建操作传入的dataViewFilterEntityJSON对象，其主键信息不能有值，服务端将会自动为其赋予相关值。" + "另外，创建操作成功后，系统将返回该对象的基本信息（不包括任何关联信息）")
	@PostMapping("")
	public ResponseModel create(
			@RequestBody @ApiParam(name = "dataViewFilterEntity", value = "相关的创建过程，http接口。请注意该创建过程除了可以创建dataViewFilterEntity中的基本信息以外，还可以对dataViewFilterEntity中属于OneToMany关联的明细信息一同进行创建"
					+ "注意：创建操作传入的dataViewFilterEntityJSON对象，其主键信息不能有值，服务端将会自动为其赋予相关值。" + "另外，创建操作成功后，系统将返回该对象的基本信息（不包括任何关联信息）") DataViewFilterEntity dataViewFilterEntity) {
		try {
			// The second argument is always false. The body is passed on as received, with no
			// checks in this method, so any rule about the id or nested details is applied inside
			// the service.
			DataViewFilterEntity current = dataViewFilterEntityService.create(dataViewFilterEntity, false);
			// No extra names are passed here, unlike the lookup handlers below, which pass
			// relation names along with the result.
			return buildHttpResultW(current);
		} catch (Exception ex) {
			// The stack trace is logged first because the response built on the next line is all
			// the caller receives.
			LOGGER.error(ex.getMessage(), ex);
			return buildHttpResultForException(ex);
		}
	}

	@ApiOperation(value = "相关的更新过程，http接口。请注意该更新过程只会更新在模型层被标记为了updateable的属性，包括一般属性、ManyToOne和OneToOne性质的关联属性，而ManyToMany、OneToMany的关联属性，虽然也会传入，但需要开发人员自行在Service层完善其更新过程" + "注意：修改操作传入的dataViewFilterEntityJSON对象，其主键信息必须有值，服务端将验证这个主键值是否已经存在。" + "另外，创建操作成功后，系统将返回该对象的基本信息（不包括任何关联信息）")
	@PatchMapping("")
	public ResponseModel update(
			@RequestBody @ApiParam(name = "dataViewFilterEntity", value = "相关的更新过程，http接口。请注意该更新过程只会更新在模型层被标记为了updateable的属性，包括一般属性、ManyToOne和OneToOne性质的关联属性，而ManyToMany、OneToMany的关联属性，虽然也会传入，但需要开发人员自行在Service层完善其更新过程" + "注意：修改操作传入的dataViewFilterEntityJSON对象，其主键信息必须有值，服务端将验证这个主键值是否已经存在。" + "另外，创建操作成功后，系统将返回该对象的基本信息（不包括任何关联信息）") DataViewFilterEntity dataViewFilterEntity) {
		try {
			// Update takes the same body type as create but no flag, and whatever the service
			// returns, including null, goes straight to the builder.
			DataViewFilterEntity current = dataViewFilterEntityService.update(dataViewFilterEntity);
			return buildHttpResultW(current);
		} catch (Exception ex) {
			LOGGER.error(ex.getMessage(), ex);
			return buildHttpResultForException(ex);
		}
	}

	@ApiOperation(value = "按照对应的视图查询DataViewFilterEntity")
	@RequestMapping(value = "/findByDataView", method = RequestMethod.GET)
	public ResponseModel findByDataView(@RequestParam(value = "dataViewId") @ApiParam(value = "对应的视图") String dataViewId) {
		try {
			// dataViewId is a required query parameter, so Spring rejects a request that lacks it
			// before this method runs.
			List<DataViewFilterEntity> result = dataViewFilterEntityService.findByDataView(dataViewId);
			// Only "dataView" is named here, while findDetailsById names both "dataView" and
			// "field".
			return buildHttpResultW(result, new String[] { "dataView" });
		} catch (Exception ex) {
			LOGGER.error(ex.getMessage(), ex);
			return buildHttpResultForException(ex);
		}
	}

	@ApiOperation(value = "按照结构字段查询DataViewFilterEntity")
	@RequestMapping(value = "/findByField", method = RequestMethod.GET)
	public ResponseModel findByField(@RequestParam(value = "fieldId") @ApiParam(value = "结构字段") String fieldId) {
		try {
			// This mirrors findByDataView, keyed by the required fieldId instead.
			List<DataViewFilterEntity> result = dataViewFilterEntityService.findByField(fieldId);
			return buildHttpResultW(result, new String[] { "field" });
		} catch (Exception ex) {
			LOGGER.error(ex.getMessage(), ex);
			return buildHttpResultForException(ex);
		}
	}
	
	@ApiOperation(value = "按照主键进行查询明细查询，查询的明细包括当前业务表单所有的关联属性。")
	@RequestMapping(value = "/findDetailsById", method = RequestMethod.GET)
	public ResponseModel findDetailsById(@RequestParam(value = "id") @ApiParam(value = "主键") String id) {
		try {
			DataViewFilterEntity result = dataViewFilterEntityService.findDetailsById(id);
			// The varargs form of the builder is used here with both relation names, the widest
			// set of names in this controller.
			return buildHttpResultW(result, "dataView", "field");
		} catch (Exception ex) {
			LOGGER.error(ex.getMessage(), ex);
			return buildHttpResultForException(ex);
		}
	}
}
