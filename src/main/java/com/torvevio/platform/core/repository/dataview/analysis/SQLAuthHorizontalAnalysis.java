/*
 * Appends row-level permission conditions to the SQL held in the shared context map.
 * buildSQLAuthHorizoncal walks each horizontal rule and sends it to a list builder or an equality
 * builder, chosen by its operator. Each builder appends a fragment of the form ' and
 * s01y01s01.<field> ...' to RESULT_SQL. It also adds one parameter model for each '?' to the
 * AUTH_HORIZONTAL_VALUES set. The context must already hold RESULT_SQL, the COUNTER integer, that
 * set and, for preset-sourced rules, a PRESETS map, since each is read or removed without a check.
 */
package com.torvevio.platform.core.repository.dataview.analysis;

import com.torvevio.platform.core.common.constant.Constants;
import com.torvevio.platform.core.common.enums.SQLCorrelationEnum;
import com.torvevio.platform.core.entity.DataViewAuthHorizontalEntity;
import com.torvevio.platform.core.entity.DataViewAuthHorizontalRelationEntity;
import com.torvevio.platform.core.entity.DataViewFieldEntity;
import com.torvevio.platform.core.service.dataview.model.SQLParamModel;
import com.torvevio.platform.core.service.invoke.model.InvokeParams;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.Validate;
import org.springframework.util.CollectionUtils;

/**
 * 构建横向权限
 */
class SQLAuthHorizontalAnalysis {

    /**
     * 构造器私有化
     */
    private SQLAuthHorizontalAnalysis() {
    }

    /**
     * 为sql增加横向权限条件
     *
     * @param auths 横向实体集合
     * @param map   上下文信息
     */
    static void buildSQLAuthHorizoncal(Set<DataViewAuthHorizontalEntity> auths, Map<SQLCorrelationEnum, Object> map) {
        // An empty or null rule set leaves both the SQL and the parameter set untouched.
        if (CollectionUtils.isEmpty(auths)) {
            return;
        }
        for (DataViewAuthHorizontalEntity e : auths) {
            DataViewFieldEntity field = e.getField();
            // A rule without a field fails the call here; fragments from rules already handled
            // earlier in this loop stay appended.
            Validate.notNull(field, "横向权限中没有指定权限字段信息，请检查!!");
            processAuths(e, field, map);

        }
    }

    /**
     * EQ:='='
     * NEQ:!=
     * IN:'IN'
     * NIN:'NOT-IN'
     */

    /**
     * 按操作符分发处理表达式（EQ/NEQ按等式处理，其余按IN处理）
     *
     * @param auth  横向实体
     * @param field 横向字段
     * @param map   下文信息
     */
    private static void processAuths(DataViewAuthHorizontalEntity auth, DataViewFieldEntity field, Map<SQLCorrelationEnum, Object> map) {
        // The match ignores case, so 'eq' or 'Neq' take the equality path, while every other
        // operator, a null one included, builds a parenthesised placeholder list.
        if (!StringUtils.equalsIgnoreCase("EQ", auth.getOprtType()) && !StringUtils.equalsIgnoreCase("NEQ", auth.getOprtType())) {
            analysisInConditions(auth, field, map);
        } else {
            analysisEqConditions(auth, field, map);
        }

    }

    /**
     * IN表达式处理
     *
     * @param auth  横向实体
     * @param field 横向字段
     * @param map   下文信息
     */
    private static void analysisInConditions(DataViewAuthHorizontalEntity auth, DataViewFieldEntity field, Map<SQLCorrelationEnum, Object> map) {
        //获取用户实际授权范围
        List<Object> values = new ArrayList<Object>();
        // In this builder, source type 2 takes values from the rule's relation rows, and any other
        // source type reads them from PRESETS under the key
        // '<fieldName>|DataViewAuthHorizontalEntity'.
        if (auth.getParamSourceType() == 2) {
            //从固定值中取值
            Set<DataViewAuthHorizontalRelationEntity> authRelations = auth.getAuthRelations();
            for (DataViewAuthHorizontalRelationEntity authRelation : authRelations) {
                values.add(authRelation.getAuthRelationIds());
            }
        } else {
            //从预设定值中去值
            Map<String, Object> presets = (Map<String, Object>) map.get(SQLCorrelationEnum.PRESETS);
            String key = auth.getField().getFieldName() + "|" + DataViewAuthHorizontalEntity.class.getSimpleName();
            Object object = presets.get(key);
            // A preset may be a collection, whose elements each become one placeholder, or a
            // single value, which becomes exactly one.
            if (Iterable.class.isAssignableFrom(object.getClass())) {
                //放入的是列举
                Iterable iterable = (Iterable) object;
                for (Iterator iterator = iterable.iterator(); iterator.hasNext(); ) {
                    Object next = iterator.next();
                    values.add(next);
                }
            } else {
                //放入的是基本类型
                values.add(object);
            }
        }
        // 授权范围为空时放入一个不会出现的值，条件成为"(?)"而不是非法的"()"
        if (values.isEmpty()) {
            values.add(Constants.DEFAULT_QUERY_COVER_CODE);
        }
        //处理列表信息
        List<String> holders = new ArrayList<>();
        // Each value is turned into a string and gets its own parameter with the next COUNTER
        // index; e.g. values [7, 9] with COUNTER 4 give indexes 4 and 5, the list '(?,?)', and
        // leave COUNTER at 6.
        for (Object value : values) {
            addConditionValue(auth, map, value.toString());
            holders.add("?");
        }
        //      s01y01s01.字段名 in (xx,xx,xx)
        String inPattern = StringUtils.join(holders, ",");
        StringBuilder newVal = new StringBuilder();
        // The operator text comes from getOprtTypeValue, so for field dept and two values the
        // fragment reads ' and s01y01s01.dept <operator> (?,?)'.
        newVal.append(" and ").append("s01y01s01").append(".")
                .append(field.getFieldName()).append(" ").append(getOprtTypeValue(auth.getOprtType()))
                .append(" (").append(inPattern).append(")");
        addConditionSQL(newVal.toString(), map);
    }


    /**
     * 等式处理表达式
     *
     * @param auth  横向实体
     * @param field 横向字段
     * @param map   下文信息
     */
    private static void analysisEqConditions(DataViewAuthHorizontalEntity auth, DataViewFieldEntity field, Map<SQLCorrelationEnum, Object> map) {
        // This gives a fragment such as " and s01y01s01.<field> = ?", once for each value.
        String newVal = String.format(" and %s.%s %s %s",
                "s01y01s01",
                field.getFieldName(),
                getOprtTypeValue(auth.getOprtType()),
                "?");
        Object idValue;
        // In this builder, unlike the list builder, only source type 3 reads PRESETS, binding the
        // single stored value. Every other source type uses the relation rows, which must not be
        // empty.
        if (auth.getParamSourceType() == 3) {
            Map<String, Object> presets = (Map<String, Object>) map.get(SQLCorrelationEnum.PRESETS);
            String key = auth.getField().getFieldName() + "|" + DataViewAuthHorizontalEntity.class.getSimpleName();
            Object object = presets.get(key);
            idValue = object;
            addConditionSQL(newVal, map);
            addConditionValue(auth, map, idValue);
        } else {
            Set<DataViewAuthHorizontalRelationEntity> authRelations = auth.getAuthRelations();
            Validate.notEmpty(authRelations, "有横向权限未设置固定值");
            // Each relation row appends its own copy of the fragment and its own parameter, so two
            // rows give ' and s01y01s01.f = ? and s01y01s01.f = ?' bound to both ids in the set's
            // iteration order.
            for (DataViewAuthHorizontalRelationEntity e : authRelations) {
                idValue = e.getAuthRelationIds();
                addConditionSQL(newVal, map);
                addConditionValue(auth, map, idValue);
            }
        }

    }

    /**
     * 为条件构建参数
     *
     * @param auth    横向实体
     * @param map     上下文信息
     * @param idValue 参数值
     */
    private static void addConditionValue(DataViewAuthHorizontalEntity auth, Map<SQLCorrelationEnum, Object> map, Object idValue) {
        //为上下文中设置参数信息
        SQLParamModel spm = new SQLParamModel();
        // Every parameter carries the rule's source type, parameter type and key beside the value,
        // and is tagged with this class as its source.
        spm.setParamName(auth.getField().getFieldName());
        spm.setTransferType(auth.getParamSourceType());
        spm.setParamType(auth.getParamType());
        spm.setParamKey(auth.getParamKey());
        setCounter(spm, map);
        spm.setValue(idValue);
        spm.setSource(DataViewAuthHorizontalEntity.class);

        // The set is cast to LinkedHashSet, whose insertion order follows the order in which
        // placeholders were appended.
        Set<SQLParamModel> values = (LinkedHashSet<SQLParamModel>) map.get(SQLCorrelationEnum.AUTH_HORIZONTAL_VALUES);
        values.add(spm);
    }

    /**
     * 为条件构建SQL
     *
     * @param conditionSQL 条件sql
     * @param map          上下文信息
     */
    private static void addConditionSQL(String conditionSQL, Map<SQLCorrelationEnum, Object> map) {
        // RESULT_SQL must already be present; it is removed and put back with the fragment added
        // at its end.
        String oldVal = map.remove(SQLCorrelationEnum.RESULT_SQL).toString();
        String newVal = oldVal.concat(conditionSQL);
        map.put(SQLCorrelationEnum.RESULT_SQL, newVal);
    }

    /**
     * 为参数模型设置计数器
     *
     * @param spm SQL参数模型
     * @param map 上下文信息
     */
    private static void setCounter(SQLParamModel spm, Map<SQLCorrelationEnum, Object> map) {
        // Hands out the current counter as this parameter's index and stores the next one, e.g. 0
        // becomes index 0 and leaves 1 in the context.
        int count = (int) map.remove(SQLCorrelationEnum.COUNTER);
        spm.setIndex(count++);
        map.put(SQLCorrelationEnum.COUNTER, count);
    }

    /**
     * 获取操作符
     *
     * @param oprtType 原始操作符
     * @return 计算后 = 、!= 等
     */
    private static String getOprtTypeValue(String oprtType) {
        // Operator codes are translated by the InvokeParams table that the filter builder also
        // uses.
        return InvokeParams.OprtCharType.getOprtValue(oprtType);
    }

}
