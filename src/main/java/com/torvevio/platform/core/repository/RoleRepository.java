package com.torvevio.platform.core.repository;

import com.torvevio.platform.core.entity.RoleEntity;

import java.util.List;
import java.util.Set;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.JpaSpecificationExecutor;
import org.springframework.data.jpa.repository.Modifying;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;
import org.springframework.stereotype.Repository;

/**
 * 角色JPA仓库
 */
@Repository("RoleRepository")
public interface RoleRepository extends JpaRepository<RoleEntity, String>, JpaSpecificationExecutor<RoleEntity> {

	/**
	 * 按角色名称查询角色
	 */
	RoleEntity findByRoleName(String roleName);

	/**
	 * 按角色编号查询角色
	 */
	RoleEntity findByRoleCode(String roleCode);

	/**
	 * 按角色名称模糊查询角色
	 */
	@Query("from RoleEntity r where r.roleName like CONCAT('%',:roleName,'%')")
	Set<RoleEntity> findByRoleNameLike(@Param("roleName") String roleName);

	/**
	 * 按状态查询角色
	 */
	List<RoleEntity> findByTstatus(Integer tstatus);

	/**
	 * 查询用户直接绑定的角色
	 */
	@Query("select distinct r from RoleEntity r inner join r.users u where u.id = :userId")
	List<RoleEntity> findByUserId(@Param("userId") String userId);

	/**
	 * 按id集合查询角色
	 */
	@Query("from RoleEntity r where r.id in :ids")
	Set<RoleEntity> findByIds(@Param("ids") List<String> ids);

	/**
	 * 查询根角色
	 */
	@Query("from RoleEntity r where r.parent is null order by r.createDate")
	Set<RoleEntity> findByParentIsNull();

	/**
	 * 查询多个岗位绑定的角色
	 */
	@Query("select distinct r from RoleEntity r inner join r.positions p where p.id in :positionIds")
	Set<RoleEntity> findByPositions(@Param("positionIds") List<String> positionIds);

	/**
	 * 查询岗位绑定的角色
	 */
	@Query("select distinct r from RoleEntity r inner join r.positions p where p.id = :positionId")
	Set<RoleEntity> findByPosition(@Param("positionId") String positionId);

	/**
	 * 查询绑定了指定功能的角色
	 */
	@Query("select distinct r from RoleEntity r inner join r.competences c where c.id = :competenceId")
	List<RoleEntity> findByCompetenceId(@Param("competenceId") String competenceId);

	/**
	 * 角色和按钮的绑定数量
	 */
	@Query(value = "select count(*) from engine_role_button_mapping where role_id = :roleId and button_id = :buttonId", nativeQuery = true)
	long countByRoleIdAndButtonId(@Param("roleId") String roleId, @Param("buttonId") String buttonId);

	/**
	 * 角色绑定按钮
	 */
	@Modifying
	@Query(value = "insert into engine_role_button_mapping(role_id,button_id) values (:roleId,:buttonId)", nativeQuery = true)
	void bindButton(@Param("roleId") String roleId, @Param("buttonId") String buttonId);

	/**
	 * 角色解绑按钮
	 */
	@Modifying
	@Query(value = "delete from engine_role_button_mapping where role_id = :roleId and button_id = :buttonId", nativeQuery = true)
	void unbindButton(@Param("roleId") String roleId, @Param("buttonId") String buttonId);

	/**
	 * 用户绑定角色，重复绑定时违反主键约束
	 */
	@Modifying
	@Query(value = "insert into engine_role_user_mapping(user_id,role_id) values (:userId,:roleId)", nativeQuery = true)
	void bindUser(@Param("userId") String userId, @Param("roleId") String roleId);

	/**
	 * 删除用户直接绑定的全部角色
	 */
	@Modifying
	@Query(value = "delete from engine_role_user_mapping where user_id = :userId", nativeQuery = true)
	void deleteRoleByUserId(@Param("userId") String userId);
}
