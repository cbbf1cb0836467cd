/*
 * Maps one row-level permission rule of a data view to the table engine_dataview_auth_horizontal.
 * A rule records which view it belongs to, which output field it filters on, whom it applies to
 * (authType), the comparison operator, and where the compared value comes from. Both entity
 * references are lazily loaded, so reading through them needs an open persistence context.
 * authRelations is the inverse side of DataViewAuthHorizontalRelationEntity.authHorizontal, so
 * those rows are written by saving the relation entities, not by changing this set.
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
 * 数据视图横向（行）权限
 */
@Entity
@Table(name = "engine_dataview_auth_horizontal")
@org.hibernate.annotations.Table(appliesTo = "engine_dataview_auth_horizontal", comment = "数据视图横向权限")
public class DataViewAuthHorizontalEntity extends UuidEntity {

    /**
     * Fixed serialization version; changing it breaks deserialization of instances written with
     * the old value.
     */
    private static final long serialVersionUID = 3318020517459021458L;

    /**
     * 所属的数据视图
     */
    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "data_view", nullable = false, columnDefinition = "varchar(255) COMMENT '对应的视图'")
    @SaturnColumn(description = "对应的视图")
    private DataViewEntity dataView;

    /**
     * 权限字段
     */
    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "field", nullable = false, columnDefinition = "varchar(255) COMMENT '权限字段'")
    @SaturnColumn(description = "权限字段")
    private DataViewFieldEntity field;

    /**
     * 权限类型：1、用户 2、角色 3、岗位 4、用户组 5、组织机构
     */
    @Column(name = "auth_type", nullable = false, columnDefinition = "int(11) COMMENT '权限类型：1、用户 2、角色 3、岗位 4、用户组 5、组织机构'")
    @SaturnColumn(description = "权限类型")
    private Integer authType;

    /**
     * 操作符：EQ、NEQ、IN、NIN
     */
    @Column(name = "oprt_type", length = 32, nullable = false, columnDefinition = "varchar(32) COMMENT '操作符：EQ、NEQ、IN、NIN'")
    @SaturnColumn(description = "操作符")
    private String oprtType;

    /**
     * 参数类型
     */
    @Column(name = "param_type", length = 64, nullable = false, columnDefinition = "varchar(64) COMMENT '参数类型'")
    @SaturnColumn(description = "参数类型")
    private String paramType;

    /**
     * 参数来源类型：2、固定值 3、预制值
     */
    @Column(name = "param_source_type", nullable = false, columnDefinition = "int(11) COMMENT '参数来源类型：2、固定值 3、预制值'")
    @SaturnColumn(description = "参数来源类型")
    private Integer paramSourceType;

    /**
     * 预制值标识
     */
    @Column(name = "param_key", length = 64, nullable = true, columnDefinition = "varchar(64) COMMENT '参数来源类型为3（预制值）时，预制值的标识key'")
    @SaturnColumn(description = "预制值标识")
    private String paramKey;

    /**
     * 排序
     */
    @Column(name = "sort_index", nullable = false, columnDefinition = "int(11) COMMENT '排序'")
    @SaturnColumn(description = "排序")
    private Integer sortIndex;

    /**
     * 权限领域
     */
    @OneToMany(fetch = FetchType.LAZY, mappedBy = "authHorizontal")
    @SaturnColumn(description = "权限领域")
    private Set<DataViewAuthHorizontalRelationEntity> authRelations = new LinkedHashSet<>();

    public DataViewEntity getDataView() {
        // Returns the lazily loaded owning view. The join column is not nullable, so a rule cannot
        // be inserted while this is null.
        return dataView;
    }

    public void setDataView(DataViewEntity dataView) {
        this.dataView = dataView;
    }

    public DataViewFieldEntity getField() {
        // Required like dataView, so a row rule always names one output field. The mapping itself
        // does not require this field's own dataView to be the same view.
        return field;
    }

    public void setField(DataViewFieldEntity field) {
        this.field = field;
    }

    public Integer getAuthType() {
        return authType;
    }

    public void setAuthType(Integer authType) {
        // Holds one of the codes 1 to 5 listed on the field. The int column stores any number as
        // given, so callers must pick a listed code.
        this.authType = authType;
    }

    public String getOprtType() {
        return oprtType;
    }

    public void setOprtType(String oprtType) {
        this.oprtType = oprtType;
    }

    public String getParamType() {
        return paramType;
    }

    public void setParamType(String paramType) {
        this.paramType = paramType;
    }

    public Integer getParamSourceType() {
        return paramSourceType;
    }

    public void setParamSourceType(Integer paramSourceType) {
        // With 3 (preset value), paramKey names the preset. With 2 (fixed value), paramKey can
        // stay null because its column is nullable.
        this.paramSourceType = paramSourceType;
    }

    public String getParamKey() {
        return paramKey;
    }

    public void setParamKey(String paramKey) {
        this.paramKey = paramKey;
    }

    public Integer getSortIndex() {
        return sortIndex;
    }

    public void setSortIndex(Integer sortIndex) {
        // Orders the rules of a view. Nothing here enforces distinct values, so two rules may
        // share an index.
        this.sortIndex = sortIndex;
    }

    public Set<DataViewAuthHorizontalRelationEntity> getAuthRelations() {
        return authRelations;
    }

    public void setAuthRelations(Set<DataViewAuthHorizontalRelationEntity> authRelations) {
        // Replacing the set only swaps the in-memory collection: as the mappedBy side, it adds or
        // removes no relation rows on flush. Passing null would also break callers that iterate
        // the result without a check, which the initial empty LinkedHashSet allows.
        this.authRelations = authRelations;
    }
}
