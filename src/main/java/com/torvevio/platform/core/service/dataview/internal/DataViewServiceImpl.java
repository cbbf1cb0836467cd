/*
 * Manages data-view records and runs their SQL. A record holds a code, name, source SQL, status,
 * group and optional data source, plus field, filter and system-filter children. Create and update
 * validate the entity, save the main row through the repository, then pass the children to the
 * field, system-filter and filter services. Each query goes through dataViewLogic, which finds the
 * view in the main database or a named third-party data source. It also gathers permission rules,
 * the interceptor and preset values, and builds a MySQL or Oracle SqlAnalysis for the repository.
 * The async variants run on the "dynamicExecutor" pool. exportExcel turns a query result into XLSX
 * bytes.
 */
package com.torvevio.platform.core.service.dataview.internal;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.torvevio.platform.core.common.enums.DataSourceTypeEnum;
import com.torvevio.platform.core.common.utils.ChineseCharUtil;
import com.torvevio.platform.core.entity.DataSourceEntity;
import com.torvevio.platform.core.entity.DataViewAuthHorizontalEntity;
import com.torvevio.platform.core.entity.DataViewAuthInterceptorEntity;
import com.torvevio.platform.core.entity.DataViewAuthVerticalEntity;
import com.torvevio.platform.core.entity.DataViewEntity;
import com.torvevio.platform.core.entity.DataViewFieldEntity;
import com.torvevio.platform.core.entity.DataViewFilterEntity;
import com.torvevio.platform.core.entity.DataViewGroupEntity;
import com.torvevio.platform.core.entity.DataViewSystemEntity;
import com.torvevio.platform.core.repository.dataview.DataViewRepository;
import com.torvevio.platform.core.repository.dataview.analysis.MysqlAnalysis;
import com.torvevio.platform.core.repository.dataview.analysis.OracleSqlAnalysis;
import com.torvevio.platform.core.repository.dataview.analysis.SQLAuthVerticalAnalysis;
import com.torvevio.platform.core.repository.dataview.analysis.SQLPresetValueAnalysis;
import com.torvevio.platform.core.repository.dataview.analysis.SqlAnalysis;
import com.torvevio.platform.core.service.dataview.DataSourceService;
import com.torvevio.platform.core.service.dataview.DataViewAuthHorizontalService;
import com.torvevio.platform.core.service.dataview.DataViewAuthInterceptorService;
import com.torvevio.platform.core.service.dataview.DataViewAuthVerticalService;
import com.torvevio.platform.core.service.dataview.DataViewFieldService;
import com.torvevio.platform.core.service.dataview.DataViewFilterService;
import com.torvevio.platform.core.service.dataview.DataViewGroupService;
import com.torvevio.platform.core.service.dataview.DataViewService;
import com.torvevio.platform.core.service.dataview.DataViewSystemService;
import com.torvevio.platform.core.service.invoke.model.InvokeParams;
import com.torvevio.platform.core.vo.dataview.DataviewExportExcelFieldVo;
import com.google.common.collect.Sets;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.security.Principal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.stream.Collectors;

import javax.transaction.Transactional;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.Validate;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.autoconfigure.jdbc.DataSourceProperties;
import org.springframework.context.ApplicationContext;
import org.springframework.context.annotation.Lazy;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageRequest;
import org.springframework.data.domain.Pageable;
import org.springframework.scheduling.annotation.Async;
import org.springframework.scheduling.annotation.AsyncResult;
import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;

/**
 * 数据视图服务层
 */
@Service("DataViewEntityServiceImpl")
public class DataViewServiceImpl implements DataViewService {

    /**
     * Used only to log errors: exceptions caught in the async query methods and IOExceptions while
     * writing the exported workbook.
     */
    private static final Logger LOGGER = LoggerFactory.getLogger(DataViewServiceImpl.class);
    
    /**
     * 错误信息
     */
    private static final String ERROR_MESS_SQL = "原始SQL不能为空！";

    /**
     * Fallback pattern when an export field has no format; applied to Date values and to Long
     * values whose field type names a date class.
     */
    private static final String DEFAULT_DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";


    /**
     * Seconds exportExcel waits on the async query future. A slower query ends with an
     * IllegalArgumentException that wraps the TimeoutException.
     */
    private static final Integer TIME_OUT = 10;

    /**
     * POI measures column width in 1/256 of a character width, so 5000 gives about 19.5 characters
     * per exported column.
     */
    private static final int DEFAULT_COLUMN_WIDTH = 5000;

    @Autowired
    private ApplicationContext applicationContext;

    /**
     * When no data source code is given, the driver class name of the main datasource decides
     * whether MySQL or Oracle SQL is built.
     */
    @Autowired
    private DataSourceProperties dataSourceProperties;


    @Autowired
    private DataViewRepository dataViewEntityRepository;

    @Autowired
    private DataViewFieldService dataViewFieldService;

    @Autowired
    private DataViewFilterService dataViewFilterService;

    @Autowired
    private DataViewSystemService dataViewSystemService;


    @Autowired
    private DataSourceService dataSourceService;

    @Autowired
    private DataViewGroupService dataViewGroupService;

    @Autowired
    private DataViewAuthHorizontalService dataViewAuthHorizontalService;

    @Autowired
    private DataViewAuthVerticalService dataViewAuthVerticalService;
    
    /**
     * Injected as a lazy proxy, so the real interceptor service bean is resolved only on its first
     * use in dataViewLogic.
     */
    @Lazy
    @Autowired
    private DataViewAuthInterceptorService dataViewAuthInterceptorService;

    /**
     * Turns system filters and horizontal and vertical permission rules, together with the
     * principal, into the preset value maps handed to the SQL analysis.
     */
    @Autowired
    private SQLPresetValueAnalysis sqlPresetValueAnalysis;


    /**
     * Checks run before an insert. The id must be blank, the code unique and free of Chinese
     * characters, and name, SQL and status present. The length limits are exclusive: a
     * 63-character code passes and a 64-character code fails.
     */
    @Override
    public void createValidation(DataViewEntity dataViewEntity) {
        // 进行当前操作时，信息对象必须传入
        Validate.notNull(dataViewEntity, "进行当前操作时，信息对象必须传入!!");
        // 新增时当前信息的数据编号（主键）不能有值
        Validate.isTrue(StringUtils.isBlank(dataViewEntity.getId()), "添加信息时，当前信息的数据编号（主键）不能有值！");
        // A whitespace-only id passes the isBlank check, so the id is cleared to null and such a
        // value never reaches the save as a key.
        dataViewEntity.setId(null);
        Validate.notBlank(dataViewEntity.getCode(), "数据视图编号不能为空！");
        //判断当前code是否有重复
        DataViewEntity currentEntity = dataViewEntityRepository.findByCode(dataViewEntity.getCode());
        // Code uniqueness is checked only here, at creation; updateValidation does no such lookup.
        Validate.isTrue(null == currentEntity, "该CODE视图已存在，请改变编码！");
        Validate.notBlank(dataViewEntity.getName(), "视图中文名不能为空！");
        // Runs after notBlank on the code, so hasChinese never receives a null or empty code.
        Validate.isTrue(!ChineseCharUtil.hasChinese(dataViewEntity.getCode()), "视图编码不能含有中文，请检查！");
        Validate.notBlank(dataViewEntity.getSourceSql(), ERROR_MESS_SQL);
        Validate.notNull(dataViewEntity.getTstatus(), "视图状态不能为空！");
        //字段长度校验

        Validate.isTrue(dataViewEntity.getCode() == null || dataViewEntity.getCode().length() < 64, "数据视图编号,填入值超过了限定长度(64)，请检查!");

        // The null branches cannot trigger here because earlier notBlank checks already rejected
        // null. Only the length test matters, and it accepts at most 63 characters.
        Validate.isTrue(dataViewEntity.getName() == null || dataViewEntity.getName().length() < 64, "视图中文名,填入值超过了限定长度(64)，请检查!");

        // The source SQL may be at most 4095 characters; exactly 4096 is rejected.
        Validate.isTrue(dataViewEntity.getSourceSql() == null || dataViewEntity.getSourceSql().length() < 4096, "原始SQL,填入值超过了限定长度(4096)，请检查!");

    }

    /**
     * Validation can be skipped with ignoreValidate, but the data source lookup and the group
     * checks always run. Children are created after the main row, and fields come before filters.
     */
    @Override
    @Transactional
    public DataViewEntity create(DataViewEntity dataViewEntity, boolean ignoreValidate) {
        // With ignoreValidate true, a null entity is not rejected by a message. It fails on
        // getDataSource below with a NullPointerException.
        if (!ignoreValidate) {
            createValidation(dataViewEntity);
        }
        //检查数据源是否存在
        DataSourceEntity dataSource = dataViewEntity.getDataSource();
        // The data source check runs only when one with a non-blank id is attached. A view saved
        // without one is a main-database view, which validateMainInfo later requires.
        if (dataSource != null && StringUtils.isNotBlank(dataSource.getId())) {
            DataSourceEntity currentDataSource = dataSourceService.findById(dataSource.getId());
            Validate.notNull(currentDataSource, "未找到该数据源!");
        }

        DataViewGroupEntity dataViewGroup = dataViewEntity.getDataViewGroup();
        // These group checks run even when ignoreValidate is true, so every created view must name
        // a group id.
        Validate.notNull(dataViewGroup, "视图分组信息不能为空，请检查!!");
        Validate.notBlank(dataViewGroup.getId(), "视图所选分组id不能为空，请检查!!");


        //1.添加主表信息
        this.dataViewEntityRepository.save(dataViewEntity);

        //2.添加展示字段信息
        Set<DataViewFieldEntity> fields = dataViewEntity.getFields();
        // The main row is saved first so that the children created from here on can refer to the
        // stored view.
        this.dataViewFieldService.create(fields, dataViewEntity);

        //4.添加系统固化条件
        Set<DataViewSystemEntity> systemFilters = dataViewEntity.getSystemFilters();
        // System filters are created before ordinary filters. The step numbers in the comments do
        // not follow the order of the calls.
        this.dataViewSystemService.create(systemFilters, dataViewEntity);

        //3.添加条件信息
        Set<DataViewFilterEntity> filters = dataViewEntity.getFilters();
        // The filter service also receives the field set, so it depends on fields being created on
        // the earlier line.
        this.dataViewFilterService.create(filters, fields, dataViewEntity);

        // The same set references are attached again, so the returned entity carries the children
        // that the services were given.
        dataViewEntity.setFields(fields);
        dataViewEntity.setFilters(filters);
        dataViewEntity.setSystemFilters(systemFilters);


        return dataViewEntity;
    }

    /**
     * Only code, name, source SQL and status are copied onto the stored entity; group and data
     * source keep their stored values. Each child set is replaced by what its service's update
     * returns.
     */
    @Transactional
    @Override
    public DataViewEntity update(DataViewEntity dataView) {
        // Validation runs before the lookup, so a blank id fails with the validation message
        // instead of reaching findById.
        updateValidation(dataView);
        DataViewEntity dbDataView = this.dataViewEntityRepository.findById(dataView.getId()).orElse(null);
        // If no view has this id, the update stops here before any child service is called.
        Validate.notNull(dbDataView, "未找到数据视图对象");
        //取值

        dbDataView.setCode(dataView.getCode());
        dbDataView.setName(dataView.getName());
        dbDataView.setSourceSql(dataView.getSourceSql());
        dbDataView.setTstatus(dataView.getTstatus());
        // The main row is saved before the children, so the child services receive the updated
        // entity.
        this.dataViewEntityRepository.save(dbDataView);
        //修改字段
        Set<DataViewFieldEntity> fields = this.dataViewFieldService.update(dbDataView, dataView.getFields());
        dbDataView.setFields(fields);


        //3.修改条件信息
        Set<DataViewFilterEntity> filters = this.dataViewFilterService.update(dbDataView, dataView.getFilters());
        dbDataView.setFilters(filters);

        //2.修改系统固化条件
        Set<DataViewSystemEntity> systemFilters = this.dataViewSystemService.update(dbDataView, dataView.getSystemFilters());
        dbDataView.setSystemFilters(systemFilters);

        return dbDataView;
    }


    /**
     * Applies the create rules for required fields and lengths, except that the id must be
     * present. This method runs no code uniqueness or Chinese-character check.
     */
    @Override
    public void updateValidation(DataViewEntity dataViewEntity) {
        // 修改时当前信息的数据编号（主键）必须有值
        Validate.isTrue(!StringUtils.isBlank(dataViewEntity.getId()), "修改信息时，当前信息的数据编号（主键）必须有值！");
        Validate.notBlank(dataViewEntity.getCode(), "数据视图编号不能为空！");
        Validate.notBlank(dataViewEntity.getName(), "视图中文名不能为空！");
        Validate.notBlank(dataViewEntity.getSourceSql(), ERROR_MESS_SQL);
        Validate.notNull(dataViewEntity.getTstatus(), "视图状态不能为空！");
        //字段长度校验
        Validate.isTrue(dataViewEntity.getCode() == null || dataViewEntity.getCode().length() < 64, "数据视图编号,填入值超过了限定长度(64)，请检查!");

        Validate.isTrue(dataViewEntity.getName() == null || dataViewEntity.getName().length() < 64, "视图中文名,填入值超过了限定长度(64)，请检查!");

        Validate.isTrue(dataViewEntity.getSourceSql() == null || dataViewEntity.getSourceSql().length() < 4096, "原始SQL,填入值超过了限定长度(4096)，请检查!");


    }

    /**
     * The id must be non-blank. An id that matches no view is ignored silently instead of raising
     * an error.
     */
    @Transactional
    @Override
    public void deleteById(String id) {
        //判空
        Validate.notBlank(id, "进行删除时，必须给定主键信息!!");
        Optional<DataViewEntity> op = this.dataViewEntityRepository.findById(id);
        // Only the main entity is passed to the repository's delete here.
        op.ifPresent(dataViewEntity -> this.dataViewEntityRepository.delete(dataViewEntity));
    }



    /**
     * Runs on the "dynamicExecutor" pool with no paging. A failure is caught and logged, then
     * returned as the future's value. Future.get therefore yields the Exception object instead of
     * throwing ExecutionException, and callers must check the type.
     */
    @Async("dynamicExecutor")
    @Override
    public Future<?> executeTop1(String dataSourceCode, DataViewEntity dataView, InvokeParams invokeParams, Principal principal) {
        AsyncResult<?> result;
        try {
            SqlAnalysis sqlAnalysis = this.dataViewLogic(dataView, dataSourceCode, principal, invokeParams, null);
            JSONArray jsonArr = this.dataViewEntityRepository.executeSQLTop1(dataSourceCode, sqlAnalysis);
            // The raw AsyncResult lets one future carry either the JSONArray or an Exception.
            result = new AsyncResult(jsonArr);
        } catch (Exception e) {
            LOGGER.error(e.getMessage(), e);
            result = new AsyncResult(e);
        }

        return result;
    }
    /**
     * Synchronous and for the main database only: the null data source code selects the main path,
     * and PageRequest.of(0, 1) asks for the first page of size one.
     */
    @Override
    public JSONArray executeTop1(DataViewEntity dataView, InvokeParams invokeParams, Principal principal) {
        SqlAnalysis sqlAnalysis = this.dataViewLogic(dataView, null, principal, invokeParams, PageRequest.of(0, 1));
        return this.dataViewEntityRepository.executeSQLTop1(sqlAnalysis);
    }

    /**
     * Async full-result query against a third-party data source. Like executeTop1, it hands back
     * caught exceptions as the future's value.
     */
    @Override
    @Async("dynamicExecutor")
    public Future<?> execute(String dataSourceCode, DataViewEntity dataView, InvokeParams invokeParams, Principal principal) {
        AsyncResult<?> result;
        try {
            SqlAnalysis sqlAnalysis = this.dataViewLogic(dataView, dataSourceCode, principal, invokeParams, null);
            JSONArray jsonArr = this.dataViewEntityRepository.executeSQL(dataSourceCode, sqlAnalysis, dataView);
            result = new AsyncResult(jsonArr);
        } catch (Exception e) {
            LOGGER.error(e.getMessage(), e);
            result = new AsyncResult(e);
        }
        return result;
    }

    /**
     * Async paged query. The same pageable goes both into the SQL analysis and to the repository,
     * which returns a Page of JSONObject rows.
     */
    @Async("dynamicExecutor")
    @Override
    public Future<?> execute(String dataSourceCode, DataViewEntity dataView, InvokeParams invokeParams, Pageable pageable, Principal principal) {
        AsyncResult<?> result;
        try {
            SqlAnalysis sqlAnalysis = this.dataViewLogic(dataView, dataSourceCode, principal, invokeParams, pageable);
            Page<JSONObject> page = this.dataViewEntityRepository.executeSQLPageAble(dataSourceCode, sqlAnalysis, pageable);
            result = new AsyncResult(page);
        } catch (Exception e) {
            LOGGER.error(e.getMessage(), e);
            result = new AsyncResult(e);
        }
        return result;
    }
    /**
     * Synchronous paged query against the main database; the repository reads paging from the
     * analysis it was given.
     */
    @Override
    public Page<JSONObject> execute(DataViewEntity dataView, InvokeParams invokeParams, Pageable pageable, Principal principal) {
        SqlAnalysis sqlAnalysis = this.dataViewLogic(dataView, null, principal, invokeParams, pageable);
        return this.dataViewEntityRepository.executeSQLPageAble(sqlAnalysis);
    }
    /**
     * Synchronous unpaged query against the main database, used by exportExcel when no data source
     * code is given.
     */
    @Override
    public JSONArray execute(DataViewEntity dataView, InvokeParams invokeParams, Principal principal) {
        SqlAnalysis sqlAnalysis = this.dataViewLogic(dataView, null, principal, invokeParams, null);
        return this.dataViewEntityRepository.executeSQL(sqlAnalysis);
    }

    /**
     * 根据视图编号查询字段
     *
     * @param dataViewCode
     * @param principal
     * @return
     */
    @Override
    public Set<String> findFieldsByDataViewCode(String dataViewCode, Principal principal) {
        // The view must exist. Its vertical permission rules are resolved against the principal,
        // and SQLAuthVerticalAnalysis derives the set of field names the principal may see.
        DataViewEntity dataView = dataViewEntityRepository.findByCode(dataViewCode);
        Validate.notNull(dataView, "没有查到指定的数据视图信息");

        //拿到垂直权限
        Set<DataViewAuthVerticalEntity> auths = this.dataViewAuthVerticalService.findDetailsByDataViewCode(dataViewCode);
        Map<Integer, Object> verticalPresets = this.sqlPresetValueAnalysis.authVerticalPresetValues(auths, principal);
        // 4.开始分析数据
        return SQLAuthVerticalAnalysis.buildFields(auths, verticalPresets);

    }


    /**
     * 导出数据成excel
     *
     * @param dataSourceCode 数据源code
     * @param dataView       视图对象
     * @param inputParams    入参
     * @param excelFields    表头字段
     * @return
     */
    @Override
    public byte[] exportExcel(String dataSourceCode, DataViewEntity dataView, InvokeParams inputParams, Principal principal, List<DataviewExportExcelFieldVo> excelFields) {
        // With no header fields, nothing is queried and an empty byte array is returned.
        if (CollectionUtils.isEmpty(excelFields)) {
            return new byte[0];
        }
        JSONArray jsonArray;
        // A non-blank data source code sends the query through the proxied bean so it runs async.
        // The method then blocks for at most TIME_OUT seconds; interruption, failure or timeout
        // becomes an IllegalArgumentException.
        if (StringUtils.isNotBlank(dataSourceCode)) {
            DataViewService dataViewService = applicationContext.getBean(DataViewService.class);
            Future<?> future = dataViewService.execute(dataSourceCode, dataView, inputParams, principal);
            try {
                Object result = future.get(TIME_OUT.intValue(), TimeUnit.SECONDS);
                jsonArray = (JSONArray) result;
            } catch (InterruptedException | ExecutionException | TimeoutException e) {
                throw new IllegalArgumentException("查询数据错误", e);
            }

        } else {
            // The main-database path runs synchronously on the calling thread.
            jsonArray = this.execute(dataView, inputParams, principal);
        }

        Workbook workbook = buildWorkbook(jsonArray, excelFields);
        if (workbook == null) {
            return new byte[0];
        }
        // If writing fails, the IOException is logged and an empty array is returned instead of
        // partial bytes.
        byte[] bytes = new byte[0];
        try (ByteArrayOutputStream os = new ByteArrayOutputStream()) {
            workbook.write(os);
            bytes = os.toByteArray();
        } catch (IOException e) {
            LOGGER.error(e.getMessage(), e);
        }
        return bytes;
    }

    /**
     * Header fields are sorted by ascending sortIndex, and that order fixes the column of each
     * field. An empty or null result gives a sheet with only the header row and default column
     * widths.
     */
    private Workbook buildWorkbook(JSONArray jsonArray, List<DataviewExportExcelFieldVo> excelFields) {
        Workbook workbook = new XSSFWorkbook();
        Sheet sheet = workbook.createSheet();

        //对自动按照显示顺序排序
        List<DataviewExportExcelFieldVo> sortedExcelFields = excelFields.stream().sorted(Comparator.comparing(DataviewExportExcelFieldVo::getSortIndex)).collect(Collectors.toList());
        if (CollectionUtils.isEmpty(jsonArray)) {
            initTitle(sheet, sortedExcelFields);
            return workbook;
        }
        initColumnWidth(sheet, sortedExcelFields.size());
        initTitle(sheet, sortedExcelFields);
        initRows(sheet, jsonArray, sortedExcelFields);
        return workbook;
    }

    /**
     * Row 0 holds the header, so record i is written to row i + 1; the first record lands on row
     * 1.
     */
    private void initRows(Sheet sheet, JSONArray jsonArray, List<DataviewExportExcelFieldVo> fields) {
        for (int i = 0; i < jsonArray.size(); i++) {
            JSONObject jsonObject = jsonArray.getJSONObject(i);
            Row row = sheet.createRow(i + 1);
            initRow(row, jsonObject, fields);
        }
    }

    /**
     * Column i takes the i-th field of the sorted list, which keeps data cells under the header
     * cells that initTitle wrote in the same order.
     */
    private void initRow(Row row, JSONObject jsonObject, List<DataviewExportExcelFieldVo> fields) {
        for (int i = 0; i < fields.size(); i++) {
            DataviewExportExcelFieldVo field = fields.get(i);
            Cell cell = row.createCell(i);
            setCellValue(cell, jsonObject, field);
        }
    }

    /**
     * Inverts the dictionary so each value maps to its key. Each comma-separated piece of the cell
     * text that equals a dictionary value is replaced by that value's key, and unmatched pieces
     * are kept. The pieces are joined with "、". Example: {"Yes":"1","No":"0"} and "1,0,3" give
     * "Yes、No、3".
     */
    private String getCellDictKey(Map<String, String> dicts, Object obj) {
        String[] values = obj.toString().split(",");
        List<String> keys = new ArrayList<>();
        // When two keys share a value, the merge function keeps the later one. Entry order depends
        // on the source map, so which key is used is not fixed here.
        Map<String, String> vDicts = dicts.entrySet().stream().collect(Collectors.toMap(Map.Entry::getValue, Map.Entry::getKey, (a, b) -> b, () -> new HashMap<>(16)));
        for (String value : values) {
            String key = vDicts.get(value);
            if (key == null) {
                keys.add(value);
            } else {
                keys.add(key);
            }
        }
        return StringUtils.join(keys, "、");
    }

    /**
     * 处理单元格的数据
     *
     * @param cell 单元格
     * @param jsonObject json数据
     * @param field 字段信息
     */
    private void setCellValue(Cell cell, JSONObject jsonObject, DataviewExportExcelFieldVo field) {
        // A missing or null value becomes an empty string. A dictionary on the field takes
        // priority over every type rule, so even numbers become text. After that, the Java type of
        // the value decides how the cell is written.
        Object obj = jsonObject.get(field.getFieldName());
        if (obj == null) {
            cell.setCellValue("");
            return;
        }
        Map<String, String> dicts = field.getDicts();
        if (dicts != null && dicts.size() > 0) {
            String key = getCellDictKey(dicts, obj);
            cell.setCellValue(key);
            return;
        }
        // Integer, Double, Float, Byte and Short are widened to double by POI's numeric setter, so
        // these cells are numeric.
        if (obj instanceof Integer) {
            cell.setCellValue((Integer) obj);
        } else if (obj instanceof Double) {
            cell.setCellValue((Double) obj);
        } else if (obj instanceof Float) {
            cell.setCellValue((Float) obj);
        } else if (obj instanceof String) {
            cell.setCellValue((String) obj);
        } else if (obj instanceof Date) {
            // Date values are written as formatted text, not as Excel date cells. The field's
            // format is used when set, otherwise the default pattern.
            String format = DEFAULT_DATE_FORMAT;
            if (StringUtils.isNotBlank(field.getFormat())) {
                format = field.getFormat();
            }
            // A new SimpleDateFormat is built for each cell. A malformed field format makes this
            // constructor throw IllegalArgumentException and stops the export.
            SimpleDateFormat dateFormat = new SimpleDateFormat(format);
            cell.setCellValue(dateFormat.format((Date) obj));
        } else if (obj instanceof Long) {
            Long data = (Long) obj;
            // A Long counts as epoch milliseconds only when the field type is exactly
            // "java.sql.Timestamp" or "java.util.Date". It is formatted in the JVM default time
            // zone, so 0 prints the epoch instant in that zone; any other Long stays numeric.
            if (Objects.equals("java.sql.Timestamp", field.getFieldType()) || Objects.equals("java.util.Date", field.getFieldType())) {
                String format = DEFAULT_DATE_FORMAT;
                if (StringUtils.isNotBlank(field.getFormat())) {
                    format = field.getFormat();
                }
                SimpleDateFormat dateFormat = new SimpleDateFormat(format);
                cell.setCellValue(dateFormat.format(data));
            } else {
                cell.setCellValue((Long) obj);
            }
        } else if (obj instanceof Boolean) {
            cell.setCellValue((Boolean) obj);
        } else if (obj instanceof BigDecimal) {
            // Converting to double can lose digits: values with more than about 15 to 17
            // significant digits are rounded in the cell.
            cell.setCellValue(((BigDecimal) obj).doubleValue());
        } else if (obj instanceof Byte) {
            cell.setCellValue((Byte) (obj));
        } else if (obj instanceof Short) {
            cell.setCellValue((Short) obj);
        } else {
            // Any other type, such as BigInteger, is written as its toString text.
            cell.setCellValue(obj.toString());
        }

    }

    /**
     * 初始化列宽,默认5000
     *
     * @param sheet sheet
     */
    private void initColumnWidth(Sheet sheet, int columnCount) {
        // Only the first columnCount columns get the fixed width; buildWorkbook skips this step
        // when there is no data.
        for (int i = 0; i < columnCount; i++) {
            sheet.setColumnWidth(i, DEFAULT_COLUMN_WIDTH);
        }
    }

    /**
     * 初始化表头标题
     */
    private void initTitle(Sheet sheet, List<DataviewExportExcelFieldVo> fields) {
        // Row 0 receives the display names in the sorted field order, and initRows starts data at
        // row 1 so this row is not overwritten.
        Row row = sheet.createRow(0);
        for (int i = 0; i < fields.size(); i++) {
            Cell cell = row.createCell(i);
            cell.setCellValue(fields.get(i).getDisplayName());
        }
    }


    /**
     * 视图数据处理
     *
     * @param dataViewParam 视图基本信息
     * @param invokeParams  传入的查询条件值信息
     * @param principal     权限信息
     * @return
     */
    private SqlAnalysis dataViewLogic(DataViewEntity dataViewParam, String dataSourceCode, Principal principal, InvokeParams invokeParams, Pageable pageable) {
        // 1. 每个获取分析数据的请求，都需要经过三种权限分析
        //    获取系统默认预定值、获取水平权限的预定值、获取垂直权限信息对象
        //    以上的权限信息可以在同一个请求中共享

        Validate.notNull(dataViewParam, "传入的数据视图不能为空，请检查!!");

        //执行第三方数据查询验证信息
        DataViewEntity dataView;
        // The data source type string chooses the SQL dialect. It comes from the driver class for
        // the main database, or from the stored data source entity otherwise.
        String dataSourceType;
        // A blank code means the main database. Only the code of the passed view is used; the
        // stored view is loaded again and must be enabled and have no data source.
        if (StringUtils.isBlank(dataSourceCode)) {
            //主数据源数据查询
            dataView = this.validateMainInfo(dataViewParam.getCode());

            // An unknown driver class gives null here, which is rejected with a message naming the
            // driver.
            DataSourceTypeEnum dataSourceTypeEnum = DataSourceTypeEnum.valueOfDriver(dataSourceProperties.getDriverClassName());
            Validate.notNull(dataSourceTypeEnum, String.format("不支持的数据库驱动类：%s", dataSourceProperties.getDriverClassName()));
            dataSourceType = dataSourceTypeEnum.getDatabase();
        } else {
            dataView = this.validateThirdInfo(dataSourceCode, dataViewParam.getCode());

            // validateThirdInfo already loaded and checked this data source; it is loaded again
            // here only to read its type.
            DataSourceEntity dataSource = this.dataSourceService.findDetailsByCode(dataSourceCode);
            Validate.notNull(dataSource, "根据传入的code值，未能获取到第三方数据源信息，请检查!!");
            dataSourceType = dataSource.getType();
        }

        Validate.notBlank(dataSourceType, "未知数据类型，请检查");
        // 2. 获取视图对象，并获取视图相关的其他信息
        Validate.notNull(dataView, "根据传入的视图Id，未能查询到视图相关信息，请检查!!");

        // 3. 获取水平权限和垂直权限
        Set<DataViewAuthHorizontalEntity> authHorizontals = this.dataViewAuthHorizontalService.findDetailsByDataViewCode(dataView.getCode());
        // Horizontal and vertical rules and the interceptor are all looked up by the stored view's
        // code, not by the code of the argument.
        Set<DataViewAuthVerticalEntity> authVerticals = this.dataViewAuthVerticalService.findDetailsByDataViewCode(dataView.getCode());
        
        //获取拦截器
        DataViewAuthInterceptorEntity interceptor = this.dataViewAuthInterceptorService.findByDataView(dataView.getCode());

        // 4. 获取系统预定义值
        Map<String, Object> sysPresets = this.sqlPresetValueAnalysis.systemPresetValues(dataView.getSystemFilters(), principal);
        // Vertical presets are keyed by Integer while system and horizontal presets are keyed by
        // String. All three are resolved against the same principal.
        Map<Integer, Object> verticalPresets = this.sqlPresetValueAnalysis.authVerticalPresetValues(authVerticals, principal);
        Map<String, Object> authHorizontalPresets = this.sqlPresetValueAnalysis.authHorizontalPresetValues(authHorizontals, principal);


        // 5. 按数据源类型构建SQL解析器
        Set<DataViewFieldEntity> allFileds = dataView.getFields();
        SqlAnalysis sqlAnalysis;
        // The type is compared case-insensitively with the enum database names. Only MySQL and
        // Oracle are built; any other type throws UnsupportedOperationException.
        if (DataSourceTypeEnum.MYSQL.getDatabase().equalsIgnoreCase(dataSourceType)) {
            sqlAnalysis = new MysqlAnalysis(dataView, dataView.getFilters(), dataView.getSystemFilters(), authHorizontals, authVerticals, invokeParams, pageable, allFileds,interceptor);
        } else if (DataSourceTypeEnum.ORACLE.getDatabase().equalsIgnoreCase(dataSourceType)) {
            sqlAnalysis = new OracleSqlAnalysis(dataView, dataView.getFilters(), dataView.getSystemFilters(), authHorizontals, authVerticals, invokeParams, pageable, allFileds,interceptor);
        } else {
            throw new UnsupportedOperationException(String.format("不支持的数据源:%s", dataSourceType));
        }
        // 传入预定值
        sqlAnalysis.setPresets(sysPresets, authHorizontalPresets, verticalPresets);
        // Returned only after setPresets has attached the three preset maps, so the repository
        // executing this analysis sees the system, horizontal and vertical values.
        return sqlAnalysis;
    }


    /**
     * 校验并执行视图原始SQL，返回解析后的视图信息
     *
     * @param dataSourceCode 第三方数据源code
     * @param dataView       视图信息
     * @return 视图信息
     */
    @Override
    public DataViewEntity executeResource(String dataSourceCode, DataViewEntity dataView) {
        //WARNING 危险sql
        this.checkSQL(dataView);
        // checkSQL runs first, so the repository is only given SQL that passed the keyword check.
        // Its result then passes through handleDataView.
        DataViewEntity dataViewEntity = dataViewEntityRepository.executeResource(dataSourceCode, dataView);
        return handleDataView(dataViewEntity);

    }

    /**
     * A null result passes through as null. A null filter set is replaced by an empty set, so
     * callers can iterate without a null check.
     */
    private DataViewEntity handleDataView(DataViewEntity dataView) {
        if (dataView == null) {
            return null;
        }
        if (dataView.getFilters() == null) {
            dataView.setFilters(Sets.newHashSet());
        }
        return dataView;
    }

    /**
     * 校验并执行视图原始SQL，返回解析后的视图信息
     *
     * @param dataView 视图信息
     * @return 视图信息
     */
    @Override
    public DataViewEntity executeResource(DataViewEntity dataView) {
        //WARNING 危险sql
        this.checkSQL(dataView);
        // Same as the third-party variant, but the repository call takes no data source code.
        DataViewEntity dataViewEntity = dataViewEntityRepository.executeResource(dataView);

        return handleDataView(dataViewEntity);
    }

    /**
     * The SQL is split on space characters only. The first token must be "select" in any case. No
     * token may equal a listed keyword or contain ";". Example: "SELECT id FROM t" passes, while
     * "select * from t;" fails on the token "t;".
     */
    private void checkSQL(DataViewEntity dataView) {
        // 简单的关键字校验，只允许select查询语句
        String[] notAllowed = {"delete", "insert", "drop", "create", "alter", ";"};
        List<String> notAllowedList = Arrays.asList(notAllowed);
        Validate.notNull(dataView, "数据视图不能为空！");
        Validate.notBlank(dataView.getSourceSql(), "原始SQL不能为空！");
        String sql = dataView.getSourceSql();
        // notBlank has already rejected null and all-space SQL, so split returns at least one
        // token here.
        List<String> words = Arrays.asList(StringUtils.split(sql, " "));
        if (!CollectionUtils.isEmpty(words)) {
            Validate.isTrue("select".equals(StringUtils.lowerCase(words.get(0))), "查询语句只允许以'select'起始的查询语句");
            words.forEach(o1 -> Validate.isTrue(!notAllowedList.contains(StringUtils.lowerCase(o1)) && !o1.contains(";"), String.format("语句中不能含有字符%s", o1)));
            Validate.isTrue(!words.get(words.size() - 1).contains(";"), "最后一个词后不能接分号");
        }

    }


    /**
     * 验证传入的第三方数据源信息
     *
     * @param dataSourceCode
     */
    private DataViewEntity validateThirdInfo(String dataSourceCode, String dataViewCode) {
        // The data source must exist and have status 1. The view, loaded with details, must also
        // have status 1 and must be bound to a data source whose code equals dataSourceCode.
        DataSourceEntity dataSourceEntity = this.dataSourceService.findDetailsByCode(dataSourceCode);
        Validate.notNull(dataSourceEntity, "根据传入的code值，未能获取到第三方数据源信息，请检查!!");
        Validate.isTrue(dataSourceEntity.getTstatus() == 1, "数据源状态是禁用状态，请检查!!");
        Validate.notBlank(dataViewCode, "传入的视图信息code不能为空，请检查!!");
        DataViewEntity dataViewEntity = this.dataViewEntityRepository.findDetailsByCode(dataViewCode);
        Validate.notNull(dataViewEntity, "根据视图code信息未能获取到视图信息，请检查!!");
        Validate.isTrue(dataViewEntity.getTstatus() == 1, "视图状态是禁用状态，请检查!!");
        Validate.notNull(dataViewEntity.getDataSource(), "当前数据视图信息有误，未能获取到第三方数据源信息，请检查!!");
        // Validate fills the %s in the message with dataSourceCode when the codes differ.
        Validate.isTrue(StringUtils.equals(dataSourceCode, dataViewEntity.getDataSource().getCode()), "传入的数据源code值%s与当前数据视图不匹配，请检查!!", dataSourceCode);
        return dataViewEntity;
    }

    /**
     * 验证主数据源信息
     *
     * @param dataViewCode
     * @return
     */
    private DataViewEntity validateMainInfo(String dataViewCode) {
        // Loads the view with findByCode, not findDetailsByCode. The view must be enabled (status
        // 1) and must have no data source, which marks it as a main-database view.
        Validate.notBlank(dataViewCode, "传入的视图信息code不能为空，请检查!!");
        DataViewEntity dataViewEntity = this.dataViewEntityRepository.findByCode(dataViewCode);
        Validate.notNull(dataViewEntity, "根据视图code信息未能获取到视图信息，请检查!!");
        Validate.isTrue(dataViewEntity.getTstatus() == 1, "视图状态是禁用状态，请检查!!");
        Validate.isTrue(null == dataViewEntity.getDataSource(), "传入的数据视图不是主数据源类型，请检查!!");
        return dataViewEntity;
    }


    @Override
    public JSONArray findByDataSourceCode(String dataSourceCode) {
        // Each row carries six columns by position: id, code, title, group id, and two counts read
        // as BigInteger. A blank code selects the repository's no-argument query.
        List<Object[]> jsonList;
        if (StringUtils.isBlank(dataSourceCode)) {
            jsonList = this.dataViewEntityRepository.findByDataSourceCode();

        } else {
            jsonList = this.dataViewEntityRepository.findByDataSourceCode(dataSourceCode);
        }

        // The flat view objects are gathered first and grouped further down under their group id.
        JSONArray jsonViewArr = new JSONArray();
        if (!CollectionUtils.isEmpty(jsonList)) {
            jsonList.forEach(e -> {
                JSONObject jsonObject = new JSONObject();
                //ID
                jsonObject.put("id", e[0].toString());
                jsonObject.put("code", e[1].toString());
                jsonObject.put("title", e[2].toString());
                jsonObject.put("datasourcegroup", e[3].toString());
                jsonObject.put("outCount", e[4] == null ? 0 : ((BigInteger) e[4]).intValue()); // 如果count值为空时就赋值为 0 避免报错
                jsonObject.put("displayCount", e[5] == null ? 0 : ((BigInteger) e[5]).intValue());
                jsonViewArr.add(jsonObject);
            });
        }

        //组合数据
        JSONArray groupArr = new JSONArray();
        // Groups are fetched with the same code, which may be blank. A null list is rejected,
        // while an empty list gives an empty result.
        List<DataViewGroupEntity> groupList = this.dataViewGroupService.findByDataSourceCode(dataSourceCode);
        Validate.notNull(groupList, "根据数据源code值未能获取到视图分组信息，请检查!!");
        groupList.forEach(e -> {
            JSONObject jsonObject = new JSONObject();
            JSONArray viewArr = new JSONArray();
            jsonObject.put("id", e.getId());
            jsonObject.put("title", e.getGroupName());
            jsonObject.put("targetTable", e.getTargetTable());
            // Each group scans the whole view list and keeps views whose "datasourcegroup" equals
            // its id. Views whose group is not in groupList appear under no group.
            if (!jsonViewArr.isEmpty()) {
                jsonViewArr.stream()
                        .filter(view -> StringUtils.equals(e.getId(), ((JSONObject) view).getString("datasourcegroup")))
                        .forEach(viewArr::add);
            }

            jsonObject.put("children", viewArr);
            groupArr.add(jsonObject);
        });
        return groupArr;
    }

    /**
     * 回显数据逻辑
     *
     * @param dataViewEntity 视图信息
     * @param invokeParams   查询参数
     * @param principal      登录凭证
     * @param primaryKey     惟一性索引标识
     * @param primaryValue   惟一性索引值数组
     * @return 返回的数据
     */
    @Override
    public JSONArray findByViewAndDataKey(DataViewEntity dataViewEntity, InvokeParams invokeParams, Principal principal, String primaryKey, JSONArray primaryValue) {
        // primaryKey is required. A null primaryValue returns null before the view is loaded. The
        // stored view is found by the argument's code.
        Validate.notBlank(primaryKey, "传入的视图primaryKey唯一性键标识不能为空!!");
        if (primaryValue == null) {
            return null;
        }
        Validate.notNull(dataViewEntity, "传入的视图参数不能为空!!");
        Validate.notBlank(dataViewEntity.getCode(), "根据传入的视图参数，未能获取视图CODE信息，请检查!!");
        DataViewEntity currrentDataView = this.dataViewEntityRepository.findByCode(dataViewEntity.getCode());
        Validate.notNull(currrentDataView, "根据视图CODE，未能获取到视图信息，请检查!!");

        //1. 获取视图中的未处理SQL
        String sql = currrentDataView.getSourceSql();
        Validate.notBlank(sql, "未能获取到视图SQL信息，请检查!!");

        //2. 获取所有静态参数的值
        Map<String, Object> sysPresets = null;
        Set<DataViewSystemEntity> systemEntities = currrentDataView.getSystemFilters();
        // System presets are computed only when the view has system filters; otherwise null is
        // passed on. No permission rules are gathered in this method, unlike dataViewLogic.
        if (!CollectionUtils.isEmpty(systemEntities)) {
            sysPresets = this.sqlPresetValueAnalysis.systemPresetValues(systemEntities, principal);
        }


        //5.进行数据回显处理
        return this.dataViewEntityRepository.executeSQLEcho(currrentDataView, invokeParams, sysPresets, primaryKey, primaryValue);
    }

    @Override
    public List<DataViewEntity> findByDataSource(String dataSourceId) {
        // A blank id returns an empty list without querying the repository.
        if (StringUtils.isBlank(dataSourceId)) {
            return Collections.emptyList();
        }
        return this.dataViewEntityRepository.findByDataSource(dataSourceId);
    }

    @Override
    public List<DataViewEntity> findByDataViewGroup(String dataViewGroupId) {
        // A blank group id returns an empty list without querying the repository.
        if (StringUtils.isBlank(dataViewGroupId)) {
            return Collections.emptyList();
        }
        return this.dataViewEntityRepository.findByDataViewGroup(dataViewGroupId);
    }

    @Override
    public DataViewEntity findByFields(String fieldsId) {
        // The finders by field, filter and system-filter id, and the code lookups below, return
        // null for a blank id before any repository call.
        if (StringUtils.isBlank(fieldsId)) {
            return null;
        }
        return this.dataViewEntityRepository.findByFields(fieldsId);
    }

    @Override
    public DataViewEntity findByFilters(String filtersId) {
        if (StringUtils.isBlank(filtersId)) {
            return null;
        }
        return this.dataViewEntityRepository.findByFilters(filtersId);
    }

    @Override
    public DataViewEntity findBySystemFilters(String systemFiltersId) {
        if (StringUtils.isBlank(systemFiltersId)) {
            return null;
        }
        return this.dataViewEntityRepository.findBySystemFilters(systemFiltersId);
    }

    @Override
    public DataViewEntity findDetailsByCode(String code) {
        if (StringUtils.isBlank(code)) {
            return null;
        }
        return this.dataViewEntityRepository.findDetailsByCode(code);
    }

    @Override
    public DataViewEntity findByCode(String code) {
        if (StringUtils.isBlank(code)) {
            return null;
        }
        return this.dataViewEntityRepository.findByCode(code);
    }

    @Override
    public Set<DataViewEntity> findDetailsByIds(String[] ids) {
        // A null or empty id array returns a new empty set instead of querying.
        if (ids == null || ids.length == 0) {
            return Sets.newHashSet();
        }
        return this.dataViewEntityRepository.findDetailsByIds(ids);
    }

    @Override
    public DataViewEntity findById(String id) {
        // A blank id returns null; an id that matches no view also returns null through orElse.
        if (StringUtils.isBlank(id)) {
            return null;
        }
        Optional<DataViewEntity> op = this.dataViewEntityRepository.findById(id);
        return op.orElse(null);
    }

    @Override
    public int countByIds(String[] ids) {
        // A null or empty id array counts as 0 without querying the repository.
        if (ids == null || ids.length <= 0) {
            return 0;
        }
        return this.dataViewEntityRepository.countByIds(ids);
    }


}
