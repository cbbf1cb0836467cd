/*
 * Pages the execution logs of one scheduled task, newest start time first, optionally narrowed by
 * success flag and by a single calendar day. Rows come from a JPQL query that fetch-joins the
 * task, while the total comes from a native SQL count on engine_dynamic_task_log. Every filter is
 * therefore written twice, once with entity property names and once with column names, and the two
 * versions must change together.
 */
package com.torvevio.platform.core.repository.internal;

import com.torvevio.platform.core.entity.DynamicTaskSchedulerLogEntity;

import java.math.BigInteger;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;

import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;
import javax.persistence.Query;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.Validate;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageImpl;
import org.springframework.data.domain.Pageable;
import org.springframework.stereotype.Repository;

/**
 * 动态任务日志仓库实现类
 * 
 */
@Repository("DynamicTaskSchedulerLogRepositoryImpl")
public class DynamicTaskSchedulerLogRepositoryImpl implements DynamicTaskSchedulerLogRepositoryCustom {

	@Autowired
	@PersistenceContext
	private EntityManager entityManager;

	/**
	 * Condition keys; taskId is required, success is optional.
	 */
	private static final String TASK_ID = "taskId";
	private static final String SUCCESS = "success";

	@Override
	public Page<DynamicTaskSchedulerLogEntity> queryPage(Pageable pageable, Map<String, Object> conditions) {
		String hql = "from DynamicTaskSchedulerLogEntity dtl left join fetch dtl.dynamicTaskScheduler dt where 1 = 1";
		String countSql = "select count(*) from engine_dynamic_task_log dtl where 1 = 1";

		Object taskId = conditions.get(TASK_ID);

		// Validate.notNull throws NullPointerException with this message when no taskId is given.
		Validate.notNull(taskId, "进行查询是，任务id编号必须传入");
		hql += " AND dt.id = :taskId ";
		countSql += " AND dtl.dynamic_task = :taskId ";

		Object success = conditions.get(SUCCESS);
		if (null != success) {
			hql += " AND dtl.success = :success ";
			countSql += " AND dtl.is_success = :success ";
		}

		Object logtime = conditions.get("logtime");

		if (null != logtime) {
			hql += " AND dtl.startTime >= :startTime AND dtl.startTime <= :endTime ";
			countSql += " AND dtl.start_time >= :startTime AND dtl.start_time <= :endTime ";
		}
		// Ordering is added only to the data query; the count needs none.
		hql += " order by dtl.startTime desc ";
		Query query = entityManager.createQuery(hql);
		Query countQuery = entityManager.createNativeQuery(countSql);

		query.setParameter(TASK_ID, taskId);
		countQuery.setParameter(TASK_ID, taskId);

		if (null != success) {
			// Boolean.valueOf reads the text, so "TRUE" or "true" give true and anything else,
			// "yes" included, gives false; the native count gets 1 or 0 in place of the boolean.
			Boolean currentSuccess = Boolean.valueOf(success.toString());
			query.setParameter(SUCCESS, currentSuccess);
			countQuery.setParameter(SUCCESS, Boolean.TRUE.equals(currentSuccess) ? 1 : 0);
		}

		if (logtime != null) {
			// logtime is expected as yyyy-MM-dd text and is widened to that day's 00:00:00 through
			// 23:59:59, both ends inclusive.
			String logtimeValue = logtime.toString();
			String startTimeValue = StringUtils.join(new String[] { logtimeValue, " 00:00:00" });
			String endTimeValue = StringUtils.join(new String[] { logtimeValue, " 23:59:59" });
			// A new formatter per call, because SimpleDateFormat instances must not be shared
			// between threads.
			SimpleDateFormat dataFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			Date startTime;
			Date endTime;
			try {
				startTime = dataFormat.parse(startTimeValue);
				endTime = dataFormat.parse(endTimeValue);
			} catch (ParseException e) {
				// Text not matching the pattern becomes an IllegalArgumentException.
				throw new IllegalArgumentException(e);
			}
			query.setParameter("startTime", startTime);
			countQuery.setParameter("startTime", startTime);

			query.setParameter("endTime", endTime);
			countQuery.setParameter("endTime", endTime);
		}
		// Offset is page number times page size; page 1 with size 20 skips 20 rows.
		query.setFirstResult(pageable.getPageNumber() * pageable.getPageSize());
		query.setMaxResults(pageable.getPageSize());

		@SuppressWarnings("unchecked")
		List<DynamicTaskSchedulerLogEntity> results = query.getResultList();
		// The cast assumes the driver returns a native count(*) as BigInteger.
		BigInteger count = (BigInteger) countQuery.getResultList().get(0);
		return new PageImpl<>(results, pageable, count.longValue());
	}
}
