/*
 * Checks a method-parameter record before saving it. The record must be linked to its parent
 * method and must have a parameter type and an index, and type 4 also needs a non-blank modelType.
 * It is written with saveAndFlush, so constraint errors surface inside this call.
 */
package com.torvevio.platform.core.service.internal;

import com.torvevio.platform.core.entity.ServicableMethodEntity;
import com.torvevio.platform.core.entity.ServicableMethodPropertyEntity;
import com.torvevio.platform.core.repository.ServicableMethodPropertyRepository;
import com.torvevio.platform.core.service.serviceable.ServicableMethodPropertyService;

import javax.transaction.Transactional;

import org.apache.commons.lang3.Validate;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 可暴露服务方法属性服务实现
 * 
 */
@Service("ServicableMethodPropertyServiceImpl")
public class ServicableMethodPropertyServiceImpl implements ServicableMethodPropertyService {

	@Autowired
	private ServicableMethodPropertyRepository servicableMethodPropertyRepository;

	@Override
	@Transactional
	public void create(ServicableMethodPropertyEntity serviceMethodProperty) {
		// A null argument fails here with a NullPointerException before any validation message is
		// produced.
		ServicableMethodEntity serviceMethod = serviceMethodProperty.getServiceMethod();
		Validate.notNull(serviceMethod, "没有发现当前明细信息的暴露服务，请检查!!");
		Integer paramType = serviceMethodProperty.getParamType();
		Validate.notNull(paramType, "必须记录当前参数的参数形态类型!!");
		// Of all the parameter types, only the value 4 also requires modelType.
		if (paramType.intValue() == 4) {
			String modelType = serviceMethodProperty.getModelType();
			Validate.notBlank(modelType, "当参数形态为业务性质的Model Object时，必须记录这个model object的完整类型!!");
		}
		Integer propertyIndex = serviceMethodProperty.getPropertyIndex();
		Validate.notNull(propertyIndex, "必须给定参数的索引号，请检查!!");
		servicableMethodPropertyRepository.saveAndFlush(serviceMethodProperty);
	}

}
