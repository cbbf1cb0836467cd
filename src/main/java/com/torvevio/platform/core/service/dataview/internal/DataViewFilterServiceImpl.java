/*
 * Validates, saves and removes data view filter entities through the filter repository, both one
 * at a time and as a set belonging to a data view. Single-filter create and update check the
 * entity first and then save it. Update copies only four editable properties onto the stored row.
 * The set-based create attaches each filter to the given view and replaces its field with the
 * same-named field from the passed set. The set-based update splits incoming and stored filters by
 * id through the toolkit service, then creates, overwrites and deletes rows, and returns the
 * created and updated filters.
 */
package com.torvevio.platform.core.service.dataview.internal;

import com.torvevio.platform.core.entity.DataViewEntity;
import com.torvevio.platform.core.entity.DataViewFieldEntity;
import com.torvevio.platform.core.entity.DataViewFilterEntity;
import com.torvevio.platform.core.entity.UuidEntity;
import com.torvevio.platform.core.repository.dataview.DataViewFilterRepository;
import com.torvevio.platform.core.service.NebulaToolkitService;
import com.torvevio.platform.core.service.dataview.DataViewFilterService;
import com.google.common.collect.Lists;
import com.google.common.collect.Sets;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import javax.transaction.Transactional;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.Validate;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;

@Service("DataViewFilterEntityServiceImpl")
public class DataViewFilterServiceImpl implements DataViewFilterService {

    @Autowired
    private DataViewFilterRepository dataViewFilterEntityRepository;

    @Autowired
    private NebulaToolkitService nebulaToolkitService;

    @Override
    public void createValidation(DataViewFilterEntity dataViewFilterEntity) {
        Validate.notNull(dataViewFilterEntity, "进行当前操作时，信息对象必须传入!!");
        // A blank id passes this check, and resetting it to null means every new filter reaches
        // save with no id at all.
        Validate.isTrue(StringUtils.isBlank(dataViewFilterEntity.getId()), "添加信息时，当期信息的数据编号（主键）不能有值！");
        dataViewFilterEntity.setId(null);
        Validate.notBlank(dataViewFilterEntity.getOpType(), "操作符类型不能为空！");
        Validate.notNull(dataViewFilterEntity.getSortIndex(), "字段排序不能为空！");
        Validate.notNull(dataViewFilterEntity.getNullable(), "是否可以不进行选择不能为空！");
        Validate.notBlank(dataViewFilterEntity.getDisplayName(), "显示中文信息不能为空！");
        // The limits are strict, so the longest accepted opType has 254 characters and a
        // 255-character value is rejected; displayName likewise stops at 63.
        Validate.isTrue((dataViewFilterEntity.getOpType() == null || dataViewFilterEntity.getOpType().length() < 255), "显示中文信息,填入值超过了限定长度(255)，请检查!");
        Validate.isTrue((dataViewFilterEntity.getDisplayName() == null || dataViewFilterEntity.getDisplayName().length() < 64), "显示中文信息,填入值超过了限定长度(64)，请检查!");
    }

    @Override
    @Transactional
    public DataViewFilterEntity create(DataViewFilterEntity dataViewFilterEntity, boolean ignoreValidate) {
        // Passing true skips every check, including the id check, so nothing stops an incomplete
        // filter or one with a preset id from reaching save.
        if (!ignoreValidate) {
            createValidation(dataViewFilterEntity);
        }

        // Returns the instance that was passed in, not the object returned by save.
        dataViewFilterEntityRepository.save(dataViewFilterEntity);
        return dataViewFilterEntity;
    }

    @Override
    @Transactional
    public DataViewFilterEntity update(DataViewFilterEntity dataViewFilterEntity) {
        // Validation runs before the lookup, so a blank id fails here and never reaches findById.
        updateValidation(dataViewFilterEntity);

        String currentId = dataViewFilterEntity.getId();
        Optional<DataViewFilterEntity> op = dataViewFilterEntityRepository.findById(currentId);
        DataViewFilterEntity currentDataViewFilterEntity = op.orElse(null);
        // An unknown id ends the update with a NullPointerException carrying this message, because
        // Validate.notNull throws that type.
        Validate.notNull(currentDataViewFilterEntity, "未发现指定的原始模型对象信息");
        // Only these four properties are copied, so the stored filter keeps its existing data view
        // and field links.
        currentDataViewFilterEntity.setOpType(dataViewFilterEntity.getOpType());
        currentDataViewFilterEntity.setSortIndex(dataViewFilterEntity.getSortIndex());
        currentDataViewFilterEntity.setNullable(dataViewFilterEntity.getNullable());
        currentDataViewFilterEntity.setDisplayName(dataViewFilterEntity.getDisplayName());

        dataViewFilterEntityRepository.save(currentDataViewFilterEntity);

        return currentDataViewFilterEntity;
    }

    @Override
    public void updateValidation(DataViewFilterEntity dataViewFilterEntity) {
        Validate.isTrue(!StringUtils.isBlank(dataViewFilterEntity.getId()), "修改信息时，当期信息的数据编号（主键）必须有值！");
        Validate.notBlank(dataViewFilterEntity.getOpType(), "操作符类型不能为空！");
        Validate.notNull(dataViewFilterEntity.getSortIndex(), "字段排序不能为空！");
        Validate.notNull(dataViewFilterEntity.getNullable(), "是否可以不进行选择不能为空！");
        Validate.notBlank(dataViewFilterEntity.getDisplayName(), "显示中文信息不能为空！");
        Validate.isTrue((dataViewFilterEntity.getOpType() == null || dataViewFilterEntity.getOpType().length() < 255), "显示中文信息,填入值超过了限定长度(255)，请检查!");
        Validate.isTrue((dataViewFilterEntity.getDisplayName() == null || dataViewFilterEntity.getDisplayName().length() < 64), "显示中文信息,填入值超过了限定长度(64)，请检查!");
    }

    @Override
    public List<DataViewFilterEntity> findByDataView(String dataViewId) {
        // A blank id returns a new empty list without querying the repository.
        if (StringUtils.isBlank(dataViewId)) {
            return Lists.newArrayList();
        }
        return dataViewFilterEntityRepository.findByDataView(dataViewId);
    }

    @Override
    public List<DataViewFilterEntity> findByField(String fieldId) {
        if (StringUtils.isBlank(fieldId)) {
            return Lists.newArrayList();
        }
        return dataViewFilterEntityRepository.findByField(fieldId);
    }

    @Override
    public DataViewFilterEntity findDetailsById(String id) {
        // Unlike the delete methods, a blank id returns null here instead of throwing.
        if (StringUtils.isBlank(id)) {
            return null;
        }
        return dataViewFilterEntityRepository.findDetailsById(id);
    }

    @Override
    @Transactional
    public void deleteById(String id) {
        Validate.notBlank(id, "进行删除时，必须给定主键信息!!");

        // If no row has this id, nothing is deleted and no error is raised.
        Optional<DataViewFilterEntity> op = dataViewFilterEntityRepository.findById(id);
        op.ifPresent(dataViewFilterEntity -> dataViewFilterEntityRepository.delete(dataViewFilterEntity));

    }

    @Override
    @Transactional
    public void deleteByField(String fieldId) {
        Validate.notBlank(fieldId, "进行删除时，必须给定Field主键信息!!");

        // Matches are removed one by one by id; an empty result deletes nothing.
        List<DataViewFilterEntity> filters = dataViewFilterEntityRepository.findByField(fieldId);
        if (!CollectionUtils.isEmpty(filters)) {
            for (DataViewFilterEntity filter : filters) {
                dataViewFilterEntityRepository.deleteById(filter.getId());
            }
        }
    }

    @Override
    @Transactional
    public void create(Set<DataViewFilterEntity> filters, Set<DataViewFieldEntity> fields, DataViewEntity dataViewEntity) {
        // The view is required, but filters may be null or empty, and then nothing is saved.
        Validate.notNull(dataViewEntity, "数据视图为空，请检查！");
        // Every filter is validated and attached to the view before any field lookup, so an
        // invalid filter fails before fields is read.
        if (!CollectionUtils.isEmpty(filters)) {
            for (DataViewFilterEntity filter : filters) {
                // 校验当前实体是否合法
                this.createValidation(filter);
                filter.setDataView(dataViewEntity);
            }
        }

        if (filters != null) {
            filters.forEach(filter -> {
                // The match uses StringUtils.equals on field names, and the first match wins. For
                // example, a filter whose field is named amount is relinked to the amount field
                // instance from fields. fields must be non-null and each filter must carry a
                // field, or a NullPointerException follows.
                Optional<DataViewFieldEntity> optional = fields.stream().filter(field ->
                        StringUtils.equals(field.getFieldName(), filter.getField().getFieldName())
                ).findFirst();
                Validate.isTrue(optional.isPresent(), "过滤字段中，未发现字段信息，请检查!!");
                filter.setField(optional.get());
            });
            // saveAll also runs for an empty set.
            dataViewFilterEntityRepository.saveAll(filters);
        }
    }

    @Override
    @Transactional
    public Set<DataViewFilterEntity> update(DataViewEntity dataView, Set<DataViewFilterEntity> filters) {
        Validate.notNull(dataView, "数据视图不能为空！");
        // The view id is required because the stored filters are loaded by it below.
        Validate.notBlank(dataView.getId(), "数据视图ID不能为空！");
        // Checks each incoming filter before the null default below, so a null set passes and is
        // then treated as empty.
        this.updateValidation(filters);
        if (filters == null) {
            filters = Sets.newHashSet();
        }
        // A view with two fields of the same name makes toMap throw IllegalStateException, since
        // no merge function is given.
        Map<String, DataViewFieldEntity> fields = dataView.getFields().stream().collect(
                Collectors.toMap(DataViewFieldEntity::getFieldName, v -> v));
        List<DataViewFilterEntity> dbFilters = dataViewFilterEntityRepository.findByDataView(dataView.getId());

        // 待更新完成过滤字段Map
        Map<String, DataViewFilterEntity> filterMap = filters.stream().collect(Collectors.toMap(DataViewFilterEntity::getId, v -> v, (v1, v2) -> v1));
        // filterMap above keeps the first filter when two incoming filters share an id.
        Set<DataViewFilterEntity> createFilters = new HashSet<>();
        Set<DataViewFilterEntity> updateFilters = new HashSet<>();
        Set<DataViewFilterEntity> deleteFilters = new HashSet<>();

        // Sorts the incoming and stored filters, keyed by id, into the three sets. The loops below
        // save createFilters as new rows, write incoming values from filterMap onto each
        // updateFilters member, and remove deleteFilters.
        nebulaToolkitService.collectionDiscrepancy(filters, dbFilters, UuidEntity::getId, deleteFilters,updateFilters,createFilters);

        for (DataViewFilterEntity filter : createFilters) {
            // New filters are relinked to the view's own field instance by name, and an unknown
            // name fails with that name in the message.
            DataViewFieldEntity field = fields.get(filter.getField().getFieldName());
            Validate.notNull(field, "数据视图不存在字段：%s", filter.getField().getFieldName());
            filter.setField(field);
            filter.setDataView(dataView);
            dataViewFilterEntityRepository.save(filter);
        }

        for (DataViewFilterEntity filter : updateFilters) {
            // The incoming copy supplies the new values. Because the field is resolved again by
            // name, an update can move a filter to a different field of the same view.
            DataViewFilterEntity updateFilter = filterMap.get(filter.getId());
            DataViewFieldEntity field = fields.get(updateFilter.getField().getFieldName());
            Validate.notNull(field, "数据视图不存在字段：%s", updateFilter.getField().getFieldName());
            filter.setField(field);
            filter.setDisplayName(updateFilter.getDisplayName());
            filter.setNullable(updateFilter.getNullable());
            filter.setOpType(updateFilter.getOpType());
            filter.setSortIndex(updateFilter.getSortIndex());
            dataViewFilterEntityRepository.save(filter);
        }

        // Deletes run after all creates and updates, inside the same transaction.
        dataViewFilterEntityRepository.deleteAll(deleteFilters);
        // The returned set holds the new and updated filters, and deleted ones are left out.
        createFilters.addAll(updateFilters);

        return createFilters;
    }

    /**
     * Unlike the single-filter checks, this one ignores ids, so new and existing filters can be
     * mixed. It also requires a field with a non-blank name, which the name lookups in update
     * depend on.
     */
    private void updateValidation(Set<DataViewFilterEntity> filters) {
        if (CollectionUtils.isEmpty(filters)) {
            return;
        }
        for (DataViewFilterEntity filter : filters) {
            Validate.notBlank(filter.getOpType(), "操作符类型不能为空！");
            Validate.notNull(filter.getSortIndex(), "字段排序不能为空！");
            Validate.notNull(filter.getNullable(), "是否可以不进行选择不能为空！");
            Validate.notBlank(filter.getDisplayName(), "显示中文信息不能为空！");
            Validate.notNull(filter.getField(), "字段不能为空");
            Validate.notBlank(filter.getField().getFieldName(), "字段名不能为空");

            Validate.isTrue((filter.getOpType() == null || filter.getOpType().length() < 255), "显示中文信息,填入值超过了限定长度(255)，请检查!");
            Validate.isTrue((filter.getDisplayName() == null || filter.getDisplayName().length() < 64), "显示中文信息,填入值超过了限定长度(64)，请检查!");
        }
    }
}
