/*
 * Startup hook that has DynamicDataSourceManager rebuild its data sources. doProcess always
 * returns true, so init runs on every start.
 */
package com.torvevio.platform.core.service.init;

import com.torvevio.platform.core.repository.dynamic.DynamicDataSourceManager;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * 第三方数据源初始化：启动时为所有启用状态的数据源重新构建连接池和SessionFactory
 */
@Component("dynamicDataSourceInitProcess")
public class DynamicDataSourceInitProcess implements InitProcessService {

   @Autowired
   private DynamicDataSourceManager dynamicDataSourceManager;

   @Override
   public int sort() {
      // RbacInitProcess's own comment implies ascending order, which puts this step after the
      // steps sorted 0 and 5.
      return 10;
   }

   @Override
   public boolean doProcess() {
      // 每次启动都需要重新注册数据源
      return true;
   }

   @Override
   public void init() {
      this.dynamicDataSourceManager.init();
   }
}
