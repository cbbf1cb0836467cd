package com.torvevio.platform.core.entity;

import com.torvevio.platform.saturn.engine.annotation.SaturnColumn;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.Index;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

/**
 * 视图中需要的系统参数实体类
 *
 * <p>
 * 该实体会作为视图实体的系统参数来进行存储
 *
 */
@Entity
@Table(name = "engine_dataview_system",
        indexes = {
        @Index(columnList = "data_view,param_name", unique = true)
        }
)
@org.hibernate.annotations.Table(appliesTo = "engine_dataview_system", comment = "数据视图系统参数设定部分的信息")
public class DataViewSystemEntity extends UuidEntity {

    // Rows are unique per (data_view, param_name), so a view can hold each parameter name only
    // once. A second row with the same name for the same view is rejected by the database.
    private static final long serialVersionUID = -7429253225741078856L;

    /**
     * 所归属的数据视图
     */
    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "data_view", nullable = false,
            columnDefinition = "varchar(255) COMMENT '对应的视图'")
    @SaturnColumn(description = "对应的视图")
    private DataViewEntity dataView;

    /**
     * 参数名
     */
    @Column(name = "param_name", length = 64 , nullable = false,
            columnDefinition = "varchar(64) COMMENT '参数名（英文），参数名由分析SQL语句时提取。'")
    @SaturnColumn(description = "参数名")
    private String paramName;

    // Source type codes are 1 for passed in from outside, 2 for a fixed value and 3 for a preset
    // value. New instances start at 1. The setter accepts any Integer and does not check it
    // against these codes.
    @Column(name = "param_source_type", nullable = false,
            columnDefinition = "int(11) COMMENT '参数来源类型：1、外部传入 2、固定值 3、预制值'")
    @SaturnColumn(description = "参数来源类型")
    private Integer paramSourceType = 1;

    // There is no default, and the column is mapped as non-nullable, so this must be set before
    // the entity is persisted.
    @Column(name = "param_type", nullable = false,
            columnDefinition = "varchar(255) COMMENT '参数类型 支持：ava.lang.String，java.util.Date，java八大基础类型'")
    @SaturnColumn(description = "参数类型")
    private String paramType;

    /**
     * 参数定义标识
     */
    @Column(name = "param_key", length = 64 , nullable = true,
            columnDefinition = "varchar(64) COMMENT '如果参数来源类型为3（预制值）时，这里记录预制值的标识key'")
    @SaturnColumn(description = "预制值标识")
    private String paramKey = "";

    /**
     * 参数值，只有在参数来源为"2.固定值"时，该字段有效。
     */
    @Column(name = "param_value", nullable = true,
            columnDefinition = "varchar(255) COMMENT '如果当前参数来源类型为2（固定值）时，这里负责记录具体的固定值'")
    @SaturnColumn(description = "参数值")
    private String paramValue;

    /**
     * <p>
     * Getter method for the instance variable {@link #dataView}.
     * </p>
     *
     * @return the {@link #dataView} value.
     */
    public DataViewEntity getDataView() {
        // The view is fetched lazily, so this may return an uninitialised proxy that can only be
        // read while its persistence session is open.
        return this.dataView;
    }

    /**
     * <p>
     * Setter method for the instance variable {@link #dataView}.
     * </p>
     *
     * @param dataView
     *            the {@link #dataView} value to set.
     */
    public void setDataView(DataViewEntity dataView) {
        // Every row must belong to a view, because the join column is non-nullable.
        this.dataView = dataView;
    }

    /**
     * <p>
     * Getter method for the instance variable {@link #paramName}.
     * </p>
     *
     * @return the {@link #paramName} value.
     */
    public String getParamName() {
        return this.paramName;
    }

    /**
     * <p>
     * Setter method for the instance variable {@link #paramName}.
     * </p>
     *
     * @param paramName
     *            the {@link #paramName} value to set.
     */
    public void setParamName(String paramName) {
        this.paramName = paramName;
    }

    /**
     * <p>
     * Getter method for the instance variable {@link #paramKey}.
     * </p>
     *
     * @return the {@link #paramKey} value.
     */
    public String getParamKey() {
        // This is meaningful only when the source type is 3. It starts as an empty string rather
        // than null.
        return this.paramKey;
    }

    /**
     * <p>
     * Setter method for the instance variable {@link #paramKey}.
     * </p>
     *
     * @param paramKey
     *            the {@link #paramKey} value to set.
     */
    public void setParamKey(String paramKey) {
        this.paramKey = paramKey;
    }

    /**
     * <p>
     * Getter method for the instance variable {@link #paramValue}.
     * </p>
     *
     * @return the {@link #paramValue} value.
     */
    public String getParamValue() {
        return this.paramValue;
    }

    /**
     * <p>
     * Setter method for the instance variable {@link #paramValue}.
     * </p>
     *
     * @param paramValue
     *            the {@link #paramValue} value to set.
     */
    public void setParamValue(String paramValue) {
        // This is meaningful only when the source type is 2.
        this.paramValue = paramValue;
    }

    /**
     * <p>
     * Getter method for the instance variable {@link #paramSourceType}.
     * </p>
     *
     * @return the {@link #paramSourceType} value.
     */
    public Integer getParamSourceType() {
        return this.paramSourceType;
    }

    /**
     * <p>
     * Setter method for the instance variable {@link #paramSourceType}.
     * </p>
     *
     * @param paramSourceType
     *            the {@link #paramSourceType} value to set.
     */
    public void setParamSourceType(Integer paramSourceType) {
        this.paramSourceType = paramSourceType;
    }

    public String getParamType() {
        return paramType;
    }

    public void setParamType(String paramType) {
        this.paramType = paramType;
    }
}
