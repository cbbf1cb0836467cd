package com.torvevio.platform.core.service.script.persistent;

/**
 * 数据持久化层动态编译Groovy类处理工厂
 */
public abstract class PersistentGroovyServiceFactory {
	/**
	 * 生产新的Groovy持久化服务管理类
	 * 
	 * @return Groovy持久化服务管理类
	 */
	public abstract PeristentGroovyClassService createPeristentGroovyClassService();
}
