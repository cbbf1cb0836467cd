/*
 * Persists one filter condition of a data view: the field it filters, the operator, its label and
 * order, and whether the user may leave it unset. The dataView link is lazy, but the field link is
 * eager, so loading a filter also loads its DataViewFieldEntity. That field's own dataView
 * reference stays a lazy proxy.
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
 * 数据视图的过滤条件
 */
@Entity
@Table(name = "engine_dataview_filter")
@org.hibernate.annotations.Table(appliesTo = "engine_dataview_filter", comment = "数据视图过滤条件信息")
public class DataViewFilterEntity extends UuidEntity {

    /**
     * Fixed serialization version; changing it breaks deserialization of instances written with
     * the old value.
     */
    private static final long serialVersionUID = 8122706043021985637L;

    /**
     * 所属的数据视图
     */
    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "data_view", nullable = false, columnDefinition = "varchar(255) COMMENT '对应的视图'")
    @SaturnColumn(description = "对应的视图")
    private DataViewEntity dataView;

    /**
     * 过滤的字段（第三方数据源的查询在没有会话的线程中读取该字段，所以立即加载）
     */
    @ManyToOne(fetch = FetchType.EAGER)
    @JoinColumn(name = "field", nullable = false, columnDefinition = "varchar(255) COMMENT '对应的字段'")
    @SaturnColumn(description = "对应的字段")
    private DataViewFieldEntity field;

    /**
     * 操作符
     */
    @Column(name = "op_type", nullable = false, columnDefinition = "varchar(255) COMMENT '操作符'")
    @SaturnColumn(description = "操作符")
    private String opType;

    /**
     * 排序
     */
    @Column(name = "sort_index", nullable = false, columnDefinition = "int(11) COMMENT '排序'")
    @SaturnColumn(description = "排序")
    private Integer sortIndex;

    /**
     * 是否可以不进行选择
     */
    @Column(name = "nullable", nullable = false, columnDefinition = "bit(1) COMMENT '是否可以不进行选择'")
    @SaturnColumn(description = "是否可以不进行选择")
    private Boolean nullable;

    /**
     * 显示名
     */
    @Column(name = "display_name", length = 64, nullable = false, columnDefinition = "varchar(64) COMMENT '显示名'")
    @SaturnColumn(description = "显示名")
    private String displayName;

    public DataViewEntity getDataView() {
        return dataView;
    }

    public void setDataView(DataViewEntity dataView) {
        this.dataView = dataView;
    }

    public DataViewFieldEntity getField() {
        // The field is already loaded by the eager fetch, so its scalar properties can be read
        // after the session closes; its lazy references cannot.
        return field;
    }

    public void setField(DataViewFieldEntity field) {
        this.field = field;
    }

    public String getOpType() {
        return opType;
    }

    public void setOpType(String opType) {
        // The operator is free text of up to 255 characters and is not checked against a fixed
        // list here.
        this.opType = opType;
    }

    public Integer getSortIndex() {
        return sortIndex;
    }

    public void setSortIndex(Integer sortIndex) {
        this.sortIndex = sortIndex;
    }

    public Boolean getNullable() {
        return nullable;
    }

    public void setNullable(Boolean nullable) {
        // Despite the name, this holds whether the filter may be left unselected; the column
        // itself cannot be null.
        this.nullable = nullable;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }
}
