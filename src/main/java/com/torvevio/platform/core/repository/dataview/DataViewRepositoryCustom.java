package com.torvevio.platform.core.repository.dataview;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.torvevio.platform.core.entity.DataViewEntity;
import com.torvevio.platform.core.repository.dataview.analysis.SqlAnalysis;
import com.torvevio.platform.core.service.dataview.model.SQLParamModel;
import com.torvevio.platform.core.service.invoke.model.InvokeParams;

import java.util.List;
import java.util.Map;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.stereotype.Repository;

/**
 * Method bodies come from the custom fragment implementation that DataViewRepository picks up by
 * extending this interface. A method added here without an implementation would make Spring Data
 * try to derive a query from its name. The methods come in pairs: one form takes a data view or an
 * SqlAnalysis alone, and the other also takes a dataViewCode. executeSQLTop1 returns at most one
 * row. executeSQLPageAble returns a single page, and the pageable overload takes the paging
 * request explicitly. In the first executeSQLEcho, coumnArray holds name-plus-type entries for the
 * result columns. In the last one, it carries SQL parameters instead.
 */
@Repository("DataViewRepositoryCustom")
public interface DataViewRepositoryCustom {

    /**
     * 执行视图实现
     *
     * @param dataView
     * 	数据视图
     * @param params
     * 	查询参数
     * @param paramValueMap
     * 	参数值映射
     * @param sql
     * 	视图生成的SQL语句
     * @param coumnArray
     * 	键值数组【命名+类型】
     * @return JSONArray
     * 	视图数据
     */
    JSONArray executeSQLEcho(DataViewEntity dataView, InvokeParams params, Map<String, Object> paramValueMap, String sql, JSONArray coumnArray);

    /**
     * 执行SQL:仅查询一条
     *
     * @param sqlAnalysis
     * 	SQL解析辅助模型对象
     * @return JSONArray
     * 	查询结果
     */
    JSONArray executeSQLTop1(SqlAnalysis sqlAnalysis);

    /**
     * 根据数据源类型执行对应的操作:目前有JDBC:FileDataSource外链引用,InterfaceDataSource接口调用
     *
     * @param dataView
     *            数据视图对象
     * @return 数据视图实体类
     */
    DataViewEntity executeResource(DataViewEntity dataView);

    /**
     * 执行SQL:查询出所有数据
     *
     * @param sqlAnalysis
     *            SQL解析辅助模型对象
     * @return 查询结果
     */
    JSONArray executeSQL(SqlAnalysis sqlAnalysis);

    /**
     * 执行SQL:分页查询数据
     *
     * @param sqlAnalysis
     *            SQL解析辅助模型对象
     * @return 查询结果
     */
    Page<JSONObject> executeSQLPageAble(SqlAnalysis sqlAnalysis);

    /**
     * 根据表名查询表信息
     *
     * @param tableName
     *            表名
     */
    void checkTable(String tableName);

    /**
     * 执行视图实现
     *
     * @param dataViewCode
     * 	数据视图code
     * @param args
     * 	查询参数
     * @return JSONArray
     * 	视图数据
     */
    JSONArray executeSQLEcho(String dataViewCode, List<SQLParamModel> args);

    /**
     * 执行SQL:仅查询一条
     *
     * @param dataViewCode
     * 	数据视图code
     * @param sqlAnalysis
     * 	SQL解析辅助模型对象
     * @return JSONArray
     * 	查询结果
     */
    JSONArray executeSQLTop1(String dataViewCode, SqlAnalysis sqlAnalysis);

    /**
     * 根据数据源类型执行对应的操作:目前有JDBC:FileDataSource外链引用,InterfaceDataSource接口调用
     *
     * @param dataViewCode
     * 	数据视图code
     * @param dataView
     * 	数据视图对象
     * @return DataViewEntity
     * 	数据视图实体类
     */
    DataViewEntity executeResource(String dataViewCode, DataViewEntity dataView);

    /**
     * 执行SQL:查询出所有数据
     *
     * @param dataViewCode
     * 	数据视图code
     * @param sqlAnalysis
     * 	SQL解析辅助模型对象
     * @param dataView
     * 	数据视图
     * @return JSONArray
     * 	查询结果
     */
    JSONArray executeSQL(String dataViewCode, SqlAnalysis sqlAnalysis, DataViewEntity dataView);

    /**
     * 执行SQL:分页查询数据
     *
     * @param dataViewCode
     * 	数据视图code
     * @param sqlAnalysis
     * 	SQL解析辅助模型对象
     * @param pageable
     * 	分页对象
     * @return Page<JSONObject>
     * 	分页查询结果
     */
    Page<JSONObject> executeSQLPageAble(String dataViewCode, SqlAnalysis sqlAnalysis, Pageable pageable);

    /**
     * 根据表名查询表信息
     *
     * @param dataViewCode
     * 	数据视图code
     * @param tableName
     * 	数据表
     */
    void checkTable(String dataViewCode, String tableName);

    /**
     * 执行SQL
     *
     * @param dataViewCode
     * 	数据视图code
     * @param sql
     * 	sql语句
     * @param coumnArray
     * 	SQL参数
     * @return 查询结果
     */
    JSONArray executeSQLEcho(String dataViewCode, String sql, List<SQLParamModel> coumnArray);

}
