/*
 * In-memory store factory for compiled Groovy classes. It always hands out one shared service
 * instance whose ConcurrentHashMap maps class name to compiled class, so saved classes live only
 * as long as this bean.
 */
package com.torvevio.platform.core.service.script.persistent;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.springframework.stereotype.Component;

/**
 * 基于内存的groovy编译信息持久化工厂：每次返回同一个存储，编译后的脚本按脚本编号缓存
 */
@Component("SimplePersistentGroovyServiceFactory")
public class SimplePersistentGroovyServiceFactory extends PersistentGroovyServiceFactory {

	private final PeristentGroovyClassService peristentGroovyClassService = new PeristentGroovyClassService() {
		// ConcurrentHashMap allows concurrent save and lookup, but rejects null class names and
		// null classes with NullPointerException.
		private final Map<String, Object> groovyClasses = new ConcurrentHashMap<String, Object>();

		@Override
		public void save(String className, Object groovyClass) {
			this.groovyClasses.put(className, groovyClass);
		}

		@Override
		public void delete(String className) {
			this.groovyClasses.remove(className);
		}

		@Override
		public Object findByClassName(String className) {
			return this.groovyClasses.get(className);
		}
	};

	@Override
	public PeristentGroovyClassService createPeristentGroovyClassService() {
		return this.peristentGroovyClassService;
	}
}
