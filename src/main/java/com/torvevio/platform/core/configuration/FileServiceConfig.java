/*
 * Registers default file storage, file relation and Excel export beans. @ConditionalOnMissingBean
 * creates each one only when the application has no bean of that type. An application can
 * therefore replace any default just by declaring its own bean.
 */
package com.torvevio.platform.core.configuration;

import com.torvevio.platform.core.service.dataview.ExcelExportTemplate;
import com.torvevio.platform.core.service.dataview.internal.DefaultExcelExportTemplate;
import com.torvevio.platform.core.service.file.DefaultFileRelativeTemplate;
import com.torvevio.platform.core.service.file.FileRelativeTemplate;
import com.torvevio.platform.core.service.file.NebulaFileService;
import com.torvevio.platform.core.service.file.NebulaFileServiceSimpleImpl;

import org.springframework.boot.autoconfigure.condition.ConditionalOnMissingBean;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

/**
 * 描述: file 文件存储配置
 *
 */
@Configuration
public class FileServiceConfig {

    /**
     * 文件存储类
     */
    @Bean
    @ConditionalOnMissingBean(NebulaFileService.class)
    public NebulaFileService getNebulaFileService() {
        // Used only when no other NebulaFileService bean exists.
        return new NebulaFileServiceSimpleImpl();
    }

    /**
     * 文件关联关系维护服务
     */
    @Bean
    @ConditionalOnMissingBean(FileRelativeTemplate.class)
    public FileRelativeTemplate getFileRelativeTemplate() {
        // Skipped if the application supplies its own FileRelativeTemplate.
        return new DefaultFileRelativeTemplate();
    }


    /**
     * 描述: Excel导出模板策略
     */
    @Bean
    @ConditionalOnMissingBean(ExcelExportTemplate.class)
    public ExcelExportTemplate getExcelExportTemplate() {
        // The Excel export default comes from the data view package, but it is registered here
        // alongside the file beans.
        return new DefaultExcelExportTemplate();
    }
}
