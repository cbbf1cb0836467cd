package com.torvevio.platform.core.repository.dataview;

import com.torvevio.platform.core.entity.DataViewAuthVerticalEntity;

import java.util.Set;

import javax.transaction.Transactional;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.JpaSpecificationExecutor;
import org.springframework.data.jpa.repository.Modifying;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;
import org.springframework.stereotype.Repository;

/**
 * 纵向权限仓储
 */
@Repository("_DataViewAuthVerticalRepository")
public interface DataViewAuthVerticalRepository extends JpaRepository<DataViewAuthVerticalEntity, String>,
		JpaSpecificationExecutor<DataViewAuthVerticalEntity> {
	/**
	 * 通过数据视图code查询纵向权限
	 *
	 * @param dataViewCode
	 * 	数据视图code
	 * @return
	 * 	数据纵向权限
	 */
	@Query(" select distinct dv_auth_v from DataViewAuthVerticalEntity dv_auth_v"
			+ " left join fetch dv_auth_v.authRelations relations"
			+ " left join fetch dv_auth_v.displayFields"
			+ " left join fetch dv_auth_v.dataView view"
			+ " left join fetch dv_auth_v.field field"
			+ " where view.code = :dataViewCode order by dv_auth_v.sortIndex")
	Set<DataViewAuthVerticalEntity> findDetailsByDataViewCode(
			@Param("dataViewCode") String dataViewCode);
	/**
	 * 通过数据视图id集合查询纵向权限
	 *
	 * @param dataViewIds
	 * 	数据视图id集合
	 * @return
	 * 	纵向权限
	 */
	@Query(" select distinct dv_auth_v from DataViewAuthVerticalEntity dv_auth_v"
			+ " left join fetch dv_auth_v.authRelations relations"
			+ " left join fetch dv_auth_v.displayFields"
			+ " left join fetch dv_auth_v.dataView view"
			+ " left join fetch dv_auth_v.field field"
			+ " where view.id in (:dataViewIds)")
	Set<DataViewAuthVerticalEntity> findDetailsByDataViewIds(
			@Param("dataViewIds") String[] dataViewIds);
	/**
	 * 通过主键查询纵向权限
	 *
	 * @param id
	 * 	主键
	 * @return
	 * 	纵向权限
	 */
	@Query(" select distinct dv_auth_v from DataViewAuthVerticalEntity dv_auth_v"
			+ " left join fetch dv_auth_v.authRelations relations"
			+ " left join fetch dv_auth_v.displayFields"
			+ " left join fetch dv_auth_v.dataView"
			+ " left join fetch dv_auth_v.field field"
			+ " where dv_auth_v.id=:id ")
	DataViewAuthVerticalEntity findDetailsById(@Param("id") String id);
	/**
	 * 删除指定数据视图下的所有纵向权限
	 *
	 * @param dataViewId
	 * 	数据视图id
	 */
	@Modifying
	@Transactional
	@Query("delete from DataViewAuthVerticalEntity m where m.dataView.id = :dataViewId")
	void deleteByDataView(@Param("dataViewId") String dataViewId);
	/**
	 * 通过展示字段id和纵向权限id删除展示字段关联
	 *
	 * @param id
	 * 	展示字段id
	 * @param authVerticalId
	 * 	纵向权限id
	 */
	@Modifying
	@Query(value = "delete from engine_dataview_auth_field_mapping where "
			+ "field_id = :id and auth_vertical_id = :authVerticalId", nativeQuery = true)
	void deleteByDisplayFieldIdAndAuthVerticalId(
			@Param("id") String id,
			@Param("authVerticalId") String authVerticalId);
	/**
	 * 通过authVerticalId保存展示字段id
	 *
	 * @param displayFieldsId
	 * 	DataViewFiledId
	 * @param authVerticalId
	 * 	纵向权限id
	 */
	@Modifying
	@Query(value = "insert into engine_dataview_auth_field_mapping "
			+ "(auth_vertical_id , field_id) values "
			+ "(:authVerticalId , :displayFieldsId)", nativeQuery = true)
	void saveByDisplayFieldIdAndAuthVerticalId(
			@Param("displayFieldsId") String displayFieldsId,
			@Param("authVerticalId") String authVerticalId);

	/**
	 * 通过数据视图字段id查询纵向权限
	 * @param dataViewFieldId
	 * 	数据视图字段id
	 * @return
	 * 	纵向权限
	 */
	@Query(" select dvav from DataViewAuthVerticalEntity dvav inner join dvav.field dvf"
			+ " where dvf.id = :fieldId")
	Set<DataViewAuthVerticalEntity> findByField(@Param("fieldId") String dataViewFieldId);
}
