/*
 * Read-only facade over the persistent model held by SaturnContext. Each method fetches the class,
 * property or relation service from the context on every call and delegates one lookup to it. Only
 * findAllMainPersistentClasses adds logic of its own, narrowing the full class list to classes
 * that declare a property named formInstanceId. The service keeps no state besides the injected
 * context.
 */
package com.torvevio.platform.core.service.internal;

import com.torvevio.platform.core.service.NebulaStaticPersistentService;
import com.torvevio.platform.saturn.context.SaturnContext;
import com.torvevio.platform.saturn.context.service.PersistentClassService;
import com.torvevio.platform.saturn.context.service.PersistentPropertyService;
import com.torvevio.platform.saturn.context.service.PersistentRelationService;
import com.torvevio.platform.saturn.model.PersistentClass;
import com.torvevio.platform.saturn.model.PersistentProperty;
import com.torvevio.platform.saturn.model.PersistentRelation;

import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service("NebulaStaticPersistentServiceImpl")
public class NebulaStaticPersistentServiceImpl implements NebulaStaticPersistentService {
	@Autowired
	private SaturnContext saturnContext;

	@Override
	public List<PersistentClass> findAllPersistentClasses() {
		PersistentClassService persistentClassService = saturnContext.getPersistentClassService();
		return persistentClassService.queryAllClasses();
	}

	/**
	 * 获取所有含有 formInstanceId 属性的主类
	 */
	@Override
	public List<PersistentClass> findAllMainPersistentClasses() {
		PersistentClassService persistentClassService = saturnContext.getPersistentClassService();
		List<PersistentClass> persistentClasses = persistentClassService.queryAllClasses();
		// A null or empty result becomes an empty list, so callers get an empty list rather than
		// null.
		if (persistentClasses == null || persistentClasses.isEmpty()) {
			return Collections.emptyList();
		}
		// A class is kept only if one of its property names equals formInstanceId exactly. The
		// check is case-sensitive and null-safe, and classes without properties are dropped.
		// Example: of two classes with properties [id, formInstanceId] and [id, name], only the
		// first survives.
		persistentClasses =persistentClasses.stream().filter(item ->{
			List<PersistentProperty> persistentProperties = item.getProperties();
			if (persistentProperties == null || persistentProperties.isEmpty()) {
				return false;
			}
			for (PersistentProperty persistentProperty :persistentProperties) {
				if (StringUtils.equals(persistentProperty.getPropertyName(), "formInstanceId")) {
					return true;
				}
			}
			return false;
		}).collect(Collectors.toList());
		return persistentClasses;
	}

	/**
	 * className is passed on without a blank check, so what an empty or unknown name returns
	 * depends on PersistentClassService.
	 */
	@Override
	public PersistentClass findByPersistentClass(String className) {
		PersistentClassService persistentClassService = saturnContext.getPersistentClassService();
		return persistentClassService.queryByClassName(className);
	}

	/**
	 * The primary-key lookup is delegated entirely to PersistentPropertyService, with no handling
	 * of a missing class.
	 */
	@Override
	public PersistentProperty findPkPropertyByClass(String className) {
		PersistentPropertyService persistentPropertyService = saturnContext.getPersistentPropertyService();
		return persistentPropertyService.findPrimaryKey(className);
	}

	/**
	 * Both the class name and the target-side property name go to the relation service unchanged,
	 * and its result is returned as is.
	 */
	@Override
	public PersistentRelation findByTargetPropertyName(String className, String propertyName) {
		PersistentRelationService persistentRelationService = saturnContext.getPersistentRelationService();
		return persistentRelationService.findByTargetPropertyName(className, propertyName);
	}

}
