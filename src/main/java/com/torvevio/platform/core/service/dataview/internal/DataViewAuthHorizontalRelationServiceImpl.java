/*
 * Validates and persists relation rows that link a horizontal data-permission entity to its
 * authorization entries, and looks them up or deletes them by row id or by owner id. The main path
 * is save. It splits the incoming rows by whether they carry an id and inserts the id-less ones
 * through create, which attaches the owner and runs createValidation. It then updates the rest
 * after updateValidation, and deletes by key whatever the toolkit diff returns for the stored rows
 * against the incoming set. Lookups return an empty set or null for a blank key, while the delete
 * methods reject a blank key with an exception.
 */
package com.torvevio.platform.core.service.dataview.internal;

import com.torvevio.platform.core.entity.DataViewAuthHorizontalEntity;
import com.torvevio.platform.core.entity.DataViewAuthHorizontalRelationEntity;
import com.torvevio.platform.core.entity.UuidEntity;
import com.torvevio.platform.core.repository.dataview.DataViewAuthHorizontalRelationRepository;
import com.torvevio.platform.core.service.NebulaToolkitService;
import com.torvevio.platform.core.service.dataview.DataViewAuthHorizontalRelationService;
import com.google.common.collect.Sets;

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
 * 数据权限横向授权数据的工具服务实现
 */
@Service("DataViewAuthHorizontalRelationServiceImpl")
public class DataViewAuthHorizontalRelationServiceImpl implements DataViewAuthHorizontalRelationService {

    /**
     * 数据权限横向授权数据的持久化接口
     */
    @Autowired
    private DataViewAuthHorizontalRelationRepository dataViewAuthHorizontalRelationRepository;
    /**
     * 工具包服务接口
     */
    @Autowired
    private NebulaToolkitService nebulaToolkitService;

    /**
     * 根据给定的实体内容、新建关联的实体内容信息批量创建数据权限与横向授权的关联表格内容实体
     *
     * @param dataViewAuthHorizontalEntity  横向授权数据实体对象，必须给定
     * @param authRelations 待创建的实体对象集合
     */
    @Override
    @Transactional
    public void create(DataViewAuthHorizontalEntity dataViewAuthHorizontalEntity, Set<DataViewAuthHorizontalRelationEntity> authRelations) {
        // A null owner fails here with commons-lang's NullPointerException before any row is
        // touched. Null or empty relations are accepted and simply saved as nothing.
        Validate.notNull(dataViewAuthHorizontalEntity, "横向数据权限的对象信息必须传入!!");
        if (CollectionUtils.isEmpty(authRelations)) {
            return;
        }
        // The owner must be set before createValidation runs, because that check demands a
        // non-null getAuthHorizontal. This loop changes the caller's objects in place. If any row
        // fails, nothing is saved, since saveAll comes only after every row has passed.
        authRelations.forEach(x -> {
            x.setAuthHorizontal(dataViewAuthHorizontalEntity);
            createValidation(x);
        });
        dataViewAuthHorizontalRelationRepository.saveAll(authRelations);
    }

    /**
     * 添加数据权限与横向授权的关联表格内容实体时，实体单一验证方法
     *
     * @param dataViewAuthHorizontalRelationEntity 需要验证的数据信息
     */
    @Override
    public void createValidation(DataViewAuthHorizontalRelationEntity dataViewAuthHorizontalRelationEntity) {
        Validate.notNull(dataViewAuthHorizontalRelationEntity, "权限领域信息必须传入!!");
        // A new row must arrive with a blank id; a row that already has an id belongs in
        // updateValidation.
        Validate.isTrue(StringUtils.isBlank(dataViewAuthHorizontalRelationEntity.getId()),
                "添加权限领域时，（主键）不能有值！");
        // A blank id, such as whitespace only, passes the check above and is set to null before
        // persisting.
        dataViewAuthHorizontalRelationEntity.setId(null);

        Validate.notNull(dataViewAuthHorizontalRelationEntity.getAuthHorizontal(),
                "横向权限信息不能为空！");
        Validate.notBlank(dataViewAuthHorizontalRelationEntity.getAuthRelationIds(),
                "权限领域不能为空！");
        Validate.notNull(dataViewAuthHorizontalRelationEntity.getSortIndex(),
                "权限领域的排序信息不能为空！");
        // Caps the string at 255 characters, so a 256-character value throws
        // IllegalArgumentException.
        Validate.isTrue(dataViewAuthHorizontalRelationEntity.getAuthRelationIds() == null
                        || dataViewAuthHorizontalRelationEntity.getAuthRelationIds().length() <= 255,
                "权限关系集," + "填入值超过了限定长度(255)，请检查!");
    }

    /**
     * 修改数据权限与横向授权的关联表格内容实体时，实体单一验证方法
     *
     * @param dataViewAuthHorizontalRelationEntity 需要验证的数据信息
     */
    @Override
    public void updateValidation(DataViewAuthHorizontalRelationEntity dataViewAuthHorizontalRelationEntity) {
        Validate.notNull(dataViewAuthHorizontalRelationEntity, "权限领域信息必须传入!!");
        // Unlike createValidation, this keeps the id and only requires it to be non-blank. It does
        // not check that a stored row with that id exists.
        Validate.isTrue(StringUtils.isNotBlank(dataViewAuthHorizontalRelationEntity.getId()),
                "修改权限领域信息时，（主键）必须有值！");
        final DataViewAuthHorizontalEntity authHorizontal = dataViewAuthHorizontalRelationEntity.getAuthHorizontal();
        Validate.notNull(authHorizontal, "传入的横向权限对象不能为空，请检查!!");
        Validate.notBlank(dataViewAuthHorizontalRelationEntity.getAuthRelationIds(),
                "权限领域不能为空！");
        Validate.notNull(dataViewAuthHorizontalRelationEntity.getSortIndex(),
                "权限领域的排序信息不能为空！");
        Validate.isTrue(dataViewAuthHorizontalRelationEntity.getAuthRelationIds() == null
                        || dataViewAuthHorizontalRelationEntity.getAuthRelationIds().length() <= 255,
                "权限关系集," + "填入值超过了限定长度(255)，请检查!");
    }

    /**
     * 根据横向数据权限主键信息获取其关联的授权内容明细
     *
     * @param authHorizontal 横向数据权限的主键信息，为空时返回空集合
     * @return 返回该横向数据权限对应的关联授权内容
     */
    @Override
    public Set<DataViewAuthHorizontalRelationEntity> findDetailsByAuthHorizontal(String authHorizontal) {
        // A horizontal entity that has no id yet gets an empty set here, so save finds no stored
        // rows to compare against.
        if (StringUtils.isBlank(authHorizontal)) {
            return Sets.newHashSet();
        }
        return dataViewAuthHorizontalRelationRepository.findDetailsByAuthHorizontal(authHorizontal);
    }

    /**
     * 根据给定的主键信息查询关联授权内容的明细数据
     *
     * @param id 关联授权内容的主键信息
     * @return 返回给定主键对应的记录信息详情，主键为空时返回null
     */
    @Override
    public DataViewAuthHorizontalRelationEntity findDetailsById(String id) {
        if (StringUtils.isBlank(id)) {
            return null;
        }
        return dataViewAuthHorizontalRelationRepository.findDetailsById(id);
    }

    /**
     * 通过主键获取一条数据权限与横向授权的关联表格内容实体
     *
     * @param id 关联表格内容实体的主键信息
     * @return 相关的实体对象信息
     */
    @Override
    public DataViewAuthHorizontalRelationEntity findById(String id) {
        if (StringUtils.isBlank(id)) {
            return null;
        }
        // Returns null rather than an empty Optional when no row has this id.
        Optional<DataViewAuthHorizontalRelationEntity> op = dataViewAuthHorizontalRelationRepository.findById(id);
        return op.orElse(null);
    }

    /**
     * 根据给定的主键，删除关联表格内容信息
     *
     * @param id 关联表格内容实体的主键信息
     */
    @Override
    @Transactional
    public void deleteById(String id) {
        Validate.notBlank(id, "进行删除时，必须给定主键信息!!");
        // A missing id is a silent no-op, because delete runs only when the lookup finds a row.
        Optional<DataViewAuthHorizontalRelationEntity> op = dataViewAuthHorizontalRelationRepository.findById(id);
        op.ifPresent(
                dataViewAuthHorizontalRelationEntity -> dataViewAuthHorizontalRelationRepository.delete(dataViewAuthHorizontalRelationEntity));
    }

    /**
     * 根据给定的横向数据权限描述主键，删除其拥有的所有关联授权内容信息
     *
     * @param authHorizontal 横向数据权限的主键信息
     */
    @Override
    @Transactional
    public void deleteByAuthHorizontal(String authHorizontal) {
        // Rejects a blank key, unlike findDetailsByAuthHorizontal, which returns an empty set for
        // one.
        Validate.notBlank(authHorizontal, "进行删除时，必须给定横向数据权限信息!");
        dataViewAuthHorizontalRelationRepository.deleteByAuthHorizontal(authHorizontal);
    }

    /**
     * 横向数据权限授权表格内容保存
     *
     * @param dataViewAuthHorizontalEntity 横向授权数据实体对象，必须给定
     * @param authRelations     表格内容实体对象集合
     */
    @Override
    @Transactional
    public void save(DataViewAuthHorizontalEntity dataViewAuthHorizontalEntity, Set<DataViewAuthHorizontalRelationEntity> authRelations) {
        // Both sets stay null when authRelations is null or empty. The later steps accept that,
        // since create and CollectionUtils.isEmpty both treat null as empty.
        Set<DataViewAuthHorizontalRelationEntity> needInsertAuthRelations = null;
        Set<DataViewAuthHorizontalRelationEntity> needUpdateAuthRelations = null;
        if (!CollectionUtils.isEmpty(authRelations)) {
            // Routes rows by id. For example, incoming rows with ids blank, "a" and "b" give one
            // insert and two updates.
            needInsertAuthRelations = authRelations.stream().filter(x -> StringUtils.isBlank(x.getId())).collect(Collectors.toSet());
        }
        if (!CollectionUtils.isEmpty(authRelations)) {
            needUpdateAuthRelations = authRelations.stream().filter(x -> StringUtils.isNotBlank(x.getId())).collect(Collectors.toSet());
        }

        // 数据库中已有、但本次未传入的关联记录需要删除
        Set<DataViewAuthHorizontalRelationEntity> dbAuthHorizoncalRelations =
                findDetailsByAuthHorizontal(dataViewAuthHorizontalEntity.getId());
        // The stored snapshot is read before any write in this call, so it holds only rows that
        // existed beforehand. dataViewAuthHorizontalEntity must be non-null, because its id is
        // read above before create ever validates it.
        Set<String> needDeleteAuthHorizoncalRelationKeys =
                nebulaToolkitService.collectionDiffent(dbAuthHorizoncalRelations, authRelations, UuidEntity::getId);

        // Runs within save's transaction, so an exception thrown by a later update or delete also
        // rolls these inserts back.
        create(dataViewAuthHorizontalEntity, needInsertAuthRelations);
        if (!CollectionUtils.isEmpty(needUpdateAuthRelations)) {
            needUpdateAuthRelations.forEach(y ->{
                // Updated rows are rebound to the given owner before validation, so a row passed
                // in with a different owner is moved to this one.
                y.setAuthHorizontal(dataViewAuthHorizontalEntity);
                updateValidation(y);
            });
            dataViewAuthHorizontalRelationRepository.saveAll(needUpdateAuthRelations);
        }
        if (!CollectionUtils.isEmpty(needDeleteAuthHorizoncalRelationKeys)) {
            // Calls the repository directly rather than this class's deleteById, so these keys are
            // deleted without a lookup first.
            needDeleteAuthHorizoncalRelationKeys.forEach(x -> dataViewAuthHorizontalRelationRepository.deleteById(x));
        }
    }

}
