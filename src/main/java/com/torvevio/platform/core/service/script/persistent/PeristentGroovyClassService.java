package com.torvevio.platform.core.service.script.persistent;

/**
 * 持久化groovyclass编译信息
 * <p>
 * 保存/删除/查询持久化groovyclass编译信息
 * </p>
 */
public interface PeristentGroovyClassService {
	/**
	 * 保存持久化groovyclass编译信息
	 *
	 * @param className   groovy类名
	 * @param groovyClass 新的groovyClass编译信息
	 */
	void save(String className, Object groovyClass);
	/**
	 * 删除持久化groovyclass编译信息
	 *
	 * @param className groovy类名
	 */
	void delete(String className);
	/**
	 * 查询持久化groovyclass编译信息
	 *
	 * @param className groovy类名
	 * @return 持久化的groovyclass编译信息
	 */
	Object findByClassName(String className);
}
