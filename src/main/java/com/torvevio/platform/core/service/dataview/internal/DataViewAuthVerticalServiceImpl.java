/*
 * Manages a data view's vertical access rules and the relation rows that go with them, as a Spring
 * transactional service over two repositories and a relation service. Create and update validate
 * each rule first and then persist it. A rule whose parameter source type is 2 gets its relation
 * rows written through the relation service. Update reconciles an incoming set against the rules
 * stored for the view's code, inserting, deleting and editing as needed. Every delete path except
 * deleteById removes a rule's relation rows before the rule itself. The read methods return copies
 * limited to a whitelist of associations, and the code lookup also resolves each relation to a
 * user, role, position, group or organization object.
 */
package com.torvevio.platform.core.service.dataview.internal;

import com.torvevio.platform.core.entity.DataViewAuthVerticalEntity;
import com.torvevio.platform.core.entity.DataViewAuthVerticalRelationEntity;
import com.torvevio.platform.core.entity.DataViewEntity;
import com.torvevio.platform.core.entity.DataViewFieldEntity;
import com.torvevio.platform.core.entity.OrganizationEntity;
import com.torvevio.platform.core.entity.PositionEntity;
import com.torvevio.platform.core.entity.RoleEntity;
import com.torvevio.platform.core.entity.UserEntity;
import com.torvevio.platform.core.entity.UserGroupEntity;
import com.torvevio.platform.core.entity.UuidEntity;
import com.torvevio.platform.core.repository.dataview.DataViewAuthVerticalRepository;
import com.torvevio.platform.core.repository.dataview.DataViewRepository;
import com.torvevio.platform.core.service.NebulaToolkitService;
import com.torvevio.platform.core.service.dataview.DataViewAuthVerticalRelationService;
import com.torvevio.platform.core.service.dataview.DataViewAuthVerticalService;
import com.torvevio.platform.rbac.server.service.OrganizationService;
import com.torvevio.platform.rbac.server.service.PositionService;
import com.torvevio.platform.rbac.server.service.RoleService;
import com.torvevio.platform.rbac.server.service.UserGroupService;
import com.torvevio.platform.rbac.server.service.UserService;
import com.torvevio.platform.rbac.server.vo.OrganizationVo;
import com.torvevio.platform.rbac.server.vo.PositionVo;
import com.torvevio.platform.rbac.server.vo.RoleVo;
import com.torvevio.platform.rbac.server.vo.UserGroupVo;
import com.torvevio.platform.rbac.server.vo.UserVo;
import com.google.common.collect.Sets;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashSet;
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
 * 纵向数据权限定义服务接口实现
 */
@Service("DataViewAuthVerticalServiceImpl")
public class DataViewAuthVerticalServiceImpl implements DataViewAuthVerticalService {

    @Autowired
    private DataViewRepository dataViewRepository;

    @Autowired
    private DataViewAuthVerticalRepository dataViewAuthVerticalRepository;

    /**
     * The five RBAC services injected here are used only by getRelation, to turn a stored key into
     * the matching account, role, position, group or organization.
     */
    @Autowired
    private UserService userService;

    @Autowired
    private RoleService roleService;

    @Autowired
    private PositionService positionService;

    @Autowired
    private UserGroupService userGroupService;

    @Autowired
    private OrganizationService organizationService;

    /**
     * Owns the relation rows of a rule; callers here always clear them through
     * deleteByAuthVertical before removing the rule row that they reference.
     */
    @Autowired
    private DataViewAuthVerticalRelationService dataViewAuthVerticalRelationService;

    /**
     * Supplies the id-based set difference used by update and updateDisplayFields, and the
     * whitelisted deep copies returned by the find methods.
     */
    @Autowired
    private NebulaToolkitService nebulaToolkitService;

    @Override
    @Transactional
    public Set<DataViewAuthVerticalEntity> create(Set<DataViewAuthVerticalEntity> authVerticals) {
        // A null or empty set fails here, before any row is written.
        Validate.notEmpty(authVerticals, "新增时，传入的纵向权限信息不能为空！");
        // All entries are validated before saveAll, so one invalid entry rejects the whole batch
        // instead of leaving part of it saved.
        for (DataViewAuthVerticalEntity e : authVerticals) {
            //添加验证逻辑
            this.createValidation(e);
        }

        // Rules are saved before their relations so that each relation row has a persisted rule to
        // point at.
        dataViewAuthVerticalRepository.saveAll(authVerticals);

        // createValidation has already required a non-null source type, so this comparison cannot
        // meet a null; only type-2 rules carry relation rows.
        Set<DataViewAuthVerticalEntity> auths = authVerticals.stream()
                .filter(e -> e.getParamSourceType() == 2).collect(Collectors.toSet());
        if (!CollectionUtils.isEmpty(auths)) {
            for (DataViewAuthVerticalEntity e : auths) {
                Set<DataViewAuthVerticalRelationEntity> authRelations = e.getAuthRelations();
                dataViewAuthVerticalRelationService.create(e, authRelations);
            }
        }
        return authVerticals;
    }

    @Override
    public void createValidation(DataViewAuthVerticalEntity dataViewAuthVerticalEntity) {
        Validate.notNull(dataViewAuthVerticalEntity, "纵向数据权限的对象信息必须传入!!");
        // A new rule must arrive without a primary key; a blank but non-null id passes and is then
        // reset to null below so the repository generates one.
        Validate.isTrue(StringUtils.isBlank(dataViewAuthVerticalEntity.getId()), "添加纵向数据权限信息时，（主键）不能有值！");
        dataViewAuthVerticalEntity.setId(null);
        Validate.notNull(dataViewAuthVerticalEntity.getParamSourceType(), "参数来源不能为空！");

        Validate.notNull(dataViewAuthVerticalEntity.getAuthType(), "权限类型不能为空！");
        Validate.notNull(dataViewAuthVerticalEntity.getOprtType(), "操作符不能为空！");

        DataViewEntity dataView = dataViewAuthVerticalEntity.getDataView();
        Validate.notNull(dataView, "添加纵向数据权限信息时，必须传入数据视图信息，请检查!!");

        Set<DataViewFieldEntity> displayFields = dataViewAuthVerticalEntity.getDisplayFields();
        Validate.notEmpty(displayFields, "显示字段必须传入!!");
        // Source type 1 must carry no relations but must name a field; type 2 and any other value
        // get no further checks here.
        switch (dataViewAuthVerticalEntity.getParamSourceType()) {
            case 1 :
                Validate.isTrue(CollectionUtils.isEmpty(dataViewAuthVerticalEntity.getAuthRelations()),
                    "添加纵向数据权限信息时，且参数来源不是固定值，权限关系必须为空，请检查!!");
                // 权限字段不能为空
                Validate.notNull(dataViewAuthVerticalEntity.getField(),
                        "添加纵向数据权限信息时，且参数来源是外部传入方式，指定的权限字段信息不能为空，请检查!!");
                break;
            case 3 :
                // Inside case 3 this condition is always false, so any rule with source type 3 is
                // rejected at creation.
                Validate.isTrue(dataViewAuthVerticalEntity.getParamSourceType() != 3, "纵向数据权限参数来源没有预制值方式！！");
                break;
            default :
                break;
        }
    }

    @Override
    @Transactional
    public Set<DataViewAuthVerticalEntity> update(Set<DataViewAuthVerticalEntity> authVerticals, String dataViewId) {
        // The view is looked up by id, while stored rules are later fetched by the view's code, so
        // both must refer to the same view.
        Validate.notBlank(dataViewId, "更新时，传入的视图ID不能为空！！");
        // 1.定义该纵向数据权限定义所属的数据视图主对象
        Optional<DataViewEntity> op = dataViewRepository.findById(dataViewId);
        DataViewEntity dataViewEntity = op.orElse(null);
        Validate.notNull(dataViewEntity, "根据视图ID，没有获取到相应的视图信息，请检查!!");
        // 2.判断被修改的纵向数据权限定义信息是否为空，若为空进行判断，数据库中是否已存在纵向数据权限定义
        if (CollectionUtils.isEmpty(authVerticals)) {
            // An empty or null input means the view should end up with no rules: each stored
            // rule's relations are removed, then all of the view's rules, and an empty set is
            // returned.
            Set<DataViewAuthVerticalEntity> authVers = dataViewAuthVerticalRepository
                    .findDetailsByDataViewCode(dataViewEntity.getCode());
            // 若存在纵向数据权限定义，根据主键将其对应的中间数据删除
            if (!CollectionUtils.isEmpty(authVers)) {
                for (DataViewAuthVerticalEntity x : authVers) {
                    dataViewAuthVerticalRelationService.deleteByAuthVertical(x.getId());
                }
                // 若存在纵向数据权限定义，因没有被修改的纵向数据权限信息为空，所以根据其主键将其数据库中信息直接删除
                dataViewAuthVerticalRepository.deleteByDataView(dataViewId);
            }
            // 3.当数据库和被修改的纵向数据权限定义信息中都不存在，则直接返回一个空集合
            return Sets.newHashSet();
        }
        // 4.判断被修改的纵向数据权限定义对象与数据中的纵向数据权限定义对象之间的差集
        Set<DataViewAuthVerticalEntity> needInsertSets = authVerticals.stream()
                .filter(e -> StringUtils.isBlank(e.getId())).collect(Collectors.toSet());
        Set<DataViewAuthVerticalEntity> needUpdateSets = authVerticals.stream()
                .filter(e -> StringUtils.isNotBlank(e.getId())).collect(Collectors.toSet());
        // This snapshot is taken before the inserts below, so rules created in this call are never
        // in it and cannot be picked up for deletion.
        Set<DataViewAuthVerticalEntity> dbAuthVerticals = dataViewAuthVerticalRepository
                .findDetailsByDataViewCode(dataViewEntity.getCode());

        // 获取待删除的纵向权限数据Id集合
        Set<String> needDeleteFieldKeys = nebulaToolkitService.collectionDiffent(dbAuthVerticals, authVerticals,
                UuidEntity::getId);

        // 需要新增的纵向权限数据
        if (!CollectionUtils.isEmpty(needInsertSets)) {
            //新增之前，设置视图关系
            needInsertSets.forEach(h -> h.setDataView(dataViewEntity));
            // New rules are bound to the loaded view first, because createValidation requires a
            // data view and create then saves them and their type-2 relations.
            this.create(needInsertSets);
        }

        // 需要删除的纵向权限数据
        if (!CollectionUtils.isEmpty(needDeleteFieldKeys)) {
            // 由权限字段与关系中间表，所以先删关联表
            for (String authVerticalKey : needDeleteFieldKeys) {
                // Relation rows are removed before the rule row they belong to.
                dataViewAuthVerticalRelationService.deleteByAuthVertical(authVerticalKey);
                dataViewAuthVerticalRepository.deleteById(authVerticalKey);
            }
        }

        // 5.已经在数据库中的纵向数据权限定义对象和被修改的纵向数据权限定义对象，根据主键ID判断，是否需要对纵向数据权限定义对象中部分数据进行修改
        if (CollectionUtils.isEmpty(needUpdateSets)) {
            // With nothing to edit, the input set is returned as given, including any rules just
            // created.
            return authVerticals;
        }
        for (DataViewAuthVerticalEntity e : needUpdateSets) {
            // Display fields are synced against the snapshot before the stored rule is reloaded;
            // an id that is not stored fails at the null check below.
            this.updateValidation(e);
            // 修改数据权限中间表的字段
            updateDisplayFields(e, dbAuthVerticals);
            String currentId = e.getId();
            Optional<DataViewAuthVerticalEntity> opt = dataViewAuthVerticalRepository.findById(currentId);
            DataViewAuthVerticalEntity currentDataViewAuthVerticalEntity = opt.orElse(null);
            Validate.notNull(currentDataViewAuthVerticalEntity, "未发现指定的原始模型对象信");

            // Only auth type, operator, data view and sort index are copied onto the stored rule;
            // source type and field keep their stored values.
            currentDataViewAuthVerticalEntity.setAuthType(e.getAuthType());
            currentDataViewAuthVerticalEntity.setOprtType(e.getOprtType());
            currentDataViewAuthVerticalEntity.setDataView(e.getDataView());
            currentDataViewAuthVerticalEntity.setSortIndex(e.getSortIndex());

            // Relations are dropped from the incoming rule unless its source type is 2, so the
            // relation save below receives an empty set for other types.
            if (e.getParamSourceType() != 2) {
                e.setAuthRelations(null);
            }
            dataViewAuthVerticalRepository.save(currentDataViewAuthVerticalEntity);
            Set<DataViewAuthVerticalRelationEntity> authRelations = e.getAuthRelations();
            if (CollectionUtils.isEmpty(authRelations) || e.getParamSourceType() == 3) {
                authRelations = Sets.newHashSet();
            }
            // The relation service receives the stored rule and the relation set, which is empty
            // unless the source type is 2 and relations were supplied.
            dataViewAuthVerticalRelationService.save(currentDataViewAuthVerticalEntity, authRelations);
        }
        return authVerticals;
    }

    /**
     * 修改权限字段表与纵向权限表的中间表
     */
    private void updateDisplayFields(DataViewAuthVerticalEntity e, Set<DataViewAuthVerticalEntity> dbAuthVerticals) {
        // Compares field ids in both directions between the incoming rule and its stored copy: ids
        // only in the stored copy lose their link rows, and ids only in the incoming rule gain
        // one.
        Set<DataViewFieldEntity> displayFieldsNeedUpdateSets = e.getDisplayFields();
        // Only the snapshot entry with the same id is touched; if none matches, no link rows
        // change.
        dbAuthVerticals.stream().filter(item -> item.getId().equals(e.getId())).forEach(entity -> {
            Set<DataViewFieldEntity> displayFieldsDbAuthVerticals = entity.getDisplayFields();
            // 已存在纵向权限与字段的中间表 判断字段主键的差集
            Set<String> needDeleteDisplayFields = nebulaToolkitService.collectionDiffent(displayFieldsDbAuthVerticals,
                    displayFieldsNeedUpdateSets, UuidEntity::getId);

            // 需要新增的字段
            Set<String> needInsertDisplayFields = nebulaToolkitService.collectionDiffent(displayFieldsNeedUpdateSets,
                    displayFieldsDbAuthVerticals, UuidEntity::getId);

            // 需要删除的字段
            if (!CollectionUtils.isEmpty(needDeleteDisplayFields)) {
                needDeleteDisplayFields.forEach(item -> {
                    // Deletes one link row per field id, keyed by field and rule.
                    dataViewAuthVerticalRepository.deleteByDisplayFieldIdAndAuthVerticalId(item, entity.getId());
                });
            }

            if (!CollectionUtils.isEmpty(needInsertDisplayFields)) {
                needInsertDisplayFields.forEach(item -> {
                    // Inserts one link row per new field id through a repository method keyed by
                    // field and rule.
                    dataViewAuthVerticalRepository.saveByDisplayFieldIdAndAuthVerticalId(item, entity.getId());
                });
            }
        });
    }

    @Override
    public void updateValidation(DataViewAuthVerticalEntity dataViewAuthVerticalEntity) {
        Validate.notNull(dataViewAuthVerticalEntity, "更新时，纵向权限信息必须传入！！");
        // Unlike creation, an edit must carry an existing primary key and a sort index; display
        // fields are not checked here.
        Validate.isTrue(StringUtils.isNotBlank(dataViewAuthVerticalEntity.getId()), "修改纵向数据权限信息时，（主键）必须有值！");
        Validate.notNull(dataViewAuthVerticalEntity.getParamSourceType(), "参数来源不能为空！");

        Validate.notNull(dataViewAuthVerticalEntity.getAuthType(), "权限类型不能为空！");
        Validate.notNull(dataViewAuthVerticalEntity.getOprtType(), "操作符不能为空！");
        Validate.notNull(dataViewAuthVerticalEntity.getSortIndex(), "排序字段不能为空");

        DataViewEntity dataView = dataViewAuthVerticalEntity.getDataView();
        Validate.notNull(dataView, "更新纵向数据权限信息时，必须传入数据视图信息，请检查!!");

        // The same source-type rules as in createValidation apply: type 1 needs a field and no
        // relations, and type 3 is always rejected by the always-false check in its case.
        switch (dataViewAuthVerticalEntity.getParamSourceType()) {
            case 1 :
                Validate.isTrue(CollectionUtils.isEmpty(dataViewAuthVerticalEntity.getAuthRelations()),
                    "更新纵向数据权限信息时，且参数来源不是固定值，权限关系必须为空，请检查!!");
                // 判断权限字段ID字段，不能为空
                Validate.notNull(dataViewAuthVerticalEntity.getField(),
                        "更新纵向数据权限信息时，且参数来源是外部传入方式，指定的权限字段信息不能为空，请检查!!");
                break;
            case 3 :
                Validate.isTrue(dataViewAuthVerticalEntity.getParamSourceType() != 3, "纵向数据权限参数来源没有预制值方式！！");
                break;
            default :
                break;
        }
    }

    @Override
    public Set<DataViewAuthVerticalEntity> findDetailsByDataViewCode(String dataView) {
        // A blank code returns an empty set without querying.
        if (StringUtils.isBlank(dataView)) {
            return Sets.newHashSet();
        }
        Set<DataViewAuthVerticalEntity> auths = dataViewAuthVerticalRepository.findDetailsByDataViewCode(dataView);
        // The copy keeps only relations, each relation's back reference to its rule, display
        // fields, data view and field, and collects into a LinkedHashSet so the repository's order
        // is kept.
        Collection<DataViewAuthVerticalEntity> collection = nebulaToolkitService.copyCollectionByWhiteList(auths,
                DataViewAuthVerticalEntity.class, DataViewAuthVerticalEntity.class, LinkedHashSet.class,
                ArrayList.class, "authRelations", "authRelations.authVertical", "displayFields", "dataView", "field");
        // Relation objects are resolved on the copies, so the loaded repository entities are not
        // changed.
        this.loadRelation(collection);
        return (Set<DataViewAuthVerticalEntity>) collection;
    }

    /**
     * Fills the transient relation object of each relation row in place; rules without relations
     * are skipped.
     */
    private void loadRelation(Collection<DataViewAuthVerticalEntity> collection) {
        if (CollectionUtils.isEmpty(collection)) {
            return;
        }
        for (DataViewAuthVerticalEntity horizontal : collection) {
            Set<DataViewAuthVerticalRelationEntity> authRelations = horizontal.getAuthRelations();
            if (CollectionUtils.isEmpty(authRelations)) {
                continue;
            }
            for (DataViewAuthVerticalRelationEntity authRelation : authRelations) {
                // The relation is set even when getRelation returns null, which happens when the
                // key is blank, the auth type is unknown or no match is found.
                UuidEntity relation = getRelation(horizontal, authRelation);
                authRelation.setRelation(relation);
            }
        }
    }

    private UuidEntity getRelation(DataViewAuthVerticalEntity horizontal,
            DataViewAuthVerticalRelationEntity authRelation) {
        // The whole key string is passed as a single lookup value; it is not split into several
        // ids.
        if (StringUtils.isBlank(authRelation.getAuthRelationIds())) {
            return null;
        }
        UuidEntity relation = null;
        // Auth type picks the lookup: 1 finds a user by account, 2 a role by code, 3 a position by
        // code, 4 a user group by group name and 5 an organization by code.
        switch (horizontal.getAuthType()) {
            case 1 :
                UserVo user = userService.findByAccount(authRelation.getAuthRelationIds());
                if (user != null) {
                    // The found value object is copied into the matching entity type using HashSet
                    // and ArrayList for its collections.
                    relation = nebulaToolkitService.copyObjectByWhiteList(user, UserEntity.class, HashSet.class,
                            ArrayList.class);
                }
                break;
            case 2 :
                RoleVo role = roleService.findByCode(authRelation.getAuthRelationIds());
                if (role != null) {
                    relation = nebulaToolkitService.copyObjectByWhiteList(role, RoleEntity.class, HashSet.class,
                            ArrayList.class);
                }
                break;
            case 3 :
                PositionVo position = positionService.findByCode(authRelation.getAuthRelationIds());
                if (position != null) {
                    relation = nebulaToolkitService.copyObjectByWhiteList(position, PositionEntity.class, HashSet.class,
                            ArrayList.class);
                }
                break;
            case 4 :
                UserGroupVo userGroup = userGroupService.findByGroupName(authRelation.getAuthRelationIds());
                if (userGroup != null) {
                    relation = nebulaToolkitService.copyObjectByWhiteList(userGroup, UserGroupEntity.class,
                            HashSet.class, ArrayList.class);
                }
                break;
            case 5 :
                OrganizationVo organization = organizationService.findByCode(authRelation.getAuthRelationIds());
                if (organization != null) {
                    relation = nebulaToolkitService.copyObjectByWhiteList(organization, OrganizationEntity.class,
                            HashSet.class, ArrayList.class);
                }
                break;
            default :
                break;
        }
        return relation;
    }

    /**
     * Returns the same whitelisted copies as the code lookup, in a HashSet with no ordering, and
     * without resolving relation objects.
     */
    @Override
    public Set<DataViewAuthVerticalEntity> findDetailsByDataViewIds(String[] dataViewIds) {
        // A null or empty array returns an empty set without querying.
        if (dataViewIds == null || dataViewIds.length == 0) {
            return Sets.newHashSet();
        }
        Set<DataViewAuthVerticalEntity> auths = dataViewAuthVerticalRepository.findDetailsByDataViewIds(dataViewIds);
        Collection<DataViewAuthVerticalEntity> collection = nebulaToolkitService.copyCollectionByWhiteList(auths,
                DataViewAuthVerticalEntity.class, DataViewAuthVerticalEntity.class, HashSet.class, ArrayList.class,
                "authRelations", "authRelations.authVertical", "displayFields", "dataView", "field");
        return (Set<DataViewAuthVerticalEntity>) collection;
    }

    @Override
    public DataViewAuthVerticalEntity findDetailsById(String id) {
        // A blank id returns null; otherwise the repository's detail entity is returned as is,
        // with no whitelisted copy.
        if (StringUtils.isBlank(id)) {
            return null;
        }
        return dataViewAuthVerticalRepository.findDetailsById(id);
    }

    @Override
    public DataViewAuthVerticalEntity findById(String id) {
        if (StringUtils.isBlank(id)) {
            return null;
        }
        // Returns null both for a blank id and for an id that is not stored.
        Optional<DataViewAuthVerticalEntity> op = dataViewAuthVerticalRepository.findById(id);
        return op.orElse(null);
    }

    @Override
    @Transactional
    public void deleteById(String id) {
        Validate.notBlank(id, "进行删除时，必须给定主键信息!!");
        // An unknown id is ignored without error; only the rule row is deleted here, and the
        // relation service is not called.
        Optional<DataViewAuthVerticalEntity> op = dataViewAuthVerticalRepository.findById(id);
        op.ifPresent(dataViewAuthVerticalEntity -> dataViewAuthVerticalRepository.delete(dataViewAuthVerticalEntity));
    }

    @Override
    @Transactional
    public void deleteByDataView(DataViewEntity dataViewEntity) {
        Validate.notNull(dataViewEntity, "数据视图不能为空，请检查");
        // Rules are found by the view's code but deleted by the view's id, after each rule's
        // relation rows are removed.
        Set<DataViewAuthVerticalEntity> vers = dataViewAuthVerticalRepository
                .findDetailsByDataViewCode(dataViewEntity.getCode());
        if (!CollectionUtils.isEmpty(vers)) {
            for (DataViewAuthVerticalEntity v : vers) {
                dataViewAuthVerticalRelationService.deleteByAuthVertical(v.getId());
            }
            dataViewAuthVerticalRepository.deleteByDataView(dataViewEntity.getId());
        }
    }

    @Override
    @Transactional
    public void deleteByField(String fieldId) {
        Validate.notBlank(fieldId, "字段ID不能为空！");
        // Every rule that uses the given field is removed, relations first and then the rule
        // itself; no match returns without changes.
        Set<DataViewAuthVerticalEntity> authVerticals = dataViewAuthVerticalRepository.findByField(fieldId);
        if (CollectionUtils.isEmpty(authVerticals)) {
            return;
        }

        for (DataViewAuthVerticalEntity authVertical : authVerticals) {
            dataViewAuthVerticalRelationService.deleteByAuthVertical(authVertical.getId());
            dataViewAuthVerticalRepository.delete(authVertical);
        }
    }

}
