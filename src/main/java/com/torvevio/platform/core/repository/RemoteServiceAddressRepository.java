package com.torvevio.platform.core.repository;

import com.torvevio.platform.core.entity.RemoteServiceAddressEntity;
import com.torvevio.platform.core.repository.internal.RemoteServiceAddressRepositoryCustom;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.JpaSpecificationExecutor;
import org.springframework.stereotype.Repository;

/**
 * 远程服务地址配置
 * @ClassName RemoteServiceAddressRepository 
 *
 */
@Repository("RemoteServiceAddressRepository")
public interface RemoteServiceAddressRepository extends JpaRepository<RemoteServiceAddressEntity, String>, 
		JpaSpecificationExecutor<RemoteServiceAddressEntity>, RemoteServiceAddressRepositoryCustom {
	/**
	 * 根据编码查找一条数据
	 * @param code  编码
	 * @return  唯一的一条数据
	 */
	RemoteServiceAddressEntity findByCode(String code);
	
	/**
	 * 根据别名查找一条数据
	 * @param alias
	 * @return
	 */
	RemoteServiceAddressEntity findByAlias(String alias);
    
}
