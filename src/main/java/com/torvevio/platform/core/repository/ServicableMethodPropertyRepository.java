/*
 * Deletes service method property rows, chosen by the project_name of the service method row each
 * one joins to. It uses the MySQL-style multi-table DELETE with an inner join.
 */
package com.torvevio.platform.core.repository;

import com.torvevio.platform.core.entity.ServicableMethodPropertyEntity;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.JpaSpecificationExecutor;
import org.springframework.data.jpa.repository.Modifying;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;

/**
 * Both deletes find properties through the inner join on engine_service_method, so they must run
 * before ServicableMethodRepository deletes those method rows. Once the method rows are gone, the
 * join matches nothing and the properties remain.
 */
public interface ServicableMethodPropertyRepository extends JpaRepository<ServicableMethodPropertyEntity, String>, 
		JpaSpecificationExecutor<ServicableMethodPropertyEntity>{
	
	
	/**
     * 删除所有项目名为空的服务属性
     */
    @Modifying
    @Query(value = "delete esmp from engine_service_method_property esmp inner join engine_service_method esm  ON esmp.service_method_id = esm.id where esm.project_name IS NULL or esm.project_name = ''",nativeQuery = true)
    void deleteByBlankProjectName();

    /**
     * 根据项目名删除所有服务属性
     *
     * @param projectName
     */
    @Modifying
    @Query(value = "delete esmp from engine_service_method_property esmp inner join engine_service_method esm  ON esmp.service_method_id = esm.id where esm.project_name = :projectName",nativeQuery = true)
    void deleteByProjectName(@Param("projectName")String projectName);
}
