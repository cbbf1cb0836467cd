/*
 * Serves a paged, filtered listing of serviceable method records over HTTP GET. The optional
 * filters and the mandatory usedScope are read from the query string and passed, together with the
 * page request, to ServicableMethodService.findByConditions. The resulting page is wrapped by the
 * inherited buildHttpResultW along with the property name "properties". Any exception from the
 * service is logged and turned into an error response rather than propagated.
 */
package com.torvevio.platform.core.controller;

import com.torvevio.platform.core.controller.model.ResponseModel;
import com.torvevio.platform.core.entity.ServicableMethodEntity;
import com.torvevio.platform.core.service.serviceable.ServicableMethodService;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;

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

@Api(value="ServicableMethodController", tags={"向外界暴露的服务源接口信息"})
@RestController
@RequestMapping(value = "/v1/nebula/servicableMethods")
public class ServicableMethodController extends BaseController{
	private static final Logger LOGGER = LoggerFactory.getLogger(ServicableMethodController.class);

	@Autowired
	private ServicableMethodService servicableMethodService;

	// usedScope is the only required parameter, so Spring rejects a request that lacks it before
	// this method runs, while every other filter arrives as null when omitted. When the request
	// gives no page size, @PageableDefault(50) yields pages of 50 rows.
	@ApiOperation(value = "按照条件搜索可用服务源列表，支持分页但不支持模糊查询")
	@GetMapping(value = "/findByConditions")
	public ResponseModel findByConditions(
			@ApiParam(name = "name", value = "可能的服务源标识名称", required = false) @RequestParam(required = false, name = "name") String name,
			@ApiParam(name = "description", value = "方法中文描述（支持模糊查询）", required = false) @RequestParam(required = false, name = "description") String description,
			@ApiParam(name = "interfaceName", value = "可能的服务源完整接口类名查询条件", required = false) @RequestParam(required = false, name = "interfaceName") String interfaceName,
			@ApiParam(name = "simpleMethodName", value = "可能的服务源方法名简称查询条件", required = false) @RequestParam(required = false, name = "simpleMethodName") String simpleMethodName,
			@ApiParam(name = "returnClassName", value = "可能的返回值classname（全名）作为查询条件", required = false) @RequestParam(required = false, name = "returnClassName") String returnClassName,
			@ApiParam(name = "propertyClassName", value = "可能的参数类型classname（全名）作为查询条件", required = false) @RequestParam(required = false, name = "propertyClassName") String propertyClassName,
			@ApiParam(name = "usedScope", value = "服务源方法的应用范围：目前支持：读操作(READ)，写操作(WRITE)", required = true) @RequestParam(required = true, value = "usedScope") String usedScope,
			@PageableDefault(50) org.springframework.data.domain.Pageable pageable) {
		try {
			// The service takes the Pageable first and usedScope last, which is a different order
			// from the HTTP parameters above, so any change here must follow the service
			// signature.
			Page<ServicableMethodEntity> page = this.servicableMethodService.
					findByConditions(pageable, name, description, interfaceName, simpleMethodName, returnClassName, propertyClassName,usedScope);
			// The page is handed on with the single property name "properties"; what that name
			// does to the output is decided inside buildHttpResultW.
			return this.buildHttpResultW(page,"properties");
		} catch (Exception e) {
			// Catching Exception rather than RuntimeException means checked failures from the
			// service also end up in buildHttpResultForException.
			LOGGER.error(e.getMessage(), e);
			return buildHttpResultForException(e);
		}
	}

}
