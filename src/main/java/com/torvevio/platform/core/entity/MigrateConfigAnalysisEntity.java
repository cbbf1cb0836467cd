/*
 * Stores the result of analysing one uploaded migration file. For each kind of configuration in
 * the file, it records how many items the file contains and how many of them running the import
 * would newly create. Each row links to its MigrateImportEntity through the non-null
 * migrate_import_id and records who ran the analysis and when. The counters form twelve Num/Create
 * pairs: data sources, view groups, views, horizontal and vertical view permissions, scripts, code
 * rules, dictionary categories, dictionaries, environment variables, remote addresses and remote
 * services. For example, a file with 5 scripts, 2 of them new, gives scriptNum 5 and scriptCreate
 * 2.
 */
package com.torvevio.platform.core.entity;

import com.torvevio.platform.saturn.engine.annotation.SaturnColumn;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

/**
 * 迁入文件的配置分析结果：迁移文件中各类数据的数量（Num），以及执行时将新建的数量（Create）
 */
@ApiModel(value = "MigrateConfigAnalysisEntity", description = "迁入文件的配置分析结果")
@Entity
@Table(name = "engine_migrate_config_analysis")
@org.hibernate.annotations.Table(appliesTo = "engine_migrate_config_analysis", comment = "迁入文件的配置分析结果")
public class MigrateConfigAnalysisEntity extends UuidEntity {

    /**
     * Java serialization compares this stamp with the one in a serialized stream; changing it
     * makes analyses serialized earlier unreadable.
     */
    private static final long serialVersionUID = 4417398546630512790L;

    /**
     * 分析的迁入文件
     */
    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "migrate_import_id", nullable = false)
    @SaturnColumn(description = "分析的迁入文件")
    private MigrateImportEntity migrateImportEntity;

    /**
     * 分析人
     */
    @ManyToOne
    @JoinColumn(name = "executor")
    @SaturnColumn(description = "分析人")
    private UserEntity executor;

    /**
     * 分析时间
     */
    @Column(name = "create_time", columnDefinition = "datetime COMMENT '分析时间'")
    @ApiModelProperty(name = "createTime", value = "分析时间")
    @SaturnColumn(description = "分析时间")
    private Date createTime;

    /**
     * 迁移文件中的数据源数量
     */
    @Column(name = "dataview_source_num", columnDefinition = "int(11) COMMENT '迁移文件中的数据源数量'")
    @ApiModelProperty(name = "dataviewSourceNum", value = "迁移文件中的数据源数量")
    @SaturnColumn(description = "迁移文件中的数据源数量")
    private Integer dataviewSourceNum = 0;

    /**
     * 将新建的数据源数量
     */
    @Column(name = "dataview_source_create", columnDefinition = "int(11) COMMENT '将新建的数据源数量'")
    @ApiModelProperty(name = "dataviewSourceCreate", value = "将新建的数据源数量")
    @SaturnColumn(description = "将新建的数据源数量")
    private Integer dataviewSourceCreate = 0;

    /**
     * 迁移文件中的数据视图分组数量
     */
    @Column(name = "dataview_group_num", columnDefinition = "int(11) COMMENT '迁移文件中的数据视图分组数量'")
    @ApiModelProperty(name = "dataviewGroupNum", value = "迁移文件中的数据视图分组数量")
    @SaturnColumn(description = "迁移文件中的数据视图分组数量")
    private Integer dataviewGroupNum = 0;

    /**
     * 将新建的数据视图分组数量
     */
    @Column(name = "dataview_group_create", columnDefinition = "int(11) COMMENT '将新建的数据视图分组数量'")
    @ApiModelProperty(name = "dataviewGroupCreate", value = "将新建的数据视图分组数量")
    @SaturnColumn(description = "将新建的数据视图分组数量")
    private Integer dataviewGroupCreate = 0;

    /**
     * 迁移文件中的数据视图数量
     */
    @Column(name = "dataview_num", columnDefinition = "int(11) COMMENT '迁移文件中的数据视图数量'")
    @ApiModelProperty(name = "dataviewNum", value = "迁移文件中的数据视图数量")
    @SaturnColumn(description = "迁移文件中的数据视图数量")
    private Integer dataviewNum = 0;

    /**
     * 将新建的数据视图数量
     */
    @Column(name = "dataview_create", columnDefinition = "int(11) COMMENT '将新建的数据视图数量'")
    @ApiModelProperty(name = "dataviewCreate", value = "将新建的数据视图数量")
    @SaturnColumn(description = "将新建的数据视图数量")
    private Integer dataviewCreate = 0;

    /**
     * 迁移文件中的数据视图横向权限数量
     */
    @Column(name = "dataview_auth_hor_num", columnDefinition = "int(11) COMMENT '迁移文件中的数据视图横向权限数量'")
    @ApiModelProperty(name = "dataviewAuthHorNum", value = "迁移文件中的数据视图横向权限数量")
    @SaturnColumn(description = "迁移文件中的数据视图横向权限数量")
    private Integer dataviewAuthHorNum = 0;

    /**
     * 将新建的数据视图横向权限数量
     */
    @Column(name = "dataview_auth_hor_create", columnDefinition = "int(11) COMMENT '将新建的数据视图横向权限数量'")
    @ApiModelProperty(name = "dataviewAuthHorCreate", value = "将新建的数据视图横向权限数量")
    @SaturnColumn(description = "将新建的数据视图横向权限数量")
    private Integer dataviewAuthHorCreate = 0;

    /**
     * 迁移文件中的数据视图纵向权限数量
     */
    @Column(name = "dataview_auth_ver_num", columnDefinition = "int(11) COMMENT '迁移文件中的数据视图纵向权限数量'")
    @ApiModelProperty(name = "dataviewAuthVerNum", value = "迁移文件中的数据视图纵向权限数量")
    @SaturnColumn(description = "迁移文件中的数据视图纵向权限数量")
    private Integer dataviewAuthVerNum = 0;

    /**
     * 将新建的数据视图纵向权限数量
     */
    @Column(name = "dataview_auth_ver_create", columnDefinition = "int(11) COMMENT '将新建的数据视图纵向权限数量'")
    @ApiModelProperty(name = "dataviewAuthVerCreate", value = "将新建的数据视图纵向权限数量")
    @SaturnColumn(description = "将新建的数据视图纵向权限数量")
    private Integer dataviewAuthVerCreate = 0;

    /**
     * 迁移文件中的脚本数量
     */
    @Column(name = "script_num", columnDefinition = "int(11) COMMENT '迁移文件中的脚本数量'")
    @ApiModelProperty(name = "scriptNum", value = "迁移文件中的脚本数量")
    @SaturnColumn(description = "迁移文件中的脚本数量")
    private Integer scriptNum = 0;

    /**
     * 将新建的脚本数量
     */
    @Column(name = "script_create", columnDefinition = "int(11) COMMENT '将新建的脚本数量'")
    @ApiModelProperty(name = "scriptCreate", value = "将新建的脚本数量")
    @SaturnColumn(description = "将新建的脚本数量")
    private Integer scriptCreate = 0;

    /**
     * 迁移文件中的编码规则数量
     */
    @Column(name = "code_rule_num", columnDefinition = "int(11) COMMENT '迁移文件中的编码规则数量'")
    @ApiModelProperty(name = "codeRuleNum", value = "迁移文件中的编码规则数量")
    @SaturnColumn(description = "迁移文件中的编码规则数量")
    private Integer codeRuleNum = 0;

    /**
     * 将新建的编码规则数量
     */
    @Column(name = "code_rule_create", columnDefinition = "int(11) COMMENT '将新建的编码规则数量'")
    @ApiModelProperty(name = "codeRuleCreate", value = "将新建的编码规则数量")
    @SaturnColumn(description = "将新建的编码规则数量")
    private Integer codeRuleCreate = 0;

    /**
     * 迁移文件中的字典分类数量
     */
    @Column(name = "dict_cate_num", columnDefinition = "int(11) COMMENT '迁移文件中的字典分类数量'")
    @ApiModelProperty(name = "dictCateNum", value = "迁移文件中的字典分类数量")
    @SaturnColumn(description = "迁移文件中的字典分类数量")
    private Integer dictCateNum = 0;

    /**
     * 将新建的字典分类数量
     */
    @Column(name = "dict_cate_create", columnDefinition = "int(11) COMMENT '将新建的字典分类数量'")
    @ApiModelProperty(name = "dictCateCreate", value = "将新建的字典分类数量")
    @SaturnColumn(description = "将新建的字典分类数量")
    private Integer dictCateCreate = 0;

    /**
     * 迁移文件中的字典数量
     */
    @Column(name = "dict_num", columnDefinition = "int(11) COMMENT '迁移文件中的字典数量'")
    @ApiModelProperty(name = "dictNum", value = "迁移文件中的字典数量")
    @SaturnColumn(description = "迁移文件中的字典数量")
    private Integer dictNum = 0;

    /**
     * 将新建的字典数量
     */
    @Column(name = "dict_create", columnDefinition = "int(11) COMMENT '将新建的字典数量'")
    @ApiModelProperty(name = "dictCreate", value = "将新建的字典数量")
    @SaturnColumn(description = "将新建的字典数量")
    private Integer dictCreate = 0;

    /**
     * 迁移文件中的环境变量数量
     */
    @Column(name = "env_num", columnDefinition = "int(11) COMMENT '迁移文件中的环境变量数量'")
    @ApiModelProperty(name = "envNum", value = "迁移文件中的环境变量数量")
    @SaturnColumn(description = "迁移文件中的环境变量数量")
    private Integer envNum = 0;

    /**
     * 将新建的环境变量数量
     */
    @Column(name = "env_create", columnDefinition = "int(11) COMMENT '将新建的环境变量数量'")
    @ApiModelProperty(name = "envCreate", value = "将新建的环境变量数量")
    @SaturnColumn(description = "将新建的环境变量数量")
    private Integer envCreate = 0;

    /**
     * 迁移文件中的远端服务地址数量
     */
    @Column(name = "remote_address_num", columnDefinition = "int(11) COMMENT '迁移文件中的远端服务地址数量'")
    @ApiModelProperty(name = "remoteAddressNum", value = "迁移文件中的远端服务地址数量")
    @SaturnColumn(description = "迁移文件中的远端服务地址数量")
    private Integer remoteAddressNum = 0;

    /**
     * 将新建的远端服务地址数量
     */
    @Column(name = "remote_address_create", columnDefinition = "int(11) COMMENT '将新建的远端服务地址数量'")
    @ApiModelProperty(name = "remoteAddressCreate", value = "将新建的远端服务地址数量")
    @SaturnColumn(description = "将新建的远端服务地址数量")
    private Integer remoteAddressCreate = 0;

    /**
     * 迁移文件中的远端服务数量
     */
    @Column(name = "remote_service_num", columnDefinition = "int(11) COMMENT '迁移文件中的远端服务数量'")
    @ApiModelProperty(name = "remoteServiceNum", value = "迁移文件中的远端服务数量")
    @SaturnColumn(description = "迁移文件中的远端服务数量")
    private Integer remoteServiceNum = 0;

    /**
     * 将新建的远端服务数量
     */
    @Column(name = "remote_service_create", columnDefinition = "int(11) COMMENT '将新建的远端服务数量'")
    @ApiModelProperty(name = "remoteServiceCreate", value = "将新建的远端服务数量")
    @SaturnColumn(description = "将新建的远端服务数量")
    private Integer remoteServiceCreate = 0;

    /**
     * This is a lazy link to the analysed import. Outside an open session it may be an
     * uninitialised proxy that throws when its fields are read.
     */
    public MigrateImportEntity getMigrateImportEntity() {
        return migrateImportEntity;
    }

    /**
     * The import is required because migrate_import_id is NOT NULL, so saving without it fails.
     * The column has no unique constraint, so several analyses may point at the same import.
     */
    public void setMigrateImportEntity(MigrateImportEntity migrateImportEntity) {
        this.migrateImportEntity = migrateImportEntity;
    }

    /**
     * Unlike the other user links in these entities, this ManyToOne sets no fetch type. It
     * therefore uses the JPA default for to-one links and is loaded eagerly together with the
     * analysis.
     */
    public UserEntity getExecutor() {
        return executor;
    }

    public void setExecutor(UserEntity executor) {
        this.executor = executor;
    }

    /**
     * The analysis time is not stamped here; the code that saves the analysis must set it.
     */
    public Date getCreateTime() {
        return createTime;
    }

    public void setCreateTime(Date createTime) {
        this.createTime = createTime;
    }

    /**
     * Every counter starts at 0 in a newly built object, so an unset category reads as 0 rather
     * than null. A row loaded from the database replaces that value with the stored one. Because
     * these columns allow NULL, a loaded counter can still be null.
     */
    public Integer getDataviewSourceNum() {
        return dataviewSourceNum;
    }

    /**
     * Counter setters accept null and negative values unchecked. Arithmetic on a counter that was
     * set to null throws when the Integer is unboxed.
     */
    public void setDataviewSourceNum(Integer dataviewSourceNum) {
        this.dataviewSourceNum = dataviewSourceNum;
    }

    /**
     * A Create figure counts the part of the matching Num that would be new. For example, 3
     * sources in the file with 1 new gives Num 3 and Create 1, but no check here keeps Create at
     * or below Num.
     */
    public Integer getDataviewSourceCreate() {
        return dataviewSourceCreate;
    }

    public void setDataviewSourceCreate(Integer dataviewSourceCreate) {
        this.dataviewSourceCreate = dataviewSourceCreate;
    }

    public Integer getDataviewGroupNum() {
        return dataviewGroupNum;
    }

    public void setDataviewGroupNum(Integer dataviewGroupNum) {
        this.dataviewGroupNum = dataviewGroupNum;
    }

    /**
     * Num minus Create gives the items the import would not newly create. For example, 4 groups
     * with Create 1 leaves 3.
     */
    public Integer getDataviewGroupCreate() {
        return dataviewGroupCreate;
    }

    public void setDataviewGroupCreate(Integer dataviewGroupCreate) {
        this.dataviewGroupCreate = dataviewGroupCreate;
    }

    /**
     * Views have their own pair, separate from the group pair above. A file's groups and views are
     * therefore counted independently.
     */
    public Integer getDataviewNum() {
        return dataviewNum;
    }

    public void setDataviewNum(Integer dataviewNum) {
        this.dataviewNum = dataviewNum;
    }

    public Integer getDataviewCreate() {
        return dataviewCreate;
    }

    public void setDataviewCreate(Integer dataviewCreate) {
        this.dataviewCreate = dataviewCreate;
    }

    /**
     * Horizontal and vertical permissions are kept as two separate pairs. A total permission count
     * is their sum; for example, Hor 6 plus Ver 4 gives 10.
     */
    public Integer getDataviewAuthHorNum() {
        return dataviewAuthHorNum;
    }

    public void setDataviewAuthHorNum(Integer dataviewAuthHorNum) {
        this.dataviewAuthHorNum = dataviewAuthHorNum;
    }

    public Integer getDataviewAuthHorCreate() {
        return dataviewAuthHorCreate;
    }

    public void setDataviewAuthHorCreate(Integer dataviewAuthHorCreate) {
        this.dataviewAuthHorCreate = dataviewAuthHorCreate;
    }

    /**
     * The vertical pair follows the same Num/Create rule as the horizontal pair.
     */
    public Integer getDataviewAuthVerNum() {
        return dataviewAuthVerNum;
    }

    public void setDataviewAuthVerNum(Integer dataviewAuthVerNum) {
        this.dataviewAuthVerNum = dataviewAuthVerNum;
    }

    public Integer getDataviewAuthVerCreate() {
        return dataviewAuthVerCreate;
    }

    public void setDataviewAuthVerCreate(Integer dataviewAuthVerCreate) {
        this.dataviewAuthVerCreate = dataviewAuthVerCreate;
    }

    /**
     * The script counters are plain integers like the others. The file's scripts are not stored
     * here, only the counts.
     */
    public Integer getScriptNum() {
        return scriptNum;
    }

    public void setScriptNum(Integer scriptNum) {
        this.scriptNum = scriptNum;
    }

    public Integer getScriptCreate() {
        return scriptCreate;
    }

    public void setScriptCreate(Integer scriptCreate) {
        this.scriptCreate = scriptCreate;
    }

    /**
     * The code rule pair follows the same defaults: 0 on a new object, and the stored value
     * (possibly NULL) after loading.
     */
    public Integer getCodeRuleNum() {
        return codeRuleNum;
    }

    public void setCodeRuleNum(Integer codeRuleNum) {
        this.codeRuleNum = codeRuleNum;
    }

    public Integer getCodeRuleCreate() {
        return codeRuleCreate;
    }

    public void setCodeRuleCreate(Integer codeRuleCreate) {
        this.codeRuleCreate = codeRuleCreate;
    }

    /**
     * Dictionary categories and dictionaries are counted in two separate pairs, so a category with
     * several dictionaries adds 1 to dictCateNum and several to dictNum.
     */
    public Integer getDictCateNum() {
        return dictCateNum;
    }

    public void setDictCateNum(Integer dictCateNum) {
        this.dictCateNum = dictCateNum;
    }

    public Integer getDictCateCreate() {
        return dictCateCreate;
    }

    public void setDictCateCreate(Integer dictCateCreate) {
        this.dictCateCreate = dictCateCreate;
    }

    public Integer getDictNum() {
        return dictNum;
    }

    public void setDictNum(Integer dictNum) {
        this.dictNum = dictNum;
    }

    public Integer getDictCreate() {
        return dictCreate;
    }

    public void setDictCreate(Integer dictCreate) {
        this.dictCreate = dictCreate;
    }

    /**
     * The environment variable pair follows the same Num/Create rule. Counts are stored as given,
     * with no link to the variables themselves.
     */
    public Integer getEnvNum() {
        return envNum;
    }

    public void setEnvNum(Integer envNum) {
        this.envNum = envNum;
    }

    public Integer getEnvCreate() {
        return envCreate;
    }

    public void setEnvCreate(Integer envCreate) {
        this.envCreate = envCreate;
    }

    /**
     * Remote addresses and remote services are counted in separate pairs, so the two figures need
     * not match.
     */
    public Integer getRemoteAddressNum() {
        return remoteAddressNum;
    }

    public void setRemoteAddressNum(Integer remoteAddressNum) {
        this.remoteAddressNum = remoteAddressNum;
    }

    public Integer getRemoteAddressCreate() {
        return remoteAddressCreate;
    }

    public void setRemoteAddressCreate(Integer remoteAddressCreate) {
        this.remoteAddressCreate = remoteAddressCreate;
    }

    public Integer getRemoteServiceNum() {
        return remoteServiceNum;
    }

    public void setRemoteServiceNum(Integer remoteServiceNum) {
        this.remoteServiceNum = remoteServiceNum;
    }

    public Integer getRemoteServiceCreate() {
        return remoteServiceCreate;
    }

    /**
     * Like every setter here, this one only stores the value. For an entity managed by an open
     * session, the column is updated at the next flush.
     */
    public void setRemoteServiceCreate(Integer remoteServiceCreate) {
        this.remoteServiceCreate = remoteServiceCreate;
    }
}
