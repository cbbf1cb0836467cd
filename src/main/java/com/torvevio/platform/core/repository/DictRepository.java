/*
 * Spring Data repository for dictionaries. It offers derived finders by status and by code, a
 * fetch-join query that loads dictionaries with their category and items for a list of ids, and a
 * native count of the ids that exist.
 */
package com.torvevio.platform.core.repository;

import com.torvevio.platform.core.entity.DictEntity;
import com.torvevio.platform.core.repository.internal.DictRepositoryCustom;

import java.util.List;
import java.util.Set;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.JpaSpecificationExecutor;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;
import org.springframework.stereotype.Repository;

/**
 * countByIds counts engine_dict rows directly, so comparing the result with ids.length shows
 * whether every id exists. This holds only for an array without duplicates, since an array of
 * ["a","a"] yields 1. findDetailsByIds fetch-joins items, which repeats each dictionary once per
 * item, and the Set return collapses those repeats.
 */
@Repository("DictRepository")
public interface DictRepository extends JpaRepository<DictEntity, String>, JpaSpecificationExecutor<DictEntity>, DictRepositoryCustom {

  /**
   * 根据字典状态获取字典.
   *
   * @param dictStatus 字典状态
   * @return 字典
   */
  List<DictEntity> findByDictStatus(Boolean dictStatus);

  /**
   * 根据字典CODE获取字典.
   *
   * @param dictCode 字典编码
   * @return 字典
   */
  DictEntity findByDictCode(String dictCode);

  /**
   * 根据id获取关联更多实体的详情.
   *
   * @param dictIds 唯一标识
   * @return 详情
   */
  @Query(value = "from DictEntity de  left join fetch de.category dec  left join fetch de.dictItemEntities  where de.id in (:dictIds)")
  Set<DictEntity> findDetailsByIds(@Param("dictIds") String[] dictIds);

  /**
   * 判断是否存在主键.
   *
   * @param ids 主键
   * @return 数量
   */
  @Query(value = "select count(id) from engine_dict where engine_dict.id in (:ids)", nativeQuery = true)
  int countByIds(@Param("ids") String[] ids);
}
