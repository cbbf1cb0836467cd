package com.torvevio.platform.core.repository.dataview;

import com.torvevio.platform.core.entity.DataViewAuthVerticalRelationEntity;

import java.util.Set;

import javax.transaction.Transactional;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.JpaSpecificationExecutor;
import org.springframework.data.jpa.repository.Modifying;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;
import org.springframework.stereotype.Repository;

/**
 * 纵向权限关系仓储
 */
@Repository("_DataViewAuthVerticalRelationRepository")
public interface DataViewAuthVerticalRelationRepository extends
		JpaRepository<DataViewAuthVerticalRelationEntity, String>,
		JpaSpecificationExecutor<DataViewAuthVerticalRelationEntity> {
	/**
	 * 根据纵向权限id查询纵向关系
	 *
	 * @param authVerticalId
	 * 	纵向权限id
	 * @return
	 * 	数据视图纵向关系
	 */
	@Query(" select distinct o from DataViewAuthVerticalRelationEntity o"
			+ " left join fetch o.authVertical vertical where vertical.id = :authVerticalId")
	Set<DataViewAuthVerticalRelationEntity> findDetailsByAuthVertical(
			@Param("authVerticalId") String authVerticalId);
	/**
	 * 通过主键查询纵向关系
	 *
	 * @param id
	 * 	主键
	 * @return
	 * 	数据视图纵向关系
	 */
	@Query(" select distinct o from DataViewAuthVerticalRelationEntity o"
			+ " left join fetch o.authVertical where o.id=:id ")
	DataViewAuthVerticalRelationEntity findDetailsById(@Param("id") String id);
	/**
	 * 通过纵向权限id删除纵向关系
	 *
	 * @param id
	 * 	纵向权限id
	 */
	@Modifying
	@Transactional
	@Query(value = "delete from engine_dataview_auth_vertical_relation where "
			+ "auth_vertical = :authVerticalId",nativeQuery = true)
	void deleteByAuthVertical(@Param("authVerticalId") String id);
}
