/*
 * Persists a data view: a query SQL text with a unique code, an enabled flag, an optional external
 * data source and an optional group. Output fields, filters and system parameters point back to
 * the view through their own dataView references, which own those relations. The three sets here
 * are lazily loaded and only mirror those rows. Field, filter and permission rows all join to a
 * view through a varchar(255) data_view column.
 */
package com.torvevio.platform.core.entity;

import com.torvevio.platform.saturn.engine.annotation.SaturnColumn;

import java.util.LinkedHashSet;
import java.util.Set;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.Table;

/**
 * 数据视图实体：一段查询SQL以及它的输出字段、过滤条件和系统参数
 */
@Entity
@Table(name = "engine_dataview")
@org.hibernate.annotations.Table(appliesTo = "engine_dataview", comment = "数据视图信息")
public class DataViewEntity extends UuidEntity {

    /**
     * Fixed serialization version; changing it breaks deserialization of instances written with
     * the old value.
     */
    private static final long serialVersionUID = 5231765102934587790L;

    /**
     * 视图编号
     */
    @Column(name = "code", length = 64, nullable = false, unique = true, columnDefinition = "varchar(64) COMMENT '视图编号'")
    @SaturnColumn(description = "视图编号")
    private String code;

    /**
     * 视图名称
     */
    @Column(name = "name", length = 64, nullable = false, columnDefinition = "varchar(64) COMMENT '视图名称'")
    @SaturnColumn(description = "视图名称")
    private String name;

    /**
     * 原始SQL
     */
    @Column(name = "source_sql", length = 4096, nullable = false, columnDefinition = "varchar(4096) COMMENT '原始SQL'")
    @SaturnColumn(description = "原始SQL")
    private String sourceSql;

    /**
     * 状态：1、启用 0、禁用
     */
    @Column(name = "t_status", nullable = false, columnDefinition = "int(11) COMMENT '状态：1、启用 0、禁用'")
    @SaturnColumn(description = "状态")
    private Integer tstatus;

    /**
     * 第三方数据源，为空时使用主数据源
     */
    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "data_source", nullable = true, columnDefinition = "varchar(255) COMMENT '第三方数据源，为空时使用主数据源'")
    @SaturnColumn(description = "第三方数据源")
    private DataSourceEntity dataSource;

    /**
     * 所属分组
     */
    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "data_source_group", nullable = true, columnDefinition = "varchar(255) COMMENT '所属分组'")
    @SaturnColumn(description = "所属分组")
    private DataViewGroupEntity dataViewGroup;

    /**
     * 输出字段
     */
    @OneToMany(fetch = FetchType.LAZY, mappedBy = "dataView")
    @SaturnColumn(description = "输出字段")
    private Set<DataViewFieldEntity> fields = new LinkedHashSet<>();

    /**
     * 过滤条件
     */
    @OneToMany(fetch = FetchType.LAZY, mappedBy = "dataView")
    @SaturnColumn(description = "过滤条件")
    private Set<DataViewFilterEntity> filters = new LinkedHashSet<>();

    /**
     * 系统参数
     */
    @OneToMany(fetch = FetchType.LAZY, mappedBy = "dataView")
    @SaturnColumn(description = "系统参数")
    private Set<DataViewSystemEntity> systemFilters = new LinkedHashSet<>();

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        // The code column is unique and not nullable, so saving a second view with the same code
        // fails at the database.
        this.code = code;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSourceSql() {
        return sourceSql;
    }

    public void setSourceSql(String sourceSql) {
        // The column limits the SQL text to 4096 characters.
        this.sourceSql = sourceSql;
    }

    public Integer getTstatus() {
        return tstatus;
    }

    public void setTstatus(Integer tstatus) {
        // 1 enables and 0 disables the view. The int column stores other numbers as given.
        this.tstatus = tstatus;
    }

    public DataSourceEntity getDataSource() {
        return dataSource;
    }

    public void setDataSource(DataSourceEntity dataSource) {
        // Null means the main data source is used. A group has its own dataSource reference, and
        // this mapping does not require the two to agree.
        this.dataSource = dataSource;
    }

    public DataViewGroupEntity getDataViewGroup() {
        return dataViewGroup;
    }

    public void setDataViewGroup(DataViewGroupEntity dataViewGroup) {
        // Joins through a column named data_source_group even though it refers to a
        // DataViewGroupEntity, so native SQL must use that column name.
        this.dataViewGroup = dataViewGroup;
    }

    public Set<DataViewFieldEntity> getFields() {
        return fields;
    }

    public void setFields(Set<DataViewFieldEntity> fields) {
        // Replacing fields, filters or systemFilters changes nothing in the database on flush,
        // because each is a mappedBy side. To move a field, filter or system parameter, set its
        // dataView instead.
        this.fields = fields;
    }

    public Set<DataViewFilterEntity> getFilters() {
        return filters;
    }

    public void setFilters(Set<DataViewFilterEntity> filters) {
        this.filters = filters;
    }

    public Set<DataViewSystemEntity> getSystemFilters() {
        return systemFilters;
    }

    public void setSystemFilters(Set<DataViewSystemEntity> systemFilters) {
        this.systemFilters = systemFilters;
    }
}
