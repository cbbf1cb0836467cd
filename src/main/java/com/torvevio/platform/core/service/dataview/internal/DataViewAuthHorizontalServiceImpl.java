/*
 * Spring service that creates, updates, reads and deletes horizontal data-permission rules for a
 * data view, each rule tied to one view field. Relation rows of each rule are managed by a
 * separate relation service. Writes validate every entity first, then save rules through the
 * repository, then pass relation rows to the relation service, so a rule exists before its
 * relations. Update reconciles the submitted set against the stored rules of the view: blank ids
 * are inserted, ids returned by the toolkit diff are deleted, and the rest overwrite stored rows.
 * Reads by view code return white-list copies whose relations are resolved to RBAC objects chosen
 * by auth type, and deletes remove relation rows before rules.
 */
package com.torvevio.platform.core.service.dataview.internal;

import com.torvevio.platform.core.entity.DataViewAuthHorizontalEntity;
import com.torvevio.platform.core.entity.DataViewAuthHorizontalRelationEntity;
import com.torvevio.platform.core.entity.DataViewEntity;
import com.torvevio.platform.core.entity.DataViewFieldEntity;
import com.torvevio.platform.core.entity.OrganizationEntity;
import com.torvevio.platform.core.entity.PositionEntity;
import com.torvevio.platform.core.entity.RoleEntity;
import com.torvevio.platform.core.entity.UserEntity;
import com.torvevio.platform.core.entity.UserGroupEntity;
import com.torvevio.platform.core.entity.UuidEntity;
import com.torvevio.platform.core.repository.dataview.DataViewAuthHorizontalRepository;
import com.torvevio.platform.core.repository.dataview.DataViewRepository;
import com.torvevio.platform.core.service.NebulaToolkitService;
import com.torvevio.platform.core.service.dataview.DataViewAuthHorizontalRelationService;
import com.torvevio.platform.core.service.dataview.DataViewAuthHorizontalService;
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
 * Registered under an explicit bean name; all repository, RBAC and toolkit collaborators are
 * field-injected, and the class keeps no other state.
 */
@Service("DataViewAuthHorizontalServiceImpl")
public class DataViewAuthHorizontalServiceImpl implements DataViewAuthHorizontalService {

    @Autowired
    private DataViewRepository dataViewRepository;
    @Autowired
    private DataViewAuthHorizontalRepository dataViewAuthHorizontalRepository;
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
     * Owns the relation rows attached to each rule; the multi-rule delete paths here call it
     * before removing the rules themselves.
     */
    @Autowired
    private DataViewAuthHorizontalRelationService dataViewAuthHorizontalRelationService;
    /**
     * Supplies the id diff used by update and the white-list copies used by the read methods.
     */
    @Autowired
    private NebulaToolkitService nebulaToolkitService;

    @Override
    @Transactional
    public Set<DataViewAuthHorizontalEntity> create(Set<DataViewAuthHorizontalEntity> authHorizontals) {
        // A null or empty set is rejected. Every element is validated before saveAll, so one
        // invalid entity stops the whole batch before anything is written.
        Validate.notEmpty(authHorizontals, "传入的横向权限信息不能为空！");
        for (DataViewAuthHorizontalEntity e : authHorizontals) {
            createValidation(e);
        }

        dataViewAuthHorizontalRepository.saveAll(authHorizontals);

        // Only rules with paramSourceType 2 get relation rows created. The unboxing comparison
        // cannot hit a null because createValidation already rejected a null source type, and
        // relations are created after saveAll so each rule is saved before it is referenced.
        Set<DataViewAuthHorizontalEntity> auths = authHorizontals.stream().filter(e -> (e.getParamSourceType() == 2)).collect(Collectors.toSet());
        if (!CollectionUtils.isEmpty(auths)) {
            for (DataViewAuthHorizontalEntity e : auths) {
                Set<DataViewAuthHorizontalRelationEntity> needCreates = e.getAuthRelations();
                dataViewAuthHorizontalRelationService.create(e, needCreates);
            }
        }

        // Returns the same set that was passed in, after it has been saved.
        return authHorizontals;
    }

    @Override
    public void createValidation(DataViewAuthHorizontalEntity dataViewAuthHorizontalEntity) {
        Validate.notNull(dataViewAuthHorizontalEntity, "横向数据权限的对象信息必须传入!!");
        // A blank id is accepted and then forced to null, so values such as "" or " " are never
        // handed to the repository as an id and the entity is saved as new.
        Validate.isTrue(StringUtils.isBlank(dataViewAuthHorizontalEntity.getId()), "添加横向数据权限信息时，（主键）不能有值！");
        dataViewAuthHorizontalEntity.setId(null);
        Validate.notNull(dataViewAuthHorizontalEntity.getSortIndex(), "排序值不能为空!");
        Validate.notNull(dataViewAuthHorizontalEntity.getAuthType(), "权限类型不能为空！");
        Validate.notBlank(dataViewAuthHorizontalEntity.getOprtType(), "操作符类型不能为空！");
        Validate.notBlank(dataViewAuthHorizontalEntity.getParamType(), "参数类型不能为空！");
        Validate.notNull(dataViewAuthHorizontalEntity.getParamSourceType(), "参数来源类型不能为空！");

        //验证字段
        DataViewFieldEntity field = dataViewAuthHorizontalEntity.getField();
        Validate.notNull(field, "添加横向数据权限信息时，必须指定权限字段，请检查!!");
        DataViewEntity dataView = dataViewAuthHorizontalEntity.getDataView();
        Validate.notNull(dataView, "添加横向数据权限信息时，必须传入数据视图信息，请检查!!");

        // oprtType and paramType are already non-blank at this point; paramKey is optional and
        // only its length is bounded. For example, a 33-character oprtType or a 65-character
        // paramKey fails.
        Validate.isTrue(dataViewAuthHorizontalEntity.getOprtType() == null || dataViewAuthHorizontalEntity.getOprtType().length() <= 32, "操作符类型,填入值超过了限定长度(32)，请检查!");
        Validate.isTrue(dataViewAuthHorizontalEntity.getParamType() == null || dataViewAuthHorizontalEntity.getParamType().length() <= 64, "参数类型,填入值超过了限定长度(64)，请检查!");
        Validate.isTrue(dataViewAuthHorizontalEntity.getParamKey() == null || dataViewAuthHorizontalEntity.getParamKey().length() <= 64, "预制值标识,填入值超过了限定长度(64)，请检查!");
    }

    @Override
    @Transactional
    public Set<DataViewAuthHorizontalEntity> update(Set<DataViewAuthHorizontalEntity> authHorizontals, String dataViewId) {
        // The view is loaded up front because its code drives the stored-rule lookup and the
        // entity itself is attached to every inserted and updated rule.
        Validate.notBlank(dataViewId, "传入的视图ID不能为空!");
        Optional<DataViewEntity> op = dataViewRepository.findById(dataViewId);
        DataViewEntity dataView = op.orElse(null);
        Validate.notNull(dataView, "根据视图ID，没有获取到相应的视图信息，请检查!!");
        // A null or empty submission clears the view. Relations of each stored rule are removed
        // first, then all rules of the view, and a new empty set is returned instead of the input.
        if (CollectionUtils.isEmpty(authHorizontals)) {
            Set<DataViewAuthHorizontalEntity> authHors = dataViewAuthHorizontalRepository.findDetailsByDataViewCode(dataView.getCode());
            if (!CollectionUtils.isEmpty(authHors)) {
                for (DataViewAuthHorizontalEntity x : authHors) {
                    dataViewAuthHorizontalRelationService.deleteByAuthHorizontal(x.getId());
                }
                dataViewAuthHorizontalRepository.deleteByDataView(dataViewId);
            }
            return Sets.newHashSet();
        }

        // Rules are split by id: a blank id marks a new rule and any non-blank id marks an
        // existing one. A non-blank id with no stored row fails later at the findById check.
        Set<DataViewAuthHorizontalEntity> needInsertSets = authHorizontals.stream().filter(e -> StringUtils.isBlank(e.getId())).collect(Collectors.toSet());
        Set<DataViewAuthHorizontalEntity> needUpdateSets = authHorizontals.stream().filter(e -> StringUtils.isNotBlank(e.getId())).collect(Collectors.toSet());

        // Stored rules are read before the inserts below, so the snapshot holds only rows that
        // existed before this call. The toolkit diff between that snapshot and the submitted set,
        // keyed by id, gives the ids deleted further down.
        Set<DataViewAuthHorizontalEntity> dbAuthHorizoncals = dataViewAuthHorizontalRepository.findDetailsByDataViewCode(dataView.getCode());
        Set<String> needDeleteFieldKeys = nebulaToolkitService.collectionDiffent(dbAuthHorizoncals, authHorizontals, DataViewAuthHorizontalEntity::getId);
        if (!CollectionUtils.isEmpty(needInsertSets)) {
            // New rules receive the loaded view before create, because createValidation requires a
            // non-null data view.
            needInsertSets.forEach(h -> h.setDataView(dataView));
            this.create(needInsertSets);
        }
        if (!CollectionUtils.isEmpty(needDeleteFieldKeys)) {
            // For each id, relation rows are removed first and then the rule row itself.
            for (String authHorizontalKey : needDeleteFieldKeys) {
                dataViewAuthHorizontalRelationService.deleteByAuthHorizontal(authHorizontalKey);
                dataViewAuthHorizontalRepository.deleteById(authHorizontalKey);
            }
        }
        // With no existing rules to modify, the submitted set is returned unchanged.
        if (CollectionUtils.isEmpty(needUpdateSets)) {
            return authHorizontals;
        }
        for (DataViewAuthHorizontalEntity e : needUpdateSets) {
            // updateValidation guarantees a non-null paramSourceType, which the unboxing
            // comparisons below depend on.
            updateValidation(e);
            String currentId = e.getId();
            Optional<DataViewAuthHorizontalEntity> opt = dataViewAuthHorizontalRepository.findById(currentId);
            DataViewAuthHorizontalEntity currentDataViewAuthHorizontalEntity = opt.orElse(null);
            Validate.notNull(currentDataViewAuthHorizontalEntity, "更新时，未发现指定的横向权限对象信息");
            // Submitted values are copied onto the stored row instead of saving the submitted
            // object. The view is always the one loaded from dataViewId, whatever the submission
            // carried.
            currentDataViewAuthHorizontalEntity.setAuthType(e.getAuthType());
            currentDataViewAuthHorizontalEntity.setOprtType(e.getOprtType());
            currentDataViewAuthHorizontalEntity.setParamSourceType(e.getParamSourceType());
            currentDataViewAuthHorizontalEntity.setParamType(e.getParamType());
            currentDataViewAuthHorizontalEntity.setParamKey(e.getParamKey());
            currentDataViewAuthHorizontalEntity.setField(e.getField());
            currentDataViewAuthHorizontalEntity.setDataView(dataView);
            currentDataViewAuthHorizontalEntity.setSortIndex(e.getSortIndex());
            // For any source type other than 2, the submitted relations are dropped, so the
            // relation save below receives null.
            if (e.getParamSourceType() != 2)
                e.setAuthRelations(null);
            dataViewAuthHorizontalRepository.save(currentDataViewAuthHorizontalEntity);

            Set<DataViewAuthHorizontalRelationEntity> authRelations = e.getAuthRelations();
            // Example: source type 2 with two relations saves both; type 3 has null relations
            // after the line above and skips the save; type 1 calls save with null relations.
            if (CollectionUtils.isEmpty(authRelations) && e.getParamSourceType() == 3)
                continue;
            dataViewAuthHorizontalRelationService.save(currentDataViewAuthHorizontalEntity, authRelations);
        }
        return authHorizontals;
    }

    @Override
    public void updateValidation(DataViewAuthHorizontalEntity dataViewAuthHorizontalEntity) {
        Validate.notNull(dataViewAuthHorizontalEntity, "更新时，横向权限信息必须传入！！");
        // Unlike createValidation, the id must be present and the data view is not checked,
        // because update assigns the view itself.
        Validate.isTrue(StringUtils.isNotBlank(dataViewAuthHorizontalEntity.getId()), "修改横向数据权限信息时，（主键）必须有值！");
        Validate.notNull(dataViewAuthHorizontalEntity.getSortIndex(), "排序字段不能为空");
        Validate.notNull(dataViewAuthHorizontalEntity.getParamSourceType(), "参数来源类型不能为空！");
        Validate.notNull(dataViewAuthHorizontalEntity.getAuthType(), "权限类型不能为空！");
        Validate.notBlank(dataViewAuthHorizontalEntity.getOprtType(), "操作符类型不能为空！");
        Validate.notBlank(dataViewAuthHorizontalEntity.getParamType(), "参数类型不能为空！");

        DataViewFieldEntity field = dataViewAuthHorizontalEntity.getField();
        Validate.notNull(field, "更新横向数据权限信息时，必须指定权限字段，请检查!!");

        Validate.isTrue(dataViewAuthHorizontalEntity.getOprtType() == null || dataViewAuthHorizontalEntity.getOprtType().length() <= 32, "操作符类型,填入值超过了限定长度(32)，请检查!");
        Validate.isTrue(dataViewAuthHorizontalEntity.getParamType() == null || dataViewAuthHorizontalEntity.getParamType().length() <= 64, "参数类型,填入值超过了限定长度(64)，请检查!");
        Validate.isTrue(dataViewAuthHorizontalEntity.getParamKey() == null || dataViewAuthHorizontalEntity.getParamKey().length() <= 64, "预制值标识,填入值超过了限定长度(64)，请检查!");
    }

    @Override
    public DataViewAuthHorizontalEntity findDetailsByFieldAndDataView(String field, String dataViewId) {
        // A blank field or blank view id returns null without querying.
        if (StringUtils.isBlank(field) || StringUtils.isBlank(dataViewId)) {
            return null;
        }
        return dataViewAuthHorizontalRepository.findDetailsByFieldAndDataView(field, dataViewId);
    }

    @Override
    public Set<DataViewAuthHorizontalEntity> findDetailsByDataViewCode(String dataView) {
        // A blank code returns an empty mutable set rather than null.
        if (StringUtils.isBlank(dataView)) {
            return Sets.newHashSet();
        }
        Set<DataViewAuthHorizontalEntity> auths = dataViewAuthHorizontalRepository.findDetailsByDataViewCode(dataView);
        // The repository result is copied with a white list of nested paths and LinkedHashSet as
        // the set type, and the cast to Set at the return relies on that set type. Only the copies
        // are then enriched by loadRelation.
        Collection<DataViewAuthHorizontalEntity> collection = nebulaToolkitService.copyCollectionByWhiteList(auths, DataViewAuthHorizontalEntity.class, DataViewAuthHorizontalEntity.class, LinkedHashSet.class, ArrayList.class,
                "field",
                "dataView",
                "authRelations",
                "authRelations.authHorizontal",
                "authRelations.relation");
        this.loadRelation(collection);
        return (Set<DataViewAuthHorizontalEntity>) collection;
    }

    /**
     * @param collection 横向权限集合
     * @function 根据每个横向权限对象的授权类型不同决定查找指定类型的授权具体对象
     */
    private void loadRelation(Collection<DataViewAuthHorizontalEntity> collection) {
        // Null or empty input does nothing, and rules without relations are skipped. Each
        // remaining relation has its relation field overwritten, with null when no RBAC object is
        // found.
        if (CollectionUtils.isEmpty(collection)) {
            return;
        }
        for (DataViewAuthHorizontalEntity horizontal : collection) {
            Set<DataViewAuthHorizontalRelationEntity> authRelations = horizontal.getAuthRelations();
            if (CollectionUtils.isEmpty(authRelations)) {
                continue;
            }
            for (DataViewAuthHorizontalRelationEntity authRelation : authRelations) {
                UuidEntity relation = this.getRelation(horizontal, authRelation);
                authRelation.setRelation(relation);
            }
        }
    }

    /**
     * @param horizontal   横向权限实体
     * @param authRelation 横向权限关联实体
     * @return 如果传入的权限类型是用户/角色/岗位/组织/用户组, 返回指定类型的一个对象
     */
    private UuidEntity getRelation(DataViewAuthHorizontalEntity horizontal, DataViewAuthHorizontalRelationEntity authRelation) {
        // The authRelationIds string is passed whole as one lookup key; a blank value yields null
        // without calling any RBAC service.
        if (StringUtils.isBlank(authRelation.getAuthRelationIds())) {
            return null;
        }
        UuidEntity relation = null;
        // Auth type selects the lookup: 1 user by account, 2 role by code, 3 position by code, 4
        // user group by group name, 5 organization by code. Any other value, or a lookup that
        // finds nothing, leaves the result null. The Integer is unboxed, so a null auth type
        // throws.
        switch (horizontal.getAuthType()) {
            case 1:
                UserVo user = userService.findByAccount(authRelation.getAuthRelationIds());
                if (user != null) {
                    // Each RBAC value object is converted into its matching entity type so that it
                    // fits the UuidEntity relation field.
                    relation = nebulaToolkitService.copyObjectByWhiteList(user, UserEntity.class, HashSet.class, ArrayList.class);
                }
                break;
            case 2:
                RoleVo role = roleService.findByCode(authRelation.getAuthRelationIds());
                if (role != null) {
                    relation = nebulaToolkitService.copyObjectByWhiteList(role, RoleEntity.class, HashSet.class, ArrayList.class);
                }
                break;
            case 3:
                PositionVo position = positionService.findByCode(authRelation.getAuthRelationIds());
                if (position != null) {
                    relation = nebulaToolkitService.copyObjectByWhiteList(position, PositionEntity.class, HashSet.class, ArrayList.class);
                }
                break;
            case 4:
                UserGroupVo userGroup = userGroupService.findByGroupName(authRelation.getAuthRelationIds());
                if (userGroup != null) {
                    relation = nebulaToolkitService.copyObjectByWhiteList(userGroup, UserGroupEntity.class, HashSet.class, ArrayList.class);
                }
                break;
            case 5:
                OrganizationVo organization = organizationService.findByCode(authRelation.getAuthRelationIds());
                if (organization != null) {
                    relation = nebulaToolkitService.copyObjectByWhiteList(organization, OrganizationEntity.class, HashSet.class, ArrayList.class);
                }
                break;
            default:
                break;
        }
        return relation;
    }

    @Override
    public Set<DataViewAuthHorizontalEntity> findDetailsByDataViewIds(String[] dataViewIds) {
        if (dataViewIds == null || dataViewIds.length == 0) {
            return Sets.newHashSet();
        }
        Set<DataViewAuthHorizontalEntity> auths = dataViewAuthHorizontalRepository.findDetailsByDataViewIds(dataViewIds);
        // Same white-list copy as the code lookup, but with HashSet as the set type and without
        // the relation path. loadRelation is not called, so relations here stay unresolved.
        Collection<DataViewAuthHorizontalEntity> collection = nebulaToolkitService.copyCollectionByWhiteList(auths, DataViewAuthHorizontalEntity.class, DataViewAuthHorizontalEntity.class, HashSet.class, ArrayList.class,
                "field",
                "dataView",
                "authRelations",
                "authRelations.authHorizontal");
        return (Set<DataViewAuthHorizontalEntity>) collection;
    }

    @Override
    public DataViewAuthHorizontalEntity findDetailsById(String id) {
        if (StringUtils.isBlank(id)) {
            return null;
        }
        // Delegates to the repository detail query; unlike the code lookup, no copy or relation
        // loading is applied.
        return dataViewAuthHorizontalRepository.findDetailsById(id);
    }

    @Override
    public DataViewAuthHorizontalEntity findById(String id) {
        if (StringUtils.isBlank(id)) {
            return null;
        }
        Optional<DataViewAuthHorizontalEntity> op = dataViewAuthHorizontalRepository.findById(id);
        // A missing row yields null rather than an exception.
        return op.orElse(null);
    }

    @Override
    @Transactional
    public void deleteById(String id) {
        // Removes only the rule row and does not touch its relation rows; an unknown id does
        // nothing.
        Validate.notBlank(id, "进行删除时，必须给定主键信息!!");
        Optional<DataViewAuthHorizontalEntity> op = dataViewAuthHorizontalRepository.findById(id);
        op.ifPresent(dataViewAuthHorizontalEntity -> dataViewAuthHorizontalRepository.delete(dataViewAuthHorizontalEntity));
    }


    @Override
    @Transactional
    public void deleteByDateView(DataViewEntity dataViewEntity) {
        // Both code and id are required: the code drives the lookup of stored rules and the id
        // drives the bulk delete.
        Validate.notNull(dataViewEntity, "数据视图为空，请检查！");
        Validate.notBlank(dataViewEntity.getCode(), "数据视图编号不能为空！");
        Validate.notBlank(dataViewEntity.getId(), "修改信息时，当前信息的数据编号（主键）必须有值！");
        Set<DataViewAuthHorizontalEntity> hors = dataViewAuthHorizontalRepository.findDetailsByDataViewCode(dataViewEntity.getCode());
        if (!CollectionUtils.isEmpty(hors)) {
            // Relations of each rule are removed before the rules are deleted by view id; when the
            // view has no rules, nothing is deleted.
            for (DataViewAuthHorizontalEntity v : hors) {
                dataViewAuthHorizontalRelationService.deleteByAuthHorizontal(v.getId());
            }
            dataViewAuthHorizontalRepository.deleteByDataView(dataViewEntity.getId());
        }
    }

    @Override
    @Transactional
    public void deleteByField(String fieldId) {
        Validate.notBlank("数据视图字段ID不能为空！");
        // Every rule on the field is removed together with its relations, one rule at a time; when
        // no rule matches, the method returns without deleting anything.
        Set<DataViewAuthHorizontalEntity> horizontals = dataViewAuthHorizontalRepository.findByFieldId(fieldId);
        if (CollectionUtils.isEmpty(horizontals)) {
            return;
        }
        for (DataViewAuthHorizontalEntity horizontal : horizontals) {
            dataViewAuthHorizontalRelationService.deleteByAuthHorizontal(horizontal.getId());
            dataViewAuthHorizontalRepository.delete(horizontal);
        }
    }

}
