/*
 * Spring Data repository for RemoteServiceEntity. It combines derived finders, two JPQL queries
 * over an array of ids, and the methods declared in RemoteServiceRepositoryCustom.
 */
package com.torvevio.platform.core.repository;

import com.torvevio.platform.core.entity.RemoteServiceEntity;
import com.torvevio.platform.core.repository.internal.RemoteServiceRepositoryCustom;

import java.util.Set;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.JpaSpecificationExecutor;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;
import org.springframework.stereotype.Repository;

/**
 * 远端服务数据仓库
 */
@Repository("RemoteServiceRepository")
public interface RemoteServiceRepository extends JpaRepository<RemoteServiceEntity, String>,
		JpaSpecificationExecutor<RemoteServiceEntity>, RemoteServiceRepositoryCustom {

	RemoteServiceEntity findByCode(String code);

	/**
	 * Derived query that follows the remoteServiceAddress association to its id, returning every
	 * service that uses the given base address.
	 */
	Set<RemoteServiceEntity> findByRemoteServiceAddressId(String remoteServiceAddressId);

	/**
	 * The fetch join loads each service's address in the same select, and distinct removes the
	 * repeated root rows that the join can produce.
	 */
	@Query("select distinct rs from RemoteServiceEntity rs left join fetch rs.remoteServiceAddress where rs.id in (:ids)")
	Set<RemoteServiceEntity> findDetailsByIds(@Param("ids") String[] ids);

	/**
	 * Counts stored rows whose id is listed, so repeated or unknown ids add nothing: ids {a, a, x}
	 * with only a stored gives 1.
	 */
	@Query("select count(rs) from RemoteServiceEntity rs where rs.id in (:ids)")
	int countByIds(@Param("ids") String[] ids);
}
