/*
 * Declares one hook that derives an export file name from the given name, data view and query
 * parameters.
 */
package com.torvevio.platform.core.service.dataview;

import com.torvevio.platform.core.entity.DataViewEntity;
import com.torvevio.platform.core.service.invoke.model.InvokeParams;

public interface ExcelExportTemplate {
    String fileName(String original, DataViewEntity dataView, InvokeParams params);
}
