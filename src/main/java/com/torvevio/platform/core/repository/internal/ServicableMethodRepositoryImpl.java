/*
 * Searches method definitions with optional filters and returns a page with their properties
 * loaded. findByConditions builds one shared condition string and parameter map, appends them to a
 * distinct select that fetch-joins the properties and to a matching count, and hands both to the
 * queryByConditions default from PageRepositoryImpl. Before the page is returned,
 * transParamClassType rewrites the parameter class names of the loaded properties in place.
 */
package com.torvevio.platform.core.repository.internal;

import com.torvevio.platform.core.common.constant.ParamClassTypeConst;
import com.torvevio.platform.core.entity.ServicableMethodEntity;
import com.torvevio.platform.core.entity.ServicableMethodPropertyEntity;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.stereotype.Repository;

/**
 * 方法定义表的自定义方法实现
 *
 * 
 */
@Repository("ServicableMethodRepositoryImpl")
public class ServicableMethodRepositoryImpl implements ServicableMethodRepositoryCustom, PageRepositoryImpl {
	@Autowired
	@PersistenceContext
	private EntityManager entityManager;

	/**
	 * These names serve as both the sm. property name and the named parameter, except
	 * PROPERTY_CLASS_NAME, which is only a parameter and is matched against p.paramClass.
	 */
	private static final String USED_SCOPE = "usedScope";
	
	private static final String INTERFACE_NAME = "interfaceName";
	
	private static final String SIMPLE_METHOD_NAME = "simpleMethodName";
	
	private static final String RETURN_CLASS_NAME = "returnClassName";
	
	private static final String PROPERTY_CLASS_NAME = "propertyClassName";

	private static final String DESCRIPTION = "description";

	@Override
	public Page<ServicableMethodEntity> findByConditions(Pageable pageable, Map<String, Object> conditions) {
		// The fetch join yields one row per property, so distinct folds them back to one row per
		// method, and count(distinct sm) counts methods the same way.
		StringBuilder hql = new StringBuilder("select distinct sm from ServicableMethodEntity sm left join fetch sm.properties smp where 1=1 ");
		// 计数语句保留同样的关联
		StringBuilder countSql = new StringBuilder("select count(distinct sm) from ServicableMethodEntity sm left join sm.properties smp where 1=1 ");
		StringBuilder condition = new StringBuilder();
		Map<String, Object> parameters = new HashMap<String, Object>();
		Object usedScope = conditions.get(USED_SCOPE);
		if (usedScope != null) {
			condition.append(" and sm." + USED_SCOPE + " = :" + USED_SCOPE + " ");
			parameters.put(USED_SCOPE, usedScope);
		}

		// A blank or missing projectName does not turn this filter off: it then matches only
		// methods whose projectName is empty or null.
		String projectName = (String) conditions.get("projectName");
		if(StringUtils.isNotBlank(projectName)) {
			condition.append(" and sm.projectName = :projectName");
			parameters.put("projectName", projectName);
		}else {
			condition.append(" and (sm.projectName = '' or sm.projectName is null)");
		}

		Object name = conditions.get("name");
		if (name != null) {
			// This is a substring match, so name abc becomes the pattern %abc%.
			condition.append(" and sm.name like CONCAT('%', CONCAT(:name, '%')) ");
			parameters.put("name", name);
		}

		Object interfaceName = conditions.get(INTERFACE_NAME);
		if (interfaceName != null) {
			condition.append(" and sm." + INTERFACE_NAME + " = :" + INTERFACE_NAME + " ");
			parameters.put(INTERFACE_NAME, interfaceName);
		}

		Object simpleMethodName = conditions.get(SIMPLE_METHOD_NAME);
		if (simpleMethodName != null) {
			condition.append(" and sm." + SIMPLE_METHOD_NAME + " = :" + SIMPLE_METHOD_NAME + " ");
			parameters.put(SIMPLE_METHOD_NAME, simpleMethodName);
		}

		Object returnClassName = conditions.get(RETURN_CLASS_NAME);
		if (returnClassName != null) {
			condition.append(" and sm." + RETURN_CLASS_NAME + " = :" + RETURN_CLASS_NAME + " ");
			parameters.put(RETURN_CLASS_NAME, returnClassName);
		}

		Object propertyClassName = conditions.get(PROPERTY_CLASS_NAME);
		if (propertyClassName != null) {
			// Filtering through a subquery, rather than on smp, keeps the fetched properties
			// collection whole instead of narrowing it to the matching rows.
			condition.append(" and exists (select p from ServicableMethodEntity sm2 join sm2.properties p where sm2 = sm and p.paramClass = :" + PROPERTY_CLASS_NAME + ") ");
			parameters.put(PROPERTY_CLASS_NAME, propertyClassName);
		}
		Object description = null;
		if(conditions != null){
			description = conditions.get(DESCRIPTION);
		}
		if (description != null) {
			condition.append(" AND sm." + DESCRIPTION + " like CONCAT('%',:" + DESCRIPTION + ",'%') ");
			parameters.put(DESCRIPTION, description);
		}

		// The same condition text goes to both statements, and ordering by name descending is
		// added only to the select.
		hql.append(condition).append(" order by sm.name desc ");
		countSql.append(condition);
		// JPQL mode is used, so no result class is needed.
		Page<ServicableMethodEntity> page = this.queryByConditions(entityManager, hql.toString(), countSql.toString(), parameters, pageable, false, null);
		// The return value is ignored because the entities inside page are changed directly.
		this.transParamClassType(page.getContent());
		return page;
	}

	/**
	 * 对基础类型的参数类型进行翻译转换
	 */
	private List<ServicableMethodEntity> transParamClassType(List<ServicableMethodEntity> resutls) {
		// For each property whose paramClass is a key in the ParamClassTypeConst base-class map,
		// paramClass is replaced with the string form of the mapped value, and all other
		// properties, and methods without properties, are left as they are.
		for (ServicableMethodEntity method : resutls) {
			if(method.getProperties() != null && method.getProperties().size() > 0) {
				for (ServicableMethodPropertyEntity param : method.getProperties()) {
					if (ParamClassTypeConst.baseClassMapContainsKey(param.getParamClass())) {
						param.setParamClass(ParamClassTypeConst.getBaseClass(param.getParamClass()).toString());
					}
				}
			}
		}
		return resutls;
	}
}
