/*
 * Runs ad hoc SQL against third-party data sources selected by a code, turns rows into fastjson
 * objects, and derives data-view field definitions from JDBC metadata. Each public method gets a
 * Hibernate SessionFactory from the injected manager, takes a plain JDBC connection from its
 * DataSource and closes it before returning, so nothing is kept between calls. executeResource
 * first calls replaceSysParam, which uses extractMessageByRegular to find {:name} variables, swaps
 * them for empty literals so the SQL can run, and records them as system filters.
 */
package com.torvevio.platform.core.repository.dataview;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.torvevio.platform.core.entity.DataViewEntity;
import com.torvevio.platform.core.entity.DataViewFieldEntity;
import com.torvevio.platform.core.entity.DataViewSystemEntity;
import com.torvevio.platform.core.repository.dynamic.DynamicDataSourceManager;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import javax.sql.DataSource;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.Validate;
import org.hibernate.SessionFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageImpl;
import org.springframework.data.domain.Pageable;
import org.springframework.orm.hibernate5.SessionFactoryUtils;
import org.springframework.stereotype.Repository;
import org.springframework.util.CollectionUtils;

@Repository("DataViewThirdDataSourceRepositoryImpl")
public class DataViewThirdDataSourceRepositoryImpl 
    implements DataViewThirdDataSourceRepository{

    @Autowired
    private DynamicDataSourceManager dynamicDataSourceManager;

    private final static String ERROR_SESSION_FACTORY = "未能获取到第三方的sessionFactory信息，请检查!!";

    private final static String ERROR_SQL = "SQL执行异常，请检查!!详情：";
    
    /**
     * Matches a variable such as {:orgId}, made of brace, colon, one letter, any word characters
     * and a closing brace; {:1a} and {: a} do not match.
     */
    private final static String SYSTEM_PARAMS_PATTERN = "\\{\\:[a-zA-Z]{1}\\w*\\}";

    /**
     * Same row mapping as executeSQL but reads at most the first row; an empty result gives an
     * empty array, not null.
     */
    @Override
    public JSONArray executeSQLTop1(String dataSourceCode, String sql) {
        SessionFactory sessionFactory = dynamicDataSourceManager.getCurrentSessionFactory(dataSourceCode);
        Validate.notNull(sessionFactory, ERROR_SESSION_FACTORY);

        JSONArray jsonArr = new JSONArray();

        // The connection comes straight from the factory's DataSource rather than a Hibernate
        // session; try-with-resources closes the result set, statement and connection in that
        // order.
        try (Connection conn = SessionFactoryUtils.getDataSource(sessionFactory).getConnection();
                Statement st = conn.createStatement(); ResultSet results = st.executeQuery(sql);) {
            ResultSetMetaData meta = null;
            if (results.next()) {
                meta = results.getMetaData();
                JSONObject jsonObj = new JSONObject();
                for (int i = 1; i <= meta.getColumnCount(); i++) {
                    // Keys use getColumnName, not the alias label that executeResource uses; when
                    // two columns share a name, the later put overwrites the earlier one.
                    jsonObj.put(meta.getColumnName(i), results.getObject(i));
                }
                jsonArr.add(jsonObj);
            }
        } catch (Exception e) {
            // Any failure, including a statement that returns no result set, surfaces as
            // IllegalArgumentException carrying only the message; the original exception is not
            // attached as cause.
            throw new IllegalArgumentException(ERROR_SQL + e.getMessage());
        }
        return jsonArr;
    }

    @Override
    public JSONArray executeSQL(String dataSourceCode, String sql) {
        SessionFactory sessionFactory = dynamicDataSourceManager.getCurrentSessionFactory(dataSourceCode);
        Validate.notNull(sessionFactory, ERROR_SESSION_FACTORY);

        JSONArray jsonArr = new JSONArray();

        try (Connection conn = SessionFactoryUtils.getDataSource(sessionFactory).getConnection();
                Statement st = conn.createStatement(); ResultSet results = st.executeQuery(sql);) {
            ResultSetMetaData meta = null;
            while (results.next()) {
                meta = results.getMetaData();
                JSONObject jsonObj = new JSONObject();
                for (int i = 1; i <= meta.getColumnCount(); i++) {
                    jsonObj.put(meta.getColumnName(i), results.getObject(i));
                }
                jsonArr.add(jsonObj);
            }
        } catch (Exception e) {
            throw new IllegalArgumentException(ERROR_SQL + e.getMessage());
        }
        return jsonArr;
    }

    /**
     * Derives field definitions by running the view's SQL once with its variables blanked and
     * reading the result metadata; it changes and returns the entity that was passed in, not a
     * copy.
     */
    @Override
    public DataViewEntity executeResource(String dataSourceCode, DataViewEntity dataView) {
        Validate.notNull(dataView, "数据视图不能为空！");
        Validate.notBlank(dataView.getSourceSql(), "原始SQL不能为空！");

        SessionFactory sessionFactory = dynamicDataSourceManager.getCurrentSessionFactory(dataSourceCode);
        Validate.notNull(sessionFactory, "未找到该数据源！");

        // Saved before replaceSysParam rewrites the entity's SQL, so it can be restored at the
        // end.
        String sourceSql = dataView.getSourceSql();

        Set<DataViewFieldEntity> fields = new LinkedHashSet<>();

        // 建立字段信息
        DataSource dataSource = SessionFactoryUtils.getDataSource(sessionFactory);

        // After this call the entity holds the blanked SQL and a new set of system filters, one
        // per distinct variable name.
        DataViewEntity currentDataView = this.replaceSysParam(dataView);

        try (Connection connection = dataSource.getConnection();
                Statement statement = connection.createStatement();
                ResultSet result = statement.executeQuery(currentDataView.getSourceSql());) {
            ResultSetMetaData metaData = result.getMetaData();
            Set<String> fieldNames = new HashSet<>();
            
            // Seeding the name set with the variable names makes a column label equal to a
            // variable name fail the check below; for example, selecting a column labelled orgId
            // while using {:orgId} throws.
            Set<String> sysParamsStrs = currentDataView.getSystemFilters().stream().map(DataViewSystemEntity::getParamName).collect(Collectors.toSet());
            fieldNames.addAll(sysParamsStrs);
            
            for (int i = 1; i <= metaData.getColumnCount(); i++) {
                DataViewFieldEntity field = new DataViewFieldEntity();
                field.setFieldName(metaData.getColumnLabel(i));
                // Set.add returns false on a repeat, so duplicate labels among the columns
                // themselves also throw IllegalArgumentException naming the label.
                Validate.isTrue(fieldNames.add(metaData.getColumnLabel(i)), "返回字段集或与系统参数中含有相同字段名：%s,请为其取别名，或做其他调整。",
                        metaData.getColumnLabel(i));
                field.setFieldType(metaData.getColumnClassName(i));
                // A column is marked physical only when the driver reports a non-empty table name
                // for it.
                field.setPhysical(!StringUtils.isEmpty(metaData.getTableName(i)));
                field.setSchemaName(metaData.getSchemaName(i));
                field.setTargetTable(metaData.getTableName(i));
                field.setTargetField(metaData.getColumnName(i));
                field.setSortIndex(i);
                fields.add(field);
            }
            fieldNames.clear();
            currentDataView.setFields(fields);
        } catch (SQLException e) {
            // Only SQLException is wrapped here; the duplicate-name IllegalArgumentException
            // passes through unchanged.
            throw new IllegalArgumentException(ERROR_SQL + e.getMessage());
        }

        // 数据返回为原始SQL
        currentDataView.setSourceSql(sourceSql);

        return currentDataView;
    }


    /**
     * 替换语句中的系统变量
     */
    private DataViewEntity replaceSysParam(DataViewEntity dataView) {
        Validate.notNull(dataView, "数据视图不能为空！");
        Validate.notBlank(dataView.getSourceSql(), "原始SQL不能为空！");
        
        String sql = dataView.getSourceSql();
        
        Set<DataViewSystemEntity> systemEntities = new LinkedHashSet<>();
        // Distinct names in order of first appearance, for example {userId, orgId} for "u =
        // {:userId} and o = {:orgId}".
        Set<String> sysParams = this.extractMessageByRegular(sql);
        if (!CollectionUtils.isEmpty(sysParams)) {
            for (String param : sysParams) {
                DataViewSystemEntity dataViewSystem = new DataViewSystemEntity();
                dataViewSystem.setParamName(param);
                systemEntities.add(dataViewSystem);
                
                String replaceStr = "{:" + param + "}";
                // String.replace swaps every occurrence, so a variable used twice is blanked
                // everywhere in one pass; "u = {:userId}" becomes "u = ''".
                sql = sql.replace(replaceStr, "''");
            }
        }
        // Replaces any system filters the entity already had, with an empty set when the SQL has
        // no variables.
        dataView.setSystemFilters(systemEntities);
        dataView.setSourceSql(sql);
        
        return dataView;
    }
    
    /**
     * 提取语句中 {:name} 形式的系统变量名
     */
    private Set<String> extractMessageByRegular(String msg) {
        Set<String> list = new LinkedHashSet<>();
        Pattern pattern = Pattern.compile(SYSTEM_PARAMS_PATTERN);
        Matcher matcher = pattern.matcher(msg);
        while (matcher.find()) {
            // group() is the whole match, and substring(2, length - 1) strips the leading {: and
            // trailing }, so {:userId} (9 chars) gives userId; the LinkedHashSet drops repeats and
            // keeps first-seen order.
            list.add(matcher.group().substring(2, matcher.group().length() -1));
        }

        return list;
    }

    /**
     * Pages in memory: the full query runs and every row is walked to count the total, but only
     * rows inside the requested window are converted.
     */
    @Override
    public Page<JSONObject> executeSQLPageAble(String dataSourceCode, String sql, Pageable pageable) {
        SessionFactory sessionFactory = dynamicDataSourceManager.getCurrentSessionFactory(dataSourceCode);
        Validate.notNull(sessionFactory, ERROR_SESSION_FACTORY);

        Page<JSONObject> page = null;
        List<JSONObject> list = new ArrayList<>();
        long total = 0;
        // For page 2 of size 10 the offset is 20, so start 20 and end 30 keep rows 20 to 29
        // (0-based); an unpaged request keeps every row.
        long start = pageable.isPaged() ? pageable.getOffset() : 0;
        long end = pageable.isPaged() ? start + pageable.getPageSize() : Long.MAX_VALUE;
        try (Connection conn = SessionFactoryUtils.getDataSource(sessionFactory).getConnection();
                Statement st = conn.createStatement();
                ResultSet results = st.executeQuery(sql);) {
            ResultSetMetaData meta = null;
            while (results.next()) {
                if (total >= start && total < end) {
                    meta = results.getMetaData();
                    JSONObject jsonObj = new JSONObject();
                    for (int i = 1; i <= meta.getColumnCount(); i++) {
                        jsonObj.put(meta.getColumnName(i), results.getObject(i));
                    }
                    list.add(jsonObj);
                }
                // Counted for every row, inside or outside the window, so the page total is the
                // full row count of the query.
                total++;
            }
            page = new PageImpl<>(list, pageable, total);
        } catch (Exception e) {
            throw new IllegalArgumentException(ERROR_SQL + e.getMessage());
        }
        return page;
    }

    @Override
    public void checkTable(String dataSourceCode, String tableName) {
        Validate.notBlank(tableName, "输入数据表名不能为空，请检查！");
        Validate.notBlank(dataSourceCode, "输入第三方数据源编码不能为空，请检查！");

        SessionFactory sessionFactory = dynamicDataSourceManager.getCurrentSessionFactory(dataSourceCode);
        try (Connection connection = SessionFactoryUtils.getDataSource(sessionFactory).getConnection();) {
            DatabaseMetaData md = connection.getMetaData();
            // No catalog or schema filter is applied, and JDBC treats the name as a pattern, so _
            // and % act as wildcards.
            try (ResultSet rs = md.getTables(null, null, tableName, null);) {
                Validate.isTrue(rs.next(), "所设置第三方数据源中基础表不存在，请检查！");
            }
        } catch (Exception e) {
            // The isTrue failure above is also caught here and rewrapped, so a missing table
            // reports the SQL error prefix followed by its own message.
            throw new IllegalArgumentException(ERROR_SQL + e.getMessage());
        }
    }

}
