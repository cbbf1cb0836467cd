/*
 * Read-only lookups of third-party data source records, where each method hands its argument
 * straight to DataSourceRepository with no caching or checks of its own. findById turns an absent
 * row into null instead of an Optional, so callers must null-check the result.
 */
package com.torvevio.platform.core.service.dataview.internal;

import com.torvevio.platform.core.entity.DataSourceEntity;
import com.torvevio.platform.core.repository.dataview.DataSourceRepository;
import com.torvevio.platform.core.service.dataview.DataSourceService;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 第三方数据源的查询服务（数据源的新增、修改、启用禁用由DynamicDataSourceManager负责）
 */
@Service("DataSourceServiceImpl")
public class DataSourceServiceImpl implements DataSourceService {

    @Autowired
    private DataSourceRepository dataSourceRepository;

    @Override
    public DataSourceEntity findById(String id) {
        // Returns null when no row has this id, rather than throwing.
        return this.dataSourceRepository.findById(id).orElse(null);
    }

    @Override
    public List<DataSourceEntity> findAll() {
        return this.dataSourceRepository.findAll();
    }

    @Override
    public DataSourceEntity findDetailsByCode(String code) {
        return this.dataSourceRepository.findByCode(code);
    }

    @Override
    public List<DataSourceEntity> findByStatus(Integer status) {
        // The status is passed unchanged to findByTstatus; a null status is not screened here.
        return this.dataSourceRepository.findByTstatus(status);
    }
}
