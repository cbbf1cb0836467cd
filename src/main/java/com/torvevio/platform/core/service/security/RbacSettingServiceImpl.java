/*
 * Maintains one RBAC settings record that fixes how users, groups, organizations, roles and
 * positions may relate. init writes a default record only when none is found. update checks every
 * relation value and then overwrites the fields of the stored record. Both read the current record
 * through findRbacSetting. update therefore needs a record to exist first, and otherwise fails on
 * the not-found check.
 */
package com.torvevio.platform.core.service.security;

import com.torvevio.platform.core.common.enums.RbacRelationEnum;
import com.torvevio.platform.core.entity.RbacSettingEntity;
import com.torvevio.platform.core.repository.RbacSettingRepository;

import java.util.List;

import javax.transaction.Transactional;

import org.apache.commons.lang3.Validate;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Rbac配置的服务实现，系统中只有一条配置
 */
@Service("rbacSettingService")
public class RbacSettingServiceImpl implements RbacSettingService {

	@Autowired
	private RbacSettingRepository rbacSettingRepository;

	@Override
	@Transactional
	public void init() {
		// 已有配置时不再创建
		if (this.findRbacSetting() != null) {
			return;
		}
		RbacSettingEntity rbacSetting = new RbacSettingEntity();
		// Every relation starts as many-to-many except organization to position, which starts as
		// one-to-many.
		Integer manyToMany = RbacRelationEnum.MANY_TO_MANY.getRelation();
		rbacSetting.setUserGroupRelation(manyToMany);
		rbacSetting.setUserOrgRelation(manyToMany);
		rbacSetting.setUserRoleRelation(manyToMany);
		rbacSetting.setUserPositionRelation(manyToMany);
		rbacSetting.setRoleGroupRelation(manyToMany);
		rbacSetting.setRoleOrgRelation(manyToMany);
		rbacSetting.setRolePositionRelation(manyToMany);
		rbacSetting.setOrgPositionRelation(RbacRelationEnum.ONE_TO_MANY.getRelation());
		this.rbacSettingRepository.save(rbacSetting);
	}

	@Override
	@Transactional
	public RbacSettingEntity update(RbacSettingEntity rbacSetting) {
		Validate.notNull(rbacSetting, "RBAC配置信息不能为空，请检查!!");
		// The seven relations other than organization to position share one allowed range, from
		// the many-to-many value to the one-to-one value inclusive. A null value fails too, so a
		// caller that fills only some fields gets an IllegalArgumentException and nothing is
		// saved.
		Integer[] relations = new Integer[] {rbacSetting.getUserGroupRelation(), rbacSetting.getUserOrgRelation(),
				rbacSetting.getUserRoleRelation(), rbacSetting.getUserPositionRelation(), rbacSetting.getRoleGroupRelation(),
				rbacSetting.getRoleOrgRelation(), rbacSetting.getRolePositionRelation()};
		for (Integer relation : relations) {
			Validate.isTrue(relation != null && relation >= RbacRelationEnum.MANY_TO_MANY.getRelation()
					&& relation <= RbacRelationEnum.ONE_TO_ONE.getRelation(), "关系设置只能是0、1、2、3，请检查!!");
		}
		Integer orgPosition = rbacSetting.getOrgPositionRelation();
		// Organization to position has a narrower rule and accepts only one-to-many or one-to-one.
		// The check calls equals on the enum's value, so a null orgPosition simply fails it.
		Validate.isTrue(RbacRelationEnum.ONE_TO_MANY.getRelation().equals(orgPosition)
				|| RbacRelationEnum.ONE_TO_ONE.getRelation().equals(orgPosition), "组织机构和岗位的关系只能是2或3，请检查!!");
		RbacSettingEntity current = this.findRbacSetting();
		Validate.notNull(current, "未找到RBAC配置信息，请检查!!");
		// The incoming object's own id is ignored. Its values are copied onto the record already
		// stored, so the table keeps a single settings row.
		current.setUserGroupRelation(rbacSetting.getUserGroupRelation());
		current.setUserOrgRelation(rbacSetting.getUserOrgRelation());
		current.setUserRoleRelation(rbacSetting.getUserRoleRelation());
		current.setUserPositionRelation(rbacSetting.getUserPositionRelation());
		current.setRoleGroupRelation(rbacSetting.getRoleGroupRelation());
		current.setRoleOrgRelation(rbacSetting.getRoleOrgRelation());
		current.setRolePositionRelation(rbacSetting.getRolePositionRelation());
		current.setOrgPositionRelation(orgPosition);
		return this.rbacSettingRepository.save(current);
	}

	@Override
	public RbacSettingEntity findRbacSetting() {
		List<RbacSettingEntity> settings = this.rbacSettingRepository.findAll();
		// This code fixes no order for findAll, so with several rows the one returned is not
		// determined here. With no rows it returns null, which is what init checks for.
		return settings.isEmpty() ? null : settings.get(0);
	}
}
