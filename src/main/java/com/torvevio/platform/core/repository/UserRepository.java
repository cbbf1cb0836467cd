/*
 * Spring Data JPA reads of UserEntity by account, phone, id, org and role codes, or partial
 * account and name. The detail queries fetch join orgs, groups and positions. One native update
 * records the last login time.
 */
package com.torvevio.platform.core.repository;

import com.torvevio.platform.core.entity.UserEntity;
import com.torvevio.platform.core.repository.internal.UserRepositoryCustom;

import java.util.Date;
import java.util.List;
import java.util.Set;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.JpaSpecificationExecutor;
import org.springframework.data.jpa.repository.Modifying;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;
import org.springframework.stereotype.Repository;

/**
 * 用户JPA仓库
 * @ClassName UserRepository 
 *
 */
@Repository("UserRepository")
public interface UserRepository extends JpaRepository<UserEntity, String>, JpaSpecificationExecutor<UserEntity>, UserRepositoryCustom{

	/**
	 * Matches on user_account rather than id and writes the timestamp directly in SQL, so a
	 * UserEntity already loaded in the session keeps its old value.
	 */
	@Modifying
	@Query(value="update engine_user set lastlogin_time = :lastloginTime where user_account = :account ",nativeQuery=true)
	void updateLastloginTime(@Param("account") String account, @Param("lastloginTime") Date now);

	/**
	 * 根据帐号查找一条数据，不查询详细的关联信息
	 * @param account  用户帐号
	 * @return  唯一的一条用户信息
	 */
	@Query("from UserEntity u where u.account = :account")
	UserEntity findByAccount(@Param("account") String account);
	
	/**
	 * 根据用户帐号，查询用户相关明细信息
	 * @param account
	 * @return
	 */
	@Query("select distinct m from UserEntity m  left join fetch m.orgs  left join fetch m.groups  left join fetch m.positions where m.account = :account")
	UserEntity findDetailsByAccount(@Param("account") String account);

	/**
	 * The argument is wrapped as '%' + account + '%', so an input of ab matches any account
	 * containing ab, such as cab1.
	 */
	@Query("from UserEntity  u where u.account like CONCAT(CONCAT('%',:account),'%')")
	List<UserEntity> findByAccountLike(@Param("account") String account);

	/**
	 * Same substring match as findByAccountLike, applied to userName.
	 */
	@Query("from UserEntity  u where u.userName like CONCAT(CONCAT('%',:username),'%')")
	List<UserEntity> findByUserNameLike(@Param("username") String username);

	/**
	 * distinct keeps one UserEntity per user, although the three fetch joins return a row for each
	 * combination of orgs, groups and positions.
	 */
	@Query("select distinct m from UserEntity m  left join fetch m.orgs  left join fetch m.groups  left join fetch m.positions where m.id = :id ")
	UserEntity findDetailsById(@Param("id") String id);
	
	/**
	 * Derived equality query. It returns null when no user matches and raises an error if several
	 * users share the phone.
	 */
	UserEntity findByPhone(String phone);
	
	/**
	 * Ids with no matching user are left out, and the Set holds each user once.
	 */
	@Query(value="from UserEntity m where m.id in :ids")
	Set<UserEntity> findByIds(@Param("ids") List<String> ids);
	
	/**
	 * 根据组织机构编码和角色编码，查询用户信息
	 * 1、查询出编码为`orgCode`的组织机构
	 * 2、查询出编码为`roleCode`的角色
	 * 3、找出：「2」关联上「1」的用户
	 * @param orgCode
	 * @param roleCode
	 * @return
	 */
	@Query(value="select u from UserEntity u inner join u.orgs o inner join u.roles r where o.code = :orgCode and r.roleCode = :roleCode")
	Set<UserEntity> findByOrgCodeAndRoleCode(@Param("orgCode") String orgCode, @Param("roleCode") String roleCode);
}
