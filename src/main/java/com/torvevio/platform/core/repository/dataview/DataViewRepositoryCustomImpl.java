/*
 * Runs data-view SQL and returns the rows as fastjson arrays or Spring pages. It can run the SQL
 * either on the application's JPA EntityManager or on a third-party SessionFactory that
 * DynamicDataSourceManager looks up by data source code. Each execute method first calls
 * analysis() on the SqlAnalysis, reads the rewritten SQL (and the count SQL when paging) from its
 * result map, and then lets the analysis bind parameters to a JPA Query or a JDBC
 * PreparedStatement. The executeResource methods turn {:name} placeholders into ('') through
 * replaceSysParam, run the SQL only to read column metadata into field entities, and then put the
 * original SQL back. executeSQLEcho wraps the view SQL in a primary-key IN filter and hands it to
 * one of the two executeSQLEcho overloads that take SQL and parameter models.
 */
package com.torvevio.platform.core.repository.dataview;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.torvevio.platform.core.common.enums.SQLCorrelationEnum;
import com.torvevio.platform.core.entity.DataSourceEntity;
import com.torvevio.platform.core.entity.DataViewEntity;
import com.torvevio.platform.core.entity.DataViewFieldEntity;
import com.torvevio.platform.core.entity.DataViewSystemEntity;
import com.torvevio.platform.core.repository.dataview.analysis.AbstractSqlAnalysis;
import com.torvevio.platform.core.repository.dataview.analysis.SqlAnalysis;
import com.torvevio.platform.core.repository.dynamic.DynamicDataSourceManager;
import com.torvevio.platform.core.service.dataview.model.SQLParamModel;
import com.torvevio.platform.core.service.invoke.model.InvokeOperations;
import com.torvevio.platform.core.service.invoke.model.InvokeParams;

import java.math.BigInteger;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import javax.persistence.EntityManager;
import javax.persistence.EntityManagerFactory;
import javax.persistence.PersistenceContext;
import javax.persistence.Query;
import javax.sql.DataSource;

import org.apache.commons.lang3.RegExUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.Validate;
import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.hibernate.query.internal.NativeQueryImpl;
import org.hibernate.transform.Transformers;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageImpl;
import org.springframework.data.domain.Pageable;
import org.springframework.orm.hibernate5.SessionFactoryUtils;
import org.springframework.stereotype.Repository;
import org.springframework.util.CollectionUtils;

/**
 * Registered under an explicit bean name so that it can be injected by that name.
 */
@Repository("DataViewRepositoryCustomImpl")
public class DataViewRepositoryCustomImpl implements DataViewRepositoryCustom {

	/**
	 * Resolves a data source code to its SessionFactory; every overload that takes a
	 * dataSourceCode goes through it.
	 */
	@Autowired
	private DynamicDataSourceManager dynamicDataSourceManager;
	/**
	 * Main data source; its delegate is cast to a Hibernate Session where raw JDBC work is needed.
	 */
	@Autowired
	@PersistenceContext
	private EntityManager entityManager;

	/**
	 * 分析SQL用的正则表达式,参数格式:{:XX}
	 */
	private static final String SYSTEM_PARAMS_PATTERN = "\\{\\:[a-zA-Z]{1}\\w*\\}";

	/**
	 * Property key read from the EntityManagerFactory properties; the value is only checked to be
	 * non-blank before a native query runs.
	 */
	private static final String HIBERNATE_DIALECT = "hibernate.dialect";

	/**
	 * 未能获取到数据库类型元数据信息，请检查!!
	 */
	private static final String ERROR_METADATA = "未能获取到数据库类型元数据信息，请检查!!";

	/**
	 * 数据视图不能为空！
	 */
	private static final String ERROR_DATAVIEW = "数据视图不能为空！";

	/**
	 * ResultSet资源异常:
	 */
	private static final String ERROR_RESULTSET = "ResultSet资源异常:";

	/**
	 * 原始SQL不能为空！
	 */
	private static final String ERROR_SQL = "原始SQL不能为空！";

	/**
	 * SQL执行异常，请检查!!详情：
	 */
	private static final String ERROR_SQL_EXECUTE = "SQL执行异常，请检查!!详情：";

	/**
	 * 未能获取到第三方的sessionFactory信息，请检查!!
	 */
	private static final String ERROR_SESSION_FACTORY = "未能获取到第三方的sessionFactory信息，请检查!!";

	/**
	 * Delegates unchanged to executeSQL, so the number of rows depends only on the SQL that the
	 * analysis produces.
	 */
	@Override
	public JSONArray executeSQLTop1(SqlAnalysis sqlAnalysis) {
		return executeSQL(sqlAnalysis);
	}

	@Override
	public JSONArray executeSQL(SqlAnalysis sqlAnalysis) {
		// analysis() must run first, because it fills the result map and prepares the state that
		// processSQLParams binds from.
		sqlAnalysis.analysis();
		Map<SQLCorrelationEnum, Object> result = sqlAnalysis.getResult();

		EntityManagerFactory emf = entityManager.getEntityManagerFactory();
		Map<String, Object> emfProperties = emf.getProperties();
		// The dialect value only lets the method fail early with ERROR_METADATA; it plays no other
		// part in the query.
		String driverType = emfProperties.get(HIBERNATE_DIALECT).toString();
		Validate.notBlank(driverType, ERROR_METADATA);

		// 重写SQL
		String sql = result.get(SQLCorrelationEnum.RESULT_SQL).toString();

		Query query = entityManager.createNativeQuery(sql);
		// Parameters are bound onto the created query, so SqlAnalysis decides both the placeholder
		// style and the values.
		sqlAnalysis.processSQLParams(query);

		NativeQueryImpl nativeQuery = query.unwrap(NativeQueryImpl.class);
		// ALIAS_TO_ENTITY_MAP turns each row into a map keyed by column alias, so the JSON objects
		// carry the same keys as the SELECT list.
		nativeQuery.setResultTransformer(Transformers.ALIAS_TO_ENTITY_MAP);

		List<?> list = query.getResultList();
		// WriteMapNullValue keeps null columns as keys with null values, so every row serialises
		// with the same set of keys.
		return JSON.parseArray(
				JSON.toJSONString(list, new SerializerFeature[] { SerializerFeature.WriteMapNullValue }));
	}

	@Override
	public Page<JSONObject> executeSQLPageAble(SqlAnalysis sqlAnalysis) {
		sqlAnalysis.analysis();
		Map<SQLCorrelationEnum, Object> result = sqlAnalysis.getResult();

		EntityManagerFactory emf = entityManager.getEntityManagerFactory();
		Map<String, Object> emfProperties = emf.getProperties();
		String driverType = emfProperties.get(HIBERNATE_DIALECT).toString();
		Validate.notBlank(driverType, ERROR_METADATA);

		String sql = result.get(SQLCorrelationEnum.RESULT_SQL).toString();
		String countSql = result.getOrDefault(SQLCorrelationEnum.PRE_ORDER_PAGE_SQL, sql).toString();

		Query query = entityManager.createNativeQuery(sql);
		sqlAnalysis.processSQLParams(query);

		Query countQuery = entityManager.createNativeQuery(countSql);
		// The count query gets the same parameters bound as the row query, so both see identical
		// filters.
		sqlAnalysis.processSQLParams(countQuery);

		NativeQueryImpl nativeQuery = query.unwrap(NativeQueryImpl.class);
		nativeQuery.setResultTransformer(Transformers.ALIAS_TO_ENTITY_MAP);

		List<?> list = query.getResultList();
		List<JSONObject> jsonList = new ArrayList<>();
		if (!CollectionUtils.isEmpty(list)) {
			for (Object o : list) {
				JSONObject json = JSON.parseObject(
						JSON.toJSONString(o, new SerializerFeature[] { SerializerFeature.WriteMapNullValue }));
				jsonList.add(json);
			}
		}

		// Requires the count SQL to return at least one row whose first value the driver hands
		// back as a BigInteger; any other type fails the cast.
		long count = ((BigInteger) countQuery.getResultList().get(0)).longValue();
		// The Pageable is taken from the analysis, not from the caller, so the page metadata
		// matches whatever paging the analysis wrote into the SQL.
		return new PageImpl<>(jsonList, sqlAnalysis.getPageable(), count);
	}

	@Override
	public DataViewEntity executeResource(DataViewEntity dataView) {
		Validate.notNull(dataView, ERROR_DATAVIEW);
		Validate.notBlank(dataView.getSourceSql(), ERROR_SQL);

		// The Session exposes doWork, which hands over the JDBC connection that the EntityManager
		// itself uses.
		Session session = (Session) entityManager.getDelegate();
		String sourceSql = dataView.getSourceSql();

		// Mutates dataView: its systemFilters become fresh entities holding only parameter names,
		// and its SQL gets every {:name} replaced by ('').
		this.replaceSysParam(dataView);

		session.doWork((connection) -> {
			Set<DataViewFieldEntity> fields = new LinkedHashSet<>();

			// The statement is executed only so that its ResultSetMetaData can be read; the rows
			// themselves are never read.
			try (Statement statement = connection.createStatement(); ResultSet result = statement.executeQuery(dataView.getSourceSql())) {
				ResultSetMetaData metaData = result.getMetaData();
				Set<String> fieldNames = new HashSet<>();
				// 防止返回的字段集与系统参数名称重合
				Set<String> sysParamsStrs = dataView.getSystemFilters().stream().map(DataViewSystemEntity::getParamName)
						.collect(Collectors.toSet());
				fieldNames.addAll(sysParamsStrs);
				for (int i = 1; i <= metaData.getColumnCount(); i ++) {
					// 如果数据视图中配置了相同字段名称
					DataViewFieldEntity field = new DataViewFieldEntity();
					field.setFieldName(metaData.getColumnLabel(i));
					Validate.isTrue(fieldNames.add(metaData.getColumnLabel(i)), "返回字段集或与系统参数中含有相同字段名：%s,请为其取别名，或做其他调整。", metaData.getColumnLabel(i));

					field.setFieldType(metaData.getColumnClassName(i));
					// A column counts as physical when the driver reports a non-empty table name
					// for it.
					field.setPhysical(!StringUtils.isEmpty(metaData.getTableName(i)));
					field.setSchemaName(metaData.getSchemaName(i));
					field.setTargetTable(metaData.getTableName(i));
					field.setTargetField(metaData.getColumnName(i));
					// sortIndex is the 1-based JDBC column position, which keeps the SELECT order.
					field.setSortIndex(i);
					fields.add(field);
				}
				fieldNames.clear();
			}
			// A LinkedHashSet keeps the fields in column order for the entity.
			dataView.setFields(fields);
		});
		// The entity goes back with the {:name} form of the SQL, while systemFilters keeps the
		// names that were extracted from it.
		dataView.setSourceSql(sourceSql);
		return dataView;
	}

	@Override
	public void checkTable(String tableName) {
		Validate.notBlank(tableName, "输入数据表名不能为空，请检查！");

		Session session = (Session) entityManager.getDelegate();
		session.doWork((connection) -> {
			DatabaseMetaData md = connection.getMetaData();
			// Null catalog and schema search every schema, with tableName used as a name pattern;
			// the check passes if any table matches.
			try (ResultSet rs = md.getTables(null, null, tableName, null)) {
				Validate.isTrue(rs.next(), "所设置基础表在主数据源不存在，请检查！");
			}
		});
	}

	/**
	 * Turns any close failure into an IllegalArgumentException carrying a fixed message and no
	 * cause.
	 */
	private void closeResultSet(ResultSet results) {
		try {
			results.close();
		} catch (Exception e) {
			throw new IllegalArgumentException("SQL查询结果集资源关闭异常！！");
		}
	}

	@Override
	public JSONArray executeSQLTop1(String dataSourceCode, SqlAnalysis sqlAnalysis) {
		// Type 1 makes processResultSet read only the first row.
		return executeSQLHandle(dataSourceCode, sqlAnalysis, 1);
	}

	@Override
	public JSONArray executeSQL(String dataSourceCode, SqlAnalysis sqlAnalysis, DataViewEntity dataView) {
		// Always type 2, so every row is returned.
		return executeSQLHandle(dataSourceCode, sqlAnalysis, 2);
	}

	public JSONArray executeSQLHandle(String dataSourceCode, SqlAnalysis sqlAnalysis, Integer type) {
		sqlAnalysis.analysis();
		Map<SQLCorrelationEnum, Object> result = sqlAnalysis.getResult();

		SessionFactory sessionFactory = this.dynamicDataSourceManager.getCurrentSessionFactory(dataSourceCode);
		Validate.notNull(sessionFactory, ERROR_SESSION_FACTORY);

		// A scroll-insensitive, read-only statement is needed because type 1 calls
		// ResultSet.first().
		try (Connection conn = SessionFactoryUtils.getDataSource(sessionFactory).getConnection();
				PreparedStatement st = conn.prepareStatement(result.get(SQLCorrelationEnum.RESULT_SQL).toString(), ResultSet.TYPE_SCROLL_INSENSITIVE,
						ResultSet.CONCUR_READ_ONLY)) {
			sqlAnalysis.processSQLParams(st);

			return this.processResultSet(st, type);
		} catch (Exception e) {
			throw new IllegalArgumentException(ERROR_SQL_EXECUTE + e.getMessage());
		}
	}

	@Override
	public Page<JSONObject> executeSQLPageAble(String dataSourceCode, SqlAnalysis sqlAnalysis, Pageable pageable) {
		sqlAnalysis.analysis();
		Map<SQLCorrelationEnum, Object> result = sqlAnalysis.getResult();

		SessionFactory sessionFactory = this.dynamicDataSourceManager.getCurrentSessionFactory(dataSourceCode);
		Validate.notNull(sessionFactory, ERROR_SESSION_FACTORY);
		int count = 0;
		// The count runs on its own connection and statement before the row query. Unlike the
		// EntityManager variant, PRE_ORDER_PAGE_SQL must be present here, because there is no
		// fallback.
		try (Connection conn = SessionFactoryUtils.getDataSource(sessionFactory).getConnection();
				PreparedStatement countStatement = conn.prepareStatement(result.get(SQLCorrelationEnum.PRE_ORDER_PAGE_SQL).toString())) {
			sqlAnalysis.processSQLParams(countStatement);
			count = this.processCountResultSet(countStatement);
		} catch (Exception e) {
			throw new IllegalArgumentException(ERROR_SQL_EXECUTE + e.getMessage());
		}
		try (Connection conn = SessionFactoryUtils.getDataSource(sessionFactory).getConnection();
				PreparedStatement st = conn.prepareStatement(result.get(SQLCorrelationEnum.RESULT_SQL).toString())) {
			sqlAnalysis.processSQLParams(st);
			// Here the Pageable comes from the caller rather than from sqlAnalysis.
			return this.processResultSet(st, pageable, count);
		} catch (Exception e) {
			throw new IllegalArgumentException(ERROR_SQL_EXECUTE + e.getMessage());
		}
	}

	@Override
	public DataViewEntity executeResource(String dataSourceCode, DataViewEntity dataView) {
		Validate.notNull(dataView, ERROR_DATAVIEW);
		Validate.notBlank(dataView.getSourceSql(), ERROR_SQL);

		SessionFactory sessionFactory = this.dynamicDataSourceManager.getCurrentSessionFactory(dataSourceCode);
		Validate.notNull(sessionFactory, "未找到该数据源！");

		String sourceSql = dataView.getSourceSql();
		Set<DataViewFieldEntity> fields = new LinkedHashSet<>();

		DataSource dataSource = SessionFactoryUtils.getDataSource(sessionFactory);

		// replaceSysParam returns the same instance it was given, so currentDataView and dataView
		// refer to one object.
		DataViewEntity currentDataView = this.replaceSysParam(dataView);
		try (Connection connection = dataSource.getConnection();
				Statement statement = connection.createStatement();
				ResultSet result = statement.executeQuery(currentDataView.getSourceSql())) {
			ResultSetMetaData metaData = result.getMetaData();
			Set<String> fieldNames = new HashSet<>();
			// 防止返回的字段集与系统参数名称重合
			Set<String> sysParamsStrs = currentDataView.getSystemFilters().stream().map(DataViewSystemEntity::getParamName)
					.collect(Collectors.toSet());
			fieldNames.addAll(sysParamsStrs);

			for (int i = 1; i <= metaData.getColumnCount(); i ++) {
				// 如果数据视图中配置了相同字段名称
				DataViewFieldEntity field = new DataViewFieldEntity();
				field.setFieldName(metaData.getColumnLabel(i));
				Validate.isTrue(fieldNames.add(metaData.getColumnLabel(i)), "返回字段集或与系统参数中含有相同字段名：%s,请为其取别名，或做其他调整。", metaData.getColumnLabel(i));

				field.setFieldType(metaData.getColumnClassName(i));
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
			throw new IllegalArgumentException(ERROR_SQL_EXECUTE + e.getMessage());
		}
		currentDataView.setSourceSql(sourceSql);
		return currentDataView;
	}

	@Override
	public void checkTable(String dataSourceCode, String tableName) {
		Validate.notBlank(tableName, "输入数据表名不能为空，请检查！");
		Validate.notBlank(dataSourceCode, "输入第三方数据源编码不能为空，请检查！");

		SessionFactory sessionFactory = this.dynamicDataSourceManager.getCurrentSessionFactory(dataSourceCode);

		try (Connection connection = SessionFactoryUtils.getDataSource(sessionFactory).getConnection()) {
			DatabaseMetaData md = connection.getMetaData();
			try (ResultSet rs = md.getTables(null, null, tableName, null)) {
				Validate.isTrue(rs.next(), "所设置第三方数据源中基础表不存在，请检查！");
			}
		} catch (Exception e) {
			throw new IllegalArgumentException(ERROR_SQL_EXECUTE + e.getMessage());
		}
	}

	/**
	 * Replaces each {:name} with ('') so the SQL can run without bound values. For example, "where
	 * org = {:orgId}" becomes "where org = ('')" and systemFilters becomes {orgId}.
	 */
	private DataViewEntity replaceSysParam(DataViewEntity dataView) {
		Validate.notNull(dataView, ERROR_DATAVIEW);
		Validate.notBlank(dataView.getSourceSql(), ERROR_SQL);

		String sql = dataView.getSourceSql();

		Set<DataViewSystemEntity> systemEntities = new LinkedHashSet<>();

		// 解析出所存在SQL可能存在的系统参数
		Set<String> sysParams = this.extractMessageByRegular(sql);
		if (!CollectionUtils.isEmpty(sysParams)) {
			// 为空则跳过
			for (String param : sysParams) {
				DataViewSystemEntity dataViewSystem = new DataViewSystemEntity();
				dataViewSystem.setParamName(param);
				systemEntities.add(dataViewSystem);
				// String.replace swaps every occurrence, so a parameter used several times is
				// handled by one pass.
				String replaceStr = "{:" + param + "}";
				// 将这个参数字符串给替换为('')
				sql = sql.replace(replaceStr, "('')");
			}
		}
		// Overwrites any previously configured system filters with new entities that carry only
		// the parameter name.
		dataView.setSystemFilters(systemEntities);
		dataView.setSourceSql(sql);

		return dataView;
	}

	/**
	 * 通过正则表达式进行提取请求字符串中包含的{:XX}占位符参数信息
	 *
	 * @param msg 请求的字符串(SQL)
	 * @return 替换的占位符参数
	 */
	private Set<String> extractMessageByRegular(String msg) {
		Set<String> list = new LinkedHashSet<>();
		// The pattern needs a letter right after "{:" followed by word characters, so text such as
		// {:1a} is left unmatched.
		Pattern p = Pattern.compile(SYSTEM_PARAMS_PATTERN);
		Matcher m = p.matcher(msg);
		while (m.find()) {
			// Strips the leading "{:" and the trailing "}", so "{:orgId}" yields "orgId"; the
			// LinkedHashSet drops repeats and keeps the order of first appearance.
			list.add(m.group().substring(2, m.group().length() - 1));
		}
		return list;
	}

	/**
	 * 提取SQL中增加count参数，用于分页时查询分页使用
	 *
	 * @return 返回总数
	 */
	private int processCountResultSet(PreparedStatement st) {
		// Stays 0 when the count query returns no row.
		int count = 0;
		try (ResultSet results = st.executeQuery()) {
			if (results.next()) {
				count = results.getInt(1);
			}
			this.closeResultSet(results);
		} catch (Exception e) {
			throw new IllegalArgumentException("CountResultSet资源异常:" + e.getMessage());
		}
		return count;
	}

	/**
	 * 解析 pageAble
	 */
	private Page<JSONObject> processResultSet(PreparedStatement st, Pageable pageable, int count) {
		List<JSONObject> list = new ArrayList<>();
		try (ResultSet results = st.executeQuery()) {
			while (results.next()) {
				// Metadata is fetched again for every row; each JSON key is the column label, so a
				// repeated label keeps only the last value.
				ResultSetMetaData meta = results.getMetaData();
				JSONObject jsonObj = new JSONObject();
				for (int i = 1; i <= meta.getColumnCount(); i ++) {
					jsonObj.put(meta.getColumnLabel(i), results.getObject(i));
				}
				list.add(jsonObj);
			}
			Page<JSONObject> page = new PageImpl<>(list, pageable, count);
			this.closeResultSet(results);
			return page;
		} catch (Exception e) {
			throw new IllegalArgumentException(ERROR_RESULTSET + e.getMessage());
		}
	}

	/**
	 * 解析 resultSet
	 */
	private JSONArray processResultSet(PreparedStatement st, Integer type) {
		JSONArray jsonArr = new JSONArray();
		// Type 1 returns at most one row, type 2 returns all rows, and any other type returns an
		// empty array without running the statement.
		switch (type) {
		case 1:
			try (ResultSet results = st.executeQuery()) {
				// first() needs the scrollable statement created in executeSQLHandle;
				// executeSQLEcho on a third-party source passes type 2, which only calls next().
				if (results.first()) {
					ResultSetMetaData meta = results.getMetaData();
					JSONObject jsonObj = new JSONObject();
					for (int i = 1; i <= meta.getColumnCount(); i ++) {
						jsonObj.put(meta.getColumnLabel(i), results.getObject(i));
					}
					jsonArr.add(jsonObj);
				}
			} catch (Exception e) {
				throw new IllegalArgumentException(ERROR_RESULTSET + e.getMessage());
			}
			break;
		case 2:
			try (ResultSet results = st.executeQuery()) {
				while (results.next()) {
					ResultSetMetaData meta = results.getMetaData();
					JSONObject jsonObj = new JSONObject();
					for (int i = 1; i <= meta.getColumnCount(); i ++) {
						jsonObj.put(meta.getColumnLabel(i), results.getObject(i));
					}
					jsonArr.add(jsonObj);
				}
			} catch (Exception e) {
				throw new IllegalArgumentException(ERROR_RESULTSET + e.getMessage());
			}
			break;
		default:
			break;
		}
		return jsonArr;
	}

    @Override
    public JSONArray executeSQLEcho(DataViewEntity dataView, InvokeParams invokeParams, Map<String, Object> presets, String primaryKey, JSONArray primaryValue) {
        String sql = dataView.getSourceSql();
        Validate.notBlank(sql, "未能获取到视图SQL信息，请检查!!");
        Validate.notBlank(primaryKey, "传入的primaryKey信息不能为空");
        Validate.notNull(primaryValue, "传入的primaryValue信息不能为空");

        if (primaryValue.isEmpty()) {
            return new JSONArray();
        }

        // A null data source sends the query to the main EntityManager, which uses numbered ?N
        // placeholders; otherwise it goes to the third-party source with plain ? markers.
        DataSourceEntity dataSource = dataView.getDataSource();

        Set<DataViewFieldEntity> fields = dataView.getFields();
        Validate.isTrue(!CollectionUtils.isEmpty(fields), "视图信息中，未能获取到视图的字段信息，请检查!!");
        // The key must name one of the view's fields, compared without regard to case; the name is
        // then appended to the SQL as is.
        Validate.isTrue(fields.stream().anyMatch(f -> StringUtils.equalsIgnoreCase(f.getFieldName(), primaryKey)), "传入的primaryKey不是视图中的字段，请检查!!");

		String sourceSQL = dataView.getSourceSql();
		Set<DataViewSystemEntity> systemFilters = dataView.getSystemFilters();

        Pattern pattern = Pattern.compile(SYSTEM_PARAMS_PATTERN);

        // 1-based positional index shared by system parameters and primary-key values, so the key
        // placeholders continue the numbering after the system ones.
        Integer count = 1;
		List<SQLParamModel> values = new ArrayList<>();
		if (!CollectionUtils.isEmpty(systemFilters)) {
			// Counts placeholder occurrences, repeats included. Each pass re-matches from the
			// start of the rewritten SQL and handles the leftmost remaining one. For example,
			// "a={:x} and b={:y}" becomes "a=?1 and b={:y}" and then "a=?1 and b=?2".
			long placeholderCount = pattern.matcher(sourceSQL).results().count();
			for (int i = 0; i < placeholderCount; i ++) {
                Matcher m = pattern.matcher(sourceSQL);
                String re = null;
                if (m.find()) {
                    re = m.group().substring(2, m.group().length() - 1);
                }
                Validate.notBlank(re, "根据正则表达式，没有获取到系统参数信息");
                String systemParamName = re;
                Optional<DataViewSystemEntity> op = systemFilters.stream().filter(e -> StringUtils.equals(e.getParamName(), systemParamName)).findFirst();
                DataViewSystemEntity systemEntity = op.orElse(null);
                Validate.notNull(systemEntity, "做系统参数分析时，未能查询到系统参数信息，请检查！！");
                Validate.isTrue(systemEntity.getParamSourceType() != null, "做系统参数分析时，未能获取到参数来源信息，请检查！！");

				// re holds only word characters, so it can be put into the regex without escaping.
				String searchStr = "\\{\\:" + re + "\\}";
				String replacement = "?";
				if (dataSource == null) {
					replacement += count;
				}
				switch (systemEntity.getParamSourceType()) {
					// 外部传入参数
					case 1:
                        // Source type 1 takes the value and mapping type from the caller's
                        // InvokeParams entry of the same name; both must be non-null.
                        InvokeOperations model = invokeParams.get(systemParamName);
						Validate.notNull(model, "外部传入的参数不能为空，请检查!!");
                        Object compareValue = model.getCompareValue();
						Validate.notNull(compareValue, "外部传入的参数值不能为空，请检查!!");

						sourceSQL = RegExUtils.replaceFirst(sourceSQL, searchStr, replacement);
						SQLParamModel paramModel = new SQLParamModel();
						paramModel.setValue(compareValue);
						paramModel.setParamName(systemEntity.getParamName());
						paramModel.setParamType(systemEntity.getParamType());
						paramModel.setTransferType(1);
						paramModel.setMappingType(model.getMappingType());
						paramModel.setIndex(count);
						values.add(paramModel);
						break;
					// 前端配置好传入的参数
					case 2:
						// Source type 2 binds the value configured on the system parameter, and
						// uses its paramType as the mapping type as well.
						sourceSQL = RegExUtils.replaceFirst(sourceSQL, searchStr, replacement);
						SQLParamModel fixedValueParam = new SQLParamModel();
						fixedValueParam.setValue(systemEntity.getParamValue());
						fixedValueParam.setParamName(systemEntity.getParamName());
						fixedValueParam.setParamType(systemEntity.getParamType());
						fixedValueParam.setTransferType(2);
						fixedValueParam.setMappingType(systemEntity.getParamType());
						fixedValueParam.setIndex(count);
						values.add(fixedValueParam);
						break;
					// 自定义服务回显获取
					case 3:
						sourceSQL = RegExUtils.replaceFirst(sourceSQL, searchStr, replacement);
						SQLParamModel presetParam = new SQLParamModel();
						// Source type 3 reads the preset stored under "name|DataViewSystemEntity"
						// and passes the paramKey on for binding.
						presetParam.setValue(presets.get(systemEntity.getParamName() + "|" + DataViewSystemEntity.class.getSimpleName()));
						presetParam.setParamName(systemEntity.getParamName());
						presetParam.setParamKey(systemEntity.getParamKey());
						presetParam.setTransferType(3);
						presetParam.setSource(DataViewSystemEntity.class);
						presetParam.setIndex(count);
						values.add(presetParam);
						break;
					default:
						break;
				}
				// Advances once per placeholder handled, so the index of each model matches its
				// position in the SQL.
				count++;
			}
		}

		// Wrapping the view as a derived table tb lets the key filter refer to the view's output
		// column names.
		StringBuilder executeSQL = new StringBuilder("select * from (" + sourceSQL + ") tb where 1=1 ");

		executeSQL.append(" and ")
				.append(primaryKey)
				.append(" in (");

		// Each key value is bound as its own string parameter. For example, keys [5,7] with count
		// at 3 give "in (?3,?4,", or "in (?,?," on a third-party source.
		for (int index = 0; index < primaryValue.size(); index ++) {
			String keyValue = primaryValue.getString(index);
			executeSQL.append("?");
			if (dataSource == null) {
				executeSQL.append(count);
			}
			executeSQL.append(",");
			SQLParamModel model = new SQLParamModel();
			model.setValue(keyValue);
			model.setParamName(primaryKey);
			model.setTransferType(2);
			model.setSource(DataViewSystemEntity.class);
			model.setIndex(count++);
			values.add(model);
		}

		// Removes the trailing comma left by the loop, turning "?3,?4," into "?3,?4" before the
		// closing parenthesis.
		executeSQL.replace(executeSQL.toString().length() - 1, executeSQL.toString().length(), "");
		executeSQL.append(") ");

		JSONArray jsonArr;
		if (dataSource == null) {
			jsonArr = executeSQLEcho(executeSQL.toString(), values);
		} else {
			jsonArr = executeSQLEcho(dataSource.getCode(), executeSQL.toString(), values);
		}

        return jsonArr;
    }

	@Override
	public JSONArray executeSQLEcho(String sql, List<SQLParamModel> models) {
		EntityManagerFactory emf = this.entityManager.getEntityManagerFactory();
		Map<String, Object> emfProperties = emf.getProperties();
		String driverType = emfProperties.get(HIBERNATE_DIALECT).toString();
		// As in executeSQL, the dialect is only checked to be non-blank before the native query is
		// built.
		Validate.notBlank(driverType, ERROR_METADATA);

		Query query = entityManager.createNativeQuery(sql);

		for (SQLParamModel model : models) {
			// Each model is bound by its index and types through AbstractSqlAnalysis, which is why
			// the caller numbers the placeholders ?N for this path.
			AbstractSqlAnalysis.matchJPAParamType(query, model.getValue(), model);
		}

		NativeQueryImpl unwrap = query.unwrap(NativeQueryImpl.class);
		// Rows come back as alias-keyed maps, serialised with null values kept, as in executeSQL.
		unwrap.setResultTransformer(Transformers.ALIAS_TO_ENTITY_MAP);

		List<?> list = query.getResultList();
		return JSON.parseArray(
				JSON.toJSONString(list, new SerializerFeature[] { SerializerFeature.WriteMapNullValue }));
	}

	@Override
	public JSONArray executeSQLEcho(String dataSourceCode, String sql, List<SQLParamModel> models) {

		SessionFactory sessionFactory = this.dynamicDataSourceManager.getCurrentSessionFactory(dataSourceCode);
		Validate.notNull(sessionFactory, ERROR_SESSION_FACTORY);

		try (Connection conn = SessionFactoryUtils.getDataSource(sessionFactory).getConnection();
			 PreparedStatement st = conn.prepareStatement(sql)) {

			for (SQLParamModel model : models) {
				// The models are bound in list order onto plain ? markers through the JDBC variant
				// of the same shared binder.
				AbstractSqlAnalysis.matchPreparedStatementParamType(st, model.getValue(), model);
			}

			// Uses type 2 so that every matching row is returned on a forward-only statement.
			return this.processResultSet(st, 2);
		} catch (Exception e) {
			throw new IllegalArgumentException(ERROR_SQL_EXECUTE + e.getMessage());
		}
	}
}
