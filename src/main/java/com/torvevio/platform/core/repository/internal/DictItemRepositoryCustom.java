package com.torvevio.platform.core.repository.internal;

import org.springframework.stereotype.Repository;

/**
 *　数据字典数据访问接口类
 * 
 */
@Repository("DictItemRepositoryCustom")
public interface DictItemRepositoryCustom {
}
