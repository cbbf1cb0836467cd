/*
 * Resolves positions to PositionVo objects in three ways: by position code, by all positions
 * attached to a user, and by a user's main position. Each lookup loads entities through the
 * position or user repository and passes the entity or set to the toolkit copier, which builds the
 * value objects. Blank or unmatched input ends early. Single results then come back as null, and
 * the user's position list comes back as a new empty list, so findByUserId never returns null.
 */
package com.torvevio.platform.core.service.security;

import com.torvevio.platform.core.entity.PositionEntity;
import com.torvevio.platform.core.entity.UserEntity;
import com.torvevio.platform.core.repository.PositionRepository;
import com.torvevio.platform.core.repository.UserRepository;
import com.torvevio.platform.core.service.NebulaToolkitService;
import com.torvevio.platform.rbac.server.service.PositionService;
import com.torvevio.platform.rbac.server.vo.PositionVo;
import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;

/**
 * 岗位服务实现
 */
@Service("positionService")
public class PositionServiceImpl implements PositionService {

	@Autowired
	private PositionRepository positionRepository;
	@Autowired
	private UserRepository userRepository;
	@Autowired
	@Qualifier("nebulaToolkitService")
	private NebulaToolkitService nebulaToolkitService;

	@Override
	public PositionVo findByCode(String code) {
		if (StringUtils.isBlank(code)) {
			return null;
		}
		PositionEntity position = this.positionRepository.findByCode(code);
		if (position == null) {
			return null;
		}
		return this.nebulaToolkitService.copyObjectByWhiteList(position, PositionVo.class, HashSet.class, ArrayList.class);
	}

	@Override
	public List<PositionVo> findByUserId(String userId) {
		if (StringUtils.isBlank(userId)) {
			return Lists.newArrayList();
		}
		// 用户明细查询一并取出了用户的全部岗位（包括没有绑定角色的岗位）
		UserEntity user = this.userRepository.findDetailsById(userId);
		// A user that exists but has a null or empty positions set also gets an empty list and
		// never reaches the copier.
		if (user == null || CollectionUtils.isEmpty(user.getPositions())) {
			return Lists.newArrayList();
		}
		Set<PositionEntity> positions = user.getPositions();
		// The copier's result is wrapped in a new ArrayList, so the caller gets its own list that
		// it can change.
		return Lists.newArrayList(this.nebulaToolkitService.copyCollectionByWhiteList(positions, PositionEntity.class,
				PositionVo.class, HashSet.class, ArrayList.class));
	}

	@Override
	public PositionVo findMainPositionByUserId(String userId) {
		if (StringUtils.isBlank(userId)) {
			return null;
		}
		// A plain findById is enough here, because only the stored main position id is read, not
		// the positions collection.
		UserEntity user = this.userRepository.findById(userId).orElse(null);
		if (user == null || StringUtils.isBlank(user.getMainPosition())) {
			return null;
		}
		// The main position is kept on the user as an id string. If it names no existing position
		// row, the method returns null, just as if no main position were set.
		PositionEntity position = this.positionRepository.findById(user.getMainPosition()).orElse(null);
		if (position == null) {
			return null;
		}
		return this.nebulaToolkitService.copyObjectByWhiteList(position, PositionVo.class, HashSet.class, ArrayList.class);
	}
}
