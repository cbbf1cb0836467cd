package com.torvevio.platform.core.entity;

import com.torvevio.platform.saturn.engine.annotation.SaturnColumn;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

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
 * @description: 字典分类
 */
@ApiModel(value = "DictCategoryRepository", description = "字典分类")
@Entity
@Table(name = "engine_category_dict")
@org.hibernate.annotations.Table(appliesTo = "engine_category_dict", comment = "字典分类")
public class DictCategoryEntity extends UuidOpEntity {
    /**
     * Categories form a tree through parentCategory, and roots have no parent. cate_code is unique
     * across the whole table, not per parent.
     */
    private static final long serialVersionUID = 8118797910731290828L;

    /**
     * 字典的分类码
     */
    @Column(name = "cate_code", length = 64, nullable = false, unique = true,
            columnDefinition = "varchar(64) COMMENT '字典分类编码'")
    @ApiModelProperty(name = "cateCode", value = "字典分类编码", required = true)
    @SaturnColumn(description = "字典分类编码")
    private String cateCode;

    /**
     * 字典分类名称
     */
    @Column(name = "cate_name", length = 64, nullable = false,
            columnDefinition = "varchar(64) COMMENT '字典分类名称'")
    @ApiModelProperty(name = "cateName", value = "字典分类名称", required = true)
    @SaturnColumn(description = "字典分类名称")
    private String cateName;

    /**
     * 字典分类的描述
     */
    @Column(name = "cate_desc", length = 64,
            columnDefinition = "varchar(64) COMMENT '字典分类描述'")
    @ApiModelProperty(name = "cateDesc", value = "字典分类描述")
    @SaturnColumn(description = "字典分类描述")
    private String cateDesc;

    /**
     * 父级分组
     */
    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "parent_id",
            columnDefinition = "varchar(255) COMMENT '父级分组'")
    @SaturnColumn(description = "父级分类")
    private DictCategoryEntity parentCategory;

    /**
     * 子级组织
     */
    @OneToMany(fetch = FetchType.LAZY, mappedBy = "parentCategory")
    @SaturnColumn(description = "子级组织")
    @OrderBy(value = "createTime")
    private Set<DictCategoryEntity> childCategory;

    /**
     * 该分组下所有字典
     */
    @OrderBy(value = "createTime")
    @OneToMany(fetch = FetchType.LAZY, mappedBy = "category")
    @SaturnColumn(description = "该分组下所有字典")
    private Set<DictEntity> dicts;

    /**
     * <p>
     * Getter method for the instance variable {@link #cateCode}.
     * </p>
     *
     * @return the {@link #cateCode} value.
     */
    public String getCateCode() {
        return this.cateCode;
    }

    /**
     * <p>
     * Setter method for the instance variable {@link #cateCode}.
     * </p>
     *
     * @param cateCode
     *                 the {@link #cateCode} value to set.
     */
    public void setCateCode(String cateCode) {
        // The code must be unique among all categories and at most 64 characters long.
        this.cateCode = cateCode;
    }

    /**
     * <p>
     * Getter method for the instance variable {@link #cateDesc}.
     * </p>
     *
     * @return the {@link #cateDesc} value.
     */
    public String getCateDesc() {
        return this.cateDesc;
    }

    /**
     * <p>
     * Setter method for the instance variable {@link #cateDesc}.
     * </p>
     *
     * @param cateDesc
     *                 the {@link #cateDesc} value to set.
     */
    public void setCateDesc(String cateDesc) {
        this.cateDesc = cateDesc;
    }

    /**
     * <p>
     * Getter method for the instance variable {@link #parentCategory}.
     * </p>
     *
     * @return the {@link #parentCategory} value.
     */
    public DictCategoryEntity getParentCategory() {
        return this.parentCategory;
    }

    /**
     * <p>
     * Setter method for the instance variable {@link #parentCategory}.
     * </p>
     *
     * @param parentCategory
     *                       the {@link #parentCategory} value to set.
     */
    public void setParentCategory(DictCategoryEntity parentCategory) {
        // This side owns parent_id, so setting it here is what moves a category. Passing null
        // makes it a root.
        this.parentCategory = parentCategory;
    }

    /**
     * <p>
     * Getter method for the instance variable {@link #childCategory}.
     * </p>
     *
     * @return the {@link #childCategory} value.
     */
    public Set<DictCategoryEntity> getChildCategory() {
        // This is loaded lazily and ordered by createTime. It stays null on a new instance until
        // something sets it.
        return this.childCategory;
    }

    /**
     * <p>
     * Setter method for the instance variable {@link #childCategory}.
     * </p>
     *
     * @param childCategory
     *                      the {@link #childCategory} value to set.
     */
    public void setChildCategory(Set<DictCategoryEntity> childCategory) {
        // This is the inverse side of parentCategory, so replacing the set does not change any
        // parent_id. Update each child's parent instead.
        this.childCategory = childCategory;
    }

    /**
     * <p>
     * Getter method for the instance variable {@link #dicts}.
     * </p>
     *
     * @return the {@link #dicts} value.
     */
    public Set<DictEntity> getDicts() {
        // This is loaded lazily, ordered by createTime, and mirrors DictEntity.category.
        return this.dicts;
    }

    /**
     * <p>
     * Setter method for the instance variable {@link #dicts}.
     * </p>
     *
     * @param dicts
     *              the {@link #dicts} value to set.
     */
    public void setDicts(Set<DictEntity> dicts) {
        // This is the inverse side, so it does not move dictionaries between categories. Set the
        // category on each DictEntity to do that.
        this.dicts = dicts;
    }

    /**
     * <p>
     * Getter method for the instance variable {@link #cateName}.
     * </p>
     *
     * @return the {@link #cateName} value.
     */
    public String getCateName() {
        return cateName;
    }

    /**
     * <p>
     * Setter method for the instance variable {@link #cateName}.
     * </p>
     *
     * @param cateName
     *            the {@link #cateName} value to set.
     */
    public void setCateName(String cateName) {
        this.cateName = cateName;
    }
}
