package com.torvevio.platform.core.repository;

import com.torvevio.platform.core.entity.UserGroupEntity;
import com.torvevio.platform.core.repository.internal.UserGroupRepositoryCustom;

import java.util.List;
import java.util.Set;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.JpaSpecificationExecutor;
import org.springframework.data.jpa.repository.Modifying;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;
import org.springframework.stereotype.Repository;

/**
 * 用户组JPA仓库
 */
@Repository("UserGroupRepository")
public interface UserGroupRepository extends JpaRepository<UserGroupEntity, String>, JpaSpecificationExecutor<UserGroupEntity>, UserGroupRepositoryCustom {

	/**
	 * 按名称查询用户组
	 */
	UserGroupEntity findByGroupName(String groupName);

	/**
	 * 查询用户所在的用户组，同时查出用户组的用户和角色
	 */
	@Query("select distinct g from UserGroupEntity g inner join g.users cu left join fetch g.users left join fetch g.roles where cu.id = :userId")
	Set<UserGroupEntity> findByUserId(@Param("userId") String userId);

	/**
	 * 查询用户组明细（用户和角色）
	 */
	@Query("select distinct g from UserGroupEntity g left join fetch g.users left join fetch g.roles where g.id = :id")
	Set<UserGroupEntity> findDetailsById(@Param("id") String id);

	/**
	 * 按id集合查询用户组
	 */
	@Query("from UserGroupEntity g where g.id in :ids")
	Set<UserGroupEntity> findByIds(@Param("ids") List<String> ids);

	/**
	 * 用户组和用户的绑定数量
	 */
	@Query(value = "select count(*) from engine_group_user_mapping where group_id = :groupId and user_id = :userId", nativeQuery = true)
	long countUserGroup(@Param("groupId") String groupId, @Param("userId") String userId);

	/**
	 * 用户绑定的用户组数量
	 */
	@Query(value = "select count(*) from engine_group_user_mapping where user_id = :userId", nativeQuery = true)
	long countGroupByUserId(@Param("userId") String userId);

	/**
	 * 用户组绑定的用户数量
	 */
	@Query(value = "select count(*) from engine_group_user_mapping where group_id = :groupId", nativeQuery = true)
	long countUserByGroupId(@Param("groupId") String groupId);

	/**
	 * 用户组和角色的绑定数量
	 */
	@Query(value = "select count(*) from engine_group_role_mapping where group_id = :groupId and role_id = :roleId", nativeQuery = true)
	long countRoleGroup(@Param("groupId") String groupId, @Param("roleId") String roleId);

	/**
	 * 角色绑定的用户组数量
	 */
	@Query(value = "select count(*) from engine_group_role_mapping where role_id = :roleId", nativeQuery = true)
	long countGroupByRoleId(@Param("roleId") String roleId);

	/**
	 * 用户组绑定的角色数量
	 */
	@Query(value = "select count(*) from engine_group_role_mapping where group_id = :groupId", nativeQuery = true)
	long countRoleByGroupId(@Param("groupId") String groupId);

	/**
	 * 用户组绑定用户
	 */
	@Modifying
	@Query(value = "insert into engine_group_user_mapping(group_id,user_id) values (:groupId,:userId)", nativeQuery = true)
	void bindUser(@Param("groupId") String groupId, @Param("userId") String userId);

	/**
	 * 用户组解绑用户
	 */
	@Modifying
	@Query(value = "delete from engine_group_user_mapping where group_id = :groupId and user_id = :userId", nativeQuery = true)
	void unBindUser(@Param("groupId") String groupId, @Param("userId") String userId);

	/**
	 * 用户组绑定角色
	 */
	@Modifying
	@Query(value = "insert into engine_group_role_mapping(group_id,role_id) values (:groupId,:roleId)", nativeQuery = true)
	void bindRole(@Param("groupId") String groupId, @Param("roleId") String roleId);

	/**
	 * 用户组解绑角色
	 */
	@Modifying
	@Query(value = "delete from engine_group_role_mapping where group_id = :groupId and role_id = :roleId", nativeQuery = true)
	void unBindRole(@Param("groupId") String groupId, @Param("roleId") String roleId);
}
