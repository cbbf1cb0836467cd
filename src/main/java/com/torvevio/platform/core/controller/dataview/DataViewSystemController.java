/*
 * REST handlers under /v1/nebula/dataViewSystems that create, update and look up data view system
 * records by passing each request to the injected service. Each handler wraps the service result
 * in a ResponseModel using the base controller's builders. Any exception is logged and turned into
 * an error response rather than thrown. The handlers share no state apart from the logger and the
 * service.
 */
package com.torvevio.platform.core.controller.dataview;

import com.torvevio.platform.core.controller.BaseController;
import com.torvevio.platform.core.controller.model.ResponseModel;
import com.torvevio.platform.core.entity.DataViewSystemEntity;
import com.torvevio.platform.core.service.dataview.DataViewSystemService;

import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PatchMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 * DataViewSystem 的 Http/Rest 方式访问的控制模块
 */
@RestController
@RequestMapping("/v1/nebula/dataViewSystems")
public class DataViewSystemController extends BaseController {
	
	/**
	 * Shared by all four handlers to log the full stack trace of any exception they catch.
	 */
	private static final Logger LOGGER = LoggerFactory.getLogger(DataViewSystemController.class);

	/**
	 * Injected by Spring; all persistence and lookup work is delegated here, so the handlers only
	 * translate between HTTP and service calls.
	 */
	@Autowired
	private DataViewSystemService dataViewSystemEntityService;
	
	@ApiOperation(value = "相关的创建过程，http接口。请注意该创建过程除了可以创建dataViewSystemEntity中的基本信息以外，还可以对dataViewSystemEntity中属于OneToMany关联的明细信息一同进行创建"
			+ "注意：创建操作传入的dataViewSystemEntityJSON对象，其主键信息不能有值，服务端将会自动为其赋予相关值。另外，创建操作成功后，系统将返回该对象的基本信息（不包括任何关联信息）"
	)
	@PostMapping(value = "")
	public ResponseModel create(
			@RequestBody @ApiParam(name="dataViewSystemEntity", value="相关的创建过程，http接口。请注意该创建过程除了可以创建dataViewSystemEntity中的基本信息以外，还可以对dataViewSystemEntity中属于OneToMany关联的明细信息一同进行创建"
			+ "注意：创建操作传入的dataViewSystemEntityJSON对象，其主键信息不能有值，服务端将会自动为其赋予相关值。另外，创建操作成功后，系统将返回该对象的基本信息（不包括任何关联信息）"
	) DataViewSystemEntity dataViewSystemEntity) {
		try {
			// The request body is handed to the service with the second argument fixed to false;
			// whatever the service returns is what the client sees.
			DataViewSystemEntity current = dataViewSystemEntityService.create(dataViewSystemEntity, false);
			return buildHttpResultW(current);
		} catch (Exception e) {
			// The broad catch means validation or persistence failures from the service reach the
			// client as a built error ResponseModel, not as an unhandled server error.
			LOGGER.error(e.getMessage(), e);
			return buildHttpResultForException(e);
		}
	}
	
	@ApiOperation(value = "相关的更新过程，http接口。请注意该更新过程只会更新在模型层被标记为了updateable的属性，包括一般属性、ManyToOne和OneToOne性质的关联属性，而ManyToMany、OneToMany的关联属性，虽然也会传入，但需要开发人员自行在Service层完善其更新过程"
			+ "注意：修改操作传入的dataViewSystemEntityJSON对象，其主键信息必须有值，服务端将会验证这个主键值是否已经存在。另外，创建操作成功后，系统将返回该对象的基本信息（不包括任何关联信息）"
	)
	@PatchMapping(value = "")
	public ResponseModel update(
			@RequestBody @ApiParam(name="dataViewSystemEntity", value="相关的更新过程，http接口。请注意该更新过程只会更新在模型层被标记为了updateable的属性，包括一般属性、ManyToOne和OneToOne性质的关联属性，而ManyToMany、OneToMany的关联属性，虽然也会传入，但需要开发人员自行在Service层完善其更新过程"
			+ "注意：修改操作传入的dataViewSystemEntityJSON对象，其主键信息必须有值，服务端将会验证这个主键值是否已经存在。另外，创建操作成功后，系统将返回该对象的基本信息（不包括任何关联信息）"
	) DataViewSystemEntity dataViewSystemEntity) {
		try {
			// The entity goes straight to the service, so any check on the primary key or on
			// existing records happens there.
			DataViewSystemEntity current = dataViewSystemEntityService.update(dataViewSystemEntity);
			return buildHttpResultW(current);
		} catch (Exception e) {
			LOGGER.error(e.getMessage(), e);
			return buildHttpResultForException(e);
		}
	}
	
	@ApiOperation(value = "按照对应的视图查询DataViewSystemEntity")
	@GetMapping("/findByDataView")
	public ResponseModel findByDataView(
			@RequestParam("dataViewId") @ApiParam("对应的视图") String dataViewId) {
		try {
			// dataViewId is a required query parameter, so Spring rejects a request that lacks it
			// before this line runs.
			List<DataViewSystemEntity> result = dataViewSystemEntityService.findByDataView(dataViewId);
			// The extra "dataView" argument is passed to the result builder along with the list;
			// findDetailsById passes the same value.
			return buildHttpResultW(result, "dataView");
		} catch (Exception e) {
			LOGGER.error(e.getMessage(), e);
			return buildHttpResultForException(e);
		}
	}
	
	@ApiOperation(value = "按照主键进行查询明细查询，查询的明细包括当前业务表单所有的关联属性。")
	@GetMapping("/findDetailsById")
	public ResponseModel findDetailsById(
			@RequestParam("id") @ApiParam("主键") String id) {
		try {
			// The lookup is by primary key alone.
			DataViewSystemEntity result = dataViewSystemEntityService.findDetailsById(id);
			return buildHttpResultW(result, "dataView");
		} catch (Exception e) {
			LOGGER.error(e.getMessage(), e);
			return buildHttpResultForException(e);
		}
	
	}}
