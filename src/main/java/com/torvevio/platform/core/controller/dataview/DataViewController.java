/*
 * Exposes data views over HTTP: saving and updating view definitions, looking them up by related
 * records, analysing their SQL, running them against the main data source or one named by code,
 * and exporting results to Excel. Query endpoints take a JSON body. Private helpers pull the view
 * from "dataView", the invocation parameters from "inputParams"."kuiperInvokeParams" and the
 * paging from "page", then hand them to DataViewService along with the caller's principal. Runs on
 * a named data source come back as a Future that is waited on for at most TIME_OUT seconds, while
 * main-source runs return directly. Every ResponseModel endpoint catches its exceptions, logs them
 * and answers through buildHttpResultForException; only the Excel export rethrows.
 */
package com.torvevio.platform.core.controller.dataview;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.torvevio.platform.core.controller.BaseController;
import com.torvevio.platform.core.controller.model.ResponseModel;
import com.torvevio.platform.core.entity.DataViewEntity;
import com.torvevio.platform.core.service.dataview.DataViewService;
import com.torvevio.platform.core.service.dataview.ExcelExportTemplate;
import com.torvevio.platform.core.service.invoke.model.InvokeOperations;
import com.torvevio.platform.core.service.invoke.model.InvokeParams;
import com.torvevio.platform.core.vo.dataview.DataviewExportExcelFieldVo;

import io.swagger.annotations.ApiImplicitParam;
import io.swagger.annotations.ApiImplicitParams;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;

import java.security.Principal;
import java.util.List;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageRequest;
import org.springframework.data.domain.Pageable;
import org.springframework.web.bind.annotation.PatchMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 * DataView的Http接口定义
 */
@RestController
@RequestMapping(value = "/v1/nebula/dataViews")
public class DataViewController extends BaseController {

    private static final Logger LOGGER = LoggerFactory.getLogger(DataViewController.class);
    
    /**
     * 默认超时时间（秒）
     */
    private static final Integer TIME_OUT = 10;
    /**
     * Keys read from request bodies: "page", "dataView" and "inputParams" sit at the top level,
     * while "kuiperInvokeParams" is looked up one level down, inside the inputParams object.
     */
    private static final String PAGE_PARAM_NAME = "page";
    private static final String VIEW_PARAM_NAME = "dataView";
    private static final String INPUT_PARAM_NAME = "inputParams";
    private static final String KUIPER_PARAM_NAME = "kuiperInvokeParams";
    /**
     * Names of the entity's association properties, handed to buildHttpResultW together with
     * results by the find and analysis endpoints.
     */
    private static final String DATASOURCE_PARAM_NAME = "dataSource";
    private static final String GROUP_PARAM_NAME = "dataViewGroup";
    private static final String FIELDS_PARAM_NAME = "fields";
    private static final String FILTERS_PARAM_NAME = "filters";
    private static final String SYSTEM_PARAM_NAME = "systemFilters";
    
    /**
     * Passed by both SQL analysis endpoints; it lists all five association names.
     */
    private static final String[] FIELD_FILTERS = new String[]{DATASOURCE_PARAM_NAME, GROUP_PARAM_NAME, FIELDS_PARAM_NAME, FILTERS_PARAM_NAME, SYSTEM_PARAM_NAME};
    /**
     * Passed only by findDetailsByCode. It is FIELD_FILTERS plus the dotted path filters.field,
     * which reaches one level into the filters association.
     */
    private static final String[] FIELD_FILTERS_F = new String[]{DATASOURCE_PARAM_NAME, GROUP_PARAM_NAME, FIELDS_PARAM_NAME, FILTERS_PARAM_NAME, FILTERS_PARAM_NAME+".field", SYSTEM_PARAM_NAME};

    @Autowired
    private DataViewService dataViewEntityService;

    /**
     * Excel导出模板
     */
    @Autowired
    private ExcelExportTemplate excelExportTemplate;

    @ApiOperation(value = "" +
            "相关的创建过程，http接口。请注意该创建过程除了可以创建dataViewEntity中的基本信息" +
            "以外，还可以对dataViewEntity中属于OneToMany关联的明细信息一同进行创建" +
            "注意：创建操作传入的dataViewEntityJSON对象，其主键信息不能有值，" +
            "服务端将会自动为其赋予相关值。另外，创建操作成功后，系统将返回该对象的基本信息（不包括任何关联信息）"
    )
    @PostMapping(value = "")
    public ResponseModel create(
            @RequestBody @ApiParam(
                    name = "dataViewEntity",
                    value = "相关的创建过程，http接口。请注意该创建过程除了可以创建dataViewEntity中的基本信息" +
                            "以外，还可以对dataViewEntity中属于OneToMany关联的明细信息一同进行创建" +
                            "注意：创建操作传入的dataViewEntityJSON对象，其主键信息不能有值，" +
                            "服务端将会自动为其赋予相关值。另外，创建操作成功后，系统将返回该对象的基本信息（不包括任何关联信息）"
            ) DataViewEntity dataViewEntity) {

        // The service is called with false as its second argument, and the created entity is
        // returned through buildHttpResultW with no association names.
        try {
            DataViewEntity current = this.dataViewEntityService.create(dataViewEntity, false);
            return buildHttpResultW(current);
        } catch (Exception e) {
            // Any failure is logged with its stack trace and turned into an error ResponseModel,
            // so the client gets a response body rather than a servlet error; every endpoint below
            // repeats this pattern.
            LOGGER.error(e.getMessage(), e);
            return buildHttpResultForException(e);
        }
    }

    @ApiOperation(value = "" +
            "相关的更新过程，http接口。请注意该更新过程只会更新在模型层被标记为了updateable" +
            "的属性，包括一般属性、ManyToOne和OneToOne性质的关联属性，而ManyToMany、OneToMany" +
            "的关联属性，虽然也会传入，但需要开发人员自行在Service层完善其更新过程" +
            "注意：修改操作传入的dataViewEntityJSON对象，其主键信息必须有值，服务端将验证这个" +
            "主键值是否已经存在。另外，创建操作成功后，系统将返回该对象的基本信息（不包括任何关联信息）"
    )
    @PatchMapping(value = "")
    public ResponseModel update(
            @RequestBody @ApiParam(
                    name = "dataViewEntity",
                    value = "相关的更新过程，http接口。请注意该更新过程只会更新在模型层被标记为了updateable" +
                            "的属性，包括一般属性、ManyToOne和OneToOne性质的关联属性，而ManyToMany、OneToMany" +
                            "的关联属性，虽然也会传入，但需要开发人员自行在Service层完善其更新过程" +
                            "注意：修改操作传入的dataViewEntityJSON对象，其主键信息必须有值，服务端将验证这个" +
                            "主键值是否已经存在。另外，创建操作成功后，系统将返回该对象的基本信息（不包括任何关联信息）"
            ) DataViewEntity dataViewEntity) {
        // Nothing is checked here, so any check that the primary key exists is left to
        // DataViewService.update.
        try {
            DataViewEntity current = this.dataViewEntityService.update(dataViewEntity);
            return buildHttpResultW(current);
        } catch (Exception e) {
            LOGGER.error(e.getMessage(), e);
            return buildHttpResultForException(e);
        }
    }

    @ApiOperation(value = "按照数据源code查询DataViewEntity")
    @ApiImplicitParam(name = "dataSourceCode", value = "按照数据源ID查询DataViewEntity", required = true)
    @RequestMapping(value = "/findByDataSourceCode", method = {RequestMethod.GET})
    public ResponseModel findByDataSourceCode(@RequestParam(required = false) @ApiParam(value = "数据源code") String dataSourceCode) {
        try {

            // The parameter is optional, so null reaches the service when it is absent; the
            // JSONArray result is sent without association names.
            JSONArray jsonArr = this.dataViewEntityService.findByDataSourceCode(dataSourceCode);
            return buildHttpResultW(jsonArr);
        } catch (Exception e) {
            LOGGER.error(e.getMessage(), e);
            return buildHttpResultForException(e);
        }
    }

    @ApiOperation(value = "按照数据源ID查询DataViewEntity")
    @ApiImplicitParam(name = "dataSourceId", value = "按照数据源ID查询DataViewEntity", required = true)
    @RequestMapping(value = "/findByDataSource", method = {RequestMethod.GET})
    public ResponseModel findByDataSource(@RequestParam("dataSourceId") @ApiParam(value = "数据源ID") String dataSourceId) {
        try {
            List<DataViewEntity> result = this.dataViewEntityService.findByDataSource(dataSourceId);
            // Only the dataSource association name goes with these results, unlike
            // findDetailsByCode, which passes the full set.
            return buildHttpResultW(result, new String[]{DATASOURCE_PARAM_NAME});
        } catch (Exception e) {
            LOGGER.error(e.getMessage(), e);
            return buildHttpResultForException(e);
        }
    }

    @ApiOperation(value = "按照数据库分组查询DataViewEntity")
    @ApiImplicitParam(name = "dataViewGroupId", value = "按照数据库分组查询DataViewEntity", required = true)
    @RequestMapping(value = "/findByDataViewGroup", method = {RequestMethod.GET})
    public ResponseModel findByDataViewGroup(@RequestParam("dataViewGroupId") @ApiParam(value = "数据库分组") String dataViewGroupId) {
        try {
            List<DataViewEntity> result = this.dataViewEntityService.findByDataViewGroup(dataViewGroupId);
            // Only the dataViewGroup association name goes with these results.
            return buildHttpResultW(result, new String[]{GROUP_PARAM_NAME});
        } catch (Exception e) {
            LOGGER.error(e.getMessage(), e);
            return buildHttpResultForException(e);
        }
    }

    @ApiOperation(value = "按照结构字段查询DataViewEntity")
    @ApiImplicitParam(name = "filtersId", value = "按照结构字段查询DataViewEntity", required = true)
    @RequestMapping(value = "/findByFields", method = {RequestMethod.GET})
    public ResponseModel findByFields(@RequestParam("fieldsId") @ApiParam(value = "结构字段") String fieldsId) {
        try {
            DataViewEntity result = this.dataViewEntityService.findByFields(fieldsId);
            // Uses the single-name overload of buildHttpResultW with the fields association.
            return buildHttpResultW(result, FIELDS_PARAM_NAME);
        } catch (Exception e) {
            LOGGER.error(e.getMessage(), e);
            return buildHttpResultForException(e);
        }
    }

    @ApiOperation(value = "按照过滤筛选字段查询DataViewEntity")
    @ApiImplicitParam(name = "filtersId", value = "按照过滤筛选字段查询DataViewEntity", required = true)
    @RequestMapping(value = "/findByFilters", method = {RequestMethod.GET})
    public ResponseModel findByFilters(@RequestParam("filtersId") @ApiParam(value = "过滤筛选字段") String filtersId) {
        try {
            DataViewEntity result = this.dataViewEntityService.findByFilters(filtersId);
            // Uses the single-name overload with the filters association.
            return buildHttpResultW(result, FILTERS_PARAM_NAME);
        } catch (Exception e) {
            LOGGER.error(e.getMessage(), e);
            return buildHttpResultForException(e);
        }
    }

    @ApiOperation(value = "按照系统查询字段查询DataViewEntity")
    @ApiImplicitParam(name = "systemFiltersId", value = "按照系统查询字段查询DataViewEntity", required = true)
    @RequestMapping(value = "/findBySystemFilters", method = {RequestMethod.GET})
    public ResponseModel findBySystemFilters(@RequestParam("systemFiltersId") @ApiParam(value = "系统查询字段") String systemFiltersId) {
        try {
            DataViewEntity result = this.dataViewEntityService.findBySystemFilters(systemFiltersId);
            // Uses the single-name overload with the systemFilters association.
            return buildHttpResultW(result, SYSTEM_PARAM_NAME);
        } catch (Exception e) {
            LOGGER.error(e.getMessage(), e);
            return buildHttpResultForException(e);
        }
    }

    @ApiOperation(value = "按照数据视图的唯一业务编号信息进行详情查询（包括关联信息）")
    @RequestMapping(value = "/findDetailsByCode", method = {RequestMethod.GET})
    public ResponseModel findDetailsByCode(@RequestParam("code") @ApiParam("数据视图的唯一业务编号信息") String code) {
        try {

            DataViewEntity result = this.dataViewEntityService.findDetailsByCode(code);
            // The detail lookup sends every association plus the nested filters.field path.
            return buildHttpResultW(result, FIELD_FILTERS_F);
        } catch (Exception e) {
            LOGGER.error(e.getMessage(), e);
            return buildHttpResultForException(e);
        }
    }

    @ApiOperation(value = "使用指定的第三方数据源，进行正式的查询SQL执行，但是最多只返回一条记录")
    @ApiImplicitParams({
            @ApiImplicitParam(name = "dataSourceCode", value = "第三方数据源编码", required = true),
            @ApiImplicitParam(name = "json", value = "第三方数据视图dataView和执行参数inputParams", required = true)})
    @RequestMapping(value = "/executeTop1", method = {RequestMethod.POST})
    public ResponseModel executeTop1(@RequestParam("dataSourceCode") String dataSourceCode, @RequestBody JSONObject json) {
        try {
            Principal principal = this.getPrincipal();
            // A missing dataView key gives a null view, but inputParams is never null: an absent
            // key yields an empty InvokeParams.
            DataViewEntity dataView = this.resolveDataView(json);
            InvokeParams inputParams = this.resolveKuiperInvokeParams(json);
            // On a named data source the service returns a Future whose value is either the rows
            // or the Exception raised while producing them.
            Future<?> futrue = this.dataViewEntityService.executeTop1(dataSourceCode, dataView, inputParams, principal);
            // Blocks for at most 10 seconds. A TimeoutException, InterruptedException or
            // ExecutionException from get falls to the catch below and becomes an error response;
            // the Future is not cancelled here.
            Object result = futrue.get(TIME_OUT, TimeUnit.SECONDS);
            // A failure arrives as the Future's value rather than being thrown, so it is wrapped
            // in IllegalArgumentException here to reach the common catch.
            if (result instanceof Exception) {
                throw new IllegalArgumentException((Exception) result);
            }
            // Any other value is cast to JSONArray; a value of another type raises
            // ClassCastException, which is also caught below.
            JSONArray jsonArr = (JSONArray) result;
            return buildHttpResult(jsonArr);
        } catch (Exception e) {
            LOGGER.error(e.getMessage(), e);
            return buildHttpResultForException(e);
        }

    }

    @ApiOperation(value = "使用主数据源，进行正式的查询SQL执行，但是最多只返回一条记录")
    @ApiImplicitParams(
            @ApiImplicitParam(name = "json", value = "主数据源数据视图dataView和执行参数inputParams", required = true))
    @RequestMapping(value = "/mainExecuteTop1", method = {RequestMethod.POST})
    public ResponseModel executeTop1(@RequestBody JSONObject json) {
        try {
            Principal principal = this.getPrincipal();
            DataViewEntity dataView = this.resolveDataView(json);
            InvokeParams inputParams = this.resolveKuiperInvokeParams(json);
            // With the main data source the service answers synchronously, so no timeout applies
            // to this call.
            JSONArray jsonArr = this.dataViewEntityService.executeTop1(dataView, inputParams, principal);
            return buildHttpResultW(jsonArr);
        } catch (Exception e) {
            LOGGER.error(e.getMessage(), e);
            return buildHttpResultForException(e);
        }
    }

    @ApiOperation(value = "使用指定的第三方数据源，进行正式的分页SQL查询")
    @ApiImplicitParams({
            @ApiImplicitParam(name = "dataSourceCode", value = "第三方数据源编码", required = true),
            @ApiImplicitParam(name = "json", value = "第三方数据视图dataView和执行参数inputParams", required = true)})
    @RequestMapping(value = "/executeByPage", method = {RequestMethod.POST})
    public ResponseModel executeByPage(@RequestParam("dataSourceCode") String dataSourceCode, @RequestBody JSONObject json) {
        try {
            Principal principal = this.getPrincipal();
            // Paging is resolved first; without a complete page object the query gets page 0 with
            // 50 rows.
            Pageable pageable = this.resolvePageable(json);
            DataViewEntity dataView = this.resolveDataView(json);
            InvokeParams inputParams = this.resolveKuiperInvokeParams(json);
            // Same asynchronous contract as executeTop1: the Future holds either a page of rows or
            // an Exception.
            Future<?> futrue = this.dataViewEntityService.execute(dataSourceCode, dataView, inputParams, pageable, principal);
            Object result = futrue.get(TIME_OUT, TimeUnit.SECONDS);
            if (result instanceof Exception) {
                throw new IllegalArgumentException((Exception) result);
            }
            // Only the Page type is checked at runtime by this cast; the JSONObject element type
            // is not verified.
            Page<JSONObject> page = (Page<JSONObject>) result;
            return buildHttpResultW(page);
        } catch (Exception e) {
            LOGGER.error(e.getMessage(), e);
            return buildHttpResultForException(e);
        }

    }

    @ApiOperation(value = "使用主数据源，进行正式的查询SQL执行")
    @ApiImplicitParams(
            @ApiImplicitParam(name = "json", value = "主数据源数据视图dataView和执行参数inputParams", required = true))
    @RequestMapping(value = "/mainExecuteByPage", method = {RequestMethod.POST})
    public ResponseModel mainExecuteByPage(@RequestBody JSONObject json) {
        try {
            Principal principal = this.getPrincipal();
            Pageable pageable = this.resolvePageable(json);
            DataViewEntity dataView = this.resolveDataView(json);
            InvokeParams inputParams = this.resolveKuiperInvokeParams(json);
            // The main data source returns the Page directly, with no Future and no timeout.
            Page<JSONObject> page = this.dataViewEntityService.execute(dataView, inputParams, pageable, principal);
            return buildHttpResultW(page);
        } catch (Exception e) {
            LOGGER.error(e.getMessage(), e);
            return buildHttpResultForException(e);
        }

    }

    @ApiOperation(value = "使用指定的第三方数据源，进行正式的查询SQL执行")
    @ApiImplicitParams({
            @ApiImplicitParam(name = "dataSourceCode", value = "第三方数据源编码", required = true),
            @ApiImplicitParam(name = "json", value = "第三方数据视图dataView和执行参数inputParams", required = true)})
    @RequestMapping(value = "/execute", method = {RequestMethod.POST})
    public ResponseModel execute(@RequestParam("dataSourceCode") String dataSourceCode, @RequestBody JSONObject json) {
        try {
            Principal principal = this.getPrincipal();
            DataViewEntity dataView = this.resolveDataView(json);
            InvokeParams inputParams = this.resolveKuiperInvokeParams(json);
            // The unpaged run on a named data source follows the same Future, timeout and
            // Exception-as-value handling as executeTop1.
            Future<?> futrue = this.dataViewEntityService.execute(dataSourceCode, dataView, inputParams, principal);
            Object result = futrue.get(TIME_OUT, TimeUnit.SECONDS);
            if (result instanceof Exception) {
                throw new IllegalArgumentException((Exception) result);
            }
            JSONArray jsonArr = (JSONArray) result;
            return buildHttpResultW(jsonArr);
        } catch (Exception e) {
            LOGGER.error(e.getMessage(), e);
            return buildHttpResultForException(e);
        }

    }

    @ApiOperation(value = "使用主数据源，进行正式的查询SQL执行")
    @ApiImplicitParams(
            @ApiImplicitParam(name = "json", value = "主数据源数据视图dataView和执行参数inputParams", required = true))
    @RequestMapping(value = "/mainExecute", method = {RequestMethod.POST})
    public ResponseModel mainExecute(@RequestBody JSONObject json) {
        try {
            Principal principal = this.getPrincipal();
            DataViewEntity dataView = this.resolveDataView(json);
            InvokeParams inputParams = this.resolveKuiperInvokeParams(json);
            // Synchronous counterpart of execute for the main data source.
            JSONArray jsonArr = this.dataViewEntityService.execute(dataView, inputParams, principal);
            return buildHttpResultW(jsonArr);
        } catch (Exception e) {
            LOGGER.error(e.getMessage(), e);
            return buildHttpResultForException(e);
        }
    }

    @ApiOperation(value = "根据已有的视图ID以及系统参数信息（json格式），查找已有的数据信息")
    @ApiImplicitParams(
            @ApiImplicitParam(name = "json", value = "数据源数据视图dataView和执行参数inputParams", required = true))
    @RequestMapping(value = "/findByViewAndDataKey", method = {RequestMethod.POST})
    public ResponseModel findByViewAndDataKey(@RequestBody JSONObject json) {
        try {
            Principal principal = this.getPrincipal();
            DataViewEntity dataView = this.resolveDataView(json);
            InvokeParams inputParams = this.resolveKuiperInvokeParams(json);
            // primaryKey and primaryValue are read from the top level of the body, beside dataView
            // and inputParams; either is null when absent and is passed on unchanged.
            String primaryKey = json.getString("primaryKey");
            JSONArray primaryValue = json.getJSONArray("primaryValue");
            JSONArray jsonArr = this.dataViewEntityService.findByViewAndDataKey(dataView, inputParams, principal, primaryKey, primaryValue);
            return buildHttpResultW(jsonArr);
        } catch (Exception e) {
            LOGGER.error(e.getMessage(), e);
            return buildHttpResultForException(e);
        }
    }

    @ApiOperation(value = "第三方数据源语句输出分析")
    @RequestMapping(value = "/sqlAnalysis", method = {RequestMethod.PATCH})
    public ResponseModel sqlAnalysis(@RequestParam("dataSourceCode") @ApiParam("第三方数据源编码") String dataSourceCode, @RequestBody @ApiParam DataViewEntity dataView) {
        try {
            // Analysis goes through executeResource with the data source code, and the returned
            // entity is sent with all five association names.
            DataViewEntity result = this.dataViewEntityService.executeResource(dataSourceCode, dataView);
            return buildHttpResultW(result, FIELD_FILTERS);
        } catch (Exception e) {
            LOGGER.error(e.getMessage(), e);
            return buildHttpResultForException(e);
        }
    }

    @ApiOperation(value = "主数据源语句输出分析")
    @RequestMapping(value = "/mainSqlAnalysis", method = {RequestMethod.PATCH})
    public ResponseModel mainSqlAnalysis(@RequestBody @ApiParam DataViewEntity dataView) {
        try {
            // Same analysis without a data source code, so the service uses the main data source.
            DataViewEntity result = this.dataViewEntityService.executeResource(dataView);
            return buildHttpResultW(result, FIELD_FILTERS);
        } catch (Exception e) {
            LOGGER.error(e.getMessage(), e);
            return buildHttpResultForException(e);
        }
    }

    /**
     * Unlike the JSON endpoints, this one takes form parameters that each carry a JSON string, and
     * it writes the workbook bytes straight into the response instead of returning a
     * ResponseModel.
     */
    @PostMapping("exportExcel")
    @ApiOperation(value = "导出数据到excel")
    public void exportExcel(HttpServletRequest request, HttpServletResponse response, @ApiParam("数据源编码") String dataSourceCode,
                            @RequestParam("dataView") String dataViewJson, @RequestParam(value = "inputParams", required = false) String inputParamsJson,
                            @RequestParam("exportExcelParams") String exportExcelParamsJson) {
        try {
            Principal principal = this.getPrincipal();
            DataViewEntity dataView = null;
            // A blank dataView string leaves the view null instead of failing to parse.
            if (StringUtils.isNotBlank(dataViewJson)) {
                dataView = JSON.parseObject(dataViewJson).toJavaObject(DataViewEntity.class);
            }
            InvokeParams inputParams = null;
            // Here inputParams stays null when blank, whereas the JSON endpoints always pass a
            // non-null InvokeParams. When present, the string must wrap kuiperInvokeParams just as
            // the inputParams object does in the JSON bodies.
            if (StringUtils.isNotBlank(inputParamsJson)) {
                inputParams = resolveInvokeParams(JSON.parseObject(inputParamsJson));
            }
            // exportExcelParams must be a JSON array; each element becomes one
            // DataviewExportExcelFieldVo.
            List<DataviewExportExcelFieldVo> excelFields = JSON.parseArray(exportExcelParamsJson).toJavaList(DataviewExportExcelFieldVo.class);
            byte[] bytes = this.dataViewEntityService.exportExcel(dataSourceCode, dataView, inputParams, principal, excelFields);
            // The base name comes from the export template using the same code, view and
            // parameters.
            String fileName = excelExportTemplate.fileName(dataSourceCode, dataView, inputParams);
            // join with no separator just appends the extension: a template name of report becomes
            // report.xlsx.
            fileName = StringUtils.join(new String[]{fileName, ".xlsx"});
            super.writeResponseFile(request, response, bytes, fileName);
        } catch (RuntimeException e) {
            LOGGER.error(e.getMessage(), e);
            throw e;
        }
    }

    /**
     * Converts the body's dataView object to an entity with fastjson, returning null when the key
     * is missing or null.
     */
    private DataViewEntity resolveDataView(JSONObject json) {
        JSONObject jsonDataView = json.getJSONObject(VIEW_PARAM_NAME);
        return (jsonDataView == null) ? null : JSON.toJavaObject(jsonDataView, DataViewEntity.class);
    }

    /**
     * Reads the inputParams object and delegates, so a body without it still yields an empty
     * InvokeParams.
     */
    private InvokeParams resolveKuiperInvokeParams(JSONObject json) {
        JSONObject jsonInputParams = json.getJSONObject(INPUT_PARAM_NAME);
        return resolveInvokeParams(jsonInputParams);
    }

    /**
     * Each key under kuiperInvokeParams becomes one entry: its value is converted to
     * InvokeOperations and added with false as the third argument. For example,
     * {"kuiperInvokeParams":{"a":{...},"b":{...}}} adds entries a and b. A missing level is
     * skipped, so the result is never null.
     */
    private InvokeParams resolveInvokeParams(JSONObject jsonInputParams) {
        InvokeParams inputParams = new InvokeParams();
        if (jsonInputParams != null) {
            JSONObject models = jsonInputParams.getJSONObject(KUIPER_PARAM_NAME);
            if (models != null) {
                for (String e : models.keySet()) {
                    inputParams.add(e, models.getObject(e, InvokeOperations.class), false);
                }
            }
        }
        return inputParams;
    }

    /**
     * Turns the body's page object into a Spring Pageable, falling back to a fixed default.
     */
    private Pageable resolvePageable(JSONObject json) {
        JSONObject jsonPage = json.getJSONObject(PAGE_PARAM_NAME);
        Pageable pageable = null;
        // Page and size are used only when both are present; if either, or the page object itself,
        // is missing, the default is page 0 with 50 rows. For example,
        // {"page":{"page":2,"size":20}} asks for zero-based page 2, which is rows 41 to 60, while
        // {"page":{"page":2}} falls back to the default.
        if ((jsonPage != null && jsonPage.getInteger("page") != null) && jsonPage.getInteger("size") != null) {
            // PageRequest.of rejects a negative page or a size below 1 with
            // IllegalArgumentException, which the calling endpoint's catch turns into an error
            // response.
            pageable = PageRequest.of(jsonPage.getIntValue("page"), jsonPage.getIntValue("size"));
        } else {
            pageable = PageRequest.of(0, 50);
        }
        return pageable;
    }

}
