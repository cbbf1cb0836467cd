/*
 * Validates and stores scheduler run log entries through DynamicTaskSchedulerLogRepository. Create
 * and update each delegate to a Form method that validates first and throws from Validate before
 * any write. Update copies the editable fields onto the stored row instead of saving the passed
 * object. Lookups return null or an empty set for blank ids, while deletes and paged queries
 * reject them.
 */
package com.torvevio.platform.core.service.scheduler;

import com.torvevio.platform.core.entity.DynamicTaskSchedulerLogEntity;
import com.torvevio.platform.core.repository.DynamicTaskSchedulerLogRepository;
import com.torvevio.platform.core.service.DynamicTaskSchedulerLogService;
import com.google.common.collect.Sets;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import javax.transaction.Transactional;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.Validate;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageRequest;
import org.springframework.data.domain.Pageable;
import org.springframework.stereotype.Service;

/**
 * 动态定时任务日志信息的服务实现
 */
@Service("DynamicTaskSchedulerLogServiceImpl")
public class DynamicTaskSchedulerLogServiceImpl implements DynamicTaskSchedulerLogService {
	@Autowired
	private DynamicTaskSchedulerLogRepository dynamicTaskSchedulerLogRepository;

	@Override
	@Transactional
	public DynamicTaskSchedulerLogEntity create(DynamicTaskSchedulerLogEntity log) {
		// Delegates so both entry points share one validation path.
		return this.createForm(log);
	}

	@Override
	@Transactional
	public DynamicTaskSchedulerLogEntity createForm(DynamicTaskSchedulerLogEntity log) {
		this.createValidation(log);
		// Returns the argument itself, not the value returned by save.
		dynamicTaskSchedulerLogRepository.save(log);
		return log;
	}

	private void createValidation(DynamicTaskSchedulerLogEntity log) {
		Validate.notNull(log, "进行当前操作时，信息对象必须传入!!");
		// A whitespace-only id passes this check and the next line clears it to null, so
		// whitespace is never stored as the key.
		Validate.isTrue(StringUtils.isBlank(log.getId()), "添加信息时，当期信息的数据编号（主键）不能有值！");
		log.setId(null);
		Validate.notNull(log.getStartTime(), "执行开始时间不能为空！");
		Validate.notNull(log.getEndTime(), "执行结束时间不能为空！");
		Validate.notNull(log.getSuccess(), "执行是否成功不能为空！");
		// The limit is strictly below 512: 511 characters pass and 512 fail with
		// IllegalArgumentException, while null means no error text.
		Validate.isTrue(log.getErrorContents() == null || log.getErrorContents().length() < 512, "可能的错误日志,填入值超过了限定长度(512)，请检查!");
	}

	@Override
	@Transactional
	public DynamicTaskSchedulerLogEntity update(DynamicTaskSchedulerLogEntity dynamicTaskSchedulerLogEntity) {
		return this.updateForm(dynamicTaskSchedulerLogEntity);
	}

	@Override
	@Transactional
	public DynamicTaskSchedulerLogEntity updateForm(DynamicTaskSchedulerLogEntity log) {
		this.updateValidation(log);
		String currentId = log.getId();
		// Loads the stored row first, so only the five fields copied below change and any other
		// field keeps its stored value.
		Optional<DynamicTaskSchedulerLogEntity> op = this.dynamicTaskSchedulerLogRepository.findById(currentId);
		DynamicTaskSchedulerLogEntity currentDynamicTaskSchedulerLogEntity = op.orElse(null);
		Validate.notNull(currentDynamicTaskSchedulerLogEntity, "未发现指定的原始模型对象信");

		currentDynamicTaskSchedulerLogEntity.setStartTime(log.getStartTime());
		currentDynamicTaskSchedulerLogEntity.setEndTime(log.getEndTime());
		currentDynamicTaskSchedulerLogEntity.setSuccess(log.getSuccess());
		currentDynamicTaskSchedulerLogEntity.setErrorContents(log.getErrorContents());
		currentDynamicTaskSchedulerLogEntity.setDynamicTaskScheduler(log.getDynamicTaskScheduler());

		// saveAndFlush sends the SQL now instead of at commit, so database constraint errors
		// surface inside this call.
		dynamicTaskSchedulerLogRepository.saveAndFlush(currentDynamicTaskSchedulerLogEntity);
		return currentDynamicTaskSchedulerLogEntity;
	}

	private void updateValidation(DynamicTaskSchedulerLogEntity dynamicTaskSchedulerLogEntity) {
		// There is no null check on the argument, so a null log fails with NullPointerException
		// from getId rather than with a Validate message.
		Validate.isTrue(!StringUtils.isBlank(dynamicTaskSchedulerLogEntity.getId()), "修改信息时，当期信息的数据编号（主键）必须有值！");
		Validate.notNull(dynamicTaskSchedulerLogEntity.getStartTime(), "执行开始时间不能为空！");
		Validate.notNull(dynamicTaskSchedulerLogEntity.getEndTime(), "执行结束时间不能为空！");
		Validate.notNull(dynamicTaskSchedulerLogEntity.getSuccess(), "执行是否成功不能为空！");
		Validate.isTrue(dynamicTaskSchedulerLogEntity.getErrorContents() == null || dynamicTaskSchedulerLogEntity.getErrorContents().length() < 512, "可能的错误日志,填入值超过了限定长度(512)，请检查!");
	}

	@Override
	public Set<DynamicTaskSchedulerLogEntity> findDetailsByDynamicTaskScheduler(String dynamicTaskScheduler) {
		if (StringUtils.isBlank(dynamicTaskScheduler)) {
			// A blank id returns a new empty set without querying.
			return Sets.newHashSet();
		}
		return this.dynamicTaskSchedulerLogRepository.findDetailsByDynamicTaskScheduler(dynamicTaskScheduler);
	}

	@Override
	public DynamicTaskSchedulerLogEntity findDetailsById(String id) {
		if (StringUtils.isBlank(id)) {
			return null;
		}
		return this.dynamicTaskSchedulerLogRepository.findDetailsById(id);
	}

	@Override
	public DynamicTaskSchedulerLogEntity findById(String id) {
		if (StringUtils.isBlank(id)) {
			return null;
		}
		Optional<DynamicTaskSchedulerLogEntity> op = this.dynamicTaskSchedulerLogRepository.findById(id);
		return op.orElse(null);
	}

	@Override
	public Page<DynamicTaskSchedulerLogEntity> findByConditions(Pageable pageable, String taskId, Boolean success, String logtime) {
		Map<String, Object> conditions = new HashMap<String, Object>();
		// Validate.notBlank throws NullPointerException for null and IllegalArgumentException for
		// an empty or whitespace taskId.
		Validate.notBlank(taskId, "查询时，任务id编号必须传入!!");
		conditions.put("taskId", taskId);
		// A null success and a blank logtime are left out of the map.
		if (success != null) {
			conditions.put("success", success);
		}
		if (StringUtils.isNotBlank(logtime)) {
			conditions.put("logtime", logtime);
		}
		if (pageable == null) {
			// Without paging, the first page of 50 rows (page 0, size 50) is requested.
			pageable = PageRequest.of(0, 50);
		}

		return dynamicTaskSchedulerLogRepository.queryPage(pageable, conditions);
	}

	@Override
	@Transactional
	public void deleteById(String id) {
		Validate.notBlank(id, "进行删除时，必须给定主键信息!!");
		Optional<DynamicTaskSchedulerLogEntity> current = this.dynamicTaskSchedulerLogRepository.findById(id);
		// An id with no stored row is ignored, so deleting twice does not fail.
		if (current.isPresent()) {
			dynamicTaskSchedulerLogRepository.delete(current.get());
		}
	}

	@Override
	@Transactional
	public void deleteByDynamicTaskSchedulerId(String dynamicTaskSchedulerId) {
		Validate.notBlank(dynamicTaskSchedulerId, "进行删除时，必须给定动态任务编号信息!!");
		// Removes all logs of the task in one repository call, with no prior check that any exist.
		this.dynamicTaskSchedulerLogRepository.deleteByDynamicTaskSchedulerId(dynamicTaskSchedulerId);
	}
}
