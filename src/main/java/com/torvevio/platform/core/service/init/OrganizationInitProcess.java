/*
 * Seeds the organisation-type dictionary: the "baseConfig" category, the "orgType" dictionary in
 * it, and two items. doProcess asks to run when either the category or the dictionary is missing,
 * and init creates only the missing parts. When neither exists, it creates all three. When only
 * the category exists, it adds the dictionary and items. When the dictionary exists without the
 * category, init creates nothing. The category and dictionary are saved with saveAndFlush so each
 * returned entity can be linked from the next record.
 */
package com.torvevio.platform.core.service.init;

import com.torvevio.platform.core.entity.DictCategoryEntity;
import com.torvevio.platform.core.entity.DictEntity;
import com.torvevio.platform.core.entity.DictItemEntity;
import com.torvevio.platform.core.repository.DictCategoryRepository;
import com.torvevio.platform.core.repository.DictItemRepository;
import com.torvevio.platform.core.repository.DictRepository;

import java.util.Date;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * 组织机构类型字典初始化
 * 
 */
@Component("organizationInitProcess")
public class OrganizationInitProcess implements InitProcessService {

   /**
    * These codes are the lookup keys in doProcess and init. Changing them makes existing rows
    * unfindable, so new ones would be created.
    */
   private static final String BASE_CONFIG_CODE = "baseConfig";
   private static final String BASE_CONFIG_NAME = "基础配置";
   private static final String DICT_CODE = "orgType";
   private static final String DICT_TYPE = "通用型";
   private static final String DICT_TITLE = "组织机构类型";

   @Autowired
   private DictCategoryRepository dictCategoryRepository;
   @Autowired
   private DictRepository dictRepository;
   @Autowired
   private DictItemRepository dictItemRepository;

   @Override
   public int sort() {
      // Runs after FrameworkEndpointInitProcess (-1) and before implementations using
      // DEFAULT_SORT.
      return 5;
   }

   @Override
   public boolean doProcess() {
      return dictCategoryRepository.findByCateCode(BASE_CONFIG_CODE) == null
            || dictRepository.findByDictCode(DICT_CODE) == null;
   }

   @Override
   public boolean stopOnException() {
      // Per the interface contract, a failure here abandons the init of all following
      // initializers.
      return true;
   }

   @Override
   public void init() {
      DictCategoryEntity categoryEntity = dictCategoryRepository.findByCateCode(BASE_CONFIG_CODE);
      DictEntity dictEntity = dictRepository.findByDictCode(DICT_CODE);
      if (categoryEntity == null && dictEntity == null) {
         categoryEntity = initOrganizationDictCategory();
         dictEntity = initOrganizationDict(categoryEntity);
         initOrganizationDictItem(dictEntity);
      } else {
         if (categoryEntity != null && dictEntity == null) {
            dictEntity = initOrganizationDict(categoryEntity);
            initOrganizationDictItem(dictEntity);
         }
      }
   }

   /**
    * 基础数据类别表中分类编码_组织机构类型 字典表
    * 
    * @param dictEntity
    */
   private void initOrganizationDictItem(DictEntity dictEntity) {

      // Creates item "部门"=0 and "单位"=1, matching the item count of 2 set on the dictionary.
      DictItemEntity itemEntity = new DictItemEntity();
      // One timestamp shared by both items.
      Date nowDate = new Date();
      itemEntity.setDictKey("部门");
      itemEntity.setDictValue("0");
      itemEntity.setDictItemStatus(true);
      itemEntity.setDictEntity(dictEntity);
      itemEntity.setCreateTime(nowDate);
      dictItemRepository.save(itemEntity);

      DictItemEntity dictItemEntity = new DictItemEntity();
      dictItemEntity.setDictKey("单位");
      dictItemEntity.setDictValue("1");
      dictItemEntity.setDictItemStatus(true);
      dictItemEntity.setDictEntity(dictEntity);
      dictItemEntity.setCreateTime(nowDate);

      dictItemRepository.save(dictItemEntity);
   }

   /**
    * 组织机构结构 基础信息实体表
    * 
    * @return DictEntity
    */
   private DictEntity initOrganizationDict(DictCategoryEntity categoryEntity) {
      DictEntity dictEntity = new DictEntity();
      dictEntity.setItemNum(2);
      dictEntity.setDictStatus(true);
      dictEntity.setDictCode(DICT_CODE);
      dictEntity.setDictTitle(DICT_TITLE);
      dictEntity.setDictType(DICT_TYPE);
      dictEntity.setCategory(categoryEntity);
      dictEntity.setCreateTime(new Date());
      dictEntity.setModifyTime(new Date());
      // The returned saved instance is what the items reference.
      return this.dictRepository.saveAndFlush(dictEntity);
   }

   /**
    * 基础数据分类表
    * 
    * @return DictCategoryEntity
    */
   private DictCategoryEntity initOrganizationDictCategory() {
      DictCategoryEntity categoryEntity = new DictCategoryEntity();
      categoryEntity.setCreateTime(new Date());
      categoryEntity.setModifyTime(new Date());
      categoryEntity.setCateName(BASE_CONFIG_NAME);
      categoryEntity.setCateCode(BASE_CONFIG_CODE);
      return this.dictCategoryRepository.saveAndFlush(categoryEntity);
   }

}
