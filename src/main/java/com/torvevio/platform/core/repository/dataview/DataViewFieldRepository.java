/*
 * Spring Data JPA repository for data view field entities keyed by String id, with queries
 * generated from the annotated JPQL. The lookups fetch-join the owning data view, so callers can
 * read the view after the query without another load.
 */
package com.torvevio.platform.core.repository.dataview;

import com.torvevio.platform.core.entity.DataViewFieldEntity;

import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.JpaSpecificationExecutor;
import org.springframework.data.jpa.repository.Modifying;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;
import org.springframework.stereotype.Repository;

/**
 * Registered under the bean name _DataViewFieldRepository. The overriding deleteById runs a bulk
 * JPQL delete by id, so entity cascades and lifecycle callbacks do not run, and an unknown id
 * removes nothing. findByCode is a derived query that expects at most one field per code.
 */
@Repository("_DataViewFieldRepository")
public interface DataViewFieldRepository extends JpaRepository<DataViewFieldEntity, String>,
		JpaSpecificationExecutor<DataViewFieldEntity> {
	/**
	 * 通过视图id查询对应视图的字段集合
	 *
	 * @param dataViewId
	 * 	数据视图id
	 * @return List<DataViewFieldEntity>
	 * 	数据视图字段列表
	 */
	@Query(" from DataViewFieldEntity dataViewField"
			+ " left join fetch dataViewField.dataView dataView"
			+ " where dataView.id = :dataViewId")
	List<DataViewFieldEntity> findByDataView(@Param("dataViewId") String dataViewId);

    /**
     * 通过字段id查询字段详情
     *
     * @param id
     *            字段 id
     * @return 字段实体
     */
	@Query(" select distinct o from DataViewFieldEntity o"
			+ " left join  fetch o.dataView o_dataView"
			+ " where o.id=:id ")
	DataViewFieldEntity findDetailsById(@Param("id") String id);

    /**
     * 删除字段
     *
     * @param uuid
     *            字段 id
     */
	@Override
	@Modifying
	@Query(" delete from DataViewFieldEntity field where field.id = :id")
	void deleteById(@Param("id") String uuid);

	/**
	 * 根据数据视图字段code查询字段信息
	 * @param code
	 * 	数据视图字段code
	 * @return DataViewFieldEntity
	 * 	视图字段
	 */
	DataViewFieldEntity findByCode(String code);
}
