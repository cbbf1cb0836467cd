package com.torvevio.platform.core.service;

import com.torvevio.platform.core.entity.ScriptEntity;
import com.torvevio.platform.core.service.invoke.InvokeProxyException;
import com.torvevio.platform.core.service.script.model.ScriptInputParamsModel;

import java.util.Map;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;

/**
 * Groovy脚本服务对象服务对象接口
 */
public interface ScriptService {

	/**
	 * 根据条件查询脚本对象
	 * 
	 * @param pageable - 分页对象
	 * @param code     - 脚本编码
	 * @param name     - 脚本名称
	 * @return 返回符合条件的脚本对象分页列表
	 */
	public Page<ScriptEntity> findByConditions(Pageable pageable, String code, String name);

	/**
	 * 根据传入的脚本的编号，进行实体对象的查找
	 * 
	 * @param id - 脚本内码
	 * @return 返回找到的脚本对象
	 */
	public ScriptEntity findById(String id);

	/**
	 * 根据传入的脚本的名称，进行实体对象的查找
	 * 
	 * @param name - 脚本名称
	 * @return 返回找到的脚本对象
	 */
	public ScriptEntity findByName(String name);

	/**
	 * 根据脚本名称，找寻脚本的正文
	 * 
	 * @param name - 脚本名称
	 * @return 返回脚本正文
	 */
	public String findContentByName(String name);

	/**
	 * 根据脚本内码，找寻脚本的正文
	 * 
	 * @param id 脚本内码
	 * @return 返回脚本正文
	 */
	public String findContentById(String id);

	/**
	 * @param entity 脚本实体对象
	 * @param text   脚本正文
	 * @return 返回新创建的脚本对象
	 */
	public ScriptEntity create(ScriptEntity entity, String text);

	/**
	 * @param entity - 脚本实体对象
	 * @param text   脚本正文
	 * @return 返回更新后的脚本对象
	 */
	ScriptEntity update(ScriptEntity entity, String text);

	/**
	 * 执行脚本
	 * 
	 * @param scriptName - 脚本名称
	 * @param o          脚本输入参数
	 * @return 执行脚本后的结果
	 * 
	 * @throws InvokeProxyException 脚本执行失败时抛出
	 */
	public Map<String, Object> invoke(String scriptName, Map<String, Object> o) throws InvokeProxyException;

	/**
	 * 执行脚本
	 * 
	 * @param model 脚本输入参数模型
	 * @return 执行脚本后的结果
	 * 
	 * @throws InvokeProxyException 脚本执行失败时抛出
	 */
	public Object invoke(ScriptInputParamsModel model) throws InvokeProxyException;

}
