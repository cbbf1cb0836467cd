/*
 * Serves /v1/nebula/dataViewFields with create and update of a single DataViewFieldEntity and
 * several GET lookups of fields, most of them through DataViewFieldService. The one exception is
 * findFieldsByDataViewCode, which uses DataViewService and passes along the caller's Principal
 * taken from BaseController. Each handler calls one service method and wraps the result with
 * buildHttpResultW, sometimes naming the dataView property path. On any Exception, the handler
 * logs it and returns the response from buildHttpResultForException. The handlers share nothing
 * beyond the two injected services and the logger.
 */
package com.torvevio.platform.core.controller.dataview;

import com.torvevio.platform.core.controller.BaseController;
import com.torvevio.platform.core.controller.model.ResponseModel;
import com.torvevio.platform.core.entity.DataViewFieldEntity;
import com.torvevio.platform.core.service.dataview.DataViewFieldService;
import com.torvevio.platform.core.service.dataview.DataViewService;

import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;

import java.security.Principal;
import java.util.List;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PatchMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping(value = "/v1/nebula/dataViewFields")
public class DataViewFieldController extends BaseController {

	/**
	 * Records the message and stack trace of every exception caught by the handlers below before
	 * it becomes an error response.
	 */
	private static final Logger LOGGER = LoggerFactory.getLogger(DataViewFieldController.class);

	/**
	 * Backs every handler in this controller except findFieldsByDataViewCode.
	 */
	@Autowired
	private DataViewFieldService dataViewFieldEntityService;

	/**
	 * Used only by findFieldsByDataViewCode.
	 */
	@Autowired
	private DataViewService dataViewService;

	@ApiOperation("相关的创建过程，http接口。请注意该创建过程除了可以创建dataViewFieldEntity中的基本信息以外，还可以对dataViewFieldEntity中属于OneToMany关联的明细信息一同进行创建"
			+ "注意：创建操作传入的dataViewFieldEntityJSON对象，其主键信息不能有值，服务端将会自动为其赋予相关值。另外，创建操作成功后，系统将返回该对象的基本信息（不包括任何关联信息）")
	@PostMapping(value = "")
	public ResponseModel create(
			@RequestBody @ApiParam(name = "dataViewFieldEntity", value = "相关的创建过程，http接口。请注意该创建过程除了可以创建dataViewFieldEntity中的基本信息以外，还可以对dataViewFieldEntity中属于OneToMany关联的明细信息一同进行创建"
					+ "注意：创建操作传入的dataViewFieldEntityJSON对象，其主键信息不能有值，服务端将会自动为其赋予相关值。另外，创建操作成功后，系统将返回该对象的基本信息（不包括任何关联信息）") DataViewFieldEntity dataViewFieldEntity) {
		try {
			// The second argument is always false for requests through this endpoint, so callers
			// have no way to choose its value.
			DataViewFieldEntity current = this.dataViewFieldEntityService.create(dataViewFieldEntity, false);
			return buildHttpResultW(current);
		} catch (Exception e) {
			DataViewFieldController.LOGGER.error(e.getMessage(), e);
			return buildHttpResultForException(e);
		}
	}

	@ApiOperation("相关的更新过程，http接口。请注意该更新过程只会更新在模型层被标记为了updateable的属性，包括一般属性、ManyToOne和OneToOne性质的关联属性，而ManyToMany、OneToMany的关联属性，虽然也会传入，但需要开发人员自行在Service层完善其更新过程"
			+ "注意：修改操作传入的dataViewFieldEntityJSON对象，其主键信息必须有值，服务端将会验证这个主键值是否已经存在。另外，创建操作成功后，系统将返回该对象的基本信息（不包括任何关联信息）")
	@PatchMapping(value = "")
	public ResponseModel update(
			@RequestBody @ApiParam(name = "dataViewFieldEntity", value = "相关的更新过程，http接口。请注意该更新过程只会更新在模型层被标记为了updateable的属性，包括一般属性、ManyToOne和OneToOne性质的关联属性，而ManyToMany、OneToMany的关联属性，虽然也会传入，但需要开发人员自行在Service层完善其更新过程"
					+ "注意：修改操作传入的dataViewFieldEntityJSON对象，其主键信息必须有值，服务端将会验证这个主键值是否已经存在。另外，创建操作成功后，系统将返回该对象的基本信息（不包括任何关联信息）") DataViewFieldEntity dataViewFieldEntity) {
		try {
			// The whole posted entity is passed to the service. The controller does no check of
			// its own on the id before delegating.
			DataViewFieldEntity current = this.dataViewFieldEntityService.update(dataViewFieldEntity);
			return buildHttpResultW(current);
		} catch (Exception e) {
			DataViewFieldController.LOGGER.error(e.getMessage(), e);
			return buildHttpResultForException(e);
		}
	}

	@ApiOperation("按照对应的视图查询DataViewFieldEntity")
	@RequestMapping(value = "/findByDataView", method = RequestMethod.GET)
	public ResponseModel findByDataView(
			@RequestParam(value = "dataViewId") @ApiParam(value = "对应的视图") String dataViewId) {
		try {
			// This lookup returns a List, while findAuthTypeFieldsByDataView below returns a Set
			// of the same entity type.
			List<DataViewFieldEntity> result = this.dataViewFieldEntityService.findByDataView(dataViewId);
			// Both this list lookup and findDetailsById name the dataView property path.
			return buildHttpResultW(result, "dataView");
		} catch (Exception e) {
			DataViewFieldController.LOGGER.error(e.getMessage(), e);
			return buildHttpResultForException(e);
		}
	}

	@ApiOperation(value = "按照主键进行查询明细查询，查询的明细包括当前业务表单所有的关联属性。")
	@RequestMapping(value = "/findDetailsById", method = RequestMethod.GET)
	public ResponseModel findDetailsById(@RequestParam(value = "id") @ApiParam(value = "主键") String id) {
		try {
			DataViewFieldEntity result = this.dataViewFieldEntityService.findDetailsById(id);
			return buildHttpResultW(result, "dataView");
		} catch (Exception e) {
			DataViewFieldController.LOGGER.error(e.getMessage(), e);
			return buildHttpResultForException(e);
		}
	}

	/**
	 * 按照对应的视图查询设定了权限信息的DataViewFieldEntity
	 */
	@ApiOperation(value = "按照对应的视图查询设定了权限信息的DataViewFieldEntity")
	@RequestMapping(value = "/findAuthTypeFieldsByDataView", method = RequestMethod.GET)
	public ResponseModel findAuthTypeFieldsByDataView(
			@RequestParam(value = "dataViewId") @ApiParam(value = "对应的视图") String dataViewId) {
		try {
			// Unlike findByDataView, no property paths are passed when wrapping this set.
			Set<DataViewFieldEntity> result = this.dataViewFieldEntityService.findAuthTypeFieldsByDataView(dataViewId);
			return buildHttpResultW(result);
		} catch (Exception e) {
			DataViewFieldController.LOGGER.error(e.getMessage(), e);
			return buildHttpResultForException(e);
		}
	}

	@GetMapping(value = "/findFieldsByDataViewCode")
	@ApiOperation(value = "按照对应的视图查询当前用户能查询到的字段")
	public ResponseModel findFieldsByDataViewCode(
			@RequestParam(value = "dataViewCode") @ApiParam(value = "对应的视图") String dataViewCode) {
		try {
			// The principal is read through BaseController while the request is being handled and
			// is passed to the service together with dataViewCode.
			Principal principal = this.getPrincipal();
			// The result is a set of strings rather than DataViewFieldEntity objects, so no
			// property paths are named when wrapping it.
			Set<String> result = this.dataViewService.findFieldsByDataViewCode(dataViewCode,principal);
			return buildHttpResultW(result);
		} catch (Exception e) {
			DataViewFieldController.LOGGER.error(e.getMessage(), e);
			return buildHttpResultForException(e);
		}
	}
}
