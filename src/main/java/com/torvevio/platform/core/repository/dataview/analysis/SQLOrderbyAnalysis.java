/*
 * Appends a dynamic ORDER BY clause to the SQL built so far, using the fields whose invoke
 * parameters carry a sort type. Fields are ordered by their configured sort index, each is
 * rendered as a qualified column with asc or desc, and the result replaces RESULT_SQL in the
 * shared map. Before that, the SQL without ordering is saved under PRE_ORDER_PAGE_SQL.
 */
package com.torvevio.platform.core.repository.dataview.analysis;

import com.torvevio.platform.core.common.enums.SQLCorrelationEnum;
import com.torvevio.platform.core.entity.DataViewFilterEntity;
import com.torvevio.platform.core.service.invoke.model.InvokeOperations;
import com.torvevio.platform.core.service.invoke.model.InvokeParams;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.Validate;
import org.springframework.util.CollectionUtils;

class SQLOrderbyAnalysis {

  private SQLOrderbyAnalysis() {
  }

  /**
   * 构建动态排序的SQL语句要求系统添加排序条件是按照字段配置的排序索引进行拼接
   *
   * @param filters 所有查询或者调参的字段
   * @param params 参数
   * @param map 结果SQL集合
   */
  static void buildSQLConditionsOrderBy(Set<DataViewFilterEntity> filters, InvokeParams params,
      Map<SQLCorrelationEnum, Object> map) {
    // Nothing to sort with no filters, and nothing to append to with an empty SQL map, so the map
    // is left untouched.
    if (CollectionUtils.isEmpty(filters) || CollectionUtils.isEmpty(map)) {
      return;
    }
    // Keeps only the fields that the caller passed a parameter for and that have a non-blank sort
    // type; the others take no part in ordering.
    Set<DataViewFilterEntity> orderBySets = filters.stream().filter(f -> {
      String name = f.getField().getFieldName();
      InvokeOperations operations = params.get(name);
      return params.containsKey(name) && StringUtils.isNotBlank(operations.getSortType());
    }).collect(Collectors.toSet());
    if (CollectionUtils.isEmpty(orderBySets)) {
      return;
    }
    List<DataViewFilterEntity> orderByLists = new ArrayList<>();
    // Groups fields by sort index, then sorts the distinct indexes. Example: a and c with index 2
    // and b with index 1 give the order b, a, c. Fields that share an index follow the set's
    // iteration order.
    Map<Integer, List<DataViewFilterEntity>> sortMap = new HashMap<>();
    List<Integer> sortIndexList = new ArrayList<>();
    for (DataViewFilterEntity e : orderBySets) {
      InvokeOperations operations = params.get(e.getField().getFieldName());
      Integer sortIndex = operations.getSortIndex();
      if (!sortMap.containsKey(sortIndex)) {
        sortIndexList.add(sortIndex);
      }
      sortMap.computeIfAbsent(sortIndex, k -> new ArrayList<>()).add(e);
    }
    Collections.sort(sortIndexList);
    for (Integer value : sortIndexList) {
      orderByLists.addAll(sortMap.get(value));
    }
    StringBuilder orderByBuilder = new StringBuilder(" order by ");
    for (DataViewFilterEntity e : orderByLists) {
      String fieldName = e.getField().getFieldName();
      InvokeOperations operations = params.get(fieldName);
      // Writes the operator type and the parameter name back onto the caller's InvokeOperations
      // objects, so the caller sees these changes after this returns.
      operations.setOprtType(e.getOpType());
      operations.setParamName(fieldName);
      orderByBuilder.append(String.format(" %s.%s %s,", "s01y01s01", operations.getParamName(),
          normalizeSortType(operations.getSortType())));
    }
    // Drops the trailing comma left by the last field, e.g. " order by  s01y01s01.b asc,
    // s01y01s01.a desc".
    String orderBy = StringUtils.left(orderByBuilder.toString(), orderByBuilder.toString().length() - 1);
    // The unordered SQL is moved out and kept under PRE_ORDER_PAGE_SQL. putIfAbsent keeps any
    // value already stored there, so a second call does not overwrite the first saved SQL.
    String oldVal = map.remove(SQLCorrelationEnum.RESULT_SQL).toString();
    map.putIfAbsent(SQLCorrelationEnum.PRE_ORDER_PAGE_SQL, oldVal);
    String newVal = oldVal + orderBy;
    map.put(SQLCorrelationEnum.RESULT_SQL, newVal);
  }

  /**
   * Only asc or desc, in any case and after trimming, passes. Anything else makes Validate throw
   * IllegalArgumentException. The trimmed value is returned in its given case.
   */
  private static String normalizeSortType(String sortType) {
    String value = StringUtils.trim(sortType);
    Validate.isTrue("asc".equalsIgnoreCase(value) || "desc".equalsIgnoreCase(value),
        "排序类型只能为asc或desc，请检查!!");
    return value;
  }
}
