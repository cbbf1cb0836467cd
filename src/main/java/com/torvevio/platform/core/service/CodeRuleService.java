package com.torvevio.platform.core.service;

import com.torvevio.platform.core.entity.CodeRuleEntity;

import java.util.Set;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;

/**
 * 代码规则(CodeRule)service接口
 *
 */
public interface CodeRuleService {

	/**
	 * 根据entity对象，新增代码规则，其中entity，必须包含ruleCode、ruleName、content等属性
	 * 
	 * @param entity 待输入的entity实体对象
	 * @return 返回新增后的实体对象
	 */
	public CodeRuleEntity create(CodeRuleEntity entity);

	/**
	 * 根据entity对象，更新代码规则实体，请注意代码规则的主体内容，以及内容长度的信息，并不是通过该方法来更新的
	 * 
	 * @param entity 待更新的实体信息
	 * @return 返回更新后的实体信息
	 */
	public CodeRuleEntity update(CodeRuleEntity entity);

	/**
	 * 根据编码规则的编号，更新对应的代码规则
	 * 
	 * @param ruleCode 代码规则编号
	 * @param content  待更新的内容数据
	 * @return 返回更新后的实体信息
	 */
	public CodeRuleEntity updateContent(String ruleCode, String content);

	/**
	 * 执行该编码规则，并且获得对应的需要返回的数据
	 * 
	 * @param ruleCode 代码规则编码
	 * @return 返回的需要生成的最终结果
	 */
	public String invoke(String ruleCode);
	
	/**
	 * 根据代码规则编码，获得对应的编码规则，而后返回其字符内容
	 * 
	 * @param ruleCode 代码规则编码
	 * @return 返回的编码规则的内容字符串
	 */
	public String findContentByCode(String ruleCode);

	/**
	 * 查询获取满足条件的集合，或者查询所有的数据
	 * 
	 * @param pageable 分页对象
	 * @param ruleCode 代码规则编号
	 * @param ruleName 代码规则名称
	 * @param content 代码规则内容
	 * @param remark 代码规则备注
	 * @return 返回的分页信息
	 */
	public Page<CodeRuleEntity> findByConditions(Pageable pageable, String ruleCode, String ruleName, String content,
		String remark);

	/**
	 * 根据主键，获取多个编码规则的详细信息，这里请注意，只会返回存在的编码规则的信息
	 * 
	 * @param ids 编码规则的主键id数组
	 * @return 返回与编码规则的主键id数组对应的实际存在的编码规则们的信息
	 */
	public Set<CodeRuleEntity> findDetailsByIds(String[] ids);
	
	/**
	 * 根据编码规则的id数组，获取该id数组在数据库中存在的数量
	 * 
	 * @param ids 待拿去校验的id数组
	 * @return 返回所有待校验id在数据库中的数量，如果为0，则认为全部不存在；如果为ids长度，则认为全部存在
	 */
	public int countByIds(String[] ids);
	
	/**
	 * 通过规则编码查找代码规则
	 * @param ruleCode 规则编码
	 * @return 代码规则
	 */
	CodeRuleEntity findByRuleCode(String ruleCode);
	
	/**
	 * 通过规则名称查找代码规则
	 * @param ruleName 规则名称
	 * @return 代码规则
	 */
	CodeRuleEntity findByRuleName(String ruleName);
}
