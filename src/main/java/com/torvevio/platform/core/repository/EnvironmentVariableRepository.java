package com.torvevio.platform.core.repository;

import com.torvevio.platform.core.entity.EnvironmentVariableEntity;
import com.torvevio.platform.core.repository.internal.EnvironmentVariableRepositoryCustom;

import java.util.Set;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.JpaSpecificationExecutor;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;
import org.springframework.stereotype.Repository;

/**
 * 环境变量参数JPA仓库
 * @ClassName EnvironmentVariableRepository 
 *
 */
@Repository("EnvironmentVariableRepository")
public interface EnvironmentVariableRepository extends JpaRepository<EnvironmentVariableEntity, String>, 
		JpaSpecificationExecutor<EnvironmentVariableEntity>, EnvironmentVariableRepositoryCustom {
	/**
	 * 根据参数key查询
	 * @param paramKey
	 * @return
	 */
	EnvironmentVariableEntity findByParamKey(String paramKey);
	
	/**
	 * 根据变量编码查找一条数据
	 * @param paramCode
	 * @return
	 */
	EnvironmentVariableEntity findByParamCode(String paramCode);
	
	/**
	 * 批量查询明细
	 * @param ids
	 * @return
	 */
	@Query(value="from EnvironmentVariableEntity evn  "
			+ "left join fetch evn.createUser c "
			+ " left join fetch evn.modifyUser m where evn.id in (:ids)")
	Set<EnvironmentVariableEntity> findDetailsByIds(@Param("ids") String[] ids);

	/**
	 * 根据环境变量ID查询个数
	 * 
	 * @param ids
	 * @return
	 */
	@Query(value="select count(id) from engine_env_var where engine_env_var.id in (:ids)"
			,nativeQuery=true)
	long countByIds(@Param("ids") String[] ids);
	
	/**
	 * 根据环境变量编码查重
	 * 
	 * @param paramCode
	 * @return
	 */
	long countByParamCode(String paramCode);
	
	/**
	 * 根据环境变量Key查重
	 * 
	 * @param paramKey
	 * @return
	 */
	long countByParamKey(String paramKey);
}
