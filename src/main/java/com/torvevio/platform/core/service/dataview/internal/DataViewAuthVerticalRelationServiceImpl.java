/*
 * Manages the relation rows that attach authorization relation ids and a sort index to a vertical
 * data-view permission. create and save set each relation's owning vertical permission before
 * validating it, because both validators reject a relation without one. save reconciles a full
 * set: relations without an id are inserted, and relations with an id are updated. Stored
 * relations of the permission whose ids collectionDiffent reports against the passed set are
 * deleted. Finders return an empty set or null for a blank key instead of querying.
 */
package com.torvevio.platform.core.service.dataview.internal;

import com.torvevio.platform.core.entity.DataViewAuthVerticalEntity;
import com.torvevio.platform.core.entity.DataViewAuthVerticalRelationEntity;
import com.torvevio.platform.core.entity.UuidEntity;
import com.torvevio.platform.core.repository.dataview.DataViewAuthVerticalRelationRepository;
import com.torvevio.platform.core.service.NebulaToolkitService;
import com.torvevio.platform.core.service.dataview.DataViewAuthVerticalRelationService;
import com.google.common.collect.Sets;

import java.util.HashSet;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import javax.transaction.Transactional;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.Validate;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;

/**
 * <p>
 * 维度权限关系业务实现
 * </p>
 *
 */
@Service("DataViewAuthVerticalRelationServiceImpl")
public class DataViewAuthVerticalRelationServiceImpl implements DataViewAuthVerticalRelationService {

	@Autowired
	private DataViewAuthVerticalRelationRepository dataViewAuthVerticalRelationRepository;
	@Autowired
	private NebulaToolkitService nebulaToolkitService;

	@Override
	@Transactional
	public void create(DataViewAuthVerticalEntity dataViewAuthVerticalEntity,
			Set<DataViewAuthVerticalRelationEntity> authRelations) {
		Validate.notNull(dataViewAuthVerticalEntity, "纵向数据权限的对象信息必须传入!!");
		// 必须将创建的纵向数据权限视图关联到该权限关系
		authRelations.stream().forEach(x -> x.setAuthVertical(dataViewAuthVerticalEntity));
		// Validation runs only after every relation has its owner set. authRelations must be
		// non-null, and an empty set saves nothing.
		authRelations.forEach(x -> this.createValidation(x));
		dataViewAuthVerticalRelationRepository.saveAll(authRelations);
	}

	@Override
	public void createValidation(DataViewAuthVerticalRelationEntity dataViewAuthVerticalRelationEntity) {
		Validate.notNull(dataViewAuthVerticalRelationEntity, "权限领域信息必须传入!!");
		Validate.isTrue(StringUtils.isBlank(dataViewAuthVerticalRelationEntity.getId()), "添加权限领域时，（主键）不能有值！");
		// A non-null blank id, such as whitespace, passes the check above. Clearing it means null
		// is the only id value handed on for a new row.
		dataViewAuthVerticalRelationEntity.setId(null);

		// 校验纵向数据权限的对象是否为空
		DataViewAuthVerticalEntity authVertical = dataViewAuthVerticalRelationEntity.getAuthVertical();
		Validate.notNull(authVertical, "传入的纵向权限对象不能为空，请检查!!");

		Validate.notBlank(dataViewAuthVerticalRelationEntity.getAuthRelationIds(), "权限领域信息不能为空！");

		Validate.notNull(dataViewAuthVerticalRelationEntity.getSortIndex(), "排序信息不能为空！");

		// The length must be under 255 characters. A 255-character value is rejected, while a
		// 254-character one passes.
		Validate.isTrue(dataViewAuthVerticalRelationEntity.getAuthRelationIds() == null
				|| dataViewAuthVerticalRelationEntity.getAuthRelationIds().length() < 255,
				"权限关系集,填入值超过了限定长度(255)，请检查!");
	}

	@Override
	public void updateValidation(DataViewAuthVerticalRelationEntity dataViewAuthVerticalRelationEntity) {
		// Here the id must be non-blank, the reverse of createValidation. The remaining checks
		// match creation, including the 255-character limit.
		Validate.isTrue(!StringUtils.isBlank(dataViewAuthVerticalRelationEntity.getId()), "修改权限领域信息时，（主键）必须有值！");

		// 校验纵向数据权限的对象是否为空
		DataViewAuthVerticalEntity authVertical = dataViewAuthVerticalRelationEntity.getAuthVertical();
		Validate.notNull(authVertical, "传入的纵向权限对象不能为空，请检查!!");

		Validate.notBlank(dataViewAuthVerticalRelationEntity.getAuthRelationIds(), "权限领域不能为空！");

		Validate.notNull(dataViewAuthVerticalRelationEntity.getSortIndex(), "排序信息不能为空！");

		Validate.isTrue(dataViewAuthVerticalRelationEntity.getAuthRelationIds() == null
				|| dataViewAuthVerticalRelationEntity.getAuthRelationIds().length() < 255,
				"权限关系集,填入值超过了限定长度(255)，请检查!");
	}

	@Override
	public Set<DataViewAuthVerticalRelationEntity> findDetailsByAuthVertical(String authVertical) {
		// A blank id yields a new, mutable, empty set rather than null, so callers can iterate or
		// add to it without a null check.
		if (StringUtils.isBlank(authVertical)) {
			return Sets.newHashSet();
		}
		return dataViewAuthVerticalRelationRepository.findDetailsByAuthVertical(authVertical);
	}

	@Override
	public DataViewAuthVerticalRelationEntity findDetailsById(String id) {
		// A blank id returns null without touching the repository.
		if (StringUtils.isBlank(id)) {
			return null;
		}
		return dataViewAuthVerticalRelationRepository.findDetailsById(id);
	}

	@Override
	public DataViewAuthVerticalRelationEntity findById(String id) {
		// A missing row also maps to null, so null covers both a blank id and an absent entity.
		if (StringUtils.isBlank(id)) {
			return null;
		}
		Optional<DataViewAuthVerticalRelationEntity> op = dataViewAuthVerticalRelationRepository.findById(id);
		return op.orElse(null);
	}

	@Override
	@Transactional
	public void deleteById(String id) {
		Validate.notBlank(id, "进行删除时，必须给定主键信息!!");
		// Deleting an id with no stored row does nothing instead of failing.
		Optional<DataViewAuthVerticalRelationEntity> op = dataViewAuthVerticalRelationRepository.findById(id);
		op.ifPresent(
				dataViewAuthVerticalRelationEntity -> dataViewAuthVerticalRelationRepository.delete(dataViewAuthVerticalRelationEntity));

	}

	@Override
	@Transactional
	public void deleteByAuthVertical(String authVerticalId) {
		Validate.notBlank(authVerticalId, "进行删除时，必须给定纵向数据权限主键信息!!");
		// Only a blank id is rejected. Removing the permission's relations is delegated to a
		// single repository call.
		dataViewAuthVerticalRelationRepository.deleteByAuthVertical(authVerticalId);
	}

	@Override
	@Transactional
	public Set<DataViewAuthVerticalRelationEntity> save(DataViewAuthVerticalEntity authVertical,
			Set<DataViewAuthVerticalRelationEntity> authRelations) {
		// Collects the inserted and updated entities to return. Rows removed later in this method
		// are not included.
		Set<DataViewAuthVerticalRelationEntity> relations = new HashSet<DataViewAuthVerticalRelationEntity>();

		// A null or blank id marks a new row. The update filter below takes the complement, so
		// each passed relation falls into exactly one branch.
		Set<DataViewAuthVerticalRelationEntity> needInsertAuthRelations = authRelations.stream()
				.filter(x -> StringUtils.isBlank(x.getId())).collect(Collectors.toSet());
		if (!CollectionUtils.isEmpty(needInsertAuthRelations)) {
			// The owner is set before validation for the same reason as in create. One failing
			// relation throws and rolls back the whole save, including earlier inserts.
			needInsertAuthRelations.forEach(y -> {
				y.setAuthVertical(authVertical);
				this.createValidation(y);
			});
			dataViewAuthVerticalRelationRepository.saveAll(needInsertAuthRelations);
			relations.addAll(needInsertAuthRelations);
		}

		Set<DataViewAuthVerticalRelationEntity> needUpdateAuthRelations = authRelations.stream()
				.filter(x -> StringUtils.isNotBlank(x.getId())).collect(Collectors.toSet());
		if (!CollectionUtils.isEmpty(needUpdateAuthRelations)) {
			needUpdateAuthRelations.forEach(y -> {
				y.setAuthVertical(authVertical);
				// updateValidation leaves the id untouched, so updated rows keep their keys.
				this.updateValidation(y);
			});
			dataViewAuthVerticalRelationRepository.saveAll(needUpdateAuthRelations);
			relations.addAll(needUpdateAuthRelations);
		}

		// 删除原有的关系信息，数据库中有，而当前集合中没有的数据，可以删除
		Set<DataViewAuthVerticalRelationEntity> dbAuthVerticalRelations = dataViewAuthVerticalRelationRepository
				.findDetailsByAuthVertical(authVertical.getId());
		// Stored relations are read after the inserts and updates, so authVertical must already
		// have an id. They are compared with the passed set by UuidEntity id, and each key
		// returned is deleted one by one.
		Set<String> needDeleteAuthVerticalRelationKeys = nebulaToolkitService.collectionDiffent(dbAuthVerticalRelations,
				authRelations, UuidEntity::getId);
		if (!CollectionUtils.isEmpty(needDeleteAuthVerticalRelationKeys)) {
			needDeleteAuthVerticalRelationKeys
					.forEach(x -> dataViewAuthVerticalRelationRepository.deleteById(x));
		}
		// The result holds only the passed relations, grouped as inserted and updated. It is not a
		// fresh read of the stored rows.
		return relations;
	}

}
