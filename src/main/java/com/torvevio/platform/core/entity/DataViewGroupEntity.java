/*
 * Persists a data view group, defined by a group name and a base table and optionally tied to an
 * external data source, where null means the main source. Views reference a group through their
 * own dataViewGroup link, and the group holds no collection of its views.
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
 * 数据视图分组：按数据源和基础表对数据视图进行分组
 */
@Entity
@Table(name = "engine_dataview_group")
@org.hibernate.annotations.Table(appliesTo = "engine_dataview_group", comment = "数据视图分组")
public class DataViewGroupEntity extends UuidEntity {

    /**
     * Fixed serialization version; changing it breaks deserialization of instances written with
     * the old value.
     */
    private static final long serialVersionUID = -1874512390653387712L;

    /**
     * 分组编号
     */
    @Column(name = "code", length = 64, nullable = true, unique = true, columnDefinition = "varchar(64) COMMENT '分组编号'")
    @SaturnColumn(description = "分组编号")
    private String code;

    /**
     * 分组名称
     */
    @Column(name = "group_name", length = 64, nullable = false, columnDefinition = "varchar(64) COMMENT '分组名称'")
    @SaturnColumn(description = "分组名称")
    private String groupName;

    /**
     * 基础表
     */
    @Column(name = "target_table", length = 64, nullable = false, columnDefinition = "varchar(64) COMMENT '基础表'")
    @SaturnColumn(description = "基础表")
    private String targetTable;

    /**
     * 所属的第三方数据源，为空时为主数据源
     */
    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "data_source", nullable = true, columnDefinition = "varchar(255) COMMENT '第三方数据源，为空时为主数据源'")
    @SaturnColumn(description = "第三方数据源")
    private DataSourceEntity dataSource;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        // The code is unique but nullable. MySQL, whose column syntax these definitions use, lets
        // a unique index hold several NULL codes.
        this.code = code;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public String getTargetTable() {
        return targetTable;
    }

    public void setTargetTable(String targetTable) {
        // The base table is required and limited to 64 characters.
        this.targetTable = targetTable;
    }

    public DataSourceEntity getDataSource() {
        return dataSource;
    }

    public void setDataSource(DataSourceEntity dataSource) {
        // Nothing here ties this source to the dataSource of the views placed in the group.
        this.dataSource = dataSource;
    }
}
