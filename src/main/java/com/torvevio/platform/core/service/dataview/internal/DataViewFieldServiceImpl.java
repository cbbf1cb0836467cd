/*
 * Validates and stores data view field entities through the field repository, either one at a time
 * or as a whole set belonging to one data view. Single creates and updates validate first; a
 * create stamps a random UUID code, and an update copies the incoming values onto the stored row
 * found by id. The set update compares incoming fields with stored ones by field name, saves new
 * fields, copies values onto matched ones, and deletes removed ones after clearing their filter
 * and horizontal and vertical auth records. Lookups with a blank key return an empty collection or
 * null without querying.
 */
package com.torvevio.platform.core.service.dataview.internal;

import com.torvevio.platform.core.entity.DataViewEntity;
import com.torvevio.platform.core.entity.DataViewFieldEntity;
import com.torvevio.platform.core.repository.dataview.DataViewFieldRepository;
import com.torvevio.platform.core.service.NebulaToolkitService;
import com.torvevio.platform.core.service.dataview.DataViewAuthHorizontalService;
import com.torvevio.platform.core.service.dataview.DataViewAuthVerticalService;
import com.torvevio.platform.core.service.dataview.DataViewFieldService;
import com.torvevio.platform.core.service.dataview.DataViewFilterService;
import com.google.common.collect.Lists;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

import javax.transaction.Transactional;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.Validate;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * The bean is registered under the name "DataViewFieldEntityServiceImpl", so any lookup or
 * qualifier by name must use that string rather than the class name.
 */
@Service("DataViewFieldEntityServiceImpl")
public class DataViewFieldServiceImpl implements DataViewFieldService {

  @Autowired
  private DataViewFieldRepository dataViewFieldEntityRepository;
  /**
   * Used only by the set-based update, to split incoming and stored fields by field name.
   */
  @Autowired
  private NebulaToolkitService nebulaToolkitService;
  /**
   * The filter and both auth services are used only to clear records tied to a field that the set
   * update removes.
   */
  @Autowired
  private DataViewFilterService dataViewFilterService;
  @Autowired
  private DataViewAuthVerticalService dataViewAuthVerticalService;
  @Autowired
  private DataViewAuthHorizontalService dataViewAuthHorizontalService;

  @Override
  public void createValidation(DataViewFieldEntity dataViewFieldEntity) {
    Validate.notNull(dataViewFieldEntity, "进行当前操作时，信息对象必须传入!!");
    // A blank but non-null id such as whitespace passes this check, so the next line resets it to
    // null before the entity reaches the repository.
    Validate.isTrue(StringUtils.isBlank(dataViewFieldEntity.getId()), "添加信息时，当期信息的数据编号（主键）不能有值！");
    dataViewFieldEntity.setId(null);
    Validate.notBlank(dataViewFieldEntity.getFieldName(), "字段名（英文）不能为空！");
    Validate.notBlank(dataViewFieldEntity.getFieldType(), "字段类型不能为空！");
    Validate.notNull(dataViewFieldEntity.getSortIndex(), "字段排序不能为空！");
    Validate.notNull(dataViewFieldEntity.getPhysical(), "是否物理字段不能为空！");
    Validate.notNull(dataViewFieldEntity.getTstatus(), "是否有效不能为空！");
    Validate.notNull(dataViewFieldEntity.getDisplayName(), "显示中文名不能为空");

    // Every length check allows at most 63 characters: a 63-character value passes and a
    // 64-character value fails. Optional values such as schemaName, targetTable and targetField
    // pass when null.
    Validate.isTrue(
            dataViewFieldEntity.getFieldName() == null || dataViewFieldEntity.getFieldName().length() < 64,
            "字段名（英文）,填入值超过了限定长度(64)，请检查!");
    Validate.isTrue(
            dataViewFieldEntity.getFieldType() == null || dataViewFieldEntity.getFieldType().length() < 64,
            "字段类型,填入值超过了限定长度(64)，请检查!");
    Validate.isTrue(
            dataViewFieldEntity.getSchemaName() == null || dataViewFieldEntity.getSchemaName().length() < 64,
            "数据分库,填入值超过了限定长度(64)，请检查!");
    Validate.isTrue(
            dataViewFieldEntity.getTargetTable() == null || dataViewFieldEntity.getTargetTable().length() < 64,
            "物理数据表,填入值超过了限定长度(64)，请检查!");
    Validate.isTrue(
            dataViewFieldEntity.getTargetField() == null || dataViewFieldEntity.getTargetField().length() < 64,
            "物理字段,填入值超过了限定长度(64)，请检查!");
    // No null guard is needed here because the notNull check on the display name has already run;
    // an empty display name passes both checks.
    Validate.isTrue(dataViewFieldEntity.getDisplayName().length() < 64,
            "显示中文名,填入值超过了限定长度(64)，请检查!");
  }

  @Override
  @Transactional
  public DataViewFieldEntity create(DataViewFieldEntity dataViewFieldEntity, boolean ignoreValidate) {
    // With ignoreValidate true, every check and the id reset are skipped, so the caller is
    // responsible for the entity's state.
    if (!ignoreValidate)
      this.createValidation(dataViewFieldEntity);
    // Any code the caller set is overwritten with a fresh random UUID on every create.
    dataViewFieldEntity.setCode(UUID.randomUUID().toString());
    dataViewFieldEntityRepository.save(dataViewFieldEntity);

    return dataViewFieldEntity;
  }

  @Override
  @Transactional
  public DataViewFieldEntity update(DataViewFieldEntity dataViewFieldEntity) {
    // Validation runs before the lookup, so a blank id fails here and never reaches findById.
    this.updateValidation(dataViewFieldEntity);

    String currentId = dataViewFieldEntity.getId();
    Optional<DataViewFieldEntity> op = dataViewFieldEntityRepository.findById(currentId);

    DataViewFieldEntity currentDataViewFieldEntity = op.orElse(null);
    // An id with no stored row ends here: Validate.notNull throws NullPointerException with this
    // message.
    Validate.notNull(currentDataViewFieldEntity, "未发现指定的原始模型对象信息");

    // The incoming values are copied onto the loaded entity, and that entity is saved and
    // returned. Its code and data view link keep their stored values.
    currentDataViewFieldEntity.setFieldName(dataViewFieldEntity.getFieldName());
    currentDataViewFieldEntity.setFieldType(dataViewFieldEntity.getFieldType());
    currentDataViewFieldEntity.setSortIndex(dataViewFieldEntity.getSortIndex());
    currentDataViewFieldEntity.setPhysical(dataViewFieldEntity.getPhysical());
    currentDataViewFieldEntity.setSchemaName(dataViewFieldEntity.getSchemaName());
    currentDataViewFieldEntity.setTargetTable(dataViewFieldEntity.getTargetTable());
    currentDataViewFieldEntity.setTargetField(dataViewFieldEntity.getTargetField());
    currentDataViewFieldEntity.setTstatus(dataViewFieldEntity.getTstatus());
    currentDataViewFieldEntity.setDisplayName(dataViewFieldEntity.getDisplayName());
    currentDataViewFieldEntity.setEnumsource(dataViewFieldEntity.getEnumsource());
    currentDataViewFieldEntity.setAuthType(dataViewFieldEntity.getAuthType());
    dataViewFieldEntityRepository.save(currentDataViewFieldEntity);

    return currentDataViewFieldEntity;
  }

  @Override
  public void updateValidation(DataViewFieldEntity dataViewFieldEntity) {
    // Unlike createValidation, this requires an id and a non-blank targetField, and it rejects a
    // blank display name rather than only a null one.
    Validate.isTrue(!StringUtils.isBlank(dataViewFieldEntity.getId()), "修改信息时，当期信息的数据编号（主键）必须有值！");
    Validate.notBlank(dataViewFieldEntity.getFieldName(), "字段名（英文）不能为空！");
    Validate.notBlank(dataViewFieldEntity.getFieldType(), "字段类型不能为空！");
    Validate.notNull(dataViewFieldEntity.getSortIndex(), "字段排序不能为空！");
    Validate.notNull(dataViewFieldEntity.getPhysical(), "是否物理字段不能为空！");
    Validate.notBlank(dataViewFieldEntity.getTargetField(), "物理字段不能为空！");
    Validate.notBlank(dataViewFieldEntity.getDisplayName(), "显示中文名称不能为空！");
    Validate.notNull(dataViewFieldEntity.getTstatus(), "是否有效不能为空！");
    Validate.isTrue(
        dataViewFieldEntity.getFieldName() == null || dataViewFieldEntity.getFieldName().length() < 64,
        "字段名（英文）,填入值超过了限定长度(64)，请检查!");
    Validate.isTrue(
        dataViewFieldEntity.getDisplayName() == null || dataViewFieldEntity.getDisplayName().length() < 64,
        "字段显示中文名,填入值超过了限定长度(64)，请检查!");
    Validate.isTrue(
        dataViewFieldEntity.getFieldType() == null || dataViewFieldEntity.getFieldType().length() < 64,
        "字段类型,填入值超过了限定长度(64)，请检查!");
    Validate.isTrue(
            dataViewFieldEntity.getSchemaName() == null || dataViewFieldEntity.getSchemaName().length() < 64,
            "数据分库,填入值超过了限定长度(64)，请检查!");
    Validate.isTrue(
        dataViewFieldEntity.getTargetTable() == null || dataViewFieldEntity.getTargetTable().length() < 64,
        "物理数据表,填入值超过了限定长度(64)，请检查!");
    Validate.isTrue(
        dataViewFieldEntity.getTargetField() == null || dataViewFieldEntity.getTargetField().length() < 64,
        "物理字段,填入值超过了限定长度(64)，请检查!");
  }

  @Override
  public List<DataViewFieldEntity> findByDataView(String dataViewId) {
    // A blank id gives a new, modifiable empty list instead of running a query.
    if (StringUtils.isBlank(dataViewId))
      return Lists.newArrayList();
    return dataViewFieldEntityRepository.findByDataView(dataViewId);
  }

  @Override
  public Set<DataViewFieldEntity> findAuthTypeFieldsByDataView(String dataViewId) {
    // A blank id gives the immutable empty set from Collections.
    if (StringUtils.isBlank(dataViewId))
      return Collections.emptySet();
    List<DataViewFieldEntity> dbFields = dataViewFieldEntityRepository.findByDataView(dataViewId);

    // Only fields with a non-null authType are kept.
    return dbFields.stream().filter(e -> e.getAuthType() != null).collect(Collectors.toSet());
  }

  @Override
  public DataViewFieldEntity findDetailsById(String id) {
    if (StringUtils.isBlank(id))
      return null;
    return dataViewFieldEntityRepository.findDetailsById(id);
  }

  @Override
  @Transactional
  public void deleteById(String id) {
    Validate.notBlank(id, "进行删除时，必须给定主键信息!!");
    // An id with no matching row is a silent no-op, while a blank id throws in the check above.
    Optional<DataViewFieldEntity> op = dataViewFieldEntityRepository.findById(id);
    op.ifPresent(dataViewFieldEntity -> dataViewFieldEntityRepository.deleteById(id));
  }

  @Override
  public DataViewFieldEntity findByCode(String code) {
    if (StringUtils.isBlank(code))
      return null;
    return dataViewFieldEntityRepository.findByCode(code);
  }

  @Override
  @Transactional
  public void create(Set<DataViewFieldEntity> fields, DataViewEntity dataViewEntity) {
    // An empty or null set throws before any field is touched.
    Validate.notEmpty(fields, "视图结构的输出字段信息不能为空，请检查!!");
    // Each element is validated and then changed in turn, so if a later element fails, earlier
    // elements already carry new codes and the view link, but nothing is saved because saveAll
    // runs after the loop.
    fields.forEach(e -> {
      // createValidation rejects any field that already has an id, so the whole batch must be new
      // fields.
      this.createValidation(e);
      e.setCode(UUID.randomUUID().toString());
      e.setDataView(dataViewEntity);
    });
    dataViewFieldEntityRepository.saveAll(fields);
  }

  @Override
  @Transactional
  public Set<DataViewFieldEntity> update(DataViewEntity dataView, Set<DataViewFieldEntity> fields) {
    // The view and its id are checked before the fields, so a missing view fails before any field
    // validation.
    Validate.notNull(dataView, "数据视图不能为空！！！");
    Validate.notBlank(dataView.getId(), "数据视图ID不能为空！！！");
    this.updateValidation(fields);

    // Incoming fields are keyed by field name. Two incoming fields with the same name make toMap
    // throw IllegalStateException before anything is loaded or saved.
    Map<String, DataViewFieldEntity> fieldsMap = fields.stream()
        .collect(Collectors.toMap(DataViewFieldEntity::getFieldName, v -> v));

    // The stored fields of this view are the other side of the comparison. A stored field whose
    // name is absent from the incoming set is a candidate for deletion.
    List<DataViewFieldEntity> oldFields = dataViewFieldEntityRepository.findByDataView(dataView.getId());

    Set<DataViewFieldEntity> createFields = new HashSet<>();
    Set<DataViewFieldEntity> updateFields = new HashSet<>();
    Set<DataViewFieldEntity> deleteFields = new HashSet<>();

    // compare new and stored fields by field name, sorting them into delete / update / create sets
    nebulaToolkitService.collectionDiscrepancy(fields, oldFields, DataViewFieldEntity::getFieldName,
        deleteFields, updateFields, createFields);

    // New fields are attached to the given view and get a fresh code before each individual save.
    for (DataViewFieldEntity field : createFields) {
      field.setDataView(dataView);
      field.setCode(UUID.randomUUID().toString());
      dataViewFieldEntityRepository.save(field);
    }

    // Each matched field takes its new values from the incoming field with the same name in
    // fieldsMap. Only the properties set below are copied, so schemaName and authType
    // keep their stored values here.
    for (DataViewFieldEntity field : updateFields) {
      DataViewFieldEntity newField = fieldsMap.get(field.getFieldName());
      field.setDisplayName(newField.getDisplayName());
      field.setSortIndex(newField.getSortIndex());
      field.setFieldType(newField.getFieldType());
      field.setPhysical(newField.getPhysical());
      field.setTargetField(newField.getTargetField());
      field.setTargetTable(newField.getTargetTable());
      field.setTstatus(newField.getTstatus());
      field.setEnumsource(newField.getEnumsource());
      dataViewFieldEntityRepository.save(field);
    }

    // Filter and auth records for the field's id are deleted before the field row itself.
    for (DataViewFieldEntity field : deleteFields) {
      dataViewFilterService.deleteByField(field.getId());
      dataViewAuthHorizontalService.deleteByField(field.getId());
      dataViewAuthVerticalService.deleteByField(field.getId());
      dataViewFieldEntityRepository.delete(field);
    }

    // The returned set is the create set with the updated fields added, so it holds every
    // surviving field and none of the deleted ones.
    createFields.addAll(updateFields);

    return createFields;
  }

  /**
   * Runs the same per-field checks as the single-entity updateValidation except the id check,
   * because the incoming set can include new fields that have no id yet.
   */
  private void updateValidation(Set<DataViewFieldEntity> fields) {
    // A null or empty set throws here, so a set update can never remove every field of a view.
    Validate.notEmpty(fields, "数据视图字段不能为空");
    // The first failing field stops the loop with its exception, and the remaining fields are not
    // checked.
    for (DataViewFieldEntity field : fields) {
      Validate.notBlank(field.getFieldName(), "字段名（英文）不能为空！");
      Validate.notBlank(field.getFieldType(), "字段类型不能为空！");
      Validate.notNull(field.getSortIndex(), "字段排序不能为空！");
      Validate.notNull(field.getPhysical(), "是否物理字段不能为空！");
      Validate.notBlank(field.getTargetField(), "物理字段不能为空！");
      Validate.notBlank(field.getDisplayName(), "显示中文名称不能为空！");
      Validate.notNull(field.getTstatus(), "是否有效不能为空！");
      Validate.isTrue(field.getFieldName() == null || field.getFieldName().length() < 64,
          "字段名（英文）,填入值超过了限定长度(64)，请检查!");
      Validate.isTrue(field.getDisplayName() == null || field.getDisplayName().length() < 64,
          "字段显示中文名,填入值超过了限定长度(64)，请检查!");
      Validate.isTrue(field.getFieldType() == null || field.getFieldType().length() < 64,
          "字段类型,填入值超过了限定长度(64)，请检查!");
      Validate.isTrue(field.getSchemaName() == null || field.getSchemaName().length() < 64,
              "数据分库,填入值超过了限定长度(64)，请检查!");
      Validate.isTrue(field.getTargetTable() == null || field.getTargetTable().length() < 64,
          "物理数据表,填入值超过了限定长度(64)，请检查!");
      // For example, a targetField of 63 characters passes and one of 64 fails, the same limit
      // used by every other check here.
      Validate.isTrue(
          field.getTargetField() == null || field.getTargetField().length() < 64,
          "物理字段,填入值超过了限定长度(64)，请检查!");
    }
  }
}
