/*
 * Spring component, registered under an explicit bean name, that implements the dynamic
 * data-source query contract.
 */
package com.torvevio.platform.core.repository.dynamic;

import com.alibaba.fastjson.JSONArray;
import com.torvevio.platform.core.service.invoke.model.InvokeParams;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.stereotype.Component;

/** 
 * @description: 动态数据源的自定义操作
 */
@Component("DynamicDataSourceCustomRepositoryImpl")
public class DynamicDataSourceCustomRepositoryImpl implements DynamicDataSourceCustomRepository {

    /**
     * The first argument is named dataSourceCode here, although the interface calls it sql.
     */
    @Override
    public Page<JSONArray> executeQuery(String dataSourceCode, InvokeParams params, Pageable pageable) {
        // Returns null and ignores the parameters and the paging.
        return null;
    }

    @Override
    public JSONArray executeQuery(String dataSourceCode, InvokeParams params) {
        // Returns null without using the code or the parameters.
        return null;
    }
}
