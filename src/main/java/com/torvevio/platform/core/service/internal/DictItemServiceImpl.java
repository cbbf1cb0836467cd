/*
 * Manages the items of a dictionary that is found by its code. Items can be listed in dictSort
 * order, replaced wholesale, added one at a time or switched on and off. The replace and create
 * paths also update the parent's itemNum and modifyTime. findDict and validate supply the shared
 * checks, and enable and disable both go through updateStatus.
 */
package com.torvevio.platform.core.service.internal;

import com.torvevio.platform.core.entity.DictEntity;
import com.torvevio.platform.core.entity.DictItemEntity;
import com.torvevio.platform.core.repository.DictItemRepository;
import com.torvevio.platform.core.repository.DictRepository;
import com.torvevio.platform.core.service.DictItemService;

import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import javax.transaction.Transactional;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.Validate;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Sort;
import org.springframework.data.jpa.domain.Specification;
import org.springframework.stereotype.Service;

/**
 * 字典明细 service 实现。同一字典下明细的名称（dictKey）和值（dictValue）各自唯一（由数据库唯一索引保证）；字典的明细数量（itemNum）随之维护。
 */
@Service("DictItemServiceImpl")
public class DictItemServiceImpl implements DictItemService {

    @Autowired
    private DictItemRepository dictItemRepository;
    @Autowired
    private DictRepository dictRepository;

    @Override
    public List<DictItemEntity> findItemsByCode(String dictCode) {
        Validate.notBlank(dictCode, "字典编码不能为空！");
        // Joins each item to its dictionary and filters on the dictionary's code, so an unknown
        // code yields an empty list instead of an error.
        Specification<DictItemEntity> byCode = (root, query, cb) -> cb.equal(root.get("dictEntity").get("dictCode"), dictCode);
        return dictItemRepository.findAll(byCode, Sort.by("dictSort"));
    }

    /**
     * 以传入的明细替换该字典现有的全部明细
     */
    @Override
    @Transactional
    public Set<DictItemEntity> save(String dictCode, Set<DictItemEntity> items) {
        DictEntity dict = this.findDict(dictCode);
        // A null set is treated as empty, which removes every item and sets itemNum to 0.
        Set<DictItemEntity> current = items == null ? new LinkedHashSet<>() : items;
        Date now = new Date();
        for (DictItemEntity item : current) {
            // Every item is validated before anything is deleted, so one invalid item stops the
            // call before existing rows are touched.
            this.validate(item);
            // Clearing ids makes each item a new insert, even when the caller sent ids of existing
            // rows.
            item.setId(null);
            item.setDictEntity(dict);
            if (item.getDictItemStatus() == null) {
                item.setDictItemStatus(true);
            }
            item.setCreateTime(now);
        }
        dictItemRepository.deleteAll(dictItemRepository.findAll((root, query, cb) -> cb.equal(root.get("dictEntity"), dict)));
        // The deletes are flushed before the inserts, so the per-dictionary unique indexes on
        // dictKey and dictValue do not reject a new item that reuses a removed item's key or
        // value.
        dictItemRepository.flush();
        dictItemRepository.saveAll(current);
        // itemNum becomes the size of the set passed in; e.g. 3 items replacing 5 give itemNum 3.
        dict.setItemNum(current.size());
        dict.setModifyTime(now);
        dictRepository.save(dict);
        return current;
    }

    @Override
    @Transactional
    public DictItemEntity enable(String id) {
        return this.updateStatus(id, true);
    }

    @Override
    @Transactional
    public DictItemEntity disable(String id) {
        return this.updateStatus(id, false);
    }

    @Override
    @Transactional
    public DictItemEntity create(String dictCode, DictItemEntity dictItemEntity) {
        DictEntity dict = this.findDict(dictCode);
        this.validate(dictItemEntity);
        // A preset id is rejected so that save inserts instead of overwriting a row.
        Validate.isTrue(StringUtils.isBlank(dictItemEntity.getId()), "新增时不能填入Id!");
        dictItemEntity.setDictEntity(dict);
        if (dictItemEntity.getDictItemStatus() == null) {
            dictItemEntity.setDictItemStatus(true);
        }
        dictItemEntity.setCreateTime(new Date());
        DictItemEntity result = dictItemRepository.save(dictItemEntity);
        // Increments the count and treats null as 0; e.g. null becomes 1 and 4 becomes 5.
        dict.setItemNum(dict.getItemNum() == null ? 1 : dict.getItemNum() + 1);
        dict.setModifyTime(new Date());
        dictRepository.save(dict);
        return result;
    }

    /**
     * Only the status flag changes; unlike save and create, this leaves the parent dictionary's
     * modifyTime as it was.
     */
    private DictItemEntity updateStatus(String id, boolean status) {
        Validate.notBlank(id, "字典明细id不能为空！");
        DictItemEntity item = dictItemRepository.findById(id).orElse(null);
        Validate.notNull(item, "未查询到字典明细！");
        item.setDictItemStatus(status);
        return dictItemRepository.save(item);
    }

    private DictEntity findDict(String dictCode) {
        Validate.notBlank(dictCode, "字典编码不能为空！");
        DictEntity dict = dictRepository.findByDictCode(dictCode);
        // An unknown code stops the operation here, before any write.
        Validate.notNull(dict, "未查询到字典[%s]！", dictCode);
        return dict;
    }

    private void validate(DictItemEntity item) {
        Validate.notNull(item, "字典明细不能为空！");
        Validate.notBlank(item.getDictKey(), "字典明细名称不能为空！");
        Validate.notBlank(item.getDictValue(), "字典明细值不能为空！");
    }
}
