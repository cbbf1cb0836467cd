/*
 * Invokes a registered service method by its name. The posted InputParamsModel is checked, and the
 * method's stored ServicableMethodEntity is looked up by serviceName. The whole model is then
 * passed in a map to either writeInvoke or readInvoke, chosen by the entity's usedScope. The
 * result is wrapped as a page, an iterable or a single value, each time with the entity's
 * comma-separated returnPropertiesFilter as property names. Validation failures and invocation
 * errors both land in the catch block and come back as an error response.
 */
package com.torvevio.platform.core.controller;

import com.torvevio.platform.core.controller.model.ResponseModel;
import com.torvevio.platform.core.entity.ServicableMethodEntity;
import com.torvevio.platform.core.service.serviceable.ServicableMethodService;
import com.torvevio.platform.core.service.serviceable.model.InputParamsModel;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiImplicitParam;
import io.swagger.annotations.ApiImplicitParams;
import io.swagger.annotations.ApiOperation;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.Validate;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Page;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@Api(value="StaticFormProxyController", tags={"向外界暴露的服务源接口信息"})
@RestController
@RequestMapping(value = "/v1/nebula/servicableMethods")
public class StaticFormProxyController extends BaseController{
	@Autowired
	private ServicableMethodService servicableMethodService;

	// Shared empty array used whenever the entity has no filter, so no call allocates its own.
	private static final String[] EMPTY_STRING_ARR = new String[0];

	private static final Logger LOGGER = LoggerFactory.getLogger(StaticFormProxyController.class);


	@ApiOperation(value = "根据所暴露的服务源，用动态代理的方式调用接口，该功能会使用缓存机制",
					notes = "该方法必须包含serviceName的值。"
							+ "model参数包含4部分：serviceName服务名(必传)，"+
							"params" +
							"是k-v结构的，"+
							"customData"+
							"也是k-v结构，" +
							"formData"+
							"是表单数据。")
	@ApiImplicitParams({
		@ApiImplicitParam(name = "model", value = "封装的传入参数（serviceName必传）", required = true)
	})
	@PostMapping(value = "/servicableMethodInvoke")
	public ResponseModel invoke(
			@RequestBody InputParamsModel model) {
		try {
			Validate.notNull(model, "未接收到任何数据，请检查!!");

			// Validate.notBlank rejects null, empty and whitespace-only names. Like the notNull
			// checks, its exception is caught below, so a bad request ends as an error response
			// rather than a thrown error.
			Validate.notBlank(model.getServiceName(), "服务源名称不能为空，请检查!!");
			ServicableMethodEntity entity = this.servicableMethodService.findDetailsByName(model.getServiceName());
			Validate.notNull(entity, "根据服务名%s，没有查询到服务的相关信息，请检查!!", model.getServiceName());

			Object result = null;
			Map<String, Object> params = new HashMap<>();
			// The model is the map's only entry, keyed by the fully qualified class name of
			// InputParamsModel.
			params.put(InputParamsModel.class.getName(), model);//放入封装的传入数据
			// Only an exact, case-sensitive "WRITE" selects writeInvoke; "READ", "write", null or
			// any other value goes to readInvoke.
			if(StringUtils.equals(entity.getUsedScope(), "WRITE")){
				result = this.servicableMethodService.writeInvoke(params);
			}else{
				result = this.servicableMethodService.readInvoke(params);
			}
			// A null result yields buildHttpResult() with no data argument.
			if(result == null){
				return buildHttpResult();
			}
			// Page is tested before Iterable because a Spring Data Page is itself Iterable and
			// would otherwise fall into the next branch. The cast also decides which
			// buildHttpResultW overload the compiler calls.
			if(Page.class.isAssignableFrom(result.getClass())){
				@SuppressWarnings("unchecked")
				Page<?> page = (Page<?>) result;
				// A filter of "id,name" becomes {"id","name"}. split does not trim, so "id, name"
				// yields " name" with a leading space.
				return buildHttpResultW(page,
						StringUtils.isBlank(entity.getReturnPropertiesFilter())?EMPTY_STRING_ARR:entity.getReturnPropertiesFilter().split(","));
			}else if (Iterable.class.isAssignableFrom(result.getClass())){
				@SuppressWarnings("unchecked")
				Iterable<?> iterable = (Iterable<?>) result;
				return buildHttpResultW(iterable,
						StringUtils.isBlank(entity.getReturnPropertiesFilter())?EMPTY_STRING_ARR:entity.getReturnPropertiesFilter().split(","));
			}else{
				return buildHttpResultW(result,
						StringUtils.isBlank(entity.getReturnPropertiesFilter())?EMPTY_STRING_ARR:entity.getReturnPropertiesFilter().split(","));
			}
		} catch (Exception e) {
			LOGGER.error(e.getMessage(), e);
			return buildHttpResultForException(e);
		}
	}
}
