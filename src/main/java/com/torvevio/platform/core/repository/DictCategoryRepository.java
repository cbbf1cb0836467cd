/*
 * Spring Data repository for dictionary categories. It combines derived lookups by code and by
 * name with two JPQL queries: one loads a category together with its parent, and the other returns
 * the categories that have no parent.
 */
package com.torvevio.platform.core.repository;

import com.torvevio.platform.core.entity.DictCategoryEntity;

import java.util.Set;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.JpaSpecificationExecutor;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;
import org.springframework.stereotype.Repository;

/**
 * findByTree uses plain left joins rather than fetch joins to the children and dicts. Those
 * collections are therefore not loaded by this query and load only when they are accessed, while
 * repeated category rows from the joins collapse in the returned Set.
 */
@Repository("DictCategoryRepository")
public interface DictCategoryRepository extends
    JpaSpecificationExecutor<DictCategoryEntity>, JpaRepository<DictCategoryEntity, String> {

  /**
   * 根据分类CODE获取分类.
   *
   * @param cateCode 唯一标识
   * @return 分类
   */
  DictCategoryEntity findByCateCode(String cateCode);

  /**
   * 根据id获取关联更多实体的详情.
   *
   * @param id 唯一标识
   * @return 详情
   */
  @Query(value = "from DictCategoryEntity dc  left join fetch dc.parentCategory dcp  where dc.id = :id ")
  DictCategoryEntity findDetailsById(@Param("id") String id);

  /**
   * 获取所有根级分类的树形结构.
   *
   * @return 树形结构
   */
  @Query(value = "select dce from DictCategoryEntity dce  left join dce.childCategory  left join dce.dicts  where dce.parentCategory = null order by dce.createTime ")
  Set<DictCategoryEntity> findByTree();

  /**
   * 根据分类名称获取分类.
   *
   * @param cateName 分类名称
   * @return 分类
   */
  DictCategoryEntity findByCateName(String cateName);
}
