/*
 * Spring Data JPA queries for PositionEntity: lookups by code, name, id or user, with fetch joins
 * for organization, roles and users. Native SQL reads and writes the engine_position_role_mapping
 * and engine_position_user_mapping join tables. Each bind inserts a row without looking for an
 * existing one, so countByRoleAndPosition and countByUserAndPosition are what tell a caller
 * whether the pair already exists. The native writes go straight to the tables and leave the
 * collections of already-loaded entities unchanged.
 */
package com.torvevio.platform.core.repository;

import com.torvevio.platform.core.entity.OrganizationEntity;
import com.torvevio.platform.core.entity.PositionEntity;
import com.torvevio.platform.core.repository.internal.PositionRepositoryCustom;

import java.util.List;
import java.util.Set;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.JpaSpecificationExecutor;
import org.springframework.data.jpa.repository.Modifying;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;
import org.springframework.stereotype.Repository;

/**
 * 岗位JPA仓库
 * @ClassName PositionRepository 
 *
 */
@Repository("PositionRepository")
public interface PositionRepository extends JpaRepository<PositionEntity, String>, 
		JpaSpecificationExecutor<PositionEntity>, PositionRepositoryCustom {

	/**
	 * 根据岗位编码查找岗位信息
	 * 
	 * @param code
	 * @return
	 */
	PositionEntity findByCode(@Param("code") String code);
	
	/**
     * 根据岗位名称查询岗位信息，因为岗位名称可以重复，所以可能查询到一到多条岗位信息，因此返回一个集合，由具体的业务判定
     * @param name
     * @return
     */
	List<PositionEntity> findByName(@Param("name") String name);
	
	/**
	 * 岗位明细
	 * 
	 * @param id
	 * @return
	 */
	@Query("select distinct position from PositionEntity position left join fetch position.organization left join fetch position.roles left join fetch position.users "
			+ "where position.id = :id")
	PositionEntity findDetailsById(@Param("id") String id);
	
	/**
	 * 岗位明细
	 * 
	 * @param code
	 * @return
	 */
	@Query("select distinct position from PositionEntity position left join fetch position.organization left join fetch position.roles left join fetch position.users "
			+ "where position.code = :code")
	PositionEntity findDetailsByCode(@Param("code") String code);
	
	/**
	 * 根据组织机构查询岗位列表
	 * 
	 * @return
	 * @param organization
	 */
	List<PositionEntity> findALlByOrAndOrganization(OrganizationEntity organization);
	
	/**
	 * 根据角色ID和岗位id查询关联信息
	 * 
	 * @param roleId
	 * @param positionId
	 * @return
	 */
	@Query(value = "SELECT COUNT(*) FROM engine_position_role_mapping WHERE role_id = :roleId AND position_id = :positionId",nativeQuery=true)
	long countByRoleAndPosition(@Param("roleId") String roleId, @Param("positionId") String positionId);
	/**
	 * Parameters come role first, then position, the reverse of the organization repository's
	 * bindRole. The statement itself does no duplicate check before inserting.
	 */
	@Modifying
	@Query(value = "insert into engine_position_role_mapping(role_id,position_id) values (:roleId,:positionId)",nativeQuery=true)
	void bindRole(@Param("roleId")String roleId, @Param("positionId")String positionId);
	/**
	 * Deletes only the row for this exact role and position pair.
	 */
	@Modifying
	@Query(value="delete from engine_position_role_mapping where role_id = :roleId and position_id = :positionId",nativeQuery=true)
	void unbindRole(@Param("roleId")String roleId, @Param("positionId")String positionId);
	/**
	 * Matches on role_id alone, so the role is detached from every position in one statement.
	 */
	@Modifying
	@Query(value="delete from engine_position_role_mapping where role_id = :roleId",nativeQuery=true)
	void unbindRoles(@Param("roleId")String roleId);
	/**
	 * 根据用户ID和岗位id查询关联信息
	 * 
	 * @param userId
	 * @param positionId
	 * @return
	 */
	@Query(value = "SELECT COUNT(*) FROM engine_position_user_mapping WHERE user_id = :userId AND position_id = :positionId",nativeQuery=true)
	long countByUserAndPosition(@Param("userId") String userId, @Param("positionId") String positionId);
	/**
	 * Inserts a user-to-position row the same way bindRole does for roles, with userId as the
	 * first parameter.
	 */
	@Modifying
	@Query(value = "insert into engine_position_user_mapping(user_id,position_id) values (:userId,:positionId)",nativeQuery=true)
	void binduser(@Param("userId")String userId, @Param("positionId")String positionId);
	/**
	 * Removes a single user and position pair. Nothing is deleted when the pair is not linked.
	 */
	@Modifying
	@Query(value="delete from engine_position_user_mapping where user_id = :userId and position_id = :positionId",nativeQuery=true)
	void unbinduser(@Param("userId")String userId, @Param("positionId")String positionId);
	/**
	 * Only user_id is matched, so this drops every position link of the user.
	 */
	@Modifying
	@Query(value="delete from engine_position_user_mapping where user_id = :userId",nativeQuery=true)
	void unbindusers(@Param("userId")String userId);
	
	/**
	 * Returns the positions whose id is in the list. Unknown ids are skipped, and each entity
	 * appears once in the Set.
	 */
	@Query(value="from PositionEntity m where m.id in :ids")
	Set<PositionEntity> findByIds(@Param("ids") List<String> ids);
	
	/**
	 * 根据用户Id，查询关联的岗位信息
	 * 
	 * @param userId
	 * @return
	 */
	@Query("select p from PositionEntity p left join fetch p.roles r inner join fetch p.users u where u.id = :userId")
	Set<PositionEntity> findDetailsByUserId(@Param("userId") String userId);
	
	/**
	 * 根据用户ID，查询关联的岗位总数
	 * 
	 * @param userId
	 * @return
	 */
	@Query(value = "SELECT COUNT(*) FROM engine_position_user_mapping WHERE user_id = :userId", nativeQuery = true)
	long countPositionByUserId(@Param("userId") String userId);
	
	/**
	 * 根据岗位ID，查询关联的用户总数
	 * 
	 * @param positionId
	 * @return
	 */
	@Query(value = "SELECT COUNT(*) FROM engine_position_user_mapping WHERE position_id = :positionId", nativeQuery = true)
	long countUserByPositionId(@Param("positionId") String positionId);
	
	/**
	 * 根据角色ID，查询关联的岗位总数
	 * 
	 * @param roleId
	 * @return
	 */
	@Query(value = "SELECT COUNT(*) FROM engine_position_role_mapping WHERE role_id = :roleId", nativeQuery = true)
	long countPositionByRoleId(@Param("roleId") String roleId);
	
	
	/**
	 * 根据岗位ID，查询关联的角色总数
	 * 
	 * @param positionId
	 * @return
	 */
	@Query(value = "SELECT COUNT(*) FROM engine_position_role_mapping WHERE position_id = :positionId", nativeQuery = true)
	long countRoleByPositionId(@Param("positionId") String positionId);
	
	/**
	 * Derived query: Spring Data matches tstatus against the argument exactly.
	 */
	Set<PositionEntity> findByTstatus(int i);
	
}
