/*
 * Spring Data repository for migration import records keyed by a String id, joining CRUD,
 * specification queries and the custom paged condition search.
 */
package com.torvevio.platform.core.repository.migrate;

import com.torvevio.platform.core.entity.MigrateImportEntity;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.JpaSpecificationExecutor;
import org.springframework.stereotype.Repository;

@Repository
public interface MigrateImportRepository
		extends JpaRepository<MigrateImportEntity, String>, JpaSpecificationExecutor<MigrateImportEntity>, MigrateImportRepositoryCustom {

	/**
	 * Spring Data derives the query from the method name, matching on code; it returns null when
	 * no row matches.
	 */
	MigrateImportEntity findByCode(String code);
	
}
