package com.torvevio.platform.core.entity;

import com.torvevio.platform.saturn.engine.annotation.SaturnColumn;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.util.Date;
import java.util.Set;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.OrderBy;
import javax.persistence.Table;

/**
 * @description: 字典实体
 */
@ApiModel(value = "DictEntity", description = "字典")
@Entity
@Table(name = "engine_dict")
@org.hibernate.annotations.Table(appliesTo = "engine_dict", comment = "字典")
public class DictEntity extends UuidEntity {
    /**
     * dict_code is unique across all dictionaries. The items live in DictItemEntity, which owns
     * the link through its dictEntity field. The category is optional, since its join column
     * allows null.
     */
    private static final long serialVersionUID = 7649043001002183691L;

    /**
     * 字典的类型编号
     */
    @Column(name = "dict_code", length = 64, nullable = false, unique = true,
            columnDefinition = "varchar(64) COMMENT '字典的类型编号'")
    @ApiModelProperty(name = "dictCode", value = "字典类型编号", required = true)
    @SaturnColumn(description = "字典类型编号")
    private String dictCode;

    /**
     * 字典的标题
     */
    @Column(name = "dict_title", length = 64, nullable = false,
            columnDefinition = "varchar(64) COMMENT '字典的标题'")
    @ApiModelProperty(name = "dictTitle", value = "字典的标题", required = true)
    @SaturnColumn(description = "字典的标题")
    private String dictTitle;

    /**
     * 字典的运营范围,先固定值为 通用/业务
     */
    @Column(name = "dict_type", length = 64, nullable = false,
            columnDefinition = "varchar(64) COMMENT '字典的运营范围,先固定值为 通用/业务'")
    @ApiModelProperty(name = "dictType", value = "字典的运营范围,先固定值为 通用/业务", required = true)
    @SaturnColumn(description = "字典的运营范围,先固定值为 通用/业务")
    private String dictType;


    /**
     * 父级分组
     */
    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "category_id",
            columnDefinition = "varchar(255) COMMENT '父级分组'")
    @SaturnColumn(description = "父级分类")
    private DictCategoryEntity category;

    /**
     * 字典明细数量
     */
    @Column(name = "item_num", nullable = false,
            columnDefinition = "int(11) COMMENT '字典明细数量'")
    @ApiModelProperty(name = "itemNum", value = "字典明细数量", required = true)
    @SaturnColumn(description = "字典明细数量")
    private Integer itemNum;

    /**
     * 字典的说明
     */
    @Column(name = "description",
            columnDefinition = "varchar(255) COMMENT '字典的说明'")
    @ApiModelProperty(name = "description", value = "字典说明")
    @SaturnColumn(description = "字典说明")
    private String description;

    /**
     * 字典的启用状态
     */
    @Column(name = "dict_status",
            columnDefinition = "bit(1) COMMENT '字典的启用状态'")
    @ApiModelProperty(name = "dictStatus", value = "字典启用状态")
    @SaturnColumn(description = "字典启用状态")
    private Boolean dictStatus;

    /**
     * 字典明细项集合
     */
    @OrderBy(value = "dictSort")
    @OneToMany(fetch = FetchType.LAZY, mappedBy = "dictEntity")
    @SaturnColumn(description = "字典明细")
    private Set<DictItemEntity> dictItemEntities;

    /**
     * The column allows null, and nothing in this class fills it, so whoever saves the entity must
     * set it.
     */
    @ApiModelProperty(name = "createTime", value = "创建时间", required = true)
    @Column(name = "create_time", columnDefinition = "datetime COMMENT '创建时间'")
    @SaturnColumn(description = "创建时间")
    private Date createTime;

    /**
     * Like createTime, this is not filled in by this class and has to be set on every change.
     */
    @ApiModelProperty(name = "modifyTime", value = "最后更新时间", required = true)
    @Column(name = "modify_time", columnDefinition = "datetime COMMENT '最后更新时间'")
    @SaturnColumn(description = "最后更新时间")
    private Date modifyTime;

    /**
     * <p>
     * Getter method for the instance variable {@link #dictCode}.
     * </p>
     *
     * @return the {@link #dictCode} value.
     */
    public String getDictCode() {
        return this.dictCode;
    }

    /**
     * <p>
     * Setter method for the instance variable {@link #dictCode}.
     * </p>
     *
     * @param dictCode
     *                 the {@link #dictCode} value to set.
     */
    public void setDictCode(String dictCode) {
        // The code must be unique among all dictionaries and at most 64 characters long.
        this.dictCode = dictCode;
    }

    /**
     * <p>
     * Getter method for the instance variable {@link #dictTitle}.
     * </p>
     *
     * @return the {@link #dictTitle} value.
     */
    public String getDictTitle() {
        return this.dictTitle;
    }

    /**
     * <p>
     * Setter method for the instance variable {@link #dictTitle}.
     * </p>
     *
     * @param dictTitle
     *                  the {@link #dictTitle} value to set.
     */
    public void setDictTitle(String dictTitle) {
        this.dictTitle = dictTitle;
    }

    /**
     * <p>
     * Getter method for the instance variable {@link #itemNum}.
     * </p>
     *
     * @return the {@link #itemNum} value.
     */
    public Integer getItemNum() {
        return this.itemNum;
    }

    /**
     * <p>
     * Setter method for the instance variable {@link #itemNum}.
     * </p>
     *
     * @param itemNum
     *                the {@link #itemNum} value to set.
     */
    public void setItemNum(Integer itemNum) {
        // This is a stored count, not derived from dictItemEntities, so it must be kept in step by
        // hand. For example, a dictionary with 3 items that gains one must be set to 4. Null is
        // not accepted by the column.
        this.itemNum = itemNum;
    }

    /**
     * <p>
     * Getter method for the instance variable {@link #description}.
     * </p>
     *
     * @return the {@link #description} value.
     */
    public String getDescription() {
        return this.description;
    }

    /**
     * <p>
     * Setter method for the instance variable {@link #description}.
     * </p>
     *
     * @param description
     *                    the {@link #description} value to set.
     */
    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * <p>
     * Getter method for the instance variable {@link #dictStatus}.
     * </p>
     *
     * @return the {@link #dictStatus} value.
     */
    public Boolean getDictStatus() {
        return this.dictStatus;
    }

    /**
     * <p>
     * Setter method for the instance variable {@link #dictStatus}.
     * </p>
     *
     * @param dictStatus
     *                   the {@link #dictStatus} value to set.
     */
    public void setDictStatus(Boolean dictStatus) {
        // The column allows null, so a missing status is distinct from false.
        this.dictStatus = dictStatus;
    }

    /**
     * <p>
     * Getter method for the instance variable {@link #dictItemEntities}.
     * </p>
     *
     * @return the {@link #dictItemEntities} value.
     */
    public Set<DictItemEntity> getDictItemEntities() {
        // This is loaded lazily and ordered by dictSort. It stays null on a new instance until
        // something sets it.
        return this.dictItemEntities;
    }

    /**
     * <p>
     * Setter method for the instance variable {@link #dictItemEntities}.
     * </p>
     *
     * @param dictItemEntities
     *                         the {@link #dictItemEntities} value to set.
     */
    public void setDictItemEntities(Set<DictItemEntity> dictItemEntities) {
        // This is the inverse side, so replacing the set does not reassign any item. Each item's
        // dictEntity decides which dictionary it belongs to.
        this.dictItemEntities = dictItemEntities;
    }

    /**
     * <p>
     * Getter method for the instance variable {@link #category}.
     * </p>
     *
     * @return the {@link #category} value.
     */
    public DictCategoryEntity getCategory() {
        return this.category;
    }

    /**
     * <p>
     * Setter method for the instance variable {@link #category}.
     * </p>
     *
     * @param category
     *                 the {@link #category} value to set.
     */
    public void setCategory(DictCategoryEntity category) {
        // This side owns category_id, and null leaves the dictionary without a category.
        this.category = category;
    }

    /**
     * <p>
     * Getter method for the instance variable {@link #dictType}.
     * </p>
     *
     * @return the {@link #dictType} value.
     */
    public String getDictType() {
        return this.dictType;
    }

    /**
     * <p>
     * Setter method for the instance variable {@link #dictType}.
     * </p>
     *
     * @param dictType
     *                 the {@link #dictType} value to set.
     */
    public void setDictType(String dictType) {
        // This is required and at most 64 characters. Per the column comment, it currently holds
        // either 通用 or 业务.
        this.dictType = dictType;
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
        this.createTime = createTime;
    }

    /**
     * <p>
     * Getter method for the instance variable {@link #modifyTime}.
     * </p>
     *
     * @return the {@link #modifyTime} value.
     */
    public Date getModifyTime() {
        return this.modifyTime;
    }

    /**
     * <p>
     * Setter method for the instance variable {@link #modifyTime}.
     * </p>
     *
     * @param modifyTime
     *                   the {@link #modifyTime} value to set.
     */
    public void setModifyTime(Date modifyTime) {
        this.modifyTime = modifyTime;
    }
}
