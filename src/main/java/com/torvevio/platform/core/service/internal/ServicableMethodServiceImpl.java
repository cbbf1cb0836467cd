/*
 * Spring service that stores, searches, deletes and invokes service-method records. create checks
 * six required text fields, saves and flushes the method, then links each attached property back
 * to it and hands it to the property service. Deletion and search use the application name from
 * PlatformContext: deletion removes that app's rows, or rows with a blank project name when the
 * app name is blank. The two invoke methods each fetch a named InvokeProxy bean and pass it the
 * parameter map.
 */
package com.torvevio.platform.core.service.internal;

import com.torvevio.platform.core.common.PlatformContext;
import com.torvevio.platform.core.entity.ServicableMethodEntity;
import com.torvevio.platform.core.entity.ServicableMethodPropertyEntity;
import com.torvevio.platform.core.repository.ServicableMethodPropertyRepository;
import com.torvevio.platform.core.repository.ServicableMethodRepository;
import com.torvevio.platform.core.service.invoke.InvokeProxy;
import com.torvevio.platform.core.service.invoke.InvokeProxyException;
import com.torvevio.platform.core.service.serviceable.ServicableMethodPropertyService;
import com.torvevio.platform.core.service.serviceable.ServicableMethodService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.transaction.Transactional;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.Validate;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationContext;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageRequest;
import org.springframework.data.domain.Pageable;
import org.springframework.stereotype.Service;

/**
 * 描述：KuiperServiceMethod 管理服务的服务层实现类
 */
@Service("KuiperServiceMethodServiceImpl")
public class ServicableMethodServiceImpl implements ServicableMethodService {

	@Autowired
	private ServicableMethodRepository servicableMethodRepository;
	@Autowired
	private ServicableMethodPropertyRepository servicableMethodPropertyRepository;
	@Autowired
	private ServicableMethodPropertyService servicableMethodPropertyService;
	@Autowired
	private ApplicationContext applicationContext;
	@Autowired
	private PlatformContext platformContext;

	@Override
	@Transactional
	public void create(ServicableMethodEntity serviceMethod) {
		String name = serviceMethod.getName();
		// Each check throws on null or blank input before anything is saved, so an invalid entity
		// never reaches the repository.
		Validate.notBlank(name, "未发现KuiperServiceMethod中的name属性，请检查!!");
		String desc = serviceMethod.getDescription();
		Validate.notBlank(desc, "未发现KuiperServiceMethod中的desc属性，请检查!!");
		String methodName = serviceMethod.getMethodName();
		Validate.notBlank(methodName, "未发现方法信息，请检查!!");
		String interfaceName = serviceMethod.getInterfaceName();
		Validate.notBlank(interfaceName, "未发现接口方法定义信息，请检查!!");
		String returnClassName = serviceMethod.getReturnClassName();
		Validate.notBlank(returnClassName, "未发现接口方法定义返回信息，请检查!!");
		String simpleMethodName = serviceMethod.getSimpleMethodName();
		Validate.notBlank(simpleMethodName, "未发现方法简称信息，请检查!!");
		// The method is saved and flushed before its properties are created, so each property is
		// linked to a method row that is already written.
		this.servicableMethodRepository.saveAndFlush(serviceMethod);
		// A null properties collection skips this step, and an empty one creates nothing.
		if (null != serviceMethod.getProperties()) {
			List<ServicableMethodPropertyEntity> properties = new ArrayList<>(serviceMethod.getProperties());
			if (!properties.isEmpty()) {
				for (ServicableMethodPropertyEntity serviceMethodProperty : properties) {
					// The back-reference to the owning method is set before the property is
					// created.
					serviceMethodProperty.setServiceMethod(serviceMethod);
					this.servicableMethodPropertyService.create(serviceMethodProperty);
				}
			}
		}
	}

	@Override
	@Transactional
	public void deleteServiceMethodAndProperties() {
		String appName = this.platformContext.getAppName();
		if(StringUtils.isNotBlank(appName)) {
			// Properties are deleted before methods because each property row points at its
			// method.
			this.servicableMethodPropertyRepository.deleteByProjectName(appName);
			this.servicableMethodRepository.deleteByProjectName(appName);
		} else {
			// A blank app name does not delete every row; it removes only rows whose project name
			// is blank.
			this.servicableMethodPropertyRepository.deleteByBlankProjectName();
			this.servicableMethodRepository.deleteByBlankProjectName();
		}
	}

	@Override
	public Page<ServicableMethodEntity> findByConditions(Pageable pageable, String name, String description,
			String interfaceName, String simpleMethodName, String returnClassName, String propertyClassName,
			String usedScope) {
		// usedScope is the only required filter. The other filters are added only when non-blank,
		// so blank ones do not narrow the search. projectName is always added, even when the app
		// name is null.
		Validate.notBlank(usedScope, "服务源的应用范围不能为空，请检查!!");
		Map<String, Object> conditions = new HashMap<>();
		conditions.put("usedScope", usedScope);
		conditions.put("projectName", this.platformContext.getAppName());
		if (StringUtils.isNotBlank(name)) {
			conditions.put("name", name);
		}
		if (StringUtils.isNotBlank(description)) {
			conditions.put("description", description);
		}
		if (StringUtils.isNotBlank(interfaceName)) {
			conditions.put("interfaceName", interfaceName);
		}
		if (StringUtils.isNotBlank(simpleMethodName)) {
			conditions.put("simpleMethodName", simpleMethodName);
		}
		if (StringUtils.isNotBlank(returnClassName)) {
			conditions.put("returnClassName", returnClassName);
		}
		if (StringUtils.isNotBlank(propertyClassName)) {
			conditions.put("propertyClassName", propertyClassName);
		}
		// A null pageable defaults to the first page of 50 records.
		if (pageable == null) {
			pageable = PageRequest.of(0, 50);
		}
		return this.servicableMethodRepository.findByConditions(pageable, conditions);
	}

	@Override
	public ServicableMethodEntity findDetailsByName(String name) {
		Validate.notBlank(name, "服务源名称不能为空，请检查!!");
		// Unlike findByName, the result is returned without a null check.
		return this.servicableMethodRepository.queryDetailsByName(name);
	}

	@Override
	public ServicableMethodEntity findByName(String name) {
		Validate.notBlank(name, "服务源名称不能为空，请检查!!");
		ServicableMethodEntity entity = servicableMethodRepository.queryByName(name);
		// A missing record makes Validate.notNull throw NullPointerException with this message, so
		// the method never returns null.
		Validate.notNull(entity, "根据服务name值，未获取到服务信息，请检查!!");
		return entity;
	}

	@Override
	public Object writeInvoke(Map<String, Object> params) throws InvokeProxyException {
		// The proxy bean is looked up by name on every call, even when the parameters are empty
		// and it goes unused.
		InvokeProxy writeServicableProxy = applicationContext.getBean("WriteServicableProxy", InvokeProxy.class);
		Object result = null;
		// A null or empty parameter map skips the proxy and returns null.
		if (params != null && !params.isEmpty()) {
			result = writeServicableProxy.doHandle(params);
		}
		return result;
	}

	@Override
	public Object readInvoke(Map<String, Object> params) throws InvokeProxyException {
		// Same flow as writeInvoke but through the read proxy bean; a null or empty map again
		// returns null.
		InvokeProxy readServicableProxy = applicationContext.getBean("ReadServicableProxy", InvokeProxy.class);
		Object result = null;
		if (params != null && !params.isEmpty()) {
			result = readServicableProxy.doHandle(params);
		}
		return result;
	}
}
