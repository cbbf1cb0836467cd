package com.torvevio.platform.core.repository.dataview;

import com.torvevio.platform.core.entity.DataViewAuthHorizontalRelationEntity;

import java.util.Set;

import javax.transaction.Transactional;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.JpaSpecificationExecutor;
import org.springframework.data.jpa.repository.Modifying;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;
import org.springframework.stereotype.Repository;

/**
 * 横向权限关系仓储
 */
@Repository("_DataViewAuthHorizontalRelationRepository")
public interface DataViewAuthHorizontalRelationRepository
		extends JpaRepository<DataViewAuthHorizontalRelationEntity, String>,
		JpaSpecificationExecutor<DataViewAuthHorizontalRelationEntity> {
	/**
	 * 通过横向关系树id查询查询权限关系
	 *
	 * @param authHorizontalId
	 * 	横向权限树id
	 * @return 横向权限关系树
	 */
	@Query(" select distinct o from DataViewAuthHorizontalRelationEntity o"
			+ " left join fetch o.authHorizontal horizontal where horizontal.id = :authHorizontal")
	Set<DataViewAuthHorizontalRelationEntity> findDetailsByAuthHorizontal(
			@Param("authHorizontal") String authHorizontalId);
	/**
	 * 通过主键查询横向关系树
	 *
	 * @param id
	 * 	主键
	 * @return 横向关系树
	 */
	@Query(" select distinct o from DataViewAuthHorizontalRelationEntity o"
			+ " left join fetch o.authHorizontal where o.id=:id ")
	DataViewAuthHorizontalRelationEntity findDetailsById(@Param("id") String id);
	/**
	 * 通过横向权限id删除横向关系
	 */
	@Modifying
	@Transactional
	@Query(value = "delete from engine_dataview_auth_horizontal_relation where "
			+ "auth_horizontal = :authHorizontalId",nativeQuery = true)
	void deleteByAuthHorizontal(@Param("authHorizontalId") String id);
}
