/*
 * Adds caller-supplied filter conditions to the SQL in the shared context map. buildSQLConditions
 * keeps the configured filters whose field name appears in the invoke parameters and stamps each
 * parameter with that filter's operator and field. analysisConditions then picks a builder by
 * operator family: like, between, in, null check, region or plain comparison. Each builder appends
 * an ' and s01y01s01.<field> ...' fragment to RESULT_SQL and, except for the null check, one
 * SQLParamModel for each '?' to CONDITION_VALUES, indexed from the shared COUNTER. The context
 * must already hold RESULT_SQL, COUNTER and that ordered set.
 */
package com.torvevio.platform.core.repository.dataview.analysis;

import com.torvevio.platform.core.common.enums.SQLCorrelationEnum;
import com.torvevio.platform.core.common.utils.ParamsAnalysisUtil;
import com.torvevio.platform.core.entity.DataViewFilterEntity;
import com.torvevio.platform.core.service.dataview.model.SQLParamModel;
import com.torvevio.platform.core.service.invoke.model.InvokeOperations;
import com.torvevio.platform.core.service.invoke.model.InvokeParams;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.Validate;
import org.springframework.cglib.beans.BeanCopier;
import org.springframework.util.CollectionUtils;

/**
 * 构建条件过滤
 */
class SQLConditionFilterAnalysis {

    /**
     * 构造器私有化
     */
    private SQLConditionFilterAnalysis() {
    }

    /**
     * 构建条件阶段
     *
     * @param filters     条件集合
     * @param map         上下文信息
     * @param params      条件信息
     * @param sqlAnalysis 方言解析器
     * @return 上下文信息
     */
    static Map<SQLCorrelationEnum, Object> buildSQLConditions(Set<DataViewFilterEntity> filters, Map<SQLCorrelationEnum, Object> map, InvokeParams params, AbstractSqlAnalysis sqlAnalysis) {
        // An empty or null context fails at once, while an empty filter set returns the context
        // unchanged.
        Validate.isTrue(!CollectionUtils.isEmpty(map), "SQL分析时，上下文信息不能为空，请检查!!");
        //如果条件集合不存在或者条件集合为空，直接返回上下文信息
        if (CollectionUtils.isEmpty(filters)) {
            return map;
        }
        //如果传入参数中有匹配的数据，为上下文新增查询条件
        Set<DataViewFilterEntity> conditionSets = filters.stream().filter(e -> params.containsKey(e.getField().getFieldName())).collect(Collectors.toSet());
        if (CollectionUtils.isEmpty(conditionSets)) {
            return map;
        }
        for (DataViewFilterEntity filter : conditionSets) {
            String fieldName = filter.getField().getFieldName();
            InvokeOperations model = params.get(fieldName);
            // The configured operator overwrites whatever the caller set on its parameter object,
            // and the parameter is renamed to the field, so the filter definition decides how the
            // value is compared.
            model.setOprtType(filter.getOpType());
            model.setParamName(fieldName);
            // Filters come from an unordered set, but each builder appends its fragment and its
            // parameters together, so placeholders and indexes stay aligned whatever the order.
            analysisConditions(model, map, sqlAnalysis);
        }
        return map;
    }

    /**
     * 为查询语句增加条件阶段
     *
     * @param model       查询参数模型
     * @param map         上下文信息
     * @param sqlAnalysis 方言解析器
     */
    private static void analysisConditions(InvokeOperations model, Map<SQLCorrelationEnum, Object> map, AbstractSqlAnalysis sqlAnalysis) {
        Object compareValue = model.getCompareValue();
        // This fails only when the value is null and the operator is also blank. A null value with
        // an operator is skipped below before dispatch, so even a null-check operator needs some
        // non-null value to be applied.
        Validate.isTrue(compareValue != null || !StringUtils.isBlank(model.getOprtType()), "%s参数值不能为空或不是排序字段", model.getParamName());
        //如果为null则跳过
        if (compareValue == null) {
            return;
        }
        // The families are tested in this order, and any operator matching none of them becomes a
        // single ' <operator> ?' comparison.
        if (InvokeOperations.isLikeOprt(model.getOprtType())) {
            analysisLikeConditions(model, map, sqlAnalysis);
        } else if (InvokeOperations.isBetweenOprt(model.getOprtType())) {
            analysisBetweenConditions(model, map);
        } else if (InvokeOperations.isInOprt(model.getOprtType())) {
            analysisInConditions(model, map);
        } else if (InvokeOperations.nullOprt(model.getOprtType())) {
            analysisNullConditions(model, map);
        } else if (InvokeOperations.isRegionOprt(model.getOprtType())) {
            analysisRegionConditions(model, map);
        } else {
            analysisOtherConditions(model, map);
        }
    }

    /**
     * 添加值阶段
     *
     * @param model 查询参数模型
     * @param map   上下文信息
     */
    private static void addConditionValue(InvokeOperations model, Map<SQLCorrelationEnum, Object> map) {
        // Plain filter parameters are marked with transfer type 1 and keep the caller's mapping
        // type.
        Set<SQLParamModel> values = (LinkedHashSet<SQLParamModel>) map.get(SQLCorrelationEnum.CONDITION_VALUES);
        SQLParamModel spm = new SQLParamModel();
        spm.setParamName(model.getParamName());
        spm.setValue(model.getCompareValue());
        spm.setMappingType(model.getMappingType());
        spm.setTransferType(1);
        setCouter(spm, map);
        values.add(spm);
    }

    /**
     * 为参数模型设置计数器
     *
     * @param spm SQL参数模型
     * @param map 上下文信息
     */
    private static void setCouter(SQLParamModel spm, Map<SQLCorrelationEnum, Object> map) {
        // Uses the same COUNTER key as the horizontal-permission builder, so indexes keep rising
        // across both; e.g. COUNTER 5 gives this parameter index 5 and leaves 6.
        int count = (int) map.remove(SQLCorrelationEnum.COUNTER);
        spm.setIndex(count++);
        map.put(SQLCorrelationEnum.COUNTER, count);
    }

    /**
     * 添加SQL阶段
     *
     * @param conditionSQL 条件sql
     * @param map          上下文信息
     */
    private static void addConditionSQL(String conditionSQL, Map<SQLCorrelationEnum, Object> map) {
        // RESULT_SQL must already exist; the fragment is appended at its end.
        String oldVal = map.remove(SQLCorrelationEnum.RESULT_SQL).toString();
        String newVal = oldVal.concat(conditionSQL);
        map.put(SQLCorrelationEnum.RESULT_SQL, newVal);
    }

    /**
     * 处理Like表达式
     *
     * @param model       查询参数模型
     * @param map         上下文信息
     * @param sqlAnalysis 方言解析器
     */
    private static void analysisLikeConditions(InvokeOperations model, Map<SQLCorrelationEnum, Object> map, AbstractSqlAnalysis sqlAnalysis) {
        String sql = "";
        switch (model.getOprtType()) {
            case "LIKE":
                // The dialect's concatSql joins wildcard literals around the single placeholder,
                // so LIKE matches the value anywhere, LLIKE only at the end of the column, and
                // RLIKE only at its start.
                String likeCondition = sqlAnalysis.concatSql("'%%'", "?", "'%%'");
                sql = String.format(" and %s.%s like %s",
                        "s01y01s01",
                        model.getParamName(),
                        likeCondition);
                break;
            case "LLIKE":
                likeCondition = sqlAnalysis.concatSql("'%%'", "?");
                sql = String.format(" and %s.%s like %s",
                        "s01y01s01",
                        model.getParamName(),
                        likeCondition);
                break;
            case "RLIKE":
                likeCondition = sqlAnalysis.concatSql("?", "'%%'");
                sql = String.format(" and %s.%s like %s",
                        "s01y01s01",
                        model.getParamName(),
                        likeCondition);
                break;
            default:
                break;
        }
        // All three like forms bind just one parameter, the raw compare value.
        addConditionSQL(sql, map);
        //为上下文信息加入探参
        addConditionValue(model, map);
    }

    /**
     * 处理IN表达式
     *
     * @param model 查询参数模型
     * @param map   上下文信息
     */
    private static void analysisInConditions(InvokeOperations model, Map<SQLCorrelationEnum, Object> map) {
        //动态生成占位符
        List<Object> list = (List<Object>) model.getCompareValue();
        //判断传入对象是否为空
        Validate.notNull(list, "前端传入的数组值不能为空");
        // Each list element gets one placeholder; e.g. three elements build '?,?,?,' and
        // StringUtils.left drops the last comma, giving '(?,?,?)'.
        Validate.isTrue(!list.isEmpty(), "前端传入的数组值有误");
        StringBuilder inPatternBuilder = new StringBuilder("");
        for (int i = 0; i < list.size(); i++) {
            inPatternBuilder.append("?").append(",");
        }
        String inPattern = inPatternBuilder.toString();
        // The list size is passed on as the expected length, so the length check in
        // addConditionArray always holds for IN.
        String sql = " and " + "s01y01s01" + "." + model.getParamName()
                + " " + getOprtTypeValue(model.getOprtType()) + "(" + StringUtils.left(inPattern, inPattern.length() - 1) + ")";
        //为上下文信息加入主sql
        addConditionSQL(sql, map);
        //为上下文信息加入探参
        addConditionArray(model, map, list.size());
    }

    /**
     * 处理BETWEEN表达式
     *
     * @param model 查询参数模型
     * @param map   上下文信息
     */
    private static void analysisBetweenConditions(InvokeOperations model, Map<SQLCorrelationEnum, Object> map) {
        // The compare value must be a two-element list, lower bound first, which addConditionArray
        // checks.
        String sql = String.format(" and %s.%s between %s and %s",
                "s01y01s01",
                model.getParamName(),
                "?",
                "?");
        //为上下文信息加入主sql
        addConditionSQL(sql, map);
        //为上下文信息加入探参
        addConditionArray(model, map, 2);
    }

    /**
     * 处理NULL表达式
     *
     * @param model 查询参数模型
     * @param map   上下文信息
     */
    private static void analysisNullConditions(InvokeOperations model, Map<SQLCorrelationEnum, Object> map) {
        // The operator text alone completes the condition, so no placeholder and no parameter are
        // added.
        String sql = String.format(" and %s.%s %s",
                "s01y01s01",
                model.getParamName(),
                getOprtTypeValue(model.getOprtType()));
        //为上下文信息添加主sql
        addConditionSQL(sql, map);
    }

    /**
     * 处理REGION区域表达式
     *
     * @param model 查询参数模型
     * @param map   上下文信息
     */
    private static void analysisRegionConditions(InvokeOperations model, Map<SQLCorrelationEnum, Object> map) {
        String sql = "";
        switch (model.getOprtType()) {
            // L and R name the lower and upper bound, and C or O make it closed (>= or <=) or open
            // (> or <); e.g. LC_RO over [1, 5] keeps rows where 1 <= f < 5.
            case "LC_RC":
                sql = String.format(" and %s.%s >= %s and %s.%s <= %s",
                        "s01y01s01",
                        model.getParamName(),
                        "?",
                        "s01y01s01",
                        model.getParamName(),
                        "?");
                break;
            case "LO_RO":
                sql = String.format(" and %s.%s > %s and %s.%s < %s",
                        "s01y01s01",
                        model.getParamName(),
                        "?",
                        "s01y01s01",
                        model.getParamName(),
                        "?");
                break;
            case "LC_RO":
                sql = String.format(" and %s.%s >= %s and %s.%s < %s",
                        "s01y01s01",
                        model.getParamName(),
                        "?",
                        "s01y01s01",
                        model.getParamName(),
                        "?");
                break;
            case "LO_RC":
                sql = String.format(" and %s.%s > %s and %s.%s <= %s",
                        "s01y01s01",
                        model.getParamName(),
                        "?",
                        "s01y01s01",
                        model.getParamName(),
                        "?");
                break;
            default:
                break;
        }
        //为上下文信息加入主sql
        addConditionSQL(sql, map);
        //为上下文信息加入探参
        addConditionArray(model, map, 2);
    }

    /**
     * 处理其他表达式
     *
     * @param model 查询参数模型
     * @param map   上下文信息
     */
    private static void analysisOtherConditions(InvokeOperations model, Map<SQLCorrelationEnum, Object> map) {
        String sql = String.format(" and %s.%s %s %s",
                "s01y01s01",
                model.getParamName(),
                getOprtTypeValue(model.getOprtType()),
                "?");
        //为上下文信息加入主sql
        addConditionSQL(sql, map);
        //为上下文信息加入探参
        addConditionValue(model, map);
    }

    /**
     * 加入数组形式传参，并拼接参数详情信息
     *
     * @param model     查询参数模型
     * @param map       上下文信息
     * @param arrLength 数组长度信息
     */
    private static void addConditionArray(InvokeOperations model, Map<SQLCorrelationEnum, Object> map, int arrLength) {
        //判断数组类型是否是为java基本类型
        Validate.isTrue(SQLParamModel.isSupportBaseClassType(model.getMappingType()), "%s传入的mappingType值不是Nebula支持的类型", model.getMappingType());
        //获取数组
        List<Object> list = (List<Object>) model.getCompareValue();
        // The mapping type must be a base type that SQLParamModel supports, and the list must hold
        // exactly arrLength elements; otherwise the call fails before any value is added.
        Validate.notNull(list, "传入数组不能为空");
        Validate.isTrue(list.size() == arrLength, "传入的数组值有错误");
        // Elements become parameters in list order, each with the next counter index, which
        // matches the left-to-right order of the placeholders.
        for (int index = 0; index < list.size(); index++) {
            InvokeOperations elementOperation = new InvokeOperations();
            // Each element gets a shallow property copy of the parameter, so operator, name and
            // mapping type carry over while the compare value is replaced by that one element, and
            // the original keeps its list.
            BeanCopier copier = BeanCopier.create(InvokeOperations.class, InvokeOperations.class, false);
            //复制属性信息
            copier.copy(model, elementOperation, null);
            //独立设置传入值
            elementOperation.setCompareValue(list.get(index));
            //将日期时间值匹配到区间
            matchBetween(elementOperation, index);
            //添加值
            addConditionValue(elementOperation, map);
        }
    }

    /**
     * 获取操作符
     *
     * @param oprtType 原始操作符
     * @return 计算后 =、!= 等
     */
    private static String getOprtTypeValue(String oprtType) {
        return InvokeParams.OprtCharType.getOprtValue(oprtType);
    }

    /**
     * 将日期值匹配到区间
     *
     * @param model 查询参数模型
     * @param index 下标信息
     */
    private static void matchBetween(InvokeOperations model, int index) {
        // Only between operators are rewritten, because dispatch tests between first, so region
        // and IN elements reaching here keep their values and mapping type.
        if (!InvokeOperations.isBetweenOprt(model.getOprtType())) {
            //如果不是BETWEEN等值，直接退出，保存原始值的信息
            return;
        }
        // The value is converted through its mapping type and then taken in string form, so every
        // between bound is bound as a string.
        Object value = ParamsAnalysisUtil.doTrans(model.getCompareValue(), model.getMappingType()).toString();
        // For dates, the lower bound gets ' 00:00:00' and the upper bound ' 23:59:59', so between
        // d1 and d2 covers both whole days, and the parameter is then typed as java.lang.String.
        if (model.getMappingType().equals("java.util.Date")) {
            //如果类型为Date类型，则后半段增加部分值
            if (index == 0) {
                value = value + " 00:00:00";
            } else {
                value = value + " 23:59:59";
            }
            model.setMappingType(String.class.getCanonicalName());
        } else {
            model.setMappingType(model.getMappingType());
        }
        model.setCompareValue(value);
    }

}
