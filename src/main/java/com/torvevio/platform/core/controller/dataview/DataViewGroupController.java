/*
 * Exposes data-view groups over HTTP under /v1/nebula/dataViewGroups and also moves a data view
 * into another group. POST creates a group and PATCH updates one by forwarding the request body to
 * the injected DataViewGroupService. The GET lookups query by data-source id or by group id, and
 * moveGroup is a PATCH driven only by two query parameters. Every handler wraps its service call
 * in the same try/catch, which logs any Exception with its stack trace and returns the inherited
 * exception response as a ResponseModel.
 */
package com.torvevio.platform.core.controller.dataview;

import com.alibaba.fastjson.JSONObject;
import com.torvevio.platform.core.controller.BaseController;
import com.torvevio.platform.core.controller.model.ResponseModel;
import com.torvevio.platform.core.entity.DataViewGroupEntity;
import com.torvevio.platform.core.service.dataview.DataViewGroupService;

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
 * DataViewGroupController 控制层
 */
@RestController
@RequestMapping(value = "/v1/nebula/dataViewGroups")
public class DataViewGroupController extends BaseController {
	/**
	 * Class-wide logger, used only by the catch blocks to record the failure before the error
	 * response is returned.
	 */
	private static final Logger LOGGER = LoggerFactory.getLogger(DataViewGroupController.class);

	/**
	 * Injected by Spring; the handlers share no other state, so they can be called in any order.
	 */
	@Autowired
	private DataViewGroupService dataViewGroupEntityService;

	@ApiOperation(value = "相关的创建过程，http接口。请注意该创建过程除了可以创建dataViewGroupEntity中的基本信息以外，还可以对dataViewGroupEntity中属于OneToMany关联的明细信息一同进行创建"
			+ "注意：创建操作传入的dataViewGroupEntityJSON对象，其主键信息不能有值，服务端将会自动为其赋予相关值。" + "另外，创建操作成功后，系统将返回该对象的基本信息（不包括任何关联信息）")
	@PostMapping("")
	public ResponseModel create(
			@RequestBody @ApiParam(name = "dataViewGroupEntity", value = "相关的创建过程，http接口。请注意该创建过程除了可以创建dataViewGroupEntity中的基本信息以外，还可以对dataViewGroupEntity中属于OneToMany关联的明细信息一同进行创建"
					+ "注意：创建操作传入的dataViewGroupEntityJSON对象，其主键信息不能有值，服务端将会自动为其赋予相关值。" + "另外，创建操作成功后，系统将返回该对象的基本信息（不包括任何关联信息）") DataViewGroupEntity dataViewGroupEntity) {
		try {
			// The second argument is always false, and the body reaches the service unchecked, so
			// the service enforces any rule about the id.
			DataViewGroupEntity current = dataViewGroupEntityService.create(dataViewGroupEntity, false);
			return buildHttpResultW(current);
		} catch (Exception ex) {
			LOGGER.error(ex.getMessage(), ex);
			return buildHttpResultForException(ex);
		}
	}

	@ApiOperation(value = "相关的更新过程，http接口。请注意该更新过程只会更新在模型层被标记为了updateable的属性，包括一般属性、ManyToOne和OneToOne性质的关联属性，而ManyToMany、OneToMany的关联属性，虽然也会传入，但需要开发人员自行在Service层完善其更新过程" + "注意：修改操作传入的dataViewGroupEntityJSON对象，其主键信息必须有值，服务端将验证这个主键值是否已经存在。" + "另外，创建操作成功后，系统将返回该对象的基本信息（不包括任何关联信息）")
	@PatchMapping("")
	public ResponseModel update(
			@RequestBody @ApiParam(name = "dataViewGroupEntity", value = "相关的更新过程，http接口。请注意该更新过程只会更新在模型层被标记为了updateable的属性，包括一般属性、ManyToOne和OneToOne性质的关联属性，而ManyToMany、OneToMany的关联属性，虽然也会传入，但需要开发人员自行在Service层完善其更新过程" + "注意：修改操作传入的dataViewGroupEntityJSON对象，其主键信息必须有值，服务端将验证这个主键值是否已经存在。" + "另外，创建操作成功后，系统将返回该对象的基本信息（不包括任何关联信息）") DataViewGroupEntity dataViewGroupEntity) {
		try {
			// Update passes no flag, and its result goes to the same single-argument builder that
			// create uses.
			DataViewGroupEntity current = dataViewGroupEntityService.update(dataViewGroupEntity);
			return buildHttpResultW(current);
		} catch (Exception ex) {
			LOGGER.error(ex.getMessage(), ex);
			return buildHttpResultForException(ex);
		}
	}

	@ApiOperation(value = "按照数据源id查询DataViewGroupEntity")
	@RequestMapping(value = "/findByDataSource", method = RequestMethod.GET)
	public ResponseModel findByDataSource(@RequestParam(value = "dataSourceId") @ApiParam(value = "数据源id") String dataSourceId) {
		try {
			List<DataViewGroupEntity> result = dataViewGroupEntityService.findByDataSource(dataSourceId);
			// Only "dataSource" is named with the list, the same single relation that
			// findDetailsById names below.
			return buildHttpResultW(result, new String[] { "dataSource" });
		} catch (Exception ex) {
			LOGGER.error(ex.getMessage(), ex);
			return buildHttpResultForException(ex);
		}
	}

	@ApiOperation(value = "按照数据源id查询DataViewGroupEntity详情")
	@RequestMapping(value = "/findDetailsByDataSource", method = RequestMethod.GET)
	public ResponseModel findDetailsByDataSource(@RequestParam(required = false) @ApiParam(value = "数据源id") String dataSourceId) {
		// Unlike findByDataSource, dataSourceId is optional here, so a request without it reaches
		// the service with null, and the service decides what null means.
		try {
			// The service returns JSONObject rows rather than entities, and this is the only
			// handler that passes an empty name array to the builder.
			List<JSONObject> result = dataViewGroupEntityService.findDetailsByDataSource(dataSourceId);
			return buildHttpResultW(result, new String[] {});
		} catch (Exception ex) {
			LOGGER.error(ex.getMessage(), ex);
			return buildHttpResultForException(ex);
		}
	}

	@ApiOperation(value = "按照主键进行查询明细查询，查询的明细包括当前业务表单所有的关联属性。")
	@RequestMapping(value = "/findDetailsById", method = RequestMethod.GET)
	public ResponseModel findDetailsById(@RequestParam(value = "id") @ApiParam(value = "主键") String id) {
		try {
			DataViewGroupEntity result = dataViewGroupEntityService.findDetailsById(id);
			// The single-entity result is built with the "dataSource" name, matching the list
			// lookup by data source.
			return buildHttpResultW(result, "dataSource");
		} catch (Exception ex) {
			LOGGER.error(ex.getMessage(), ex);
			return buildHttpResultForException(ex);
		}
	}

	@ApiOperation(value = "将某视图移动至新的分组下")
	@RequestMapping(value = "/moveGroup", method = RequestMethod.PATCH)
	public ResponseModel moveGroup(@RequestParam(value = "dataViewId") @ApiParam(value = "数据视图ID") String dataViewId,
			@RequestParam(value = "dataViewGroupId") @ApiParam(value = "移至分组ID") String dataViewGroupId) {
		// Both parameters are required, so Spring rejects a request that lacks either one before
		// this body runs.
		try {
			// The move returns nothing, so success is reported by the no-argument builder, and any
			// exception the service throws falls into the catch below.
			dataViewGroupEntityService.moveGroup(dataViewId, dataViewGroupId);
			return buildHttpResult();
		} catch (Exception ex) {
			LOGGER.error(ex.getMessage(), ex);
			return buildHttpResultForException(ex);
		}
	}
}
