/*
 * Persists one output field of a data view: its column name and type, label, display order and
 * visibility, and optionally the schema, table and column it comes from. Each field belongs to one
 * view through a non-null, lazily loaded dataView reference, which owns the link listed in
 * DataViewEntity.fields. Other entities point at fields. Row and column permission rules name a
 * controlling field, column rules list the fields to display, and filters reference the field they
 * filter on and load it eagerly.
 */
package com.torvevio.platform.core.entity;

import com.torvevio.platform.saturn.engine.annotation.SaturnColumn;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

/**
 * 数据视图的输出字段
 */
@Entity
@Table(name = "engine_dataview_field")
@org.hibernate.annotations.Table(appliesTo = "engine_dataview_field", comment = "数据视图输出字段信息")
public class DataViewFieldEntity extends UuidEntity {

    /**
     * Fixed serialization version; changing it breaks deserialization of instances written with
     * the old value.
     */
    private static final long serialVersionUID = -2295032371628476930L;

    /**
     * 所属的数据视图
     */
    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "data_view", nullable = false, columnDefinition = "varchar(255) COMMENT '对应的视图'")
    @SaturnColumn(description = "对应的视图")
    private DataViewEntity dataView;

    /**
     * 字段编号
     */
    @Column(name = "code", length = 64, nullable = true, columnDefinition = "varchar(64) COMMENT '字段编号'")
    @SaturnColumn(description = "字段编号")
    private String code;

    /**
     * 字段名
     */
    @Column(name = "field_name", length = 64, nullable = false, columnDefinition = "varchar(64) COMMENT '字段名'")
    @SaturnColumn(description = "字段名")
    private String fieldName;

    /**
     * 字段类型
     */
    @Column(name = "field_type", length = 64, nullable = false, columnDefinition = "varchar(64) COMMENT '字段类型'")
    @SaturnColumn(description = "字段类型")
    private String fieldType;

    /**
     * 显示名
     */
    @Column(name = "display_name", length = 64, nullable = false, columnDefinition = "varchar(64) COMMENT '显示名'")
    @SaturnColumn(description = "显示名")
    private String displayName;

    /**
     * 排序
     */
    @Column(name = "sort_index", nullable = false, columnDefinition = "int(11) COMMENT '排序'")
    @SaturnColumn(description = "排序")
    private Integer sortIndex;

    /**
     * 是否物理字段
     */
    @Column(name = "physical", nullable = false, columnDefinition = "bit(1) COMMENT '是否物理字段'")
    @SaturnColumn(description = "是否物理字段")
    private Boolean physical;

    /**
     * 数据库schema名
     */
    @Column(name = "schema_name", length = 64, nullable = true, columnDefinition = "varchar(64) COMMENT '数据库schema名'")
    @SaturnColumn(description = "schema名")
    private String schemaName;

    /**
     * 来源表
     */
    @Column(name = "target_table", length = 64, nullable = true, columnDefinition = "varchar(64) COMMENT '来源表'")
    @SaturnColumn(description = "来源表")
    private String targetTable;

    /**
     * 来源表字段
     */
    @Column(name = "target_field", length = 64, nullable = true, columnDefinition = "varchar(64) COMMENT '来源表字段'")
    @SaturnColumn(description = "来源表字段")
    private String targetField;

    /**
     * 状态：1、显示 0、不显示
     */
    @Column(name = "t_status", nullable = false, columnDefinition = "int(11) COMMENT '状态：1、显示 0、不显示'")
    @SaturnColumn(description = "状态")
    private Integer tstatus;

    /**
     * 枚举值来源
     */
    @Column(name = "enumsource", nullable = true, columnDefinition = "varchar(255) COMMENT '枚举值来源'")
    @SaturnColumn(description = "枚举值来源")
    private String enumsource;

    /**
     * 权限类型
     */
    @Column(name = "auth_type", nullable = true, columnDefinition = "int(11) COMMENT '权限类型'")
    @SaturnColumn(description = "权限类型")
    private Integer authType;

    public DataViewEntity getDataView() {
        // Lazily loaded. When a filter loads this field eagerly and the session then closes, this
        // reference is still an unloaded proxy.
        return dataView;
    }

    public void setDataView(DataViewEntity dataView) {
        // Assigning the view here is what makes the field appear in that view's fields set after a
        // reload. Adding the field to that set alone is not stored.
        this.dataView = dataView;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        // The code is nullable, unlike fieldName, fieldType and displayName, which must all be set
        // before the row can be saved.
        this.code = code;
    }

    public String getFieldName() {
        return fieldName;
    }

    public void setFieldName(String fieldName) {
        this.fieldName = fieldName;
    }

    public String getFieldType() {
        return fieldType;
    }

    public void setFieldType(String fieldType) {
        this.fieldType = fieldType;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public Integer getSortIndex() {
        return sortIndex;
    }

    public void setSortIndex(Integer sortIndex) {
        this.sortIndex = sortIndex;
    }

    public Boolean getPhysical() {
        return physical;
    }

    public void setPhysical(Boolean physical) {
        // The type is Boolean but the column is not nullable, so a null value fails on insert; set
        // TRUE or FALSE explicitly.
        this.physical = physical;
    }

    public String getSchemaName() {
        return schemaName;
    }

    public void setSchemaName(String schemaName) {
        this.schemaName = schemaName;
    }

    public String getTargetTable() {
        return targetTable;
    }

    public void setTargetTable(String targetTable) {
        // Schema, source table and source column are all nullable and are not checked against each
        // other here.
        this.targetTable = targetTable;
    }

    public String getTargetField() {
        return targetField;
    }

    public void setTargetField(String targetField) {
        this.targetField = targetField;
    }

    public Integer getTstatus() {
        return tstatus;
    }

    public void setTstatus(Integer tstatus) {
        // 1 shows and 0 hides the field. The column is not nullable, so a value must be set before
        // saving.
        this.tstatus = tstatus;
    }

    public String getEnumsource() {
        return enumsource;
    }

    public void setEnumsource(String enumsource) {
        // The value is nullable text of up to 255 characters, stored as given without parsing.
        this.enumsource = enumsource;
    }

    public Integer getAuthType() {
        return authType;
    }

    public void setAuthType(Integer authType) {
        // The value is nullable and, unlike the authType of the permission rule entities, its
        // column definition lists no value codes.
        this.authType = authType;
    }
}
