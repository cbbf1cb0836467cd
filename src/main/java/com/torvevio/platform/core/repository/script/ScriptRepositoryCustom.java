package com.torvevio.platform.core.repository.script;

import com.torvevio.platform.core.entity.ScriptEntity;

import java.util.Map;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.stereotype.Repository;

/**
 * 脚本表(Script)数据存储层
 *
 */
@Repository("ScriptRepositoryCustom")
public interface ScriptRepositoryCustom {

	/**
     * 通过查询条件查询对应的脚本信息（分页查询）
     * 
     * @param pageable
     *            分页查询条件
     * @param params
     *            脚本表条件过滤条件对象
     * @return 返回查询的列表数据
     */
    Page<ScriptEntity> queryPage(final Pageable pageable,Map<String,Object>params);
    
}
