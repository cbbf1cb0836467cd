/*
 * Spring Data JPA repository for system-variable entities keyed by String id, with CRUD, paging
 * and specification queries inherited from the two base interfaces. Both custom lookups fetch-join
 * the owning data view in the same query, so the view comes back already loaded with each entity.
 */
package com.torvevio.platform.core.repository.dataview;

import com.torvevio.platform.core.entity.DataViewSystemEntity;

import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.JpaSpecificationExecutor;
import org.springframework.data.jpa.repository.Modifying;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;
import org.springframework.stereotype.Repository;

/**
 * 系统变量操作仓库包
 */
@Repository("_DataViewSystemRepository")
public interface DataViewSystemRepository
    extends JpaRepository<DataViewSystemEntity, String>, JpaSpecificationExecutor<DataViewSystemEntity> {

    /**
     * 获取系统变量列表
     * 
     * @param dataViewId 数据视图主键
     * @return List<DataViewSystemEntity>
     */
    @Query("from DataViewSystemEntity dataViewSystemEntity "
        + " left join fetch dataViewSystemEntity.dataView dataView "
        + " where dataView.id = :dataViewId")
    List<DataViewSystemEntity> findByDataView(@Param("dataViewId") String dataViewId);
    
    /**
     * 查找对象信息
     * 
     * @param id 系统变量主键
     * @return 系统变量及其数据视图
     */
    @Query("select distinct dataViewSystemEntity from DataViewSystemEntity dataViewSystemEntity "
            + " left join  fetch dataViewSystemEntity.dataView dataViewSystemEntity_dataView "
            + " where dataViewSystemEntity.id=:id ")
    DataViewSystemEntity findDetailsById(@Param("id") String id);

    /**
     * Replaces the inherited delete with a JPQL bulk delete that never loads the entity, so JPA
     * lifecycle callbacks and cascades do not run, and a missing id deletes nothing without
     * raising an error.
     */
    @Override
    @Modifying
    @Query("delete from DataViewSystemEntity sys where sys.id = :id")
    void deleteById(@Param("id") String id);
}
