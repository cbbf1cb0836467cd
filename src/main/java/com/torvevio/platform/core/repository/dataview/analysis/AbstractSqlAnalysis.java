/*
 * Turns one data view definition into runnable SQL and then binds the collected values onto a JPA
 * Query or a JDBC PreparedStatement. The constructor stores the view's parts and seeds a result
 * map. analysis() passes that shared map, in a fixed order, through the vertical-auth,
 * system-parameter, filter, horizontal-auth and order-by builders, then through an optional
 * interceptor. setPresets adds preset values to the same map. processSQLParams is meant to run
 * after analysis, once the value sets are filled; it converts each value and picks a typed setter
 * from the value's runtime class name.
 */
package com.torvevio.platform.core.repository.dataview.analysis;

import com.torvevio.platform.core.common.constant.Constants;
import com.torvevio.platform.core.common.PlatformContext;
import com.torvevio.platform.core.common.enums.ClassTypeEnum;
import com.torvevio.platform.core.common.enums.SQLCorrelationEnum;
import com.torvevio.platform.core.common.utils.ParamsAnalysisUtil;
import com.torvevio.platform.core.entity.DataViewAuthHorizontalEntity;
import com.torvevio.platform.core.entity.DataViewAuthInterceptorEntity;
import com.torvevio.platform.core.entity.DataViewAuthVerticalEntity;
import com.torvevio.platform.core.entity.DataViewEntity;
import com.torvevio.platform.core.entity.DataViewFieldEntity;
import com.torvevio.platform.core.entity.DataViewFilterEntity;
import com.torvevio.platform.core.entity.DataViewSystemEntity;
import com.torvevio.platform.core.interceptor.DataViewAuthInterceptor;
import com.torvevio.platform.core.service.dataview.model.SQLParamModel;
import com.torvevio.platform.core.service.invoke.model.InvokeParams;

import java.math.BigDecimal;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import javax.persistence.Query;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.Validate;
import com.google.common.collect.Sets;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.ApplicationContext;
import org.springframework.data.domain.Pageable;
import org.springframework.util.CollectionUtils;

/**
 * 包含数据视图SQL分析抽象类.
 *
 */
public abstract class AbstractSqlAnalysis implements SqlAnalysis {

  private static final Logger LOGGER = LoggerFactory.getLogger(AbstractSqlAnalysis.class);
  /**
   * 异常参数:传入参数解析异常.
   */
  protected static final String ERROR_SQL = "SQL执行传入的的参数";
  /**
   * 异常参数:interceptor实现需要实现指定接口.
   */
  protected static final String ERROR_INTERCEPTOR_IMPLEMENTS = "权限拦截器类必须实现接口：com.torvevio.platform.core.interceptor.DataViewAuthInterceptor";

  /**
   * 当前视图定义关联所有数据视图字段.
   */
  protected Set<DataViewFieldEntity> allFileds;

  /**
   * 分页对象.
   */
  protected Pageable pageable;

  /**
   * 当前执行的视图定义.
   */
  protected DataViewEntity dataView;

  /**
   * 当前视图定义的过滤条件项.
   */
  protected Set<DataViewFilterEntity> filters;

  /**
   * 当前视图定义的数据字典系统参数.
   */
  protected Set<DataViewSystemEntity> systemParams;

  /**
   * 当前视图定义的水平权限.
   */
  protected Set<DataViewAuthHorizontalEntity> authHorizontals;

  /**
   * 当前视图定义的垂直权限.
   */
  protected Set<DataViewAuthVerticalEntity> authVerticals;
  
  /**
   * 数据权限拦截器.
   */
  protected DataViewAuthInterceptorEntity dataViewAuthInterceptor;

  /**
   * 运行时参数（用做填充SQL条件).
   */
  protected InvokeParams params;

  /**
   * 存放处理后的结果集.
   */
  protected Map<SQLCorrelationEnum, Object> result;

  /**
   * SQL分析过程.
   */
  @Override
  public void analysis() {

    // 执行垂直权限分析
    SQLAuthVerticalAnalysis.buildSQLAuthVertical(this.authVerticals, this.dataView.getSourceSql(), this.result,
        this.allFileds);
    // initResultMap seeds RESULT_SQL with an empty string, so this lookup does not return null
    // even if the vertical step writes nothing. The system-parameter step therefore starts from
    // the SQL as the vertical step left it.
    String sql = this.result.get(SQLCorrelationEnum.RESULT_SQL).toString();

    // 系统参数分析
    SQLSystemParamAnalysis.buildSystemParamAnalysis(this.systemParams, this.params,
        this.result, sql);

    // 过滤条件过滤
    SQLConditionFilterAnalysis
        .buildSQLConditions(this.filters, this.result, this.params, this);

    // 水平权限
    SQLAuthHorizontalAnalysis.buildSQLAuthHorizoncal(this.authHorizontals,
        this.result);

    // 排序条件
    SQLOrderbyAnalysis.buildSQLConditionsOrderBy(this.filters, this.params,
        this.result);
    // 执行拦截器
    interceptor();
  }

  /**
   * 连接sql.
   */
  abstract String concatSql(String... sqlPart);

  /**
   * Keeps the given sets and entities by reference rather than copying them, so the builders work
   * on the caller's objects.
   */
  public AbstractSqlAnalysis(DataViewEntity dataView, Set<DataViewFilterEntity> filters,
      Set<DataViewSystemEntity> systemParams, Set<DataViewAuthHorizontalEntity> authHorizontals,
      Set<DataViewAuthVerticalEntity> authVerticals, InvokeParams params,
      Pageable pageable, Set<DataViewFieldEntity> allFileds, DataViewAuthInterceptorEntity dataViewAuthInterceptor) {
    super();
    this.dataView = dataView;
    this.filters = filters;
    this.systemParams = systemParams;
    this.authHorizontals = authHorizontals;
    this.authVerticals = authVerticals;
    this.allFileds = allFileds;
    this.params = params;
    this.pageable = pageable;
    this.dataViewAuthInterceptor = dataViewAuthInterceptor;
    // This must be the last step, because analysis() and setPresets both write into the result map
    // and would fail on a null map.
    initResultMap();
  }

  /**
   * Seeds every key before any builder runs, so the builders and processSQLParams can read and
   * cast these entries without a null check. LinkedHashSet keeps insertion order, so values are
   * later visited in the order the builders added them.
   */
  private void initResultMap() {
    this.result = new HashMap<>();
    this.result.put(SQLCorrelationEnum.RESULT_SQL, "");
    this.result.put(SQLCorrelationEnum.CONDITION_VALUES, new LinkedHashSet<>(4));
    this.result.put(SQLCorrelationEnum.SYSTEM_PARAM_VALUES, new LinkedHashSet<>(4));
    this.result.put(SQLCorrelationEnum.AUTH_HORIZONTAL_VALUES, new LinkedHashSet<>(4));
    this.result.put(SQLCorrelationEnum.AUTH_VERTICAL_VALUES, new LinkedHashSet<>(4));
    this.result.put(SQLCorrelationEnum.COUNTER, 1);
  }

  @Override
  public Map<SQLCorrelationEnum, Object> getResult() {
    return this.result;
  }

  @Override
  public Pageable getPageable() {
    return this.pageable;
  }

  /**
   * Both string-keyed maps are merged into a single PRESETS map, and horizontal values are added
   * second, so they win on a clash. For example, systems {userId: 1} and horizontals {userId: 2}
   * give userId 2.
   */
  @Override
  public void setPresets(Map<String, Object> systems, Map<String, Object> authHorzontals,
      Map<Integer, Object> verticalPresets) {
    Map<String, Object> values = new HashMap<>();
    if (!CollectionUtils.isEmpty(systems)) {
      values.putAll(systems);
    }

    if (!CollectionUtils.isEmpty(authHorzontals)) {
      values.putAll(authHorzontals);
    }

    // An empty or null vertical map writes nothing, so a VERTICAL_PRESETS entry from an earlier
    // call stays. PRESETS, by contrast, is always replaced, even with an empty map.
    if (!CollectionUtils.isEmpty(verticalPresets)) {
      this.result.put(SQLCorrelationEnum.VERTICAL_PRESETS, verticalPresets);
    }

    this.result.put(SQLCorrelationEnum.PRESETS, values);
  }

  /**
   * Binds system-parameter values first, then filter-condition values, then horizontal-auth
   * values. Each value carries its own index, so this order decides only which error is raised
   * first. AUTH_VERTICAL_VALUES is not bound here.
   */
  @Override
  public void processSQLParams(Object object) {
    Validate.notNull(object, "传入的Query或PreparedStatement对象不能为空！");
    // 获取系统参数值
    Set<SQLParamModel> systemPart = (LinkedHashSet<SQLParamModel>) this.result
        .get(SQLCorrelationEnum.SYSTEM_PARAM_VALUES);
    // 获取过滤条件值
    Set<SQLParamModel> conditionPart = (LinkedHashSet<SQLParamModel>) this.result
        .get(SQLCorrelationEnum.CONDITION_VALUES);
    // 获取水平权限值
    Set<SQLParamModel> authHorizontalPart = (LinkedHashSet<SQLParamModel>) this.result
        .get(SQLCorrelationEnum.AUTH_HORIZONTAL_VALUES);
    // Empty sets are skipped here because setSQLParams rejects an empty set with an exception.
    if (!CollectionUtils.isEmpty(systemPart)) {
      setSQLParams(object, systemPart);
    }
    if (!CollectionUtils.isEmpty(conditionPart)) {
      setSQLParams(object, conditionPart);
    }
    if (!CollectionUtils.isEmpty(authHorizontalPart)) {
      setSQLParams(object, authHorizontalPart);
    }
  }

  /**
   * 进行SQL系统参数设置.
   *
   * @param obj    对象Query或PrepareStatement
   * @param params 参数集合
   */
  protected void setSQLParams(Object obj, Set<SQLParamModel> params) {
    // Each model is converted and then bound one by one. A target that is neither a Query nor a
    // PreparedStatement fails on the first model.
    Validate.notEmpty(params, "当前传递的SQL参数不能为空，请检查!!");
    Validate.notNull(obj, "JPA Query或PrepareStatement对象不能为空，请检查!!");
    for (SQLParamModel model : params) {
      Validate.notNull(model, "当前传递的SQL参数不能为空，请检查!!");
      Object value = transData(model);
      // Validate.notNull throws NullPointerException, so a conversion that yields null stops the
      // binding partway through the set.
      Validate.notNull(value, "转换结果不能为空！");
      if (obj instanceof Query) {
        matchJPAParamType((Query) obj, value, model);
      } else if (obj instanceof PreparedStatement) {
        matchPreparedStatementParamType((PreparedStatement) obj, value, model);
      } else {
        throw new IllegalArgumentException("未知的对象信息，请检查!!");
      }
    }
  }

  /**
   * 对传入的数据进行转换.
   *
   * @param model 参数值模型
   * @return 参数值对象
   */
  protected Object transData(SQLParamModel model) {
    // getTransferType is switched on below, and a null value would fail while being unboxed, so it
    // is rejected here with a clear message.
    Validate.notNull(model, "SQL参数不能为空，请检查!!");
    Validate.notNull(model.getTransferType(), "参数传递类型值不能为空，请检查!!");
    // Transfer types 1, 2 and 3 all take the same ParamsAnalysisUtil.doTrans path. Any other
    // number is rejected.
    switch (model.getTransferType()) {
      case 1:
      case 2:
        return ParamsAnalysisUtil.doTrans(model.getValue(), model.getMappingType());
      case 3:
        return ParamsAnalysisUtil.doTrans(model.getValue(), model.getMappingType());
      default:
        throw new IllegalArgumentException("未知的参数传递方式，请检查!!");
    }
  }

  /**
   * 匹配jpa参数类型.
   *
   * @param query      查询
   * @param value      数据值
   * @param paramModel 参数模型
   */
  public static void matchJPAParamType(Query query, Object value,
      SQLParamModel paramModel) {
    Validate.notNull(query, "传入query对象不能为空！");
    Validate.notNull(value, "传入数据对象不能为空！");
    Validate.notNull(paramModel, "匹配JPA方式解析时，传入SQL参数数据对象不能为空！");
    Class<?> clz = value.getClass();
    String className = clz.getName();
    // Only class names listed in Constants.ALL_SUPPORT_CLASS pass. The name comes from the runtime
    // class of the converted value, for example "java.lang.Long".
    Validate.isTrue(Constants.ALL_SUPPORT_CLASS.contains(className),
        ERROR_SQL + paramModel.getParamName() + "有误!!未知的类型!!");
    // Any failure from setParameter, such as an index the query does not have, is rethrown as
    // IllegalArgumentException naming the parameter. The original exception is not attached.
    try {
      matchJPAParamTypeAnalysis(query, value, paramModel, className);
    } catch (Exception ex) {
      throw new IllegalArgumentException(
          ERROR_SQL + paramModel.getParamName() + "有误!!未知的类型!!");
    }

  }

  /**
   * JPA占位符解析.
   *
   * @param query      query对象
   * @param value      参数值
   * @param paramModel 参数值模型
   * @param className  类名
   */
  protected static void matchJPAParamTypeAnalysis(Query query, Object value,
      SQLParamModel paramModel, String className) {
    // Numeric values are narrowed through Number to the exact boxed type before binding.
    // Characters are bound as one-character strings. Boolean, Date, BigDecimal and any other class
    // are handed to setParameter as they are.
    switch (className) {
      case "java.lang.String":
        query.setParameter(paramModel.getIndex(), value.toString());
        break;
      case "int":
      case "java.lang.Integer":
        query.setParameter(paramModel.getIndex(), ((Number) value).intValue());
        break;
      case "double":
      case "java.lang.Double":
        query.setParameter(paramModel.getIndex(), ((Number) value).doubleValue());
        break;
      case "float":
      case "java.lang.Float":
        query.setParameter(paramModel.getIndex(), ((Number) value).floatValue());
        break;
      case "long":
      case "java.lang.Long":
        query.setParameter(paramModel.getIndex(), ((Number) value).longValue());
        break;
      case "short":
      case "java.lang.Short":
        query.setParameter(paramModel.getIndex(), ((Number) value).shortValue());
        break;
      case "byte":
      case "java.lang.Byte":
        query.setParameter(paramModel.getIndex(), ((Number) value).byteValue());
        break;
      case "boolean":
      case "java.lang.Boolean":
        query.setParameter(paramModel.getIndex(), value);
        break;
      case "char":
      case "java.lang.Character":
        query.setParameter(paramModel.getIndex(), value.toString());
        break;
      case "java.util.Date":
        query.setParameter(paramModel.getIndex(), value);
        break;
      case "java.math.BigDecimal":
        query.setParameter(paramModel.getIndex(), value);
        break;
      default:
        query.setParameter(paramModel.getIndex(), value);
        break;
    }
  }

  /**
   * 匹配PreparedStatement参数类型.
   *
   * @param st         PreparedStatement
   * @param value      数据值
   * @param paramModel 参数模型
   */
  public static void matchPreparedStatementParamType(PreparedStatement st,
      Object value, SQLParamModel paramModel) {
    Validate.notNull(st, "传入PreparedStatement对象不能为空！");
    Validate.notNull(value, "传入数据对象不能为空！");
    Validate.notNull(paramModel, "匹配PreparedStatement方式解析时，传入SQL参数数据对象不能为空！");
    Class<?> clz = value.getClass();
    String className = clz.getName();
    // This is the same support check as the JPA path, except the constant is first copied into a
    // new HashSet.
    Validate.isTrue(Sets.newHashSet(Constants.ALL_SUPPORT_CLASS).contains(className),
        ERROR_SQL + paramModel.getParamName() + "有误!!未知的类型!!");
    try {
      // Only SQLException is rewrapped here. A ClassCastException from a cast in the typed setters
      // would propagate unchanged.
      matchPreparedStatementParamTypeAnalysis(st, value, paramModel, className);
    } catch (SQLException e) {
      throw new IllegalArgumentException(
          ERROR_SQL + paramModel.getParamName() + "有误!!未知的类型!!");
    }
  }

  /**
   * PreparedStatement参数类型匹配解析.
   *
   * @param st         PreparedStatement
   * @param value      数据值
   * @param paramModel 参数模型
   * @param className  类名
   * @throws SQLException 异常
   */
  protected static void matchPreparedStatementParamTypeAnalysis(PreparedStatement st, Object value,
      SQLParamModel paramModel, String className) throws SQLException {
    // Each supported class name is mapped to the matching typed setter at paramModel.getIndex().
    // Any class name without a case here reaches default and sets nothing.
    switch (className) {
      case "java.lang.String":
        st.setString(paramModel.getIndex(), value.toString());
        break;
      case "int":
      case "java.lang.Integer":
        st.setInt(paramModel.getIndex(), ((Number) value).intValue());
        break;
      case "double":
      case "java.lang.Double":
        st.setDouble(paramModel.getIndex(), ((Number) value).doubleValue());
        break;
      case "float":
      case "java.lang.Float":
        st.setFloat(paramModel.getIndex(), ((Number) value).floatValue());
        break;
      case "long":
      case "java.lang.Long":
        st.setLong(paramModel.getIndex(), ((Number) value).longValue());
        break;
      case "short":
      case "java.lang.Short":
        st.setShort(paramModel.getIndex(), ((Number) value).shortValue());
        break;
      case "byte":
      case "java.lang.Byte":
        st.setByte(paramModel.getIndex(), ((Number) value).byteValue());
        break;
      case "boolean":
      case "java.lang.Boolean":
        // A Boolean runtime class guarantees this cast; a null is excluded earlier by the notNull
        // check on value.
        st.setBoolean(paramModel.getIndex(), (Boolean) value);
        break;
      case "char":
      case "java.lang.Character":
        st.setString(paramModel.getIndex(), value.toString());
        break;
      case "java.util.Date":
        // java.util.Date需转换为java.sql.Timestamp（保留时分秒）
        st.setTimestamp(paramModel.getIndex(), new Timestamp(((java.util.Date) value).getTime()));
        break;
      case "java.math.BigDecimal":
        st.setBigDecimal(paramModel.getIndex(), (BigDecimal) value);
        break;
      default:
        break;
    }
  }

	/**
	 * 执行拦截器方法
	 */
	protected void interceptor() {
		// Called last in analysis(), the interceptor receives this whole object, so it sees the
		// result map after every builder has run.
		DataViewAuthInterceptor interceptor = this.getInterceptor();
		if (interceptor == null) {
			return;
		}
		interceptor.intercept(this);
	}

	/**
	 * 获取拦截器
	 * 
	 * @return 返回
	 */
	protected DataViewAuthInterceptor getInterceptor() {
		// Returning null means no interception. This happens when the view has no interceptor
		// entity or its class text is blank.
		if (this.dataViewAuthInterceptor == null) {
			return null;
		}

		String interceptorClass = this.dataViewAuthInterceptor.getInterceptor();
		if (StringUtils.isBlank(interceptorClass)) {
			return null;
		}

		Integer classType = this.dataViewAuthInterceptor.getClassType();
		// For a class path, the class is loaded by name and a new instance is made through its
		// no-argument constructor on every call. The isTrue failure is an IllegalArgumentException
		// and is not caught by the handlers below.
		if (ClassTypeEnum.CLASS_PATH.getType().equals(classType)) {
			// 类路径
			try {
				Class<?> clazz = Class.forName(interceptorClass);
				Validate.isTrue(DataViewAuthInterceptor.class.isAssignableFrom(clazz), ERROR_INTERCEPTOR_IMPLEMENTS);
				return (DataViewAuthInterceptor) clazz.newInstance();
			} catch (ClassNotFoundException e) {
				LOGGER.error(e.getMessage(), e);
				throw new IllegalArgumentException(String.format("未找到java类：%s", interceptorClass));
			} catch (IllegalAccessException | InstantiationException e) {
				LOGGER.error(e.getMessage(), e);
				throw new IllegalArgumentException(String.format("实例化类错误：%s", interceptorClass));
			}
		} else if (ClassTypeEnum.BEAN_NAME.getType().equals(classType)) {
			// bean名称
			ApplicationContext applicationContext = PlatformContext.getApplicationContext();
			// For a bean name, the bean must exist in the Spring context and its runtime class
			// must implement DataViewAuthInterceptor. The same bean object is returned on each
			// call, not a fresh instance.
			Validate.isTrue(applicationContext.containsBean(interceptorClass), "ioc容器中未发现bean：%s",
					interceptorClass);
			Object bean = applicationContext.getBean(interceptorClass);
			Validate.isTrue(DataViewAuthInterceptor.class.isAssignableFrom(bean.getClass()),
					ERROR_INTERCEPTOR_IMPLEMENTS);
			return (DataViewAuthInterceptor) bean;
		} else {
			// A class type matching neither enum value ends here. A null class type does too,
			// because getType().equals(null) is false.
			throw new IllegalArgumentException(String.format("不支持的拦截器类型:%s", classType));
		}
	}
  
}
