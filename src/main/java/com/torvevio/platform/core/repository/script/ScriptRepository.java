package com.torvevio.platform.core.repository.script;

import com.torvevio.platform.core.entity.ScriptEntity;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.JpaSpecificationExecutor;
import org.springframework.stereotype.Repository;

/**
 * 脚本表(Script)数据存储层
 *
 */
@Repository("ScriptRepository")
public interface ScriptRepository extends JpaRepository<ScriptEntity, String>,JpaSpecificationExecutor<ScriptEntity>,ScriptRepositoryCustom{

	/**
	 * 通过脚本名称查询对应的脚本信息
	 * @param name  脚本名称
	 * @return  脚本信息
	 */
	ScriptEntity findByName(String name);
	
}
