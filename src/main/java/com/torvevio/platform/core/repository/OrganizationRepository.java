/*
 * Spring Data JPA queries for OrganizationEntity. JPQL reads walk the organization tree: top-level
 * entries, children of a parent, and details with fetch joins for parent, children, roles, users
 * and positions. Native SQL writes the parent_id column and the engine_org_user_mapping and
 * engine_org_role_mapping join tables. Each bind inserts a row without looking for an existing
 * one, so callers use the matching count query first to learn whether a pair is already linked.
 * The native writes skip the persistence context, so collections of already-loaded entities do not
 * show them until reloaded.
 */
package com.torvevio.platform.core.repository;

import com.torvevio.platform.core.entity.OrganizationEntity;
import com.torvevio.platform.core.repository.internal.OrganizationRepositoryCustom;

import java.util.List;
import java.util.Set;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.JpaSpecificationExecutor;
import org.springframework.data.jpa.repository.Modifying;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;
import org.springframework.stereotype.Repository;

/**
 * 组织机构层级JPA仓库
 * @ClassName OrganizationRepository 
 *
 */
@Repository("OrganizationRepository")
public interface OrganizationRepository extends JpaRepository<OrganizationEntity, String>, 
		JpaSpecificationExecutor<OrganizationEntity>, OrganizationRepositoryCustom {

	/**
	 * Rewrites parent_id directly, moving the current organization under parentOrgId in one
	 * statement. The parent field of instances already loaded stays as it was.
	 */
	@Modifying
	@Query(value = "update engine_org set parent_id = :parentOrgId where id = :currentOrgId",nativeQuery=true)
	void bindParent(@Param("currentOrgId") String currentOrgId, @Param("parentOrgId") String parentOrgId);
	
	/**
	 * Clears parent_id for this one organization. Rows whose parent_id points at it are not
	 * touched.
	 */
	@Modifying
	@Query(value = "update engine_org set parent_id = null where id = :currentOrgId",nativeQuery=true)
	void unbindParent(@Param("currentOrgId") String currentOrgId);
	
	/**
	 * Inserts one mapping row per call with no check for an existing pair. countByOrgIdAndUserId
	 * reports how many rows already link the same organization and user.
	 */
	@Modifying
	@Query(value = "insert into engine_org_user_mapping (org_id , user_id) values (:currentOrgId , :userId)",nativeQuery=true)
	void bindUsers(@Param("currentOrgId") String currentOrgId, @Param("userId") String userId);
	
	/**
	 * Only user_id is matched, so this removes the user from every organization at once. The
	 * overload below limits the delete to one organization.
	 */
	@Modifying
	@Query(value = "delete from engine_org_user_mapping where user_id = :userId",nativeQuery=true)
	void unbindUser(@Param("userId") String userId);
	
	/**
	 * Deletes only the row linking this user to currentOrgId. When no such row exists, it deletes
	 * nothing.
	 */
	@Modifying
	@Query(value = "delete from engine_org_user_mapping where user_id = :userId and org_id = :currentOrgId",nativeQuery=true)
	void unbindUser(@Param("currentOrgId") String currentOrgId , @Param("userId") String userId);
	
	/**
	 * Like bindUsers, adds a row without checking for an existing one. countByOrgAndRoleId gives
	 * the current count for the same pair.
	 */
	@Modifying
	@Query(value = "insert into engine_org_role_mapping (org_id , role_id) values (:currentOrgId , :roleId)",nativeQuery=true)
	void bindRole(@Param("currentOrgId") String currentOrgId, @Param("roleId") String roleId);
	
	/**
	 * Matches on role_id alone, so the role is detached from every organization.
	 */
	@Modifying
	@Query(value = "delete from engine_org_role_mapping where role_id = :roleId",nativeQuery=true)
	void unbindRole(@Param("roleId") String roleId);
	
	/**
	 * Limits the delete to the single organization and role pair.
	 */
	@Modifying
	@Query(value = "delete from engine_org_role_mapping where role_id = :roleId and org_id = :currentOrgId",nativeQuery=true)
	void unbindRole(@Param("currentOrgId") String currentOrgId , @Param("roleId") String roleId);
	
	/**
	 * 查询根组织信息
	 * 
	 * @return
	 */
	@Query("select distinct org from OrganizationEntity org where org.parent is null order by org.sortIndex")
	List<OrganizationEntity> findByNullParent();
	
	/**
	 * 根据父组织查询下属组织列表
	 * 
	 * @param parentId
	 * @return
	 */
	@Query("from OrganizationEntity org where org.parent.id = :parentId order by org.sortIndex")
	List<OrganizationEntity> findByParent(@Param("parentId") String parentId);
	
	/**
	 * 根据状态查询所有正常的顶级机构
	 * @return
	 */
	@Query("from OrganizationEntity org where org.parent is null and org.tstatus = :status order by org.sortIndex")
	List<OrganizationEntity> findByNullParentAndStatus(@Param("status") Integer status);
	/**
	 * 根据状态和父部门查询所有正常的下级机构
	 * @param parentId
	 * @param status
	 * @return
	 */
	@Query("from OrganizationEntity org where org.parent.id = :parentId and org.tstatus = :status order by org.sortIndex")
	List<OrganizationEntity> findByParentAndStatus(@Param("parentId") String parentId,@Param("status") Integer status);

	
	/**
	 * 根据组织名称查询组织信息，名称允许重复，因此返回一个集合，调用时请自行判定是否可以进行业务操作
	 * 
	 * @param orgName
	 * 组织机构名称
	 * @return
	 * 名称全名匹配的组织机构集合
	 */
	@Query("from OrganizationEntity org left join fetch org.parent pp where org.orgName = :orgName")
	List<OrganizationEntity> findByOrgName(@Param("orgName") String orgName);
	
	/**
	 * 根据组织编码查询组织信息
	 * 
	 * @param code
	 * @return
	 */
	@Query("from OrganizationEntity org  where org.code = :code")
	OrganizationEntity findByCode(@Param("code") String code);
	
	/**
	 * 查询组织明细信息
	 * @param id
	 * @return
	 */
	@Query("select distinct org from OrganizationEntity org left join fetch org.parent left join fetch org.child left join fetch org.roles left join fetch org.users left join fetch org.positions where org.id = :id")
	OrganizationEntity findDetailsById(@Param("id") String id);
	
	/**
	 * 根据人员信息查询组织信息
	 * @param userId
	 * 人员id
	 * @return
	 * 返回人员所在的组织信息
	 */
	@Query("select distinct org from OrganizationEntity org left join fetch org.users u  left join fetch org.roles r  where u.id = :userId order by org.sortIndex")
	Set<OrganizationEntity> findByUserId(@Param("userId") String userId);
	
	/**
	 * 统计指定组织机构与角色的关联数量
	 * 
	 * @param currentOrgId
	 * @param roleId
	 * @return
	 */
	@Query(value="SELECT COUNT(*) FROM engine_org_role_mapping WHERE org_id = :currentOrgId AND role_id = :roleId",nativeQuery=true)
	long countByOrgAndRoleId(@Param("currentOrgId") String currentOrgId, @Param("roleId") String roleId);
	
	/**
	 * 统计指定组织机构与用户的关联数量
	 * 
	 * @param currentOrgId
	 * @param userId
	 * @return
	 */
	@Query(value="SELECT COUNT(*) FROM engine_org_user_mapping WHERE org_id = :currentOrgId AND user_id = :userId",nativeQuery=true)
	long countByOrgIdAndUserId(@Param("currentOrgId") String currentOrgId, @Param("userId") String userId);
	
	/**
	 * 查询所有正常状态下的组织机构
	 * 
	 * @return
	 */
	@Query("select org from OrganizationEntity org where org.tstatus = 1")
	List<OrganizationEntity> findAllByStatus();
	
	/**
	 * Overrides the inherited no-argument findAll, so every call to it fetch joins parent and
	 * sorts by createTime, newest first. The overloads taking Sort, Pageable or a Specification
	 * are separate methods and keep their default queries.
	 */
	@Override
	@Query(value="from OrganizationEntity org left join fetch org.parent order by org.createTime desc ")
	List<OrganizationEntity> findAll();
	
	/**
	 * Ids with no matching organization are simply absent from the result, and the Set holds each
	 * entity once.
	 */
	@Query(value="from OrganizationEntity m where m.id in :ids")
	Set<OrganizationEntity> findByIds(@Param("ids") List<String> ids);
	

	/**
	 * Sorted by createTime descending, whereas findByNullParent tests parent with is null and
	 * sorts by sortIndex.
	 */
	@Query(value="from OrganizationEntity m where m.parent=null order by m.createTime desc")
	List<OrganizationEntity> findRootOrg();
	
	// 根据ORGName模糊查询
	@Query("from OrganizationEntity org where orgName like CONCAT(CONCAT('%',:orgName),'%')")
	Set<OrganizationEntity> findByOrgNameLike(@Param("orgName") String orgName);
	/**
	 * 根据用户id，查询关联的组织数量
	 * 
	 * @param userId
	 * @return
	 */
	@Query(value = "SELECT COUNT(*) FROM engine_org_user_mapping WHERE user_id = :userId", nativeQuery = true)
	long countOrganizationByUserId(@Param("userId") String userId);
	
	/**
	 * 根据组织ID，查询关联的用户数量
	 * 
	 * @param currentOrgId
	 * @return
	 */
	@Query(value = "SELECT COUNT(*) FROM engine_org_user_mapping WHERE org_id = :currentOrgId", nativeQuery = true)
	long countUserByOrgId(@Param("currentOrgId") String currentOrgId);
	
	/**
	 * 根据角色id，查询关联的组织数量
	 * 
	 * @param roleId
	 * @return
	 */
	@Query(value = "SELECT COUNT(*) FROM engine_org_role_mapping WHERE role_id = :roleId", nativeQuery = true)
	long countOrganizationByRoleId(@Param("roleId") String roleId);
	
	/**
	 * 根据组织ID，查询关联的角色数量
	 * 
	 * @param currentOrgId
	 * @return
	 */
	@Query(value = "SELECT COUNT(*) FROM engine_org_role_mapping WHERE org_id = :currentOrgId", nativeQuery = true)
    long countRoleByOrgId(@Param("currentOrgId") String currentOrgId);
	
	/**
	 * 根据子机构id，查询父机构信息
	 * @param childId
	 * @return
	 */
	@Query("select o from OrganizationEntity o inner join o.child c where c.id = :childId")
	OrganizationEntity findByChildId(@Param("childId") String childId);
	
	/**
	 * 根据机构Id和用户id，查询机构信息
	 * @param orgId
	 * @param userId
	 * @return
	 */
	@Query("select org from OrganizationEntity org inner join org.users u where org.id = :orgId and u.id = :userId")
	OrganizationEntity findByIdAndUserId(@Param("orgId") String orgId , @Param("userId") String userId);
	
	/**
	 * 根据机构id，查询下级机构数量
	 * @param parentId
	 * @return
	 */
	long countByParentId(String parentId);
    
}
