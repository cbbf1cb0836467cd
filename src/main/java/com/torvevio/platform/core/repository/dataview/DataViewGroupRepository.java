/*
 * Spring Data JPA repository for data view groups, each of which may reference a data source. The
 * two findByDataSource overloads split groups by that link. The id form filters on the joined data
 * source, so groups with none never match, and the no-argument form returns exactly those unlinked
 * groups.
 */
package com.torvevio.platform.core.repository.dataview;

import com.torvevio.platform.core.entity.DataViewGroupEntity;

import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.JpaSpecificationExecutor;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;
import org.springframework.stereotype.Repository;

/**
 * findDetails and findByDataSourceCode fetch-join the data source with distinct, so each group
 * appears once with its source loaded. The left join in findDetails keeps groups whose source is
 * null. findByCode is a derived query that expects at most one group per code.
 */
@Repository("_DataViewGroupRepository")
public interface DataViewGroupRepository extends JpaRepository<DataViewGroupEntity, String>,
		JpaSpecificationExecutor<DataViewGroupEntity> {

	/**
	 * 通过数据源ID查询所有视图分组
	 *
	 * @param dataSourceId
	 * 	根据主数据源查询所有视图分组(数据视图组)
	 * @return List<DataViewGroupEntity>
	 * 	数据视图组集合
	 */
	@Query("from DataViewGroupEntity dataViewGroup "
			+ " left join fetch dataViewGroup.dataSource dataSource "
			+ " where dataSource.id = :dataSourceId")
	List<DataViewGroupEntity> findByDataSource(
			@Param("dataSourceId") String dataSourceId);
	/**
	 * 查询未关联数据源的所有视图分组
	 *
	 * @return List<DataViewGroupEntity>
	 * 	数据视图组(数据视图分组)
	 */
	@Query("from DataViewGroupEntity dataViewGroup "
			+ " where dataViewGroup.dataSource is null")
	List<DataViewGroupEntity> findByDataSource();
	/**
	 * 通过视图组id详情查询视图组以及它引用的资源
	 *
	 * @param id
	 * 	视图组id
	 * @return DataViewGroupEntity
	 * 	视图组
	 */
	@Query(" select distinct o from DataViewGroupEntity o"
			+ " left join  fetch o.dataSource o_dataSource"
			+ " where o.id=:id ")
	DataViewGroupEntity findDetailsById(@Param("id") String id);

	/**
	 * 通过数据源code查询数据源分组
	 *
	 * @param code
	 * 数据源code
	 * @return List<DataViewGroupEntity>
	 * 数据源分组集合
	 */
	@Query(" select distinct o from DataViewGroupEntity o"
			+ " left join  fetch o.dataSource o_dataSource"
			+ " where o_dataSource.code=:code ")
	List<DataViewGroupEntity> findByDataSourceCode(@Param("code") String code);

	/**
	 * 查出全部数据源分组
	 *
	 * @return List<DataViewGroupEntity>
	 * 数据源分组
	 */
	@Query(" select distinct o from DataViewGroupEntity o"
			+ " left join  fetch o.dataSource o_dataSource")
	List<DataViewGroupEntity> findDetails();

	/**
	 * 通过视图组Code查询详情
	 *
	 * @param code
	 * 根据视图组Code查询 code
	 * @return 数据源DataViewGroup实体
	 */
	DataViewGroupEntity findByCode(String code);
}
