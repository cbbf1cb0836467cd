/*
 * Spring Data JPA repository for data views that also exposes the SQL-execution operations of
 * DataViewRepositoryCustom, so one bean serves both entity lookups and running a view's query. The
 * JPQL finders locate a view by its data source, its group, or the id of one of its fields,
 * filters or system filters, fetch-joining that association in the same query. findDetailsByCode
 * and findDetailsByIds load the data source, group and all three child collections at once.
 * findDetailsByIds uses distinct and a Set, so the row multiplication from those collection joins
 * still yields each view once.
 */
package com.torvevio.platform.core.repository.dataview;

import com.torvevio.platform.core.entity.DataViewEntity;

import java.util.List;
import java.util.Set;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.JpaSpecificationExecutor;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;
import org.springframework.stereotype.Repository;

/**
 * The two native findByDataSourceCode overloads return Object[] rows in the order id, code, name,
 * data_source_group, outCount, displayCount, and only for views with t_status = 1. outCount counts
 * all field rows of the view and displayCount only those with t_status = 1; for example, 5 fields
 * with 3 active give 5 and 3. Because of the left joins, a view with no fields gets null rather
 * than 0. The no-argument form matches views whose joined data source code is null, which includes
 * views with no data source. countByIds counts the ids that exist, so [a, a, b] with only a stored
 * gives 1.
 */
@Repository("DataViewRepository")
public interface DataViewRepository extends JpaRepository<DataViewEntity, String>,
		JpaSpecificationExecutor<DataViewEntity>, DataViewRepositoryCustom {
	/**
	 * 根据数据源dataSource查找所有数据视图下的数据列表
	 *
	 * @param dataSourceId
	 * 	数据源唯一标识
	 * @return List<DataViewEntity>
	 * 	数据视图集合
	 */
	@Query("from DataViewEntity dataView "
			+ " left join fetch dataView.dataSource dataSource "
			+ " where dataSource.id = :dataSourceId")
	List<DataViewEntity> findByDataSource(@Param("dataSourceId") String dataSourceId);

	/**
	 * 通过数据视图组查询数据视图
	 *
	 * @param viewGroupId
	 * 	数据视图组id
	 * @return List<DataViewEntity>
	 * 	数据视图列表
	 */
	@Query("from DataViewEntity dataView "
			+ " left join fetch dataView.dataViewGroup dataViewGroup "
			+ " where dataViewGroup.id = :dataViewGroupId")
	List<DataViewEntity> findByDataViewGroup(@Param("dataViewGroupId") String viewGroupId);

	/**
	 *通过视图字段id查询数据视图
	 *
	 * @param fieldId
	 * 	视图字段id
	 * @return DataViewEntity
	 * 	数据视图
	 */
	@Query("from DataViewEntity dataView "
			+ " left join fetch dataView.fields fields "
			+ " where fields.id = :fieldsId")
	DataViewEntity findByFields(@Param("fieldsId") String fieldId);

	/**
	 * 通过过滤条件id查询数据视图
	 *
	 * @param filtersId
	 * 	过滤条件id
	 * @return DataViewEntity
	 * 	数据视图
	 */
	@Query("from DataViewEntity dataView "
			+ " left join fetch dataView.filters filters "
			+ " where filters.id = :filtersId")
	DataViewEntity findByFilters(@Param("filtersId") String filtersId);

	/**
	 * 通过系统过滤id查询数据视图
	 *
	 * @param systemFiltersId
	 * 	系统过滤id
	 * @return DataViewEntity
	 * 	数据视图
	 */
	@Query("from DataViewEntity dataView "
			+ " left join fetch dataView.systemFilters systemFilters "
			+ " where systemFilters.id = :systemFiltersId")
	DataViewEntity findBySystemFilters(@Param("systemFiltersId") String systemFiltersId);

	/**
	 * 根据数据视图code查询数据视图详情
	 *
	 * @param code
	 * 	数据视图code
	 * @return DataViewEntity
	 * 	数据视图
	 */
	@Query(" select o from DataViewEntity o"
			+ " left join  fetch o.dataSource o_dataSource"
			+ " left join  fetch o.dataViewGroup o_dataViewGroup"
			+ " left join  fetch o.fields o_fields"
			+ " left join  fetch o.filters o_filters"
			+ " left join  fetch o.systemFilters o_systemFilters"
			+ " where o.code=:code ")
	DataViewEntity findDetailsByCode(@Param("code") String code);

	/**
	 * 查询多个数据视图详情
	 *
	 * @param ids
	 * 数据视图 ids
	 * @return 数据视图实体对象的集合
	 */
	@Query(" select distinct o from DataViewEntity o"
			+ " left join  fetch o.dataSource o_dataSource"
			+ " left join  fetch o.dataViewGroup o_dataViewGroup"
			+ " left join  fetch o.fields o_fields"
			+ " left join  fetch o.filters o_filters"
			+ " left join  fetch o.systemFilters o_systemFilters"
			+ " where o.id in (:ids) ")
	Set<DataViewEntity> findDetailsByIds(@Param("ids") String[] ids);

	/**
	 * 通过code查询数据视图
	 *
	 * @param code
	 * 	数据视图code
	 * @return DataViewEntity
	 * 	数据视图
	 */
	DataViewEntity findByCode(String code);

	/**
	 * 根据数据源code查询出所有的视图(简便方式)
	 *
	 * @param dataSourceCode 数据源code
	 * @return List<Object[]>
	 * 数据视图简要信息
	 */
	@Query(value = " select dataview.id,dataview.code,dataview.name,dataview.data_source_group datasourcegroup,outfields.outCount," + 
			"displayfields.displayCount "
			+ "from engine_dataview dataview "
			+ "left join engine_datasource dataSource on dataview.data_source=dataSource.id "
			+ "left join (select data_view,count(data_view) outCount from engine_dataview_field group by data_view) outfields on outfields.data_view=dataview.id  "
			+ "left join (select data_view,count(data_view) displayCount from engine_dataview_field where t_status=1 group by data_view) displayfields  on displayfields.data_view=dataview.id  where "
			+ "dataview.t_status=1 and dataSource.code =:dataSourceCode ",nativeQuery = true)
	List<Object[]> findByDataSourceCode(@Param("dataSourceCode") String dataSourceCode);

	/**
	 * 查询数据源code为空的所有视图(简便方式)
	 *
	 * @return List<Object[]>
	 * 	数据视图简要信息
	 */
	@Query(value = " select dataview.id,dataview.code,dataview.name,dataview.data_source_group datasourcegroup,outfields.outCount," + 
			"displayfields.displayCount "
			+ "from engine_dataview dataview "
			+ "left join engine_datasource dataSource on dataview.data_source=dataSource.id "
			+ "left join (select data_view,count(data_view) outCount from engine_dataview_field group by data_view) outfields on outfields.data_view=dataview.id  "
			+ "left join (select data_view,count(data_view) displayCount from engine_dataview_field where t_status=1 group by data_view) displayfields  on displayfields.data_view=dataview.id  where "
			+ "dataview.t_status=1 and dataSource.code is null ",nativeQuery = true)
	List<Object[]> findByDataSourceCode();

	/**
	 * 统计给定id中存在的数据视图数量
	 *
	 * @param ids 数据视图ids
	 * @return int
	 */
	@Query(value = " select count(id) from engine_dataview where engine_dataview.id in (:ids)",nativeQuery = true)
	int countByIds(@Param("ids") String[] ids);
}
