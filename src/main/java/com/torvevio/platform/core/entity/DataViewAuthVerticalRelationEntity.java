/*
 * JPA entity for engine_dataview_auth_vertical_relation that links one vertical data-view
 * permission to one related id stored as a string, with a required sort index. The unique
 * constraint on (auth_vertical, auth_relation_id) allows each related id only once per permission.
 * The relation field is transient: it is never stored and only carries a loaded UuidEntity next to
 * the row for callers that set it.
 */
package com.torvevio.platform.core.entity;

import com.torvevio.platform.saturn.engine.annotation.SaturnColumn;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;
import javax.persistence.Transient;
import javax.persistence.UniqueConstraint;

/**
 * 纵向权限之权限领域
 */
@Entity
@Table(name = "engine_dataview_auth_vertical_relation", uniqueConstraints = @UniqueConstraint(columnNames = { "auth_vertical", "auth_relation_id" }))
@org.hibernate.annotations.Table(appliesTo = "engine_dataview_auth_vertical_relation", comment = "纵向权限之权限领域")
public class DataViewAuthVerticalRelationEntity extends UuidEntity {

    // A constant version id, so serialized forms stay compatible only while the fields are
    // unchanged.
    private static final long serialVersionUID = 1L;

    /**
     * 纵向权限
     */
    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "auth_vertical", nullable = false, columnDefinition = "varchar(255) COMMENT '纵向数据权限'")
    @SaturnColumn(description = "纵向数据权限")
    private DataViewAuthVerticalEntity authVertical;

    /**
     * 对应子权限
     */
    @Column(name = "auth_relation_id", nullable = false, columnDefinition = "varchar(255) COMMENT '权限关系集'")
    @SaturnColumn(description = "纵向权限领域")
    private String authRelationIds;

    /**
     * 排序字段
     */
    @Column(name = "sort_index", nullable = false, columnDefinition = "int(11) COMMENT '排序字段'")
    @SaturnColumn(description = "纵向权限排序")
    private Integer sortIndex;

    // Has no column, so it is null after loading until a caller sets it.
    @Transient
    @SaturnColumn(description = "横向权限领域数据")
    private UuidEntity relation;

    // Lazy and non-null, so every row needs a permission, and reading its fields requires an open
    // persistence session unless it was already loaded.
    public DataViewAuthVerticalEntity getAuthVertical() {
        return authVertical;
    }

    public void setAuthVertical(DataViewAuthVerticalEntity authVertical) {
        this.authVertical = authVertical;
    }

    // A single string of up to 255 characters, and uniqueness is checked on the whole string
    // together with the permission.
    public String getAuthRelationIds() {
        return authRelationIds;
    }

    public void setAuthRelationIds(String authRelationIds) {
        this.authRelationIds = authRelationIds;
    }

    // Non-null in the DDL, so a row saved with a null index is rejected by the database.
    public Integer getSortIndex() {
        return sortIndex;
    }

    public void setSortIndex(Integer sortIndex) {
        this.sortIndex = sortIndex;
    }

    public UuidEntity getRelation() {
        return relation;
    }

    public void setRelation(UuidEntity relation) {
        this.relation = relation;
    }

}
