package com.torvevio.platform.core.service;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.torvevio.platform.core.entity.RemoteServiceEntity;

import java.util.Set;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;

/**
 * 远程调用服务对象服务对象接口
 */
public interface RemoteServiceService {

	/**
	 * 该方法主要用于保存/修改远程调用服务的主表内容之前的属性校验
	 * 
	 * @param code 远程调用服务内码
	 * @param name 远程调用服务名称
	 * @return 校验结果
	 */
	public JSON valid(String code, String name);

	/**
	 * 创建远程调用服务的主表信息<br/>
	 * <strong>注意：本方法只创建服务的主表信息，如果是通过文件导入写入相关信息，请调用 importJson</strong>
	 * 
	 * @param code 远程调用服务内码
	 * @param name 远程调用服务名称
	 * @return 创建的远程调用服务
	 */
	public RemoteServiceEntity create(String code, String name);

	/**
	 * 创建远程调用服务的主表信息<br/>
	 * <strong>注意：本方法只创建服务的主表信息，如果是通过文件导入写入相关信息，请调用 importJson</strong>
	 * 
	 * @param entity 远程调用服务实体
	 * @return 创建的远程调用服务
	 */
	public RemoteServiceEntity create(RemoteServiceEntity entity);

	/**
	 * 修改远程调用服务主表基本信息
	 * 
	 * @param code 远程调用服务内码
	 * @param name 远程调用服务名称
	 * @return 修改后的远程调用服务
	 */
	public RemoteServiceEntity update(String code, String name);

	/**
	 * 禁用远程调用服务
	 * 
	 * @param code 远程调用服务内码
	 * @return 返回禁用的远程调用服务信息
	 */
	public RemoteServiceEntity disable(String code);

	/**
	 * 通过传入的Json字符串，将远程调用服务进行完整导入
	 * 
	 * @param json 远程调用服务的Json串
	 * @return 返回创建成功后，生成的JSON入参和出参对象
	 */
	public JSONArray importJson(String json);

	/**
	 * 根据远程调用服务的code，在输入参数的基础上，调用远程调用服务，并返回调用结果
	 * 
	 * @param code        远程调用服务内码
	 * @param inputParams 输入参数
	 * @return 返回该远程调用服务调用之后的结果信息
	 */
	public JSON execute(String code, String inputParams);

	/**
	 * 根据远程调用内码，查询包含输入参数和输出参数在内的，所有与该远程调用相关的信息
	 * 
	 * @param code 远程调用服务内码
	 * @return 返回该远程调用服务的所有相关信息
	 */
	public JSON findCompleteByCode(String code);

	/**
	 * 根据远程调用内码，查询包含输入参数和输出参数在内的，所有与远程调用相关的信息，并将其转换成JSON字符串返回
	 * 
	 * @param code 远程调用服务内码
	 * @return 返回该远程调用服务的所有相关信息，并将其转换成JSON字符串返回
	 */
	public String findJsonByCode(String code);

	/**
	 * 根据传入的内码，查询远程调用服务的实体，只返回主表信息（不包含输入输出参数）
	 * 
	 * @param code 远程调用服务内码
	 * @return 返回该远程调用服务的实体
	 */
	public RemoteServiceEntity findByCode(String code);

	/**
	 * 根据传入的远程调用服务实体编号集合，查询每个远程调用服务需要输入和输出参数信息
	 * 
	 * @param id 远程调用服务实体集合编号
	 * @return 返回该远程调用服务相关联的输入参数和输出参数信息
	 */
	public Set<RemoteServiceEntity> findDetailsByIds(String[] id);

	/**
	 * 根据给分条件，对满足条件的远程调用服务进行批量查询
	 * 
	 * @param authInfoCode 组织ID
	 * @param code         远程调用服务ID
	 * @param name         远程调用服务名称
	 * @param category     远程调用服务分类
	 * @param status       远程调用服务状态
	 * @param pageable     分页对象
	 * @return 返回满足条件的远程调用服务实体集合
	 */
	public Page<RemoteServiceEntity> findByConditions(Integer authInfoCode, String code, String name, String category,
			Integer status, Pageable pageable);

	/**
	 * 根据条件获取该远程调用服务的数量
	 * 
	 * @param code 远程调用服务编号集合
	 * @return 该远程调用服务的数量
	 */
	public int countByIds(String[] code);

	/**
	 * 启用一个远程调用服务
	 * 
	 * @param code 远程调用服务内码
	 * @return 返回启用的远程调用服务
	 */
	public RemoteServiceEntity enable(String code);

	/**
	 * 更新远程调用服务信息
	 * 
	 * @param code   远程调用服务内码
	 * @param status 远程调用服务状态
	 */
	public void updateRemoteService(String code, Integer status);

}
