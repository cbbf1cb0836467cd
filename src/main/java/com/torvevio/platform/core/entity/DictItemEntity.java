package com.torvevio.platform.core.entity;

import com.torvevio.platform.saturn.engine.annotation.SaturnColumn;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.Index;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

/**
 * @description: 字典明细实体
 */
@ApiModel(value = "DictItemEntity", description = "字典明细项")
@Entity
@Table(name = "engine_dict_item", indexes = {
        @Index(columnList = "dict_entity_id,dict_value", unique = true),
        @Index(columnList = "dict_entity_id,dict_key", unique = true),
        }
)
@org.hibernate.annotations.Table(appliesTo = "engine_dict_item", comment = "字典明细项")
public class DictItemEntity extends UuidEntity {
    // Within one dictionary, both the key and the value must be unique. For example, if dictionary
    // D has an item with key A and value 1, another item under D with key A, or with value 1, is
    // rejected. The same pair under a different dictionary is allowed.
    private static final long serialVersionUID = -4010037372438544827L;

    // This side owns dict_entity_id and thus decides membership in DictEntity.dictItemEntities.
    // The join column allows null.
    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "dict_entity_id",
            columnDefinition = "varchar(255) COMMENT '对应字典'")
    @SaturnColumn(description = "对应字典")
    private DictEntity dictEntity;

    /**
     * 字典值
     */
    @Column(name = "dict_value", nullable = false,
            columnDefinition = "varchar(255) COMMENT '字典值'")
    @ApiModelProperty(name = "dictValue", value = "字典值", required = true)
    @SaturnColumn(description = "字典值")
    private String dictValue;

    /**
     * 字典明细名称
     */
    @Column(name = "dict_key", length = 64, nullable = false,
            columnDefinition = "varchar(64) COMMENT '字典的名称'")
    @ApiModelProperty(name = "dictKey", value = "字典名称", required = true)
    @SaturnColumn(description = "字典名称")
    private String dictKey;

    /**
     * 字典明细项顺序
     */
    @Column(name = "dict_sort", columnDefinition = "int(11) COMMENT '字典的排序'")
    @ApiModelProperty(name = "dictSort", value = "字典排序")
    @SaturnColumn(description = "字典排序")
    private Integer dictSort;

    /**
     * 字典明细的启用状态
     */
    @Column(name = "dict_item_status", columnDefinition = "bit(1) COMMENT '字典明细的启用状态'")
    @ApiModelProperty(name = "dictItemStatus", value = "字典明细的启用状态,")
    @SaturnColumn(description = "字典明细的启用状态")
    private Boolean dictItemStatus;

    /**
     * 创建时间
     */
    @ApiModelProperty(name = "createTime", value = "创建时间", required = true)
    @Column(name = "create_time", columnDefinition = "datetime COMMENT '创建时间'")
    @SaturnColumn(description = "创建时间")
    private Date createTime;

    /**
     * <p>
     * Getter method for the instance variable {@link #dictEntity}.
     * </p>
     *
     * @return the {@link #dictEntity} value.
     */
    public DictEntity getDictEntity() {
        return this.dictEntity;
    }

    /**
     * <p>
     * Setter method for the instance variable {@link #dictEntity}.
     * </p>
     *
     * @param dictEntity
     *                   the {@link #dictEntity} value to set.
     */
    public void setDictEntity(DictEntity dictEntity) {
        this.dictEntity = dictEntity;
    }

    /**
     * <p>
     * Getter method for the instance variable {@link #dictValue}.
     * </p>
     *
     * @return the {@link #dictValue} value.
     */
    public String getDictValue() {
        return this.dictValue;
    }

    /**
     * <p>
     * Setter method for the instance variable {@link #dictValue}.
     * </p>
     *
     * @param dictValue
     *                  the {@link #dictValue} value to set.
     */
    public void setDictValue(String dictValue) {
        // The value is required, at most 255 characters, and unique within its dictionary.
        this.dictValue = dictValue;
    }

    /**
     * <p>
     * Getter method for the instance variable {@link #dictKey}.
     * </p>
     *
     * @return the {@link #dictKey} value.
     */
    public String getDictKey() {
        return this.dictKey;
    }

    /**
     * <p>
     * Setter method for the instance variable {@link #dictKey}.
     * </p>
     *
     * @param dictKey
     *                the {@link #dictKey} value to set.
     */
    public void setDictKey(String dictKey) {
        // The key is required, at most 64 characters, and unique within its dictionary.
        this.dictKey = dictKey;
    }

    /**
     * <p>
     * Getter method for the instance variable {@link #dictSort}.
     * </p>
     *
     * @return the {@link #dictSort} value.
     */
    public Integer getDictSort() {
        return this.dictSort;
    }

    /**
     * <p>
     * Setter method for the instance variable {@link #dictSort}.
     * </p>
     *
     * @param dictSort
     *                 the {@link #dictSort} value to set.
     */
    public void setDictSort(Integer dictSort) {
        // This drives the order of DictEntity.dictItemEntities. It may be null, in which case the
        // database's null ordering decides where the item appears.
        this.dictSort = dictSort;
    }

    /**
     * <p>
     * Getter method for the instance variable {@link #dictItemStatus}.
     * </p>
     *
     * @return the {@link #dictItemStatus} value.
     */
    public Boolean getDictItemStatus() {
        return this.dictItemStatus;
    }

    /**
     * <p>
     * Setter method for the instance variable {@link #dictItemStatus}.
     * </p>
     *
     * @param dictItemStatus
     *                       the {@link #dictItemStatus} value to set.
     */
    public void setDictItemStatus(Boolean dictItemStatus) {
        // The column allows null, so a missing status is distinct from false.
        this.dictItemStatus = dictItemStatus;
    }

    /**
     * <p>
     * Getter method for the instance variable {@link #createTime}.
     * </p>
     *
     * @return the {@link #createTime} value.
     */
    public Date getCreateTime() {
        return this.createTime;
    }

    /**
     * <p>
     * Setter method for the instance variable {@link #createTime}.
     * </p>
     *
     * @param createTime
     *                   the {@link #createTime} value to set.
     */
    public void setCreateTime(Date createTime) {
        // This is not filled in by this class, and the column allows null.
        this.createTime = createTime;
    }

}
