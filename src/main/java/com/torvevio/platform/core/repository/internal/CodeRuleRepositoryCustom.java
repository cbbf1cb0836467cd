/*
 * Declares one paged lookup of CodeRuleEntity filtered by a map of named conditions; the query
 * itself lives in the implementing class.
 */
package com.torvevio.platform.core.repository.internal;

import com.torvevio.platform.core.entity.CodeRuleEntity;

import java.util.Map;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.stereotype.Repository;

/**
 * Registered under the explicit bean name "CodeRuleRepositoryCustom".
 */
@Repository("CodeRuleRepositoryCustom")
public interface CodeRuleRepositoryCustom {

    /**
     * 通过一定的条件进行编码规则的分页查询
     *
     * @param pageable 页面对象
     * @param conditions 条件
     * @return 分页结果
     */
    public Page<CodeRuleEntity> findByConditions(Pageable pageable, Map<String, Object> conditions);

}
