package com.torvevio.platform.core.repository;

import com.torvevio.platform.core.entity.CodeRuleEntity;
import com.torvevio.platform.core.repository.internal.CodeRuleRepositoryCustom;

import java.util.Set;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.JpaSpecificationExecutor;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;
import org.springframework.stereotype.Repository;

/**
 * Code rule queries. countByIds counts matching rows, not array entries. For example, ids
 * {"a","a"} with "a" stored gives 1, so compare the result against distinct ids.
 * countByRuleNameWithoutId excludes the rule being edited. A null id makes "not in" match nothing,
 * so it counts 0. findByRuleCode and findByRuleName throw if more than one row matches.
 */
@Repository("CodeRuleRepository")
public interface CodeRuleRepository extends JpaRepository<CodeRuleEntity, String>, JpaSpecificationExecutor<CodeRuleEntity>,
    CodeRuleRepositoryCustom {

  /**
   * 根据code获取关联更多实体的详情.
   *
   * @param code 唯一标识
   * @return 详情
   */
  @Query(value = "select cgr from CodeRuleEntity cgr  left join fetch cgr.script  left join fetch cgr.createUser  left join fetch cgr.modifyUser where cgr.ruleCode = :code")
  CodeRuleEntity findDetailByCode(@Param("code") String code);

  /**
   * 通过编码获取规则.
   *
   * @param ruleCode 规则编码
   * @return 规则
   */
  CodeRuleEntity findByRuleCode(String ruleCode);

  /**
   * 通过命名获取规则.
   *
   * @param ruleName 规则命名
   * @return 规则
   */
  CodeRuleEntity findByRuleName(String ruleName);

  /**
   * 根据id获取关联更多实体的详情.
   *
   * @param ids 唯一标识
   * @return 详情
   */
  @Query(value = "select cgr from CodeRuleEntity cgr  left join fetch cgr.script  left join fetch cgr.createUser  left join fetch cgr.modifyUser where cgr.id in (:ids)")
  Set<CodeRuleEntity> findDetailsByIds(@Param("ids") String[] ids);

  /**
   * 判断是否存在主键.
   *
   * @param ids 主键
   * @return 数量
   */
  @Query(value = "select count(id) from engine_code_rule where engine_code_rule.id in (:ids)", nativeQuery = true)
  int countByIds(@Param("ids") String[] ids);

  /**
   * 通过名称获取数量.
   *
   * @param name 名称
   * @param id ID
   * @return 数量
   */
  @Query(value = "select count(*) from CodeRuleEntity cr where cr.ruleName = :name and cr.id not in (:id)")
  long countByRuleNameWithoutId(@Param("name") String name, @Param("id") String id);
}
