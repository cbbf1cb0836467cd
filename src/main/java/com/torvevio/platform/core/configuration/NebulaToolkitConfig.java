/*
 * Builds the toolkit service bean, the SaturnContext, and the multipart upload limits. The
 * SaturnContext comes from a scan-only SaturnEngine rooted at the packages in nebula.scanPackages.
 * File limits come from nebula.file.maxFileSize, read in megabytes.
 */
package com.torvevio.platform.core.configuration;

import com.torvevio.platform.core.service.NebulaToolkitService;
import com.torvevio.platform.saturn.context.SaturnContext;
import com.torvevio.platform.saturn.context.service.PersistentServiceFactory;
import com.torvevio.platform.saturn.context.service.simple.SimplePersistentServiceFactory;
import com.torvevio.platform.saturn.engine.SaturnEngine;
import com.torvevio.platform.saturn.scan.SimpleClassScanner;

import javax.servlet.MultipartConfigElement;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.web.servlet.MultipartConfigFactory;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.util.unit.DataSize;

@Configuration
public class NebulaToolkitConfig {

    /**
     * A comma-separated property value is converted into the array. There is no default after the
     * placeholder.
     */
    @Value("${nebula.scanPackages}")
    private String[] nebulaScanPackages;

    /**
     * The initializer is replaced by the injected property value when this configuration bean is
     * built.
     */
    @Value("${nebula.file.maxFileSize}")
    private Integer maxFileSize = 1;

    /**
     * <p>
     * 描述: 获取当前组件框架的服务类
     *
     * @return com.torvevio.platform.core.service.NebulaToolkitService
     */
    @Bean("nebulaToolkitService")
    public NebulaToolkitService getNebulaToolkitService() {
        return new NebulaToolkitService();
    }

    /**
     * <p>
     * 描述: 扫描配置的根包并初始化SaturnContext
     *
     * @return com.torvevio.platform.saturn.context.SaturnContext
     */
    @Bean
    public SaturnContext getSaturnContext() {
        String[] rootScanPackages = nebulaScanPackages;
        PersistentServiceFactory persistentServiceFactory = new SimplePersistentServiceFactory();
        SaturnEngine.Builder saturnEngineBuilder = new SaturnEngine.Builder();
        // Configured to scan only, using a single SimpleClassScanner and a simple persistent
        // service factory.
        SaturnEngine engine = saturnEngineBuilder.onlyScan(true)
                .setRootScanPackages(rootScanPackages)
                .addClassScanners(new SimpleClassScanner())
                .setPersistentServiceFactory(persistentServiceFactory)
                .build();
        try {
            // Runs the engine. Its context is read only afterwards, at the return below.
            engine.eve();
        } catch (Exception e) {
            // Any exception from the engine turns into IllegalArgumentException, which makes
            // creation of this bean fail.
            throw new IllegalArgumentException("初始化saturn骨架配置问题，请检查!!");
        }
        return engine.getSaturnContext();
    }

    /**
     * <p>
     * 描述: 初始化文件上传大小限制
     *
     * @return javax.servlet.MultipartConfigElement
     */
    @Bean
    public MultipartConfigElement multipartConfigElement() {
        // With maxFileSize set to 1, a single file may be 1 MB and a whole request 5 MB.
        // Multiplying by 5L does the arithmetic in long.
        MultipartConfigFactory factory = new MultipartConfigFactory();
        //单个文件最大
        factory.setMaxFileSize(DataSize.ofMegabytes(maxFileSize));
        //设置总上传数据总大小
        factory.setMaxRequestSize(DataSize.ofMegabytes(maxFileSize * 5L));
        return factory.createMultipartConfig();
    }

}
