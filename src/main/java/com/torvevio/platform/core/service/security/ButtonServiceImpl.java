/*
 * Manages buttons: it creates, updates and deletes them after validation, links them to
 * competences, and looks them up by user, role, competence or the logged-in principal. Write
 * methods check their input with Validate first, then act through the repository inside a
 * transaction. Lookups copy entities into ButtonVo through nebulaToolkitService's white-list copy.
 * Lookups that merge several roles pass the result through distinctByCode, so each button code
 * appears once. findByCurrentUser skips per-role filtering when any of the user's role names
 * appears in ignoreMethodCheckRoles.
 */
package com.torvevio.platform.core.service.security;

import com.torvevio.platform.core.common.enums.CompetenceTypeEnum;
import com.torvevio.platform.core.entity.ButtonEntity;
import com.torvevio.platform.core.repository.ButtonRepository;
import com.torvevio.platform.core.service.NebulaToolkitService;
import com.torvevio.platform.rbac.server.service.ButtonService;
import com.torvevio.platform.rbac.server.service.CompetenceService;
import com.torvevio.platform.rbac.server.service.RoleService;
import com.torvevio.platform.rbac.server.service.UserService;
import com.torvevio.platform.rbac.server.vo.ButtonVo;
import com.torvevio.platform.rbac.server.vo.CompetenceVo;
import com.torvevio.platform.rbac.server.vo.RoleVo;
import com.torvevio.platform.rbac.server.vo.UserVo;
import com.google.common.collect.Sets;

import java.security.Principal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import javax.transaction.Transactional;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.Validate;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Lazy;
import org.springframework.util.CollectionUtils;

/**
 * 按钮服务实现
 */
public class ButtonServiceImpl implements ButtonService {
	/**
	 * 配置对按钮鉴权忽略的角色
	 */
	@Value("${rbac.ignoreMethodCheckRoles}")
	private String[] ignoreMethodCheckRoles;

	@Autowired
	private ButtonRepository buttonRepository;

	@Autowired
	@Lazy
	private CompetenceService competenceService;

	@Autowired
	private NebulaToolkitService nebulaToolkitService;

	@Autowired
	private RoleService roleService;

	@Autowired
	private UserService userService;

	@Transactional
	@Override
	public void bindCompetences(String buttonId, String[] competenceIds) {
		Validate.notBlank(buttonId, "进行按钮和接口绑定时，必须指定当前按钮编号!!");
		Optional<ButtonEntity> op = buttonRepository.findById(buttonId);
		Validate.isTrue(op.isPresent(), "没有发现指定的按钮信息");
		Validate.notEmpty(competenceIds, "进行按钮和接口绑定时，必须至少指定一个按钮编号!!");
		for (String competenceId : competenceIds) {
			CompetenceVo opCompetence = competenceService.findById(competenceId);
			Validate.notNull(opCompetence, "没有发现指定的接口信息[%s]，请检查!!", competenceId);
			Validate.isTrue(CompetenceTypeEnum.COMPETENCE_VIEW_ITEM_ZERO.getType().equals(opCompetence.getViewItem()),
					"只能绑定功能接口");
			long count = buttonRepository.countByCompetenceIdAndButtonId(buttonId, competenceId);
			if (count == 0) {
				buttonRepository.bindCompetence(buttonId, competenceId);
			}
		}
	}

	@Transactional
	@Override
	public void unbindCompetences(String buttonId, String[] competenceIds) {
		Validate.notBlank(buttonId, "进行按钮和接口解绑时，必须指定当前按钮编号!!");
		Optional<ButtonEntity> op = buttonRepository.findById(buttonId);
		Validate.isTrue(op.isPresent(), "没有发现指定的按钮信息");
		Validate.notEmpty(competenceIds, "进行按钮和接口解绑时，必须至少指定一个按钮编号!!");
		for (String competenceId : competenceIds) {
			CompetenceVo opCompetence = competenceService.findById(competenceId);
			Validate.notNull(opCompetence, "没有发现指定的接口信息[%s]，请检查!!", competenceId);
			Validate.isTrue(CompetenceTypeEnum.COMPETENCE_VIEW_ITEM_ZERO.getType().equals(opCompetence.getViewItem()),
					"只能解绑功能接口");
			buttonRepository.unbindCompetence(buttonId, competenceId);
		}
	}

	@Override
	public ButtonVo findDateilsById(String buttonId) {
		if (StringUtils.isBlank(buttonId)) {
			return null;
		}
		ButtonEntity button = buttonRepository.findDateilsById(buttonId);
		if (button != null) {
			return nebulaToolkitService.copyObjectByWhiteList(button, ButtonVo.class, HashSet.class,
					ArrayList.class, "competences", "competence", "roles");
		}
		return null;
	}

	@Override
	public Set<ButtonVo> findByUserId(String userId) {
		if (StringUtils.isBlank(userId)) {
			return Sets.newHashSet();
		}
		Set<ButtonVo> buttonVos = new HashSet<ButtonVo>();
		List<RoleVo> roleVos = roleService.findAllByUserId(userId, 0);
		for (RoleVo role : roleVos) {
			Set<ButtonEntity> buttons = this.buttonRepository.findByRoleId(role.getId());
			if (!CollectionUtils.isEmpty(buttons)) {
				Collection<ButtonVo> buttonVo = nebulaToolkitService.copyCollectionByWhiteList(buttons,
						ButtonEntity.class, ButtonVo.class, LinkedHashSet.class, ArrayList.class);
				buttonVos.addAll(buttonVo);
			}

		}
		return distinctByCode(buttonVos);
	}

	@Override
	@Transactional
	public ButtonVo create(ButtonVo button) {
		createValidation(button);
		ButtonEntity currentButton = nebulaToolkitService.copyObjectByWhiteList(button,
				ButtonEntity.class, HashSet.class, ArrayList.class, "competence");
		Date nowDate = new Date();
		currentButton.setCreateTime(nowDate);
		currentButton.setModifyTime(nowDate);
		currentButton.setSystem(false);
		this.buttonRepository.save(currentButton);
		// The id is known only after save, so it is written back into the caller's VO, and that
		// same object is returned.
		button.setId(currentButton.getId());
		return button;
	}

	@Transactional
	@Override
	public void batchCreate(Set<ButtonVo> buttons) {
		Validate.notEmpty(buttons, "批量创建按钮时，必须至少有一个按钮!!");
		Set<ButtonEntity> buttonSet = new HashSet<ButtonEntity>();
		Set<String> codes = new HashSet<String>();
		for (ButtonVo buttonVo : buttons) {
			createValidation(buttonVo);
			Validate.isTrue(!codes.contains(buttonVo.getCode()), "传入按钮数据有重复，请检查！");
			codes.add(buttonVo.getCode());
			ButtonEntity currentButton = nebulaToolkitService.copyObjectByWhiteList(buttonVo,
					ButtonEntity.class, HashSet.class, ArrayList.class, "competence");
			currentButton.setCreateTime(new Date());
			currentButton.setModifyTime(new Date());
			currentButton.setSystem(false);
			buttonSet.add(currentButton);
		}
		this.buttonRepository.saveAll(buttonSet);
	}

	@Transactional
	@Override
	public ButtonVo update(ButtonVo button) {
		updateValidation(button);
		ButtonEntity updateButton = buttonRepository.findById(button.getId()).orElse(null);
		Validate.notNull(updateButton, "未在数据层找到对应的按钮信息!!");
		Validate.isTrue(!updateButton.getSystem(), "系统按钮不能更新");
		if (button.getButtonDesc() != null) {
			updateButton.setButtonDesc(button.getButtonDesc());
		}
		updateButton.setName(button.getName());
		updateButton.setCode(button.getCode());
		updateButton.setModifyTime(new Date());
		buttonRepository.save(updateButton);
		return nebulaToolkitService.copyObjectByWhiteList(updateButton, ButtonVo.class, HashSet.class,
				ArrayList.class, new String[0]);
	}

	@Transactional
	@Override
	public void deleteById(String id) {
		Validate.notNull(id, "删除必须要给定主键信息!");
		ButtonEntity button = buttonRepository.findById(id).orElse(null);
		if (button == null) {
			return;
		}
		Validate.isTrue(!button.getSystem(), "系统按钮不能删除");
		buttonRepository.unbindRoleById(id);
		buttonRepository.unbindCompetenceById(id);
		buttonRepository.delete(button);
	}

	@Transactional
	@Override
	public void batchDelete(String[] ids) {
		Validate.notEmpty(ids, "批量删除按钮时，必须至少指定一个按钮id!!");
		for (String id : ids) {
			deleteById(id);
		}
	}

	@Override
	public Set<ButtonVo> findByCompetenceId(String competenceId) {
		if (StringUtils.isBlank(competenceId)) {
			return Sets.newHashSet();
		}
		Set<ButtonEntity> buttons = this.buttonRepository.findByCompetenceId(competenceId);
		if (CollectionUtils.isEmpty(buttons)) {
			return Sets.newHashSet();
		}
		Collection<ButtonVo> buttonVos = this.nebulaToolkitService.copyCollectionByWhiteList(buttons, ButtonEntity.class,
				ButtonVo.class, LinkedHashSet.class, ArrayList.class);
		return Sets.newLinkedHashSet(buttonVos);
	}

	@Override
	public Set<ButtonVo> findByRoleCode(String roleCode) {
		if (StringUtils.isBlank(roleCode)) {
			return Sets.newHashSet();
		}
		Set<ButtonEntity> buttons = buttonRepository.findByRoleCode(roleCode);
		if (CollectionUtils.isEmpty(buttons)) {
			return Sets.newHashSet();
		}
		Collection<ButtonVo> buttonVos = nebulaToolkitService.copyCollectionByWhiteList(buttons, ButtonEntity.class,
				ButtonVo.class, LinkedHashSet.class, ArrayList.class);
		return Sets.newHashSet(buttonVos);
	}

	@Override
	public Set<ButtonVo> findByCurrentUser(Principal principal) {
		String account = principal.getName();
		Validate.notBlank(account, "未获取到登录账号信息！");
		UserVo user = userService.findByAccount(account);
		Validate.notNull(user, "未获取到用户信息：%s", account);
		List<RoleVo> roles = roleService.findAllByUserId(user.getId(), 0);
		Validate.notEmpty(roles, "当前登录用户未配置角色！");
		List<String> roleNames = roles.stream().map(RoleVo::getRoleName).collect(Collectors.toList());
		// With ignoreMethodCheckRoles ["ADMIN"] and user roles ["ADMIN", "OPS"], the intersection
		// is {ADMIN}, so every stored button is returned without deduplication.
		Sets.SetView<String> intersections = Sets.intersection(Sets.newHashSet(ignoreMethodCheckRoles),
				Sets.newHashSet(roleNames));
		Set<ButtonVo> buttonVos = new HashSet<ButtonVo>();
		if (!CollectionUtils.isEmpty(intersections)) { // 存在忽略鉴权的角色，返回全部按钮
			List<ButtonEntity> buttons = buttonRepository.findAll();
			Collection<ButtonVo> vos = nebulaToolkitService.copyCollectionByWhiteList(buttons, ButtonEntity.class,
					ButtonVo.class, HashSet.class, ArrayList.class);
			buttonVos.addAll(vos);
			return buttonVos;
		}
		// Without an ignored role, buttons from all the user's roles are merged and then
		// deduplicated by code.
		for (RoleVo role : roles) {
			Set<ButtonEntity> buttons = buttonRepository.findByRoleId(role.getId());
			Collection<ButtonVo> vos = nebulaToolkitService.copyCollectionByWhiteList(buttons, ButtonEntity.class,
					ButtonVo.class, HashSet.class, ArrayList.class);
			buttonVos.addAll(vos);
		}
		return distinctByCode(buttonVos);
	}

	/**
	 * Changes the given set in place and returns it. The first button met for each code in
	 * iteration order is kept; with a HashSet that order is not defined. Buttons with a null code
	 * count as one code, so only one of them survives. A null or empty input is returned
	 * unchanged.
	 */
	private Set<ButtonVo> distinctByCode(Set<ButtonVo> buttons) {
		if (CollectionUtils.isEmpty(buttons)) {
			return buttons;
		}
		Set<String> buttonCodes = new HashSet<String>();
		for (Iterator<ButtonVo> iterator = buttons.iterator(); iterator.hasNext();) {
			ButtonVo button = iterator.next();
			boolean addResult = buttonCodes.add(button.getCode());
			if (addResult) {
				continue;
			}
			iterator.remove();
		}
		return buttons;
	}

	/**
	 * The code-uniqueness count leaves out the button's own id, so an update that keeps the same
	 * code still passes.
	 */
	private void updateValidation(ButtonVo button) {
		Validate.notBlank(button.getCode(), "按钮编码不能为空，请检查!");
		Validate.notBlank(button.getName(), "按钮名称不能为空，请检查!");
		Validate.notBlank(button.getId(), "修改数据必须要有ID");
		final long countByCode = this.buttonRepository.countByCodeWithoutId(button.getCode(), button.getId());
		Validate.isTrue(countByCode == 0, "按钮的编码[%s]重复，请检查!", button.getCode());
	}

	/**
	 * Checks run in this order so a null button or null competence fails before it is
	 * dereferenced. The owning competence must exist and have viewItem 1. The code must not exist
	 * yet among stored buttons.
	 */
	private void createValidation(ButtonVo button) {
		Validate.notNull(button, "保存的按钮对象不能为空!");
		Validate.notNull(button.getCompetence(), "菜单对象为空，请检查!");
		Validate.notBlank(button.getCompetence().getId(), "菜单ID不能为空");
		Validate.notBlank(button.getCode(), "按钮编码不能为空，请检查!");
		Validate.notBlank(button.getName(), "按钮名称不能为空，请检查!");
		Validate.isTrue(button.getId() == null, "创建数据不能有ID");
		CompetenceVo competenceVo = this.competenceService.findById(button.getCompetence().getId());
		Validate.notNull(competenceVo, "未查询到该菜单!");
		Validate.isTrue(competenceVo.getViewItem() == 1, "当前功能必须是菜单!");
		long countByCode = this.buttonRepository.countByCode(button.getCode());
		Validate.isTrue(countByCode == 0, "按钮的编码[%s]重复，请检查!", button.getCode());
	}

}
