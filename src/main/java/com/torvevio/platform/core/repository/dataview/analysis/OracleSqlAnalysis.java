/*
 * Builds Oracle-dialect SQL for a data view on top of the shared analysis. After the parent fills
 * the result map, the pre-order SQL is wrapped as a count query and the result SQL is wrapped in a
 * two-level rownum query for paging. concatSql joins strings with the || operator.
 */
package com.torvevio.platform.core.repository.dataview.analysis;

import com.torvevio.platform.core.common.enums.SQLCorrelationEnum;
import com.torvevio.platform.core.entity.DataViewAuthHorizontalEntity;
import com.torvevio.platform.core.entity.DataViewAuthInterceptorEntity;
import com.torvevio.platform.core.entity.DataViewAuthVerticalEntity;
import com.torvevio.platform.core.entity.DataViewEntity;
import com.torvevio.platform.core.entity.DataViewFieldEntity;
import com.torvevio.platform.core.entity.DataViewFilterEntity;
import com.torvevio.platform.core.entity.DataViewSystemEntity;
import com.torvevio.platform.core.service.invoke.model.InvokeParams;

import java.util.Set;

import org.springframework.data.domain.Pageable;

/**
 * Oracle方言的数据视图SQL分析：字符串拼接用||，分页用rownum
 */
public class OracleSqlAnalysis extends AbstractSqlAnalysis {

  public OracleSqlAnalysis(DataViewEntity dataView, Set<DataViewFilterEntity> filters,
      Set<DataViewSystemEntity> systemParams, Set<DataViewAuthHorizontalEntity> authHorizontals,
      Set<DataViewAuthVerticalEntity> authVerticals, InvokeParams params, Pageable pageable,
      Set<DataViewFieldEntity> allFileds, DataViewAuthInterceptorEntity dataViewAuthInterceptor) {
    super(dataView, filters, systemParams, authHorizontals, authVerticals, params, pageable, allFileds,
        dataViewAuthInterceptor);
  }

  @Override
  public void analysis() {
    // Runs the parent first, because the count and paging wrappers below are built from the SQL it
    // leaves in result.
    super.analysis();
    // 总数查询：基于排序前的SQL（没有排序时即结果SQL），oracle的表别名不能带AS
    Object base = this.result.getOrDefault(SQLCorrelationEnum.PRE_ORDER_PAGE_SQL,
        this.result.get(SQLCorrelationEnum.RESULT_SQL));
    this.result.put(SQLCorrelationEnum.PRE_ORDER_PAGE_SQL, String.format("select count(*) from (%s) c_", base));
    // 分页条件以字面值写入，总数查询与数据查询共用同一组参数
    if (this.pageable != null) {
      // Example: page 2 of size 20 gives start 40 and end 60, so the inner level keeps rows with
      // rownum up to 60 and the outer level keeps rn_ 41 to 60, which is 20 rows.
      long start = this.pageable.getOffset();
      long end = start + this.pageable.getPageSize();
      // rownum is numbered as rows are returned, so the upper bound goes on the inner query and
      // the lower bound filters the saved rn_ column one level out; a single where with rownum
      // above a start greater than zero would return no rows.
      this.result.put(SQLCorrelationEnum.RESULT_SQL, String.format(
          "select * from (select p_.*, rownum rn_ from (%s) p_ where rownum <= %d) where rn_ > %d",
          this.result.get(SQLCorrelationEnum.RESULT_SQL), end, start));
    }
  }

  @Override
  String concatSql(String... sqlPart) {
    // Parts a and b become "a || b"; a single part comes back unchanged.
    return String.join(" || ", sqlPart);
  }
}
