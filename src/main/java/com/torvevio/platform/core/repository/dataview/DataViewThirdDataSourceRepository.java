package com.torvevio.platform.core.repository.dataview;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.torvevio.platform.core.entity.DataViewEntity;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.stereotype.Repository;

@Repository("DataViewThirdDataSourceRepository")
public interface DataViewThirdDataSourceRepository {

    /**
     * 执行sql
     * 
     * @param dataSourceCode 数据源编码
     * @param sql SQL语句
     * @return json
     */
    JSONArray executeSQLTop1(String dataSourceCode, String sql);

    /**
     * 执行数据视图
     * 
     * @param dataSourceCode 数据源编码
     * @param dataView 数据视图
     * @return DataViewEntity
     */
    DataViewEntity executeResource(String dataSourceCode, DataViewEntity dataView);

    /**
     * 执行SQL
     * 
     * @param dataSourceCode 数据源编码
     * @param sql SQL语句
     * @return JSONArray
     */
    JSONArray executeSQL(String dataSourceCode, String sql);

    /**
     * 执行SQL分页
     * 
     * @param dataSourceCode 数据源编码
     * @param sql SQL语句
     * @param pageable 分页信息
     * @return Page<JSONObject>
     */
    Page<JSONObject> executeSQLPageAble(String dataSourceCode, String sql, Pageable pageable);
    
    /**
     * 检查基础表信息是否存在
     * @param dataSourceCode   数据源编码
     * @param tableName      表名
     */
    void checkTable(String dataSourceCode , String tableName);
}
