package com.torvevio.platform.core.repository;

import com.torvevio.platform.core.entity.ServicableMethodEntity;
import com.torvevio.platform.core.repository.internal.ServicableMethodRepositoryCustom;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.JpaSpecificationExecutor;
import org.springframework.data.jpa.repository.Modifying;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;
import org.springframework.stereotype.Repository;

/**
 * 服务方法数据仓库
 * @ClassName ServicableMethodRepository 
 *
 */
@Repository("ServicableMethodRepository")
public interface ServicableMethodRepository extends JpaRepository<ServicableMethodEntity, String>, 
		JpaSpecificationExecutor<ServicableMethodEntity>, ServicableMethodRepositoryCustom{

	/**
	 * 根据名称查询明细
	 * 
	 * @param name
	 * @return
	 */
	@Query("from ServicableMethodEntity sm left join fetch sm. properties smp  where sm.name = :name")
	ServicableMethodEntity queryDetailsByName(@Param("name")String name);
	
	/**
	 * 根据名称查询ServicableMethodEntity
	 * @param name
	 * @return
	 */
	@Query("from ServicableMethodEntity sm where sm.name= :name")
	ServicableMethodEntity queryByName(@Param("name")String name);
	
	/**
     * 删除所有项目名为空的服务方法
     */
    @Modifying
    @Query(value = "delete from engine_service_method where project_name IS NULL or project_name = ''",nativeQuery = true)
    void deleteByBlankProjectName();

    /**
     * 根据项目名删除所有服务方法
     *
     * @param projectName
     */
    @Modifying
    @Query(value = "delete from engine_service_method where project_name = :projectName",nativeQuery = true)
    void deleteByProjectName(@Param("projectName")String projectName);
}
