/*
 * Maps one exposed service method as a row of engine_service_method: its interface, its full and
 * simple method names, return type details, read/write scope, related query and update service
 * names, and project. Its parameters are child rows reached through the properties set. That set
 * is the inverse side of a serviceMethod reference in ServicableMethodPropertyEntity, so that
 * reference, and not the set, decides which parameters belong to a method. All other fields are
 * plain values with accessors that hold no logic. The not-null columns are interface, method name,
 * simple method name, name and scope, and they are enforced only when the row is flushed.
 */
package com.torvevio.platform.core.entity;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.util.LinkedHashSet;
import java.util.Set;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.OneToMany;
import javax.persistence.Table;

/**
 * 对外暴露的服务方法（由NebulaServiceMethod注解扫描得到）
 */
@ApiModel(value = "ServicableMethodEntity", description = "柯伊伯表单引擎服务方法")
@Entity
@Table(name = "engine_service_method")
@org.hibernate.annotations.Table(appliesTo = "engine_service_method", comment = "柯伊伯表单引擎服务方法")
public class ServicableMethodEntity extends UuidEntity {

    /**
     * Fixed serialization version; keep it unchanged while serialized instances must stay
     * readable.
     */
    private static final long serialVersionUID = -5467120318623510253L;

    /** 服务名（唯一） */
    @ApiModelProperty(name = "name", value = "服务名（唯一）", required = true)
    @Column(name = "name", nullable = false, columnDefinition = "varchar(255) COMMENT '服务名（唯一）'")
    private String name;

    /** 服务说明 */
    @ApiModelProperty(name = "description", value = "服务说明")
    @Column(name = "description", columnDefinition = "varchar(512) COMMENT '服务说明'")
    private String description;

    /** 服务方法所在的接口（类）完整名 */
    @ApiModelProperty(name = "interfaceName", value = "服务方法所在的接口（类）完整名")
    @Column(name = "interface_name", nullable = false, columnDefinition = "varchar(255) COMMENT '服务方法所在的接口（类）完整名'")
    private String interfaceName;

    /** 方法的完整名 */
    @ApiModelProperty(name = "methodName", value = "方法的完整名")
    @Column(name = "method_name", nullable = false, columnDefinition = "varchar(1024) COMMENT '方法的完整名'")
    private String methodName;

    /** 方法的简单名 */
    @ApiModelProperty(name = "simpleMethodName", value = "方法的简单名")
    @Column(name = "simple_method_name", nullable = false, columnDefinition = "varchar(255) COMMENT '方法的简单名'")
    private String simpleMethodName;

    /** 返回值类型（集合时为元素类型） */
    @ApiModelProperty(name = "returnClassName", value = "返回值类型（集合时为元素类型）")
    @Column(name = "return_class_name", columnDefinition = "varchar(255) COMMENT '返回值类型'")
    private String returnClassName;

    /** 返回值是否为集合 */
    @ApiModelProperty(name = "returnCollection", value = "返回值是否为集合")
    @Column(name = "return_collection", columnDefinition = "bit(1) COMMENT '返回值是否为集合'")
    private Boolean returnCollection;

    /** 返回值的属性过滤（逗号分隔） */
    @ApiModelProperty(name = "returnPropertiesFilter", value = "返回值的属性过滤（逗号分隔）")
    @Column(name = "return_properties_filter", columnDefinition = "varchar(1024) COMMENT '返回值的属性过滤'")
    private String returnPropertiesFilter;

    /** 使用范围：READ / WRITE */
    @ApiModelProperty(name = "usedScope", value = "使用范围：READ / WRITE")
    @Column(name = "used_scope", nullable = false, columnDefinition = "varchar(32) COMMENT '使用范围：READ / WRITE'")
    private String usedScope;

    /** 对应的查询服务 */
    @ApiModelProperty(name = "recordQuery", value = "对应的查询服务")
    @Column(name = "record_query", columnDefinition = "varchar(255) COMMENT '对应的查询服务'")
    private String recordQuery;

    /** 对应的更新（恢复）服务 */
    @ApiModelProperty(name = "recordUpdate", value = "对应的更新（恢复）服务")
    @Column(name = "record_update", columnDefinition = "varchar(255) COMMENT '对应的更新（恢复）服务'")
    private String recordUpdate;

    /** 项目名 */
    @ApiModelProperty(name = "projectName", value = "项目名")
    @Column(name = "project_name", columnDefinition = "varchar(255) COMMENT '项目名'")
    private String projectName;

    /** 方法参数 */
    @ApiModelProperty(name = "properties", value = "方法参数")
    @OneToMany(fetch = FetchType.LAZY, mappedBy = "serviceMethod")
    private Set<ServicableMethodPropertyEntity> properties = new LinkedHashSet<ServicableMethodPropertyEntity>();

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getInterfaceName() {
        return interfaceName;
    }

    public void setInterfaceName(String interfaceName) {
        this.interfaceName = interfaceName;
    }

    public String getMethodName() {
        return methodName;
    }

    /**
     * The column holds up to 1024 characters. simpleMethodName is stored separately and is not
     * derived from this value, so both setters have to be called.
     */
    public void setMethodName(String methodName) {
        this.methodName = methodName;
    }

    public String getSimpleMethodName() {
        return simpleMethodName;
    }

    public void setSimpleMethodName(String simpleMethodName) {
        this.simpleMethodName = simpleMethodName;
    }

    public String getReturnClassName() {
        return returnClassName;
    }

    public void setReturnClassName(String returnClassName) {
        this.returnClassName = returnClassName;
    }

    public Boolean getReturnCollection() {
        return returnCollection;
    }

    /**
     * Nullable wrapper because the column allows null; unboxing a null returned value to boolean
     * throws NullPointerException.
     */
    public void setReturnCollection(Boolean returnCollection) {
        this.returnCollection = returnCollection;
    }

    public String getReturnPropertiesFilter() {
        return returnPropertiesFilter;
    }

    /**
     * Stored as one string with no splitting or trimming here, so a value such as "id, name" keeps
     * its space after the comma.
     */
    public void setReturnPropertiesFilter(String returnPropertiesFilter) {
        this.returnPropertiesFilter = returnPropertiesFilter;
    }

    public String getUsedScope() {
        return usedScope;
    }

    /**
     * Stored as free text; this setter does not restrict the value to READ or WRITE, and null
     * fails the not-null column on flush.
     */
    public void setUsedScope(String usedScope) {
        this.usedScope = usedScope;
    }

    public String getRecordQuery() {
        return recordQuery;
    }

    public void setRecordQuery(String recordQuery) {
        this.recordQuery = recordQuery;
    }

    public String getRecordUpdate() {
        return recordUpdate;
    }

    public void setRecordUpdate(String recordUpdate) {
        this.recordUpdate = recordUpdate;
    }

    public String getProjectName() {
        return projectName;
    }

    public void setProjectName(String projectName) {
        this.projectName = projectName;
    }

    /**
     * A new instance starts with an empty LinkedHashSet, so the set is not null and keeps
     * insertion order before saving. On a loaded entity it is a lazy collection that needs an open
     * session.
     */
    public Set<ServicableMethodPropertyEntity> getProperties() {
        return properties;
    }

    /**
     * Inverse side: replacing or editing this set stores nothing, so set serviceMethod on each
     * ServicableMethodPropertyEntity to link it to this method.
     */
    public void setProperties(Set<ServicableMethodPropertyEntity> properties) {
        this.properties = properties;
    }
}
