/*
 * Records uploaded migration archives and replays the configuration they carry into the current
 * application, in two passes over the same zip. upload stores the file and registers an import
 * record with executed set to false. analysisConfig copies the stored bytes to a temporary local
 * zip and, for each known entry, counts how many serialized entities have no local match by code,
 * name or key. execute reads the same entries again, creates the missing entities and then marks
 * the record executed. Each entry is a fixed sequence of int counts followed by that many
 * serialized objects per kind, and within an entry a map from exported IDs to local IDs carries
 * references from parents created first to children read later.
 */
package com.torvevio.platform.core.service.migrate.internal;

import com.torvevio.platform.core.common.PlatformContext;
import com.torvevio.platform.core.entity.CodeRuleEntity;
import com.torvevio.platform.core.entity.DataSourceEntity;
import com.torvevio.platform.core.entity.DataViewAuthHorizontalEntity;
import com.torvevio.platform.core.entity.DataViewAuthHorizontalRelationEntity;
import com.torvevio.platform.core.entity.DataViewAuthVerticalEntity;
import com.torvevio.platform.core.entity.DataViewAuthVerticalRelationEntity;
import com.torvevio.platform.core.entity.DataViewEntity;
import com.torvevio.platform.core.entity.DataViewFieldEntity;
import com.torvevio.platform.core.entity.DataViewFilterEntity;
import com.torvevio.platform.core.entity.DataViewGroupEntity;
import com.torvevio.platform.core.entity.DataViewSystemEntity;
import com.torvevio.platform.core.entity.DictCategoryEntity;
import com.torvevio.platform.core.entity.DictEntity;
import com.torvevio.platform.core.entity.EnvironmentVariableEntity;
import com.torvevio.platform.core.entity.MigrateConfigAnalysisEntity;
import com.torvevio.platform.core.entity.MigrateImportEntity;
import com.torvevio.platform.core.entity.OrdinaryFileEntity;
import com.torvevio.platform.core.entity.RemoteServiceAddressEntity;
import com.torvevio.platform.core.entity.RemoteServiceEntity;
import com.torvevio.platform.core.entity.ScriptEntity;
import com.torvevio.platform.core.entity.UserEntity;
import com.torvevio.platform.core.repository.dynamic.DynamicDataSourceManager;
import com.torvevio.platform.core.repository.migrate.MigrateConfigAnalysisRepository;
import com.torvevio.platform.core.repository.migrate.MigrateImportRepository;
import com.torvevio.platform.core.service.CodeRuleService;
import com.torvevio.platform.core.service.DictCategoryService;
import com.torvevio.platform.core.service.DictService;
import com.torvevio.platform.core.service.EnvironmentVariableService;
import com.torvevio.platform.core.service.RemoteServiceAddressService;
import com.torvevio.platform.core.service.RemoteServiceService;
import com.torvevio.platform.core.service.ScriptService;
import com.torvevio.platform.core.service.dataview.DataSourceService;
import com.torvevio.platform.core.service.dataview.DataViewAuthHorizontalService;
import com.torvevio.platform.core.service.dataview.DataViewAuthVerticalService;
import com.torvevio.platform.core.service.dataview.DataViewFieldService;
import com.torvevio.platform.core.service.dataview.DataViewGroupService;
import com.torvevio.platform.core.service.dataview.DataViewService;
import com.torvevio.platform.core.service.file.NebulaFileService;
import com.torvevio.platform.core.service.image.FileUpdateService;
import com.torvevio.platform.core.service.migrate.MigrateImportService;
import com.torvevio.platform.rbac.server.service.UserService;
import com.torvevio.platform.rbac.server.vo.UserVo;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;
import java.nio.charset.StandardCharsets;
import java.security.Principal;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.transaction.Transactional;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.Validate;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;
import org.springframework.web.multipart.MultipartFile;

/**
 * @Description ：迁入文件信息保存服务
 */
@Service("MigrateImportService")
public class MigrateImportServiceImpl implements MigrateImportService {

    /**
     * Base directory for the temporary zip copies that saveByteToLocalFile writes under its
     * migrateImportTemp subfolder; the copies are what ZipFile opens in both passes.
     */
    @Value("${nebula.file.fileRoot}")
    private String fileRoot;

    @Autowired
    private MigrateImportRepository migrateImportRepository;

    @Autowired
    private MigrateConfigAnalysisRepository migrateConfigAnalysisRepository;

    @Autowired
    private UserService userService;

    @Autowired
    private FileUpdateService fileUpdateService;

    @Autowired
    private NebulaFileService nebulaFileService;

    @Autowired
    private DataSourceService dataSourceService;

    /**
     * Imported data sources are created through this manager, while dataSourceService is used only
     * to look existing sources up by code.
     */
    @Autowired
    private DynamicDataSourceManager dynamicDataSourceManager;

    @Autowired
    private DataViewService dataViewService;

    @Autowired
    private DataViewGroupService dataViewGroupService;

    @Autowired
    private DataViewAuthHorizontalService dataViewAuthHorizontalService;

    @Autowired
    private DataViewAuthVerticalService dataViewAuthVerticalService;

    @Autowired
    private DataViewFieldService dataViewFieldService;

    @Autowired
    private ScriptService scriptService;

    @Autowired
    private CodeRuleService codeRuleService;

    @Autowired
    private DictCategoryService dictCategoryService;

    @Autowired
    private DictService dictService;

    @Autowired
    private EnvironmentVariableService environmentVariableService;

    @Autowired
    private RemoteServiceAddressService remoteServiceAddressService;

    @Autowired
    private RemoteServiceService remoteServiceService;

    /**
     * Supplies the application name that scopes findByCondition and is stamped as projectName on
     * imported import records, sources, scripts, code rules and remote addresses.
     */
    @Autowired
    private PlatformContext platformContext;

    /**
     * Each zip entry name is looked up by both the analysis and the execute step for its kind; an
     * archive without that entry simply skips the kind in both passes.
     */
    private static final String DATA_VIEW_FILENAME = "dataview.in";

    private static final String CODE_RULE_FILENAME = "codeRule.in";

    private static final String DICT_FILENAME = "dict.in";

    private static final String ENV_FILENAME = "env.in";

    private static final String REMOTE_FILENAME = "remote.in";

    /**
     * Message shared by two checks in the horizontal-permission loop of executeDataView: a missing
     * data view and a missing field both report this text.
     */
    private static final String ERROR_MESS = "数据视图横向权限关联的数据视图不能为空！";

    /** 迁移文件中只允许出现的类型：本平台的实体和它们所持有的JDK基本类型、集合和时间 */
    private static final ObjectInputFilter MIGRATE_CLASSES = ObjectInputFilter.Config
            .createFilter("com.torvevio.platform.**;java.lang.*;java.util.*;java.sql.Timestamp;!*");

    @Override
    public Page<MigrateImportEntity> findByCondition(Map<String, Object> conditions, Pageable pageable) {
        Validate.notNull(conditions, "查询条件不能为空！");
        Validate.notNull(pageable, "分页信息不能为空！");
        // Writes projectName into the caller's map so the repository query only returns imports of
        // this application; the map must therefore be mutable, and any projectName the caller put
        // in is overwritten.
        conditions.put("projectName", this.platformContext.getAppName());
        return this.migrateImportRepository.findByConditions(pageable, conditions);
    }

    /**
     * Stores the uploaded archive through the file service under the migrate category and the
     * uploader's account, then registers it through create with executed set to false. Only the
     * first returned file entity is used; an empty list or a null first element stops the upload
     * with IllegalArgumentException from Validate.
     */
    @Transactional
    @Override
    public MigrateImportEntity upload(String code, String migrateDesc, Principal currentUser, MultipartFile file) {
        Validate.notNull(file, "上传文件不能为空！");
        Validate.notBlank(code, "上次编码不能为空！");
        Validate.notNull(currentUser, "当前登录信息不能为空！");
        MigrateImportEntity migrateImportEntity = new MigrateImportEntity();
        migrateImportEntity.setCode(code);
        migrateImportEntity.setCreateTime(new Date());
        migrateImportEntity.setExecuted(false);
        /** 获取当前用户信息 */
        migrateImportEntity.setCreator(this.getCurrentUser(currentUser.getName()));
        migrateImportEntity.setOriginalFileName(file.getOriginalFilename());
        // fileUpload takes a batch of files, so the single upload is wrapped in a one-element
        // array.
        MultipartFile[] files = new MultipartFile[] { file };
        /** 上传文件 */
        List<OrdinaryFileEntity> ordinaryFileEntities = this.fileUpdateService
                .fileUpload("migrate", currentUser.getName(), null, files);
        Validate.notEmpty(ordinaryFileEntities, "保存上传文件失败，请检查！");
        OrdinaryFileEntity fileEntity = ordinaryFileEntities.get(0);
        Validate.notNull(fileEntity, "上次文件保存返回结果不能为空！");
        // The stored file name and relative directory are what analysisConfig and execute later
        // pass to readFileContent to fetch the bytes; the uploader's own name is kept separately
        // in originalFileName.
        migrateImportEntity.setFileName(fileEntity.getFileName());
        migrateImportEntity.setRelativeLocal(fileEntity.getRelativeLocal());
        migrateImportEntity.setMigrateDesc(migrateDesc);
        return this.create(migrateImportEntity);
    }

    /**
     * 保存迁入数据
     *
     * @param migrateImportEntity 迁入记录
     */
    @Transactional
    @Override
    public MigrateImportEntity create(MigrateImportEntity migrateImportEntity) {
        // Import codes are unique: the lookup below rejects a second record with the same code
        // before any of the other required fields are checked.
        Validate.notBlank(migrateImportEntity.getCode(), "新增迁入文件的编号不能为空！");
        MigrateImportEntity existCode = this.migrateImportRepository.findByCode(migrateImportEntity.getCode());
        Validate.isTrue(null == existCode, "迁入文件编号已存在，请检查！");
        Validate.notNull(migrateImportEntity.getCreateTime(), "保存记录时，导入时间不能为空！");
        Validate.notBlank(migrateImportEntity.getRelativeLocal(), "迁入文件在本地路径不能为空！");
        Validate.notBlank(migrateImportEntity.getFileName(), "迁入文件重命名后的文件名字不能为空！");
        Validate.notNull(migrateImportEntity.getCreator(), "迁入文件上传人不能为空！");
        Validate.notNull(migrateImportEntity.getCreateTime(), "迁入文件上传时间不能为空！");
        Validate.notNull(migrateImportEntity.getExecuted(), "迁入文件任务是否被执行不能为空！");
        /** 设置项目名 */
        migrateImportEntity.setProjectName(this.platformContext.getAppName());
        // projectName is set just before saving, so any value already on the entity is replaced by
        // the current application name.
        return this.migrateImportRepository.save(migrateImportEntity);
    }

    /**
     * 执行上传文件——解析配置数据
     *
     * @param migrateImportId 迁入文件ID
     * @param currentUser     当前用户信息
     * @return 解析配置信息
     */
    @Transactional
    @Override
    public MigrateConfigAnalysisEntity analysisConfig(String migrateImportId, Principal currentUser) {
        Validate.notBlank(migrateImportId, "迁入上传ID不能为空！");
        Validate.notNull(migrateImportId, "迁入上传ID不能为空！");
        Optional<MigrateImportEntity> importEntityOp = this.migrateImportRepository.findById(migrateImportId);
        MigrateImportEntity importEntity = importEntityOp.orElse(null);
        Validate.notNull(importEntity, "上传记录信息不能为空！");
        // result collects, per kind, the declared total from each entry header and the number of
        // items that would be created; the analysis helpers fill it in place and nothing else is
        // written until it is saved.
        MigrateConfigAnalysisEntity result = new MigrateConfigAnalysisEntity();
        String fileName = importEntity.getFileName();
        String relativeLocal = importEntity.getRelativeLocal();
        /** 获取文件二进制流 */
        byte[] fileBytes = this.nebulaFileService.readFileContent(relativeLocal, fileName);
        // ZipFile needs a file on disk, so the stored bytes are copied to a new uuid-named local
        // file on every call.
        File localFile = this.saveByteToLocalFile(fileBytes);
        /** 读取存储到服务器本地的zip文件 */
        try (ZipFile zipFile = new ZipFile(localFile)) {
            /** 解析zip文件中的数据视图文件 */
            this.analysisDataView(zipFile, result);
            /** 解析zip文件中的脚本和编码规则文件 */
            this.analysisCodeRule(zipFile, result);
            /** 解析zip文件中的字典文件 */
            this.analysisDict(zipFile, result);
            /** 解析zip文件中的环境变量文件 */
            this.analysisEnv(zipFile, result);
            /** 解析zip文件中的远程服务文件 */
            this.analysisRemote(zipFile, result);
            // Links the analysis to its import record so findConfigAnalysisByImport can return it;
            // each call saves a new analysis, so one import can gather several.
            result.setMigrateImportEntity(importEntity);
            result.setCreateTime(new Date());
            result.setExecutor(this.getCurrentUser(currentUser.getName()));
            return this.migrateConfigAnalysisRepository.save(result);
        } catch (IOException | ClassNotFoundException e) {
            // A class rejected by MIGRATE_CLASSES surfaces as InvalidClassException, an
            // IOException, so it is reported here together with read failures and unknown classes,
            // rethrown as IllegalArgumentException carrying the cause message.
            throw new IllegalArgumentException("解析迁入基础配置数据信息失败，原因：" + e.getMessage());
        }
    }

    /**
     * 执行上传迁入文件
     *
     * @param migrateImportId 迁入文件ID
     * @param currentUser     当前用户信息
     */
    @Transactional
    @Override
    public MigrateImportEntity execute(String migrateImportId, Principal currentUser) {
        // Runs the five replay steps in a fixed order inside one transaction; each step reads its
        // own entry and keeps its own ID map, so no step depends on the results of another.
        Validate.notBlank(migrateImportId, "迁移文件ID不能为空！");
        Optional<MigrateImportEntity> importEntityOp = this.migrateImportRepository.findById(migrateImportId);
        MigrateImportEntity importEntity = importEntityOp.orElse(null);
        Validate.notNull(importEntity, "上传记录信息不能为空！");
        String fileName = importEntity.getFileName();
        String relativeLocal = importEntity.getRelativeLocal();
        /** 获取文件二进制流 */
        byte[] fileBytes = this.nebulaFileService.readFileContent(relativeLocal, fileName);
        // Like analysisConfig, this writes a fresh local copy of the archive before opening it as
        // a zip.
        File localFile = this.saveByteToLocalFile(fileBytes);
        /** 读取存储到服务器本地的zip文件 */
        try (ZipFile zipFile = new ZipFile(localFile)) {
            /** 解析zip文件中的数据视图文件 */
            this.executeDataView(zipFile, currentUser);
            /** 解析zip文件中的脚本和编码规则文件 */
            this.executeCodeRule(zipFile);
            /** 解析zip文件中的字典文件 */
            this.executeDict(zipFile);
            /** 解析zip文件中的环境变量文件 */
            this.executeEnv(zipFile, currentUser);
            /** 解析zip文件中的远程服务文件 */
            this.executeRemoteService(zipFile);
            /** 设置为已执行 */
            importEntity.setExecuted(true);
            // Executed flag, executor and time are set only after all five steps finish; a failure
            // in any step skips them and the runtime exception leaves the @Transactional method,
            // which by default rolls back the work done so far.
            importEntity.setExecutor(this.getCurrentUser(currentUser.getName()));
            importEntity.setExecuteTime(new Date());
        } catch (IOException | ClassNotFoundException e) {
            // Checked read errors, including classes rejected by the filter, become
            // IllegalArgumentException so they count as runtime failures of the transaction.
            throw new IllegalArgumentException("执行迁入基础配置数据信息失败，原因：" + e.getMessage());
        }
        // The record is saved after the try block, so this line runs only when every step
        // succeeded.
        return this.migrateImportRepository.save(importEntity);
    }

    @Override
    public Set<MigrateConfigAnalysisEntity> findConfigAnalysisByImport(String importId) {
        // A blank import ID returns an empty set without querying the repository.
        if (StringUtils.isBlank(importId)) {
            return Collections.emptySet();
        }
        return this.migrateConfigAnalysisRepository.findByImportId(importId);
    }

    /**
     * Turns an account name into a UserEntity holding only the user's ID, enough to set a creator
     * or executor reference; an unknown account fails Validate with IllegalArgumentException. Each
     * call performs its own lookup, so executeEnv looks the same account up twice per created
     * variable.
     */
    private UserEntity getCurrentUser(String account) {
        UserVo userVo = this.userService.findByAccount(account);
        Validate.notNull(userVo, "上传模板信息时未找到当前用户信息，请检查！");
        UserEntity userEntity = new UserEntity();
        userEntity.setId(userVo.getId());
        return userEntity;
    }

    /**
     * Counts the dataview entry without writing anything. The entry starts with five ints
     * (sources, groups, views, horizontal and vertical permissions) and then holds the objects in
     * that same order, so every object of one kind must be read before the next kind even when it
     * is not counted. For example, a header of 2, 1, 3, 0, 0 means two DataSourceEntity reads, one
     * group read and three view reads.
     */
    private void analysisDataView(ZipFile zipFile, MigrateConfigAnalysisEntity result)
            throws IOException, ClassNotFoundException {
        ZipEntry dataViewEntry = zipFile.getEntry(DATA_VIEW_FILENAME);
        if (dataViewEntry == null) {
            return;
        }
        InputStream is = zipFile.getInputStream(dataViewEntry);
        ObjectInputStream ois = new ObjectInputStream(is);
        // The filter is installed before the first readObject so every deserialized class,
        // including nested ones, is checked against the allowed patterns; the header ints are
        // primitives and are not filtered.
        ois.setObjectInputFilter(MIGRATE_CLASSES);
        /** 数据源实体数量 */
        Integer dataSourceNum = (Integer) ois.readInt();
        /** 数据视图分组数量 */
        Integer dataGroupNum = (Integer) ois.readInt();
        /** 数据视图数量 */
        Integer dataViewNum = (Integer) ois.readInt();
        /** 数据横向权限关联数量 */
        Integer dataAuthHorNum = (Integer) ois.readInt();
        /** 数据纵向权限关联数量 */
        Integer dataAuthVerNum = (Integer) ois.readInt();
        // These totals come straight from the header, while the create counters below only grow
        // for non-null objects with no local match.
        result.setDataviewSourceNum(dataSourceNum);
        result.setDataviewGroupNum(dataGroupNum);
        result.setDataviewNum(dataViewNum);
        result.setDataviewAuthHorNum(dataAuthHorNum);
        result.setDataviewAuthVerNum(dataAuthVerNum);
        /** 循环解析数据源信息 */
        for (int i = 0; dataSourceNum != null && i < dataSourceNum; i++) {
            DataSourceEntity sourceEntity = (DataSourceEntity) ois.readObject();
            if (sourceEntity != null) {
                /** 验证现在的编码是否已经存在 */
                DataSourceEntity existSource = this.dataSourceService.findDetailsByCode(sourceEntity.getCode());
                // A source counts as new only when no source with the same code exists, the same
                // condition executeDataView uses to create one.
                if (existSource == null) {
                    result.setDataviewSourceCreate(result.getDataviewSourceCreate() + 1);
                }
            }
        }
        /** 循环解析数据分组信息 */
        for (int i = 0; dataGroupNum != null && i < dataGroupNum; i++) {
            DataViewGroupEntity groupEntity = (DataViewGroupEntity) ois.readObject();
            if (groupEntity != null) {
                /** 验证现在的编码是否已经存在 */
                DataViewGroupEntity existGroup = this.dataViewGroupService.findByCode(groupEntity.getCode());
                // Groups are matched by code, as in executeDataView.
                if (existGroup == null) {
                    result.setDataviewGroupCreate(result.getDataviewGroupCreate() + 1);
                }
            }
        }
        /** 循环解析数据视图信息 */
        for (int i = 0; dataViewNum != null && i < dataViewNum; i++) {
            DataViewEntity dataView = (DataViewEntity) ois.readObject();
            if (dataView != null) {
                DataViewEntity existDataview = this.dataViewService.findByCode(dataView.getCode());
                // Views are matched by code; an existing view with that code means the imported
                // one would only be mapped, not created.
                if (existDataview == null) {
                    result.setDataviewCreate(result.getDataviewCreate() + 1);
                }
            }
        }
        /** 循环解析数据横向权限关联信息 */
        for (int i = 0; dataAuthHorNum != null && i < dataAuthHorNum; i++) {
            DataViewAuthHorizontalEntity horizontalEntity = (DataViewAuthHorizontalEntity) ois.readObject();
            if (horizontalEntity != null) {
                // Permission entries have no existence check, so every non-null one counts as
                // created, matching executeDataView, which creates each of them.
                result.setDataviewAuthHorCreate(result.getDataviewAuthHorCreate() + 1);
            }
        }
        /** 循环解析数据视图纵向权限关联信息 */
        for (int i = 0; dataAuthVerNum != null && i < dataAuthVerNum; i++) {
            DataViewAuthVerticalEntity verticalEntity = (DataViewAuthVerticalEntity) ois.readObject();
            if (verticalEntity != null) {
                result.setDataviewAuthVerCreate(result.getDataviewAuthVerCreate() + 1);
            }
        }
    }

    /**
     * Counts the codeRule entry: two ints (scripts, then code rules) followed by the scripts and
     * then the rules. Scripts are matched by name and rules by rule code only; executeCodeRule
     * also requires that no rule has the same name and that the rule references a script, so a
     * rule counted here is not always created there.
     */
    private void analysisCodeRule(ZipFile zipFile, MigrateConfigAnalysisEntity result)
            throws IOException, ClassNotFoundException {
        ZipEntry codeRuleEntry = zipFile.getEntry(CODE_RULE_FILENAME);
        if (codeRuleEntry == null) {
            return;
        }
        InputStream is = zipFile.getInputStream(codeRuleEntry);
        ObjectInputStream ois = new ObjectInputStream(is);
        ois.setObjectInputFilter(MIGRATE_CLASSES);
        /** 脚本数量 */
        Integer scriptNum = (Integer) ois.readInt();
        /** 编码规则数量 */
        Integer codeRuleNum = (Integer) ois.readInt();
        // The header totals are stored whether or not any item would be created.
        result.setScriptNum(scriptNum);
        result.setCodeRuleNum(codeRuleNum);
        /** 循环解析脚本 */
        for (int i = 0; scriptNum != null && i < scriptNum; i++) {
            ScriptEntity scriptEntity = (ScriptEntity) ois.readObject();
            if (scriptEntity != null) {
                /** 验证现在的名字是否已经存在 */
                ScriptEntity existName = this.scriptService.findByName(scriptEntity.getName());
                if (existName == null) {
                    result.setScriptCreate(result.getScriptCreate() + 1);
                }
            }
        }
        /** 循环解析编码规则 */
        for (int i = 0; codeRuleNum != null && i < codeRuleNum; i++) {
            CodeRuleEntity codeRuleEntity = (CodeRuleEntity) ois.readObject();
            if (codeRuleEntity != null) {
                /** 验证现在的编码是否已经存在 */
                CodeRuleEntity existCode = this.codeRuleService.findByRuleCode(codeRuleEntity.getRuleCode());
                if (existCode == null) {
                    result.setCodeRuleCreate(result.getCodeRuleCreate() + 1);
                }
            }
        }
    }

    /**
     * Counts the dict entry: two ints (categories, then dictionaries) followed by the categories
     * and then the dictionaries, matched by category code and dictionary code respectively.
     */
    private void analysisDict(ZipFile zipFile, MigrateConfigAnalysisEntity result)
            throws IOException, ClassNotFoundException {
        ZipEntry dictEntry = zipFile.getEntry(DICT_FILENAME);
        if (dictEntry == null) {
            return;
        }
        InputStream is = zipFile.getInputStream(dictEntry);
        ObjectInputStream ois = new ObjectInputStream(is);
        ois.setObjectInputFilter(MIGRATE_CLASSES);
        /** 字典分组数量 */
        Integer dictCateNum = (Integer) ois.readInt();
        /** 字典数量 */
        Integer dictNum = (Integer) ois.readInt();
        result.setDictCateNum(dictCateNum);
        result.setDictNum(dictNum);
        for (int i = 0; dictCateNum != null && i < dictCateNum; i++) {
            DictCategoryEntity dictCategory = (DictCategoryEntity) ois.readObject();
            if (dictCategory != null) {
                /** 验证现在的编码是否已经存在 */
                DictCategoryEntity existDictCategory = this.dictCategoryService.findByCode(dictCategory.getCateCode());
                if (existDictCategory == null) {
                    result.setDictCateCreate(result.getDictCateCreate() + 1);
                }
            }
        }
        /** 循环解析字典 */
        for (int i = 0; dictNum != null && i < dictNum; i++) {
            DictEntity dictEntity = (DictEntity) ois.readObject();
            if (dictEntity != null) {
                /** 验证现在的编码是否已经存在 */
                DictEntity existDictEntity = this.dictService.findByDictCode(dictEntity.getDictCode());
                if (existDictEntity == null) {
                    result.setDictCreate(result.getDictCreate() + 1);
                }
            }
        }
    }

    /**
     * Counts the env entry: one int followed by that many variables; a variable counts as new only
     * when neither its code nor its key exists, the same condition executeEnv uses.
     */
    private void analysisEnv(ZipFile zipFile, MigrateConfigAnalysisEntity result)
            throws IOException, ClassNotFoundException {
        ZipEntry envEntry = zipFile.getEntry(ENV_FILENAME);
        if (envEntry == null) {
            return;
        }
        InputStream is = zipFile.getInputStream(envEntry);
        ObjectInputStream ois = new ObjectInputStream(is);
        ois.setObjectInputFilter(MIGRATE_CLASSES);
        /** 环境变量数量 */
        Integer envNum = (Integer) ois.readInt();
        result.setEnvNum(envNum);
        for (int i = 0; envNum != null && i < envNum; i++) {
            EnvironmentVariableEntity env = (EnvironmentVariableEntity) ois.readObject();
            if (env != null) {
                EnvironmentVariableEntity existCode = this.environmentVariableService.findByCode(env.getParamCode());
                EnvironmentVariableEntity existKey = this.environmentVariableService.findByKey(env.getParamKey());
                if (existCode == null && existKey == null) {
                    result.setEnvCreate(result.getEnvCreate() + 1);
                }
            }
        }
    }

    /**
     * Counts the remote entry: two ints (addresses, then services) followed by the addresses and
     * then the services, each matched by its code.
     */
    private void analysisRemote(ZipFile zipFile, MigrateConfigAnalysisEntity result)
            throws IOException, ClassNotFoundException {
        ZipEntry remoteEntry = zipFile.getEntry(REMOTE_FILENAME);
        if (remoteEntry == null) {
            return;
        }
        InputStream is = zipFile.getInputStream(remoteEntry);
        ObjectInputStream ois = new ObjectInputStream(is);
        ois.setObjectInputFilter(MIGRATE_CLASSES);
        /** 服务地址数量 */
        Integer remoteAddressNum = (Integer) ois.readInt();
        /** 远程服务数量 */
        Integer remoteServiceNum = (Integer) ois.readInt();
        result.setRemoteAddressNum(remoteAddressNum);
        result.setRemoteServiceNum(remoteServiceNum);
        /** 循环解析远程地址 */
        for (int i = 0; remoteAddressNum != null && i < remoteAddressNum; i++) {
            RemoteServiceAddressEntity address = (RemoteServiceAddressEntity) ois.readObject();
            if (address != null) {
                /** 验证现有的编码是否已经存在 */
                RemoteServiceAddressEntity existAddress = this.remoteServiceAddressService
                        .findByCode(address.getCode());
                if (existAddress == null) {
                    result.setRemoteAddressCreate(result.getRemoteAddressCreate() + 1);
                }
            }
        }
        /** 循环解析远程服务 */
        for (int i = 0; remoteServiceNum != null && i < remoteServiceNum; i++) {
            RemoteServiceEntity service = (RemoteServiceEntity) ois.readObject();
            if (service != null) {
                /** 验证现有的编码是否已经存在 */
                RemoteServiceEntity existService = this.remoteServiceService.findByCode(service.getCode());
                if (existService == null) {
                    result.setRemoteServiceCreate(result.getRemoteServiceCreate() + 1);
                }
            }
        }
    }

    /**
     * Replays the dataview entry in dependency order: sources, then groups that point to sources,
     * then views that point to sources and groups, then horizontal and vertical permissions that
     * point to views and fields. idmap maps each exported ID to the local ID, whether the row was
     * created or found by code, so later kinds can rewrite their references. Example: exported
     * source s1 matching an existing source x9 stores s1 to x9, and a group pointing at s1 is
     * saved pointing at x9.
     */
    private void executeDataView(ZipFile zipFile, Principal currentUser) throws IOException, ClassNotFoundException {
        ZipEntry dataViewEntry = zipFile.getEntry(DATA_VIEW_FILENAME);
        if (dataViewEntry == null) {
            return;
        }
        /** 存储导入前ID与导入后ID的关系 */
        Map<String, String> idmap = new HashMap<>();
        InputStream is = zipFile.getInputStream(dataViewEntry);
        ObjectInputStream ois = new ObjectInputStream(is);
        ois.setObjectInputFilter(MIGRATE_CLASSES);
        /** 数据源实体数量 */
        Integer dataSourceNum = (Integer) ois.readInt();
        /** 数据视图分组数量 */
        Integer dataGroupNum = (Integer) ois.readInt();
        /** 数据视图数量 */
        Integer dataViewNum = (Integer) ois.readInt();
        /** 数据横向权限关联数量 */
        Integer dataAuthHorNum = (Integer) ois.readInt();
        /** 数据纵向权限关联数量 */
        Integer dataAuthVerNum = (Integer) ois.readInt();
        /** 循环解析数据源信息 */
        for (int i = 0; dataSourceNum != null && i < dataSourceNum; i++) {
            DataSourceEntity sourceEntity = (DataSourceEntity) ois.readObject();
            if (sourceEntity != null) {
                /** 验证现在的编码是否已经存在 */
                DataSourceEntity existSource = this.dataSourceService.findDetailsByCode(sourceEntity.getCode());
                if (existSource == null) {
                    String oldSourceId = sourceEntity.getId();
                    // Clearing the ID lets the row be stored with a newly generated ID; the
                    // exported ID is kept in oldSourceId for the map.
                    sourceEntity.setId(null);
                    sourceEntity.setProjectName(this.platformContext.getAppName());
                    sourceEntity = this.dynamicDataSourceManager.create(sourceEntity);
                    // Flushing writes the pending insert through the shared persistence context
                    // before the next object is handled, so later lookups in this transaction see
                    // the new row.
                    this.migrateImportRepository.flush();
                    idmap.put(oldSourceId, sourceEntity.getId());
                } else {
                    // An existing match still records the exported ID, so groups and views that
                    // reference it resolve to the local source.
                    idmap.put(sourceEntity.getId(), existSource.getId());
                }
            }
        }
        /** 循环解析数据源分组信息 */
        for (int i = 0; dataGroupNum != null && i < dataGroupNum; i++) {
            DataViewGroupEntity groupEntity = (DataViewGroupEntity) ois.readObject();
            if (groupEntity != null) {
                DataViewGroupEntity existGroup = this.dataViewGroupService.findByCode(groupEntity.getCode());
                if (existGroup != null) {
                    idmap.put(groupEntity.getId(), existGroup.getId());
                } else {
                    String oldGroupId = groupEntity.getId();
                    groupEntity.setId(null);
                    DataSourceEntity oldSource = groupEntity.getDataSource();
                    if (oldSource != null) {
                        // Rewrites the group's source reference in place from the map; it relies
                        // on the source loop having recorded that exported ID, otherwise the
                        // reference ends up with a null ID.
                        oldSource.setId(idmap.get(oldSource.getId()));
                        groupEntity.setDataSource(oldSource);
                    }
                    groupEntity = this.dataViewGroupService.create(groupEntity, false);
                    this.migrateImportRepository.flush();
                    // The group's exported ID is mapped to the new ID so views read later can
                    // point at it.
                    idmap.put(oldGroupId, groupEntity.getId());
                }
            }
        }
        /** 循环解析数据视图信息 */
        for (int i = 0; dataViewNum != null && i < dataViewNum; i++) {
            DataViewEntity dataView = (DataViewEntity) ois.readObject();
            if (dataView != null) {
                DataViewEntity existDataView = this.dataViewService.findByCode(dataView.getCode());
                // Only a view whose code is unknown is created; an existing one is just mapped so
                // permissions still resolve.
                if (existDataView == null) {
                    /** 获取到旧的ID */
                    String oldDataViewId = dataView.getId();
                    /** 清空ID，存储时生成新的ID */
                    dataView.setId(null);
                    /** 设置数据源ID */
                    DataSourceEntity dataSource = dataView.getDataSource();
                    if (dataSource != null) {
                        DataSourceEntity oldDataSource = dataSource;
                        /** 获取新旧ID映射值 */
                        String newDataSourceId = idmap.get(oldDataSource.getId());
                        // The view's source reference gets the local ID recorded by the source
                        // loop.
                        dataSource.setId(newDataSourceId);
                        dataView.setDataSource(dataSource);
                    }
                    /** 设置数据视图分组ID */
                    DataViewGroupEntity dataViewGroup = dataView.getDataViewGroup();
                    if (dataViewGroup != null) {
                        DataViewGroupEntity oldDataViewGroup = dataViewGroup;
                        /** 获取新旧ID映射值 */
                        String newDataViewGroupId = idmap.get(oldDataViewGroup.getId());
                        // The view's group reference gets the local ID recorded by the group loop.
                        dataViewGroup.setId(newDataViewGroupId);
                        dataView.setDataViewGroup(dataViewGroup);
                    }
                    /** 移除各个项目的id */
                    this.removeDataViewItemId(dataView);
                    // Child item IDs were cleared just before, so the fields, filters and system
                    // filters are saved as new rows along with the view.
                    dataView = this.dataViewService.create(dataView, true);
                    this.migrateImportRepository.flush();
                    // Maps the exported view ID to the new one for the permission loops below.
                    idmap.put(oldDataViewId, dataView.getId());
                } else {
                    idmap.put(dataView.getId(), existDataView.getId());
                }
            }
        }
        /** 循环解析数据横向权限关联信息 */
        for (int i = 0; dataAuthHorNum != null && i < dataAuthHorNum; i++) {
            DataViewAuthHorizontalEntity horizontalEntity = (DataViewAuthHorizontalEntity) ois.readObject();
            if (horizontalEntity != null) {
                /** 重新设置横向权限数据视图 */
                DataViewEntity oldDataView = horizontalEntity.getDataView();
                Validate.notNull(oldDataView, ERROR_MESS);
                // A fresh entity carrying only the mapped ID replaces the deserialized view, so
                // only the reference, not the exported view's other state, reaches create.
                DataViewEntity newDataView = new DataViewEntity();
                newDataView.setId(idmap.get(oldDataView.getId()));
                horizontalEntity.setDataView(newDataView);
                /** 重新设置横向权限字段 */
                DataViewFieldEntity oldFieldEntity = horizontalEntity.getField();
                Validate.notNull(oldFieldEntity, ERROR_MESS);
                // The field is resolved by code in the local database, which by now includes
                // fields created with the imported views.
                DataViewFieldEntity newFieldEntity = this.dataViewFieldService.findByCode(oldFieldEntity.getCode());
                horizontalEntity.setField(newFieldEntity);
                /** 重新设置横向权限关联 */
                Set<DataViewAuthHorizontalRelationEntity> relations = horizontalEntity.getAuthRelations();
                if (!CollectionUtils.isEmpty(relations)) {
                    for (DataViewAuthHorizontalRelationEntity relation : relations) {
                        // Relation IDs are cleared so each relation is inserted as a new row under
                        // the new permission.
                        relation.setId(null);
                    }
                    horizontalEntity.setAuthRelations(relations);
                }
                // The permission service creates from a set, so each permission is passed alone in
                // a one-element set and flushed before the next one is read.
                Set<DataViewAuthHorizontalEntity> sets = new HashSet<>();
                horizontalEntity.setId(null);
                sets.add(horizontalEntity);
                this.dataViewAuthHorizontalService.create(sets);
                this.migrateImportRepository.flush();
            }
        }
        /** 循环解析数据视图纵向权限关联信息 */
        for (int i = 0; dataAuthVerNum != null && i < dataAuthVerNum; i++) {
            DataViewAuthVerticalEntity verticalEntity = (DataViewAuthVerticalEntity) ois.readObject();
            if (verticalEntity != null) {
                /** 重新设置纵向权限数据视图 */
                DataViewEntity oldDataView = verticalEntity.getDataView();
                Validate.notNull(oldDataView, "数据视图纵向权限关联的数据视图不能为空！");
                DataViewEntity newDataView = new DataViewEntity();
                // Like the horizontal loop, the vertical permission gets a stub view holding only
                // the mapped local ID.
                newDataView.setId(idmap.get(oldDataView.getId()));
                verticalEntity.setDataView(newDataView);
                /** 重新设置纵向权限关联 */
                Set<DataViewAuthVerticalRelationEntity> relations = verticalEntity.getAuthRelations();
                if (!CollectionUtils.isEmpty(relations)) {
                    for (DataViewAuthVerticalRelationEntity relation : relations) {
                        relation.setId(null);
                    }
                    verticalEntity.setAuthRelations(relations);
                }
                /** 重新设置展示字段 */
                Set<DataViewFieldEntity> displayFields = verticalEntity.getDisplayFields();
                Set<DataViewFieldEntity> newDisplayFields = new HashSet<>();
                if (!CollectionUtils.isEmpty(displayFields)) {
                    for (DataViewFieldEntity displayField : displayFields) {
                        // Each display field must exist locally under its code; a missing one
                        // aborts the import with IllegalArgumentException.
                        DataViewFieldEntity newDisplayField = this.dataViewFieldService.findByCode(displayField.getCode());
                        Validate.notNull(newDisplayField, "未找到纵向数据视图关联的displayFields在新环境中的实体!");
                        newDisplayFields.add(newDisplayField);
                    }
                    // Display fields are replaced only when the exported set is non-empty; a null
                    // or empty set stays as deserialized.
                    verticalEntity.setDisplayFields(newDisplayFields);
                }
                Set<DataViewAuthVerticalEntity> sets = new HashSet<>();
                verticalEntity.setId(null);
                sets.add(verticalEntity);
                this.dataViewAuthVerticalService.create(sets);
                this.migrateImportRepository.flush();
            }
        }
    }

    /**
     * Nulls the IDs of a view's fields, filters and system filters so they are stored as new rows;
     * null or empty collections are skipped.
     */
    private void removeDataViewItemId(DataViewEntity dataViewEntity) {
        Validate.notNull(dataViewEntity, "插入的数据视图不能为空！");
        if (!CollectionUtils.isEmpty(dataViewEntity.getFields())) {
            for (DataViewFieldEntity field : dataViewEntity.getFields()) {
                field.setId(null);
            }
        }
        if (!CollectionUtils.isEmpty(dataViewEntity.getFilters())) {
            for (DataViewFilterEntity filter : dataViewEntity.getFilters()) {
                filter.setId(null);
            }
        }
        if (!CollectionUtils.isEmpty(dataViewEntity.getSystemFilters())) {
            for (DataViewSystemEntity system : dataViewEntity.getSystemFilters()) {
                system.setId(null);
            }
        }

    }

    /**
     * Replays the codeRule entry: scripts first, then code rules that reference scripts by name.
     * Each new script's content is not in the serialized object but in its own zip entry, found
     * from the script's file code and file name.
     */
    private void executeCodeRule(ZipFile zipFile) throws IOException, ClassNotFoundException {
        ZipEntry codeRuleEntry = zipFile.getEntry(CODE_RULE_FILENAME);
        if (codeRuleEntry == null) {
            return;
        }
        Map<String, String> idmap = new HashMap<>();
        InputStream is = zipFile.getInputStream(codeRuleEntry);
        ObjectInputStream ois = new ObjectInputStream(is);
        ois.setObjectInputFilter(MIGRATE_CLASSES);
        /** 脚本数量 */
        Integer scriptNum = (Integer) ois.readInt();
        /** 编码规则数量 */
        Integer codeRuleNum = (Integer) ois.readInt();
        /** 循环解析脚本 */
        for (int i = 0; scriptNum != null && i < scriptNum; i++) {
            ScriptEntity scriptEntity = (ScriptEntity) ois.readObject();
            if (scriptEntity != null) {
                /** 验证现在的名字是否已经存在 */
                ScriptEntity existName = this.scriptService.findByName(scriptEntity.getName());
                if (existName == null) {
                    // A single leading slash or backslash is removed because zip entry names are
                    // relative; for example file code /rules/a with file name gen.js gives the
                    // entry rules/a/gen.js.
                    Boolean startWith = StringUtils.startsWith(scriptEntity.getFileCode(), "/")
                            || StringUtils.startsWith(scriptEntity.getFileCode(), "\\");
                    String filePath = Boolean.TRUE.equals(startWith) ?
                            scriptEntity.getFileCode().substring(1) : scriptEntity.getFileCode();
                    String fullScriptFilePath = StringUtils.join(
                            new String[] { filePath, "/", scriptEntity.getFileName() });
                    ZipEntry scriptFile = zipFile.getEntry(fullScriptFilePath);
                    InputStream inputStream = zipFile.getInputStream(scriptFile);
                    byte[] bytes = IOUtils.toByteArray(inputStream);
                    // The script content is decoded as UTF-8 and handed to create together with
                    // the entity.
                    String scriptContent = new String(bytes, StandardCharsets.UTF_8);
                    String oldScriptId = scriptEntity.getId();
                    scriptEntity.setId(null);
                    // Only scripts whose name is unknown reach this point; existing scripts are
                    // neither replaced nor updated.
                    scriptEntity.setProjectName(this.platformContext.getAppName());
                    scriptEntity = this.scriptService.create(scriptEntity, scriptContent);
                    this.migrateImportRepository.flush();
                    idmap.put(oldScriptId, scriptEntity.getId());
                }
            }
        }
        /** 循环解析编码规则 */
        for (int i = 0; codeRuleNum != null && i < codeRuleNum; i++) {
            CodeRuleEntity codeRuleEntity = (CodeRuleEntity) ois.readObject();
            if (codeRuleEntity != null) {
                /** 验证现在的编码和名字是否已经存在 */
                CodeRuleEntity existCode = this.codeRuleService.findByRuleCode(codeRuleEntity.getRuleCode());
                CodeRuleEntity existName = this.codeRuleService.findByRuleName(codeRuleEntity.getRuleName());
                ScriptEntity script = codeRuleEntity.getScript();
                // A rule is created only when both its code and its name are free and it
                // references a script; otherwise it is skipped with no error.
                if (existCode == null && existName == null && script != null) {
                    // The exported script reference is swapped for the local script with the same
                    // name, either created in the loop above or already present.
                    script = this.scriptService.findByName(script.getName());
                    codeRuleEntity.setScript(script);
                    codeRuleEntity.setId(null);
                    codeRuleEntity.setProjectName(this.platformContext.getAppName());
                    this.codeRuleService.create(codeRuleEntity);
                    this.migrateImportRepository.flush();
                }
            }
        }
    }

    /**
     * Replays the dict entry: categories first, then dictionaries. idMaps maps exported category
     * IDs to local ones, so a child category must come after its parent in the entry. Example:
     * parent p1 created as n1 stores p1 to n1, then a child whose parent is p1 is created under
     * n1.
     */
    private void executeDict(ZipFile zipFile) throws IOException, ClassNotFoundException {
        ZipEntry dictEntry = zipFile.getEntry(DICT_FILENAME);
        if (dictEntry == null) {
            return;
        }
        Map<String, String> idMaps = new HashMap<>();
        InputStream is = zipFile.getInputStream(dictEntry);
        ObjectInputStream ois = new ObjectInputStream(is);
        ois.setObjectInputFilter(MIGRATE_CLASSES);
        /** 字典分组数量 */
        Integer dictCateNum = (Integer) ois.readInt();
        /** 字典数量 */
        Integer dictNum = (Integer) ois.readInt();
        for (int i = 0; dictCateNum != null && i < dictCateNum; i++) {
            DictCategoryEntity dictCategory = (DictCategoryEntity) ois.readObject();
            if (dictCategory != null) {
                String oldId = dictCategory.getId();
                /** 验证现在的编码是否已经存在 */
                DictCategoryEntity existDictCategory = this.dictCategoryService.findByCode(dictCategory.getCateCode());
                if (existDictCategory == null) {
                    /* 获取父节点 */
                    DictCategoryEntity parentCate = dictCategory.getParentCategory();
                    String parentId = null;
                    if (parentCate != null) {
                        parentId = idMaps.get(parentCate.getId());
                        // A parent category not seen earlier in the entry leaves parentId null,
                        // which fails this check and stops the import.
                        Validate.notBlank(parentId, "保存字典分组中，未找到字典分组的父级分组在迁移后环境中的ID");
                    }
                    dictCategory.setId(null);
                    // The parent is passed as a separate ID; top-level categories pass null.
                    dictCategory = this.dictCategoryService.create(dictCategory, parentId);
                    this.migrateImportRepository.flush();
                    idMaps.put(oldId, dictCategory.getId());
                } else {
                    String existDictCategoryId = existDictCategory.getId();
                    // An existing category is mapped only when it has a non-blank ID; a dictionary
                    // in an unmapped category later fails the check on newParentId.
                    if (StringUtils.isNotBlank(existDictCategoryId)) {
                        idMaps.put(oldId, existDictCategoryId);
                    }
                }
            }
        }
        /** 循环解析字典 */
        for (int i = 0; dictNum != null && i < dictNum; i++) {
            DictEntity dictEntity = (DictEntity) ois.readObject();
            if (dictEntity != null) {
                /** 验证现在的编码是否已经存在 */
                DictEntity existDictEntity = this.dictService.findByDictCode(dictEntity.getDictCode());
                if (existDictEntity == null) {
                    DictCategoryEntity dictCategory = dictEntity.getCategory();
                    Validate.notNull(dictCategory, "迁移字典中，未发现字典的相关分组信息！");
                    // The dictionary's category reference is rewritten to the local ID taken from
                    // the category loop.
                    String newParentId = idMaps.get(dictCategory.getId());
                    Validate.notBlank(newParentId, "迁移字典中，未发现字典的相关分组ID信息！");
                    dictCategory.setId(newParentId);
                    dictEntity.setCategory(dictCategory);
                    // Imported dictionaries are always stored with dictStatus false, whatever the
                    // exported value was.
                    dictEntity.setDictStatus(false);
                    dictEntity.setId(null);
                    this.dictService.create(dictEntity, newParentId);
                    this.migrateImportRepository.flush();
                }
            }
        }
    }

    /**
     * Replays the env entry: a variable is created only when neither its code nor its key exists
     * locally. Its ID is cleared and its creator, modifier and both dates are set to the importing
     * user and the current time instead of the exported values.
     */
    private void executeEnv(ZipFile zipFile, Principal currentUser) throws IOException, ClassNotFoundException {
        ZipEntry envEntry = zipFile.getEntry(ENV_FILENAME);
        if (envEntry == null) {
            return;
        }
        InputStream is = zipFile.getInputStream(envEntry);
        ObjectInputStream ois = new ObjectInputStream(is);
        ois.setObjectInputFilter(MIGRATE_CLASSES);
        /** 环境变量数量 */
        Integer envNum = (Integer) ois.readInt();
        for (int i = 0; envNum != null && i < envNum; i++) {
            EnvironmentVariableEntity env = (EnvironmentVariableEntity) ois.readObject();
            if (env != null) {
                EnvironmentVariableEntity existCode = this.environmentVariableService.findByCode(env.getParamCode());
                EnvironmentVariableEntity existKey = this.environmentVariableService.findByKey(env.getParamKey());
                if (existCode == null && existKey == null) {
                    env.setId(null);
                    env.setCreateUser(this.getCurrentUser(currentUser.getName()));
                    env.setCreateDate(new Date());
                    env.setModifyUser(this.getCurrentUser(currentUser.getName()));
                    env.setModifyDate(new Date());
                    this.environmentVariableService.save(env);
                }
            }
        }
    }

    /**
     * Replays the remote entry: addresses first, then services that reference an address. idMaps
     * maps exported address IDs to local ones, created or found by code, so each service points at
     * the address in this environment.
     */
    private void executeRemoteService(ZipFile zipFile) throws IOException, ClassNotFoundException {
        ZipEntry remoteEntry = zipFile.getEntry(REMOTE_FILENAME);
        if (remoteEntry == null) {
            return;
        }
        Map<String, String> idMaps = new HashMap<>();
        InputStream is = zipFile.getInputStream(remoteEntry);
        ObjectInputStream ois = new ObjectInputStream(is);
        ois.setObjectInputFilter(MIGRATE_CLASSES);
        /** 服务地址数量 */
        Integer remoteAddressNum = (Integer) ois.readInt();
        /** 远程服务数量 */
        Integer remoteServiceNum = (Integer) ois.readInt();
        /** 循环解析远程地址 */
        for (int i = 0; remoteAddressNum != null && i < remoteAddressNum; i++) {
            RemoteServiceAddressEntity address = (RemoteServiceAddressEntity) ois.readObject();
            if (address != null) {
                /** 验证现有的编码是否已经存在 */
                RemoteServiceAddressEntity existAddress = this.remoteServiceAddressService
                        .findByCode(address.getCode());
                if (existAddress == null) {
                    String oldId = address.getId();
                    address.setId(null);
                    address.setProjectName(this.platformContext.getAppName());
                    address = this.remoteServiceAddressService.create(address);
                    this.migrateImportRepository.flush();
                    idMaps.put(oldId, address.getId());
                } else {
                    // An existing address is mapped as well, so services that reference it still
                    // resolve.
                    idMaps.put(address.getId(), existAddress.getId());
                }
            }
        }
        /** 循环解析远程服务 */
        for (int i = 0; remoteServiceNum != null && i < remoteServiceNum; i++) {
            RemoteServiceEntity service = (RemoteServiceEntity) ois.readObject();
            if (service != null) {
                /** 验证现有的编码是否已经存在 */
                RemoteServiceEntity existService = this.remoteServiceService.findByCode(service.getCode());
                if (existService == null) {
                    service.setId(null);
                    RemoteServiceAddressEntity address = service.getRemoteServiceAddress();
                    // A service without an address stops the import here.
                    Validate.notNull(address, "保存服务源时，相关服务地址不能为空！");
                    String newAddressId = idMaps.get(address.getId());
                    // The service gets a stub address holding only the mapped local ID; the ID is
                    // null if the address loop did not record the exported one.
                    RemoteServiceAddressEntity newAddress = new RemoteServiceAddressEntity();
                    newAddress.setId(newAddressId);
                    service.setRemoteServiceAddress(newAddress);
                    // The JSON path is built like script paths: one leading slash or backslash is
                    // removed, so /remote/svc with api.json gives the entry remote/svc/api.json.
                    Boolean startWith = StringUtils.startsWith(service.getJsonRelativePath(), "/")
                            || StringUtils.startsWith(service.getJsonRelativePath(), "\\");
                    String filePath = Boolean.TRUE.equals(startWith) ?
                            service.getJsonRelativePath().substring(1) : service.getJsonRelativePath();
                    String fullScriptFilePath = StringUtils.join(
                            new String[] { filePath, "/", service.getJsonName() });
                    ZipEntry scriptFile = zipFile.getEntry(fullScriptFilePath);
                    InputStream inputStream = zipFile.getInputStream(scriptFile);
                    byte[] bytes = IOUtils.toByteArray(inputStream);
                    // The JSON bytes are saved under the unstripped relative path with the JSON
                    // name used as both file names, then the service row is created so that its
                    // stored path and name match the restored file.
                    this.nebulaFileService.saveFile(
                            service.getJsonRelativePath(), service.getJsonName(), service.getJsonName(), bytes);
                    this.remoteServiceService.create(service);
                }
            }
        }
    }

    /**
     * Writes the bytes to fileRoot/migrateImportTemp/<random UUID>.zip and returns that file; the
     * random name gives each call its own file, so calls on the same import never share one.
     */
    private File saveByteToLocalFile(byte[] bytes) {
        ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(bytes);
        String uuid = UUID.randomUUID().toString();
        File localFile = new File(StringUtils.join(new String[] { this.fileRoot, "/migrateImportTemp/", uuid, ".zip" }));
        File parentFile = localFile.getParentFile();
        try {
            // The folder is created on first use; mkdirs returning false stops with
            // IllegalArgumentException through Validate.
            if (!parentFile.exists()) {
                Validate.isTrue(
                        parentFile.mkdirs(), "系统创建父文件夹错误，请检查文件系统设定!!");
            }
            // The file is created before opening the stream so a file system that refuses creation
            // is reported with its own message.
            if (!localFile.exists()) {
                Validate.isTrue(
                        localFile.createNewFile(), "系统创建文件错误，请检查文件系统设定!!");
            }
        } catch (IOException e) {
            throw new IllegalArgumentException(e.getMessage(), e);
        }
        // The stream is closed by try-with-resources before the file is returned and opened as a
        // zip.
        try (FileOutputStream os = new FileOutputStream(localFile)) {
            int realLen;
            int maxLen = 4096;
            byte[] contents = new byte[maxLen];
            // Copies in chunks of up to 4096 bytes; read returns the real length of each chunk,
            // which can be shorter on the last one, and -1 ends the loop.
            while ((realLen = byteArrayInputStream.read(contents, 0, maxLen)) != -1) {
                os.write(contents, 0, realLen);
            }
            return localFile;
        } catch (IOException e) {
            // Write failures are rethrown as IllegalArgumentException carrying the cause message.
            throw new IllegalArgumentException("解析上传文件数据失败，原因：" + e.getMessage());
        }

    }

}
