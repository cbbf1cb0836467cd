/*
 * Validates, saves, updates, looks up and deletes the system parameter rows that belong to a data
 * view, all through one repository. Single rows pass through createValidation or updateValidation
 * before being written. Both apply the same required fields and length limits and differ only in
 * whether an id must be absent or present. The set-based create links each row to a given data
 * view before one batch save. The set-based update replaces a view's rows wholesale, deleting what
 * is stored and inserting the new set inside one transaction.
 */
package com.torvevio.platform.core.service.dataview.internal;

import com.torvevio.platform.core.entity.DataViewEntity;
import com.torvevio.platform.core.entity.DataViewSystemEntity;
import com.torvevio.platform.core.repository.dataview.DataViewSystemRepository;
import com.torvevio.platform.core.service.dataview.DataViewSystemService;
import com.google.common.collect.Lists;

import java.util.List;
import java.util.Optional;
import java.util.Set;

import javax.transaction.Transactional;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.Validate;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;

/**
 * Registered under an explicit bean name, so lookups by name must use this string rather than the
 * default derived from the class name.
 */
@Service("DataViewSystemEntityServiceImpl")
public class DataViewSystemServiceImpl implements DataViewSystemService {

	@Autowired
	private DataViewSystemRepository dataViewSystemEntityRepository;
 
	@Override
	public void createValidation(DataViewSystemEntity dataViewSystemEntity) {
		Validate.notNull(dataViewSystemEntity, "进行当前操作时，信息对象必须传入!!");

		// A new row must arrive without an id; the next line then turns an empty or whitespace id
		// such as " " into null before saving.
		Validate.isTrue(StringUtils.isBlank(dataViewSystemEntity.getId()), "添加信息时，当前信息的数据编号（主键）不能有值！");
		dataViewSystemEntity.setId(null);
		Validate.notBlank(dataViewSystemEntity.getParamName(), "显示中文信息不能为空！");
		Validate.notNull(dataViewSystemEntity.getParamType(), "参数来源类型不能为空！");
		// Limits are strict: a 63-character name passes while a 64-character one fails; key and
		// value below follow the same rule with 64 and 256.
		Validate.isTrue(dataViewSystemEntity.getParamName() == null || dataViewSystemEntity.getParamName().length() < 64,
				"显示中文信息,填入值超过了限定长度(64)，请检查!");
		Validate.isTrue(dataViewSystemEntity.getParamKey() == null || dataViewSystemEntity.getParamKey().length() < 64,
				"预制值标识,填入值超过了限定长度(64)，请检查!");
		Validate.isTrue(dataViewSystemEntity.getParamValue() == null || dataViewSystemEntity.getParamValue().length() < 256,
				"具体的固定值,填入值超过了限定长度(256)，请检查!");
	}

	@Transactional
	@Override
	public DataViewSystemEntity create(DataViewSystemEntity dataViewSystemEntity, boolean ignoreValidate) {
		// Passing true skips every check, including the id reset, so the entity is saved exactly
		// as given; the same instance that was passed in is returned.
		if (!ignoreValidate) {
			createValidation(dataViewSystemEntity);
		}
		this.dataViewSystemEntityRepository.save(dataViewSystemEntity);

		return dataViewSystemEntity;
	}

	@Transactional
	@Override
	public DataViewSystemEntity update(DataViewSystemEntity dataViewSystemEntity) {
		updateValidation(dataViewSystemEntity);
		String currentId = dataViewSystemEntity.getId();
		// Loads the stored row and copies only the five parameter fields onto it, so any other
		// field on the incoming object, such as its data view link, is not applied; an unknown id
		// fails at the notNull check.
		Optional<DataViewSystemEntity> op = this.dataViewSystemEntityRepository.findById(currentId);
		DataViewSystemEntity currentDataViewSystemEntity = op.orElse(null);

		Validate.notNull(currentDataViewSystemEntity, "未发现指定的原始模型对象信");
		currentDataViewSystemEntity.setParamName(dataViewSystemEntity.getParamName());
		currentDataViewSystemEntity.setParamType(dataViewSystemEntity.getParamType());
		currentDataViewSystemEntity.setParamKey(dataViewSystemEntity.getParamKey());
		currentDataViewSystemEntity.setParamValue(dataViewSystemEntity.getParamValue());
		currentDataViewSystemEntity.setParamSourceType(dataViewSystemEntity.getParamSourceType());

		this.dataViewSystemEntityRepository.save(currentDataViewSystemEntity);
		return currentDataViewSystemEntity;
	}

	@Override
	public void updateValidation(DataViewSystemEntity dataViewSystemEntity) {
		Validate.isTrue(!StringUtils.isBlank(dataViewSystemEntity.getId()), "修改信息时，当前信息的数据编号（主键）必须有值！");
		Validate.notBlank(dataViewSystemEntity.getParamName(), "显示中文信息不能为空！");
		Validate.notNull(dataViewSystemEntity.getParamType(), "参数来源类型不能为空！");
		Validate.isTrue(dataViewSystemEntity.getParamName() == null || dataViewSystemEntity.getParamName().length() < 64,
				"显示中文信息,填入值超过了限定长度(64)，请检查!");
		Validate.isTrue(dataViewSystemEntity.getParamKey() == null || dataViewSystemEntity.getParamKey().length() < 64,
				"预制值标识,填入值超过了限定长度(64)，请检查!");
		Validate.isTrue(dataViewSystemEntity.getParamValue() == null || dataViewSystemEntity.getParamValue().length() < 256,
				"具体的固定值,填入值超过了限定长度(256)，请检查!");
	}

	@Override
	public List<DataViewSystemEntity> findByDataView(String dataViewId) {
		// A blank id returns a new empty list without a repository query.
		if (StringUtils.isBlank(dataViewId)) {
			return Lists.newArrayList();
		}
		return this.dataViewSystemEntityRepository.findByDataView(dataViewId);
	}

	@Override
	@Transactional
	public void deleteById(String id) {
		Validate.notBlank(id, "进行删除时，必须给定主键信息!!");
		// Looking up first makes deleting an unknown id a silent no-op instead of a repository
		// delete on a missing row.
		Optional<DataViewSystemEntity> op = this.dataViewSystemEntityRepository.findById(id);
		op.ifPresent(dataViewSystemEntity -> {
			this.dataViewSystemEntityRepository.deleteById(id);
		});
	}

	@Override
	public DataViewSystemEntity findDetailsById(String id) {
		// Blank ids yield null without querying the repository.
		if (StringUtils.isBlank(id)) {
			return null;
		}
		return this.dataViewSystemEntityRepository.findDetailsById(id);
	}

	@Override
	@Transactional
	public void create(Set<DataViewSystemEntity> systemFilters, DataViewEntity dataViewEntity) {
		Validate.notNull(dataViewEntity, "数据视图为空，请检查！");
		// Each row is validated, which clears its id, and linked to the view one at a time; a
		// failure partway leaves earlier rows changed in memory, but nothing is saved because the
		// batch save comes after the loop.
		if (!CollectionUtils.isEmpty(systemFilters)) {
			systemFilters.forEach(e -> {
				createValidation(e);
				e.setDataView(dataViewEntity);
			});
		}
		if (!CollectionUtils.isEmpty(systemFilters)) {
			this.dataViewSystemEntityRepository.saveAll(systemFilters);
		}
	}
 
	@Transactional
	@Override
	public Set<DataViewSystemEntity> update(DataViewEntity dataView, Set<DataViewSystemEntity> filters) {
		Validate.notNull(dataView, "数据视图不能为空！");
		Validate.notBlank(dataView.getId(), "数据视图ID不能为空！");
		// Checks run before anything is deleted, so invalid input leaves the stored rows
		// untouched.
		updateValidation(filters);

		List<DataViewSystemEntity> dbFilters = this.dataViewSystemEntityRepository.findByDataView(dataView.getId());
		// Every stored row for the view is removed and flushed before the new set is written, so
		// the deletes reach the database ahead of the inserts within this transaction.
		this.dataViewSystemEntityRepository.deleteAll(dbFilters);
		this.dataViewSystemEntityRepository.flush();
		// A null or empty set just clears the view and is returned as given, null included.
		if (CollectionUtils.isEmpty(filters)) {
			return filters;
		}
		for (DataViewSystemEntity filter : filters) {
			filter.setDataView(dataView);
		}
		this.dataViewSystemEntityRepository.saveAll(filters);
		return filters;
	}

	/**
	 * Applies the same field and length rules as the single-row checks but does not look at ids,
	 * since each row here is inserted afresh after the old ones are deleted; null or empty input
	 * passes.
	 */
	private void updateValidation(Set<DataViewSystemEntity> filters) {
		if (CollectionUtils.isEmpty(filters)) {
			return;
		}

		for (DataViewSystemEntity filter : filters) {
			Validate.notBlank(filter.getParamName(), "显示中文信息不能为空！");
			Validate.notNull(filter.getParamType(), "参数来源类型不能为空！");
			Validate.isTrue(filter.getParamName() == null || filter.getParamName().length() < 64, "显示中文信息,填入值超过了限定长度(64)，请检查!");
			Validate.isTrue(filter.getParamKey() == null || filter.getParamKey().length() < 64, "预制值标识,填入值超过了限定长度(64)，请检查!");
			Validate.isTrue(filter.getParamValue() == null || filter.getParamValue().length() < 256, "具体的固定值,填入值超过了限定长度(256)，请检查!");
		}
	}

}
