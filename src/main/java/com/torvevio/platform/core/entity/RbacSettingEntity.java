/*
 * Persists RBAC configuration in engine_rbac_setting as one integer code for each pairing of
 * users, groups, organizations, roles and positions. Each code states how the two sides may be
 * linked, using the scheme given in the column comments. The entity only stores the codes and
 * never checks them, so any setter accepts an out-of-range value or null.
 */
package com.torvevio.platform.core.entity;

import com.torvevio.platform.saturn.engine.annotation.SaturnColumn;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Table;

@ApiModel(value = "RbacSettingEntity", description = "rbac环境设置")
@Entity
@Table(name = "engine_rbac_setting")
@org.hibernate.annotations.Table(appliesTo = "engine_rbac_setting", comment = "rbac的环境设置")
public class RbacSettingEntity extends UuidEntity {

	/**
	 * Fixed serial version, so serialized instances stay compatible across recompiles that do not
	 * change the fields.
	 */
	private static final long serialVersionUID = 2662751725141467991L;

	/**
	 * The column is NOT NULL with a database default of 0, but the field starts as null. It should
	 * be set before the entity is saved, because the default in the column definition only fills
	 * rows inserted without this column.
	 */
	@ApiModelProperty(value = "用户和分组的关系 0：多对多，1：多对一，2：一对多，3：一对一")
	@Column(name = "user_group_relation", nullable = false, columnDefinition = "int(11) default 0 COMMENT '用户和分组的关系 0：多对多，1：多对一，2：一对多，3：一对一'")
	@SaturnColumn(description = "用户和分组的关系 0：多对多，1：多对一，2：一对多，3：一对一")
	private Integer userGroupRelation;

	/**
	 * The user side is named first, so a value of 1 reads as many users to one organization, and 2
	 * as one user to many organizations.
	 */
	@ApiModelProperty(value = "用户和组织的关系 0：多对多，1：多对一，2：一对多，3：一对一")
	@Column(name = "user_org_relation", nullable = false, columnDefinition = "int(11) default 0 COMMENT '用户和组织的关系 0：多对多，1：多对一，2：一对多，3：一对一'")
	@SaturnColumn(description = "用户和组织的关系 0：多对多，1：多对一，2：一对多，3：一对一")
	private Integer userOrgRelation;

	/**
	 * Same NOT NULL rule and default of 0 as the other relation columns; the field has no
	 * Java-side default.
	 */
	@ApiModelProperty(value = "用户和角色的关系 0：多对多，1：多对一，2：一对多，3：一对一")
	@Column(name = "user_role_relation", nullable = false, columnDefinition = "int(11) default 0 COMMENT '用户和角色的关系 0：多对多，1：多对一，2：一对多，3：一对一'")
	@SaturnColumn(description = "用户和角色的关系 0：多对多，1：多对一，2：一对多，3：一对一")
	private Integer userRoleRelation;

	/**
	 * Same NOT NULL rule and default of 0; like the other fields here, it is left null until set
	 * or loaded.
	 */
	@ApiModelProperty(value = "用户和岗位的关系 0：多对多，1：多对一，2：一对多，3：一对一")
	@Column(name = "user_position_relation", nullable = false, columnDefinition = "int(11) default 0 COMMENT '用户和岗位的关系 0：多对多，1：多对一，2：一对多，3：一对一'")
	@SaturnColumn(description = "用户和岗位的关系 0：多对多，1：多对一，2：一对多，3：一对一")
	private Integer userPositionRelation;

	/**
	 * The role side is named first in this and the next two relations, so 1 here reads as many
	 * roles to one group.
	 */
	@ApiModelProperty(value = "角色和分组的关系 0：多对多，1：多对一，2：一对多，3：一对一")
	@Column(name = "role_group_relation", nullable = false, columnDefinition = "int(11) default 0 COMMENT '角色和分组的关系 0：多对多，1：多对一，2：一对多，3：一对一'")
	@SaturnColumn(description = "角色和分组的关系 0：多对多，1：多对一，2：一对多，3：一对一")
	private Integer roleGroupRelation;

	/**
	 * Same code scheme with the role side first; a value of 3 allows each role exactly one
	 * organization and the reverse.
	 */
	@ApiModelProperty(value = "角色和组织机构的关系 0：多对多，1：多对一，2：一对多，3：一对一")
	@Column(name = "role_org_relation", nullable = false, columnDefinition = "int(11) default 0 COMMENT '角色和组织机构的关系 0：多对多，1：多对一，2：一对多，3：一对一'")
	@SaturnColumn(description = "角色和组织机构的关系 0：多对多，1：多对一，2：一对多，3：一对一")
	private Integer roleOrgRelation;

	/**
	 * Same code scheme and default of 0, with roles on the left and positions on the right.
	 */
	@ApiModelProperty(value = "角色和岗位的关系 0：多对多，1：多对一，2：一对多，3：一对一")
	@Column(name = "role_position_relation", nullable = false, columnDefinition = "int(11) default 0 COMMENT '角色和岗位的关系 0：多对多，1：多对一，2：一对多，3：一对一'")
	@SaturnColumn(description = "角色和岗位的关系 0：多对多，1：多对一，2：一对多，3：一对一")
	private Integer rolePositionRelation;

	/**
	 * Unlike the other relations, the documented codes are only 2 and 3, and the column default is
	 * 2 rather than 0. Many-to-many and many-to-one are therefore not offered for
	 * organization-to-position links, though the setter does not enforce this.
	 */
	@ApiModelProperty(value = "组织机构和岗位的关系 2：一对多，3：一对一")
	@Column(name = "org_position_relation", nullable = false, columnDefinition = "int(11) default 2 COMMENT '组织机构和岗位的关系 2：一对多，3：一对一'")
	@SaturnColumn(description = "组织机构和岗位的关系 2：一对多，3：一对一")
	private Integer orgPositionRelation;
 
	/**
	 * Returns null until a value is set or the entity is loaded from a row.
	 */
	public Integer getUserGroupRelation() {
		return userGroupRelation;
	}

	public void setUserGroupRelation(Integer userGroupRelation) {
		this.userGroupRelation = userGroupRelation;
	}

	public Integer getUserOrgRelation() {
		return userOrgRelation;
	}

	public void setUserOrgRelation(Integer userOrgRelation) {
		this.userOrgRelation = userOrgRelation;
	}

	public Integer getUserRoleRelation() {
		return userRoleRelation;
	}

	public void setUserRoleRelation(Integer userRoleRelation) {
		this.userRoleRelation = userRoleRelation;
	}

	public Integer getUserPositionRelation() {
		return userPositionRelation;
	}

	public void setUserPositionRelation(Integer userPositionRelation) {
		this.userPositionRelation = userPositionRelation;
	}

	public Integer getRoleGroupRelation() {
		return roleGroupRelation;
	}

	public void setRoleGroupRelation(Integer roleGroupRelation) {
		this.roleGroupRelation = roleGroupRelation;
	}

	public Integer getRoleOrgRelation() {
		return roleOrgRelation;
	}

	public void setRoleOrgRelation(Integer roleOrgRelation) {
		this.roleOrgRelation = roleOrgRelation;
	}

	public Integer getRolePositionRelation() {
		return rolePositionRelation;
	}

	public void setRolePositionRelation(Integer rolePositionRelation) {
		this.rolePositionRelation = rolePositionRelation;
	}

	public Integer getOrgPositionRelation() {
		return orgPositionRelation;
	}

	/**
	 * No range check: values outside the documented 2 and 3 are stored as given.
	 */
	public void setOrgPositionRelation(Integer orgPositionRelation) {
		this.orgPositionRelation = orgPositionRelation;
	}
}
