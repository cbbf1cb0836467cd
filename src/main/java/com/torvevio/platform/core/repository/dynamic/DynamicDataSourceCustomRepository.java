package com.torvevio.platform.core.repository.dynamic;

import com.alibaba.fastjson.JSONArray;
import com.torvevio.platform.core.service.invoke.model.InvokeParams;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;

/**
 * 动态数据源的自定义操作
 */
public interface DynamicDataSourceCustomRepository {

    /**
     * 对于外部数据源的特殊的查询的方法 此处直接对SQL的值进行组装 然后基于原生的查询对数据进行操作
     * @param pageable 分页对象
     * @return 封装的列表
     */
    public Page<JSONArray> executeQuery(String sql, InvokeParams invokeParams, Pageable pageable);

    /**
     * 查询某一个数据源上面的
     */
    public JSONArray executeQuery(String sql, InvokeParams invokeParams);
}
