/*
 * Spring Data JPA repository for data view filter conditions keyed by String id. Each finder
 * fetch-joins the association it filters on: findByDataView loads the owning view and findByField
 * loads the filtered field. findDetailsById loads both, and distinct collapses the joined rows
 * into one entity.
 */
package com.torvevio.platform.core.repository.dataview;

import com.torvevio.platform.core.entity.DataViewFilterEntity;

import java.util.List;

import javax.transaction.Transactional;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.JpaSpecificationExecutor;
import org.springframework.data.jpa.repository.Modifying;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;
import org.springframework.stereotype.Repository;

@Repository("_DataViewFilterRepository")
public interface DataViewFilterRepository extends JpaRepository<DataViewFilterEntity, String>,
		JpaSpecificationExecutor<DataViewFilterEntity> {
	/**
	 * 通过视图id查询过滤条件
	 *
	 * @param dataViewId
	 * 	数据视图id
	 * @return List<DataViewFilterEntity>
	 * 	数据视图过滤条件
	 */
	@Query(" from DataViewFilterEntity dataViewFiilter"
			+" left join fetch dataViewFiilter.dataView dataView"
			+" where dataView.id = :dataViewId")
	List<DataViewFilterEntity> findByDataView(@Param("dataViewId") String dataViewId);

	/**
	 * 通过字段查询过滤条件
	 *
	 * @param fieldId
	 * 	字段id
	 * @return List<DataViewFilterEntity>
	 * 	数据视图过滤条件
	 */
	@Query(" from DataViewFilterEntity dataViewFiilter"
			+" left join fetch dataViewFiilter.field field"
			+" where field.id = :fieldId")
	List<DataViewFilterEntity> findByField(@Param("fieldId") String fieldId);

	/**
     * 通过过滤条件id查询过滤条件详情
     *
     * @param id
     *            过滤条件 id
     * @return 过滤条件实体
     */
	@Query(" select distinct o from DataViewFilterEntity o"
			+ " left join  fetch o.dataView o_dataView"
			+ " left join  fetch o.field o_field"
			+ " where o.id=:id ")
	DataViewFilterEntity findDetailsById(@Param("id") String id);

	@Override
	@Transactional
	@Modifying
	@Query(" delete from DataViewFilterEntity filter where filter.id = :id")
	void deleteById(@Param("id") String uuid);
}
