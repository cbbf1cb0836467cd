package com.torvevio.platform.app;

import com.torvevio.platform.core.service.migrate.MigrateExportService;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * An application's own bean that injects a core service by field, as an application enabling the core does.
 * It is created before the core's beans; the shared test context only starts when that order doesn't matter.
 */
@Component
public class MigrateExportClient {

  @Autowired
  private MigrateExportService migrateExportService;
}
