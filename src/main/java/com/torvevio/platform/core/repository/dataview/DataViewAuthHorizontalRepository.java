package com.torvevio.platform.core.repository.dataview;

import com.torvevio.platform.core.entity.DataViewAuthHorizontalEntity;

import java.util.Set;

import javax.transaction.Transactional;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.JpaSpecificationExecutor;
import org.springframework.data.jpa.repository.Modifying;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;
import org.springframework.stereotype.Repository;

/**
 * 横向权限仓储
 */
@Repository("_DataViewAuthHorizontalRepository")
public interface DataViewAuthHorizontalRepository extends JpaRepository<DataViewAuthHorizontalEntity, String>,
		JpaSpecificationExecutor<DataViewAuthHorizontalEntity> {
    /**
     * 通过字段和视图编号查询横向权限
     *
     * @param fieldId
     *            字段id
     * @param dataViewId
     *            数据视图id
     * @return 横向权限
     */
	@Query(" select dv_auth_h from DataViewAuthHorizontalEntity dv_auth_h"
			+ " left join fetch dv_auth_h.field field"
			+ " left join fetch dv_auth_h.dataView view"
			+ " left join fetch dv_auth_h.authRelations authRelations"
			+ " where field.id = :fieldId and view.id = :dataViewId")
	DataViewAuthHorizontalEntity findDetailsByFieldAndDataView(
			@Param("fieldId") String fieldId, @Param("dataViewId") String dataViewId);

    /**
     * 通过视图code查询横向权限详情
     *
     * @param viewCode
     *            根据数据视图查询横向关系树 code
     * @return 横向关系树对象
     */
	@Query(" select distinct dv_auth_h from DataViewAuthHorizontalEntity dv_auth_h"
			+ " left join fetch dv_auth_h.field field"
			+ " left join fetch dv_auth_h.dataView view"
			+ " left join fetch dv_auth_h.authRelations authRelations"
			+ " where view.code = :dataViewCode order by dv_auth_h.sortIndex")
	Set<DataViewAuthHorizontalEntity> findDetailsByDataViewCode(
			@Param("dataViewCode") String viewCode);

    /**
     * 通过视图编号集合查询横向权限详情
     *
     * @param viewIds
     *            根据数据视图查询横向关系树 id
     * @return 横向关系树对象
     */
	@Query(" select distinct dv_auth_h from DataViewAuthHorizontalEntity dv_auth_h"
			+ " left join fetch dv_auth_h.field field"
			+ " left join fetch dv_auth_h.dataView view"
			+ " left join fetch dv_auth_h.authRelations authRelations"
			+ " where view.id in (:dataViewIds)")
	Set<DataViewAuthHorizontalEntity> findDetailsByDataViewIds(
			@Param("dataViewIds") String[] dataViewIds);

    /**
     * 通过主键id查询横向关系树
     *
     * @param id
     *            横向关系树 id
     * @return 横向关系树对象
     */
	@Query(" select distinct dv_auth_h from DataViewAuthHorizontalEntity dv_auth_h"
			+ " left join fetch dv_auth_h.field field"
			+ " left join fetch dv_auth_h.dataView view"
			+ " left join fetch dv_auth_h.authRelations authRelations"
			+ " where dv_auth_h.id=:id ")
	DataViewAuthHorizontalEntity findDetailsById(@Param("id") String id);

    /**
     * 通过视图id，查询此视图下横向关系树的数量
     *
     * @param dataViewId
     *            数据视图id
     * @return 整型的查询结果
     */
	@Query(" select count(*) from DataViewAuthHorizontalEntity dv_auth_h"
			+ " left join dv_auth_h.dataView view"
			+ " where view.id = :dataViewId")
	int countAuthHorizontals(@Param("dataViewId") String dataViewId);

	/**
     * 删除指定数据视图下的所有横向权限数据
     *
     * @param dataViewId
     *            数据视图标识
     */
	@Modifying
	@Transactional
	@Query("delete from DataViewAuthHorizontalEntity m where m.dataView.id = :dataViewId")
	void deleteByDataView(@Param("dataViewId") String dataViewId);

	/**
	 * 通过数据视图字段id查询横向权限
	 * @param fieldId
	 * 	数据视图字段id
	 * @return
	 * 	横向权限
	 */
	@Query(" select dvah from DataViewAuthHorizontalEntity dvah inner join dvah.field dvf"
			+ " where dvf.id = :fieldId")
	Set<DataViewAuthHorizontalEntity> findByFieldId(@Param("fieldId") String fieldId);
}
