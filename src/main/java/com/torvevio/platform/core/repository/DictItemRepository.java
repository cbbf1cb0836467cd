package com.torvevio.platform.core.repository;

import com.torvevio.platform.core.entity.DictItemEntity;
import com.torvevio.platform.core.repository.internal.DictItemRepositoryCustom;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.JpaSpecificationExecutor;
import org.springframework.stereotype.Repository;

/**
 * 数据字典明细项JPA仓库
 */
@Repository("DictItemRepository")
public interface DictItemRepository extends JpaRepository<DictItemEntity, String>, JpaSpecificationExecutor<DictItemEntity>, DictItemRepositoryCustom {
}
