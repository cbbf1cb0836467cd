package com.torvevio.platform.core.repository;

import com.torvevio.platform.core.entity.RbacSettingEntity;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.stereotype.Repository;

/**
 * RBAC管控设置JPA仓库
 * @ClassName RbacSettingRepository 
 *
 */
@Repository("RbacSettingRepository")
public interface RbacSettingRepository extends JpaRepository<RbacSettingEntity, String>{
}
