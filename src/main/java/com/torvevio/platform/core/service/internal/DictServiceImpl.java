/*
 * Creates, updates, queries and deletes dictionary headers, saving or removing their items
 * alongside. create validates and saves the header first, then points each item at the saved
 * entity and saves the items. update changes only the title, type, description and, optionally,
 * the category. delete removes the items before the header. Page queries build a condition map for
 * the repository's queryPage and default to the first 50 rows. The id-array queries return empty
 * results for empty input without calling the repository.
 */
package com.torvevio.platform.core.service.internal;

import com.torvevio.platform.core.common.utils.ChineseCharUtil;
import com.torvevio.platform.core.entity.DictCategoryEntity;
import com.torvevio.platform.core.entity.DictEntity;
import com.torvevio.platform.core.entity.DictItemEntity;
import com.torvevio.platform.core.repository.DictCategoryRepository;
import com.torvevio.platform.core.repository.DictItemRepository;
import com.torvevio.platform.core.repository.DictRepository;
import com.torvevio.platform.core.service.DictService;
import com.google.common.collect.Sets;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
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
 * 字典信息 service 实现。字典编码全局唯一且不能含有中文；字典没有版本和删除标记，因此删除为物理删除（先删明细）。
 */
@Service("DictServiceImpl")
public class DictServiceImpl implements DictService {

    @Autowired
    private DictRepository dictRepository;
    @Autowired
    private DictItemRepository dictItemRepository;
    @Autowired
    private DictCategoryRepository dictCategoryRepository;

    @Override
    public List<DictEntity> findAll() {
        return dictRepository.findAll();
    }

    @Override
    public List<DictEntity> findByStatus(Boolean status) {
        return dictRepository.findByDictStatus(status);
    }

    @Override
    public Page<DictEntity> findByConditions(String dictCode, String name, String dictType, Boolean uptodated,
            Pageable pageable) {
        // Only non-blank filters enter the map, keyed by entity property names, so name maps to
        // dictTitle and uptodated to dictStatus. queryPage decides how each key is matched.
        Map<String, Object> conditions = new HashMap<>();
        if (StringUtils.isNotBlank(dictCode)) {
            conditions.put("dictCode", dictCode);
        }
        if (StringUtils.isNotBlank(name)) {
            conditions.put("dictTitle", name);
        }
        if (StringUtils.isNotBlank(dictType)) {
            conditions.put("dictType", dictType);
        }
        if (uptodated != null) {
            conditions.put("dictStatus", uptodated);
        }
        if (pageable == null) {
            // Without paging, the first page of 50 rows is returned.
            pageable = PageRequest.of(0, 50);
        }
        return dictRepository.queryPage(pageable, conditions);
    }

    @Override
    public Set<DictEntity> findDetailsByIds(String[] ids) {
        if (ids == null || ids.length == 0) {
            // Null or empty ids give a new empty HashSet without a query.
            return Sets.newHashSet();
        }
        return dictRepository.findDetailsByIds(ids);
    }

    @Override
    public int countByIds(String[] ids) {
        if (ids == null || ids.length == 0) {
            return 0;
        }
        return dictRepository.countByIds(ids);
    }

    /**
     * type 为字典所属分类的id（可以为空）。随字典传入的明细项（dictItemEntities）一并新增。
     */
    @Override
    @Transactional
    public DictEntity create(DictEntity dictEntity, String type) {
        Validate.notNull(dictEntity, "字典信息不能为空！");
        Validate.isTrue(StringUtils.isBlank(dictEntity.getId()), "新增时不能填入Id!");
        Validate.notBlank(dictEntity.getDictCode(), "字典编码不能为空！");
        // A code containing Chinese characters fails here, even if everything else is valid.
        Validate.isTrue(!ChineseCharUtil.hasChinese(dictEntity.getDictCode()), "字典编码不能含有中文！");
        Validate.notBlank(dictEntity.getDictTitle(), "字典标题不能为空！");
        Validate.notBlank(dictEntity.getDictType(), "字典类型不能为空！");
        // A duplicate code is caught by this lookup before any insert.
        Validate.isTrue(dictRepository.findByDictCode(dictEntity.getDictCode()) == null, "字典编码重复，请检查！");
        // A blank type leaves the category null; a non-blank id that matches no category fails.
        dictEntity.setCategory(this.findCategory(type));
        Set<DictItemEntity> items = dictEntity.getDictItemEntities();
        // itemNum is taken from the items passed in, before they are detached; e.g. 3 items give
        // itemNum 3.
        dictEntity.setItemNum(items == null ? 0 : items.size());
        if (dictEntity.getDictStatus() == null) {
            // New dictionaries default to off, while their items default to on.
            dictEntity.setDictStatus(false);
        }
        Date now = new Date();
        dictEntity.setCreateTime(now);
        dictEntity.setModifyTime(now);
        // The items are taken off the header before it is saved and are saved separately
        // afterwards, each pointing at the entity that save returns.
        dictEntity.setDictItemEntities(null);
        DictEntity current = dictRepository.save(dictEntity);
        if (items != null && !items.isEmpty()) {
            for (DictItemEntity item : items) {
                // Clearing ids makes every item an insert.
                item.setId(null);
                item.setDictEntity(current);
                if (item.getDictItemStatus() == null) {
                    item.setDictItemStatus(true);
                }
                item.setCreateTime(now);
            }
            dictItemRepository.saveAll(items);
            // The returned entity carries the saved items; when none were passed, its item set
            // stays null.
            current.setDictItemEntities(items);
        }
        return current;
    }

    @Override
    @Transactional
    public DictEntity update(DictEntity dictEntity, String type) {
        Validate.notNull(dictEntity, "字典信息不能为空！");
        Validate.notBlank(dictEntity.getId(), "修改时id不能为空！");
        DictEntity current = dictRepository.findById(dictEntity.getId()).orElse(null);
        Validate.notNull(current, "未查询到当前字典！");
        Validate.notBlank(dictEntity.getDictTitle(), "字典标题不能为空！");
        Validate.notBlank(dictEntity.getDictType(), "字典类型不能为空！");
        // 编码不可修改
        current.setDictTitle(dictEntity.getDictTitle());
        current.setDictType(dictEntity.getDictType());
        current.setDescription(dictEntity.getDescription());
        // A blank type keeps the current category, so update cannot clear a category.
        if (StringUtils.isNotBlank(type)) {
            current.setCategory(this.findCategory(type));
        }
        current.setModifyTime(new Date());
        // itemNum and status are left as they were; status is changed through onshelf.
        return dictRepository.save(current);
    }

    /**
     * 字典实体没有版本信息，无法升级
     */
    @Override
    public DictEntity upgrade(String id, String version) {
        // Throws on every call, whatever the arguments.
        throw new UnsupportedOperationException("字典没有版本信息，不支持升级！");
    }

    @Override
    @Transactional
    public DictEntity onshelf(String id) {
        Validate.notBlank(id, "字典id不能为空！");
        DictEntity current = dictRepository.findById(id).orElse(null);
        Validate.notNull(current, "未查询到当前字典！");
        // Sets the status to true; calling it again on an active dictionary only refreshes
        // modifyTime.
        current.setDictStatus(true);
        current.setModifyTime(new Date());
        return dictRepository.save(current);
    }

    @Override
    @Transactional
    public void delete(String id) {
        Validate.notBlank(id, "字典id不能为空！");
        DictEntity current = dictRepository.findById(id).orElse(null);
        Validate.notNull(current, "未查询到当前字典！");
        // Items go first, so no item row still references the header when the header is removed.
        dictItemRepository.deleteAll(dictItemRepository.findAll((root, query, cb) -> cb.equal(root.get("dictEntity"), current)));
        dictRepository.delete(current);
    }

    @Override
    public DictEntity findByDictCode(String dictCode) {
        if (StringUtils.isBlank(dictCode)) {
            // A blank code returns null without a query.
            return null;
        }
        return dictRepository.findByDictCode(dictCode);
    }

    private DictCategoryEntity findCategory(String categoryId) {
        if (StringUtils.isBlank(categoryId)) {
            // A blank id means no category, but a non-blank id must exist.
            return null;
        }
        DictCategoryEntity category = dictCategoryRepository.findById(categoryId).orElse(null);
        Validate.notNull(category, "未查询到字典分类！");
        return category;
    }
}
