/*
 * Supplies one fixed export file name, the same whatever data source, view or input parameters are
 * passed, all three being ignored.
 */
package com.torvevio.platform.core.service.dataview.internal;

import com.torvevio.platform.core.entity.DataViewEntity;
import com.torvevio.platform.core.service.dataview.ExcelExportTemplate;
import com.torvevio.platform.core.service.invoke.model.InvokeParams;

public class DefaultExcelExportTemplate implements ExcelExportTemplate {

	@Override
	public String fileName(String dataSourceCode, DataViewEntity dataView, InvokeParams inputParams) {
		return "列表导出";
	}

}
