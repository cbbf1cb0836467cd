/*
 * JPA entity for engine_dataview_auth_interceptor that names one interceptor for a data view.
 * classType says how the interceptor string is read: 0 means a Java class path and 1 means a bean
 * name, as the column comment states, and the database default is 0. Many rows can point to the
 * same data view through the required, lazily loaded data_view_id.
 */
package com.torvevio.platform.core.entity;

import com.torvevio.platform.saturn.engine.annotation.SaturnColumn;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

/**
 * 数据视图权限拦截器
 */
@Entity
@ApiModel("数据视图权限拦截器")
@Table(name = "engine_dataview_auth_interceptor")
@org.hibernate.annotations.Table(appliesTo = "engine_dataview_auth_interceptor", comment = "数据视图权限拦截器")
public class DataViewAuthInterceptorEntity extends UuidEntity {
    /**
     * A constant version id keeps serialized instances compatible while the fields stay the same.
     */
    private static final long serialVersionUID = -9173977570240129834L;

    /**
     * Many interceptors may share one data view, and the view is loaded only when its fields are
     * first read.
     */
    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "data_view_id", nullable = false, columnDefinition = "varchar(255) COMMENT '数据视图ID'")
    @SaturnColumn(description = "数据视图")
    private DataViewEntity dataView;

    /**
     * 类别
     */
    @ApiModelProperty("拦截器类类型,0:java类路径，1：bean名称")
    @SaturnColumn(description = "拦截器类类型,0:java类路径，1：bean名称")
    @Column(name = "class_type", nullable = false, columnDefinition = "int(11) default 0 COMMENT '拦截器类类型,0:java类路径，1：bean名称'")
    private Integer classType;

    /**
     * 拦截器
     */
    @ApiModelProperty("拦截器")
    @SaturnColumn(description = "拦截器")
    @Column(name = "interceptor", nullable = false, columnDefinition = "varchar(255) COMMENT '拦截器'")
    private String interceptor;

    public DataViewEntity getDataView() {
        return dataView;
    }

    public void setDataView(DataViewEntity dataView) {
        this.dataView = dataView;
    }

    /**
     * Only 0 and 1 are described, and nothing in this class rejects other values.
     */
    public Integer getClassType() {
        return classType;
    }

    public void setClassType(Integer classType) {
        this.classType = classType;
    }

    /**
     * Up to 255 characters and non-null, read as a class path or a bean name depending on
     * classType.
     */
    public String getInterceptor() {
        return interceptor;
    }

    public void setInterceptor(String interceptor) {
        this.interceptor = interceptor;
    }
}
