/*
 * Manages competence records, each holding a resource URL, upper-cased HTTP methods, a comment and
 * a view item flag, arranged as a tree through a parent link. Writes pass through validCompetence
 * first; update also walks the ancestor chain with validCompetenceCircular so the tree stays
 * acyclic, and recursiveUpdateStatus depends on that to end. Read queries flatten entities into
 * JSON with buildParent. findByUrlResource reuses findByViewItemAndRoleNamesAndStatus to decide,
 * per requested URL, whether the current user's roles grant it. Any role listed in
 * ignoreMethodCheckRoles skips role filtering in both of those methods.
 */
package com.torvevio.platform.core.service.security;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.torvevio.platform.core.common.constant.Constants;
import com.torvevio.platform.core.common.enums.CompetenceTypeEnum;
import com.torvevio.platform.core.common.enums.NormalStatusEnum;
import com.torvevio.platform.core.entity.ButtonEntity;
import com.torvevio.platform.core.entity.CompetenceEntity;
import com.torvevio.platform.core.entity.RoleEntity;
import com.torvevio.platform.core.entity.UserEntity;
import com.torvevio.platform.core.repository.CompetenceRepository;
import com.torvevio.platform.core.repository.RoleRepository;
import com.torvevio.platform.core.repository.UserRepository;
import com.torvevio.platform.core.service.NebulaToolkitService;
import com.torvevio.platform.rbac.server.service.ButtonService;
import com.torvevio.platform.rbac.server.service.CompetenceService;
import com.torvevio.platform.rbac.server.service.RoleService;
import com.torvevio.platform.rbac.server.vo.ButtonVo;
import com.torvevio.platform.rbac.server.vo.CompetenceVo;
import com.torvevio.platform.rbac.server.vo.RoleVo;
import com.google.common.collect.Lists;
import com.google.common.collect.Sets;

import java.security.Principal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import javax.transaction.Transactional;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.Validate;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageImpl;
import org.springframework.data.domain.PageRequest;
import org.springframework.data.domain.Pageable;
import org.springframework.util.CollectionUtils;
import org.springframework.util.PathMatcher;
import org.springframework.web.servlet.mvc.method.annotation.RequestMappingHandlerMapping;

/**
 * 权限处理实现
 */
public class CompetenceServiceImpl implements CompetenceService {

	@Autowired
	private CompetenceRepository competenceRepository;
	@Autowired
	private RoleRepository roleRepository;
	@Autowired
	private UserRepository userRepository;
	@Autowired
	private RoleService roleService;
	@Autowired
	private ButtonService buttonService;
	@Autowired
	@Qualifier("nebulaToolkitService")
	private NebulaToolkitService nebulaToolkitService;
	/**
	 * Role names read from the rbac.ignoreMethodCheckRoles property; Spring splits a
	 * comma-separated value into this array, and a user holding any of them gets unrestricted
	 * results in the role-based lookups.
	 */
	@Value("${rbac.ignoreMethodCheckRoles}")
	private String[] ignoreMethodCheckRoles;
	/**
	 * Used only for its PathMatcher, so competence patterns are matched against URLs the same way
	 * MVC request mappings are.
	 */
	@Autowired
	private RequestMappingHandlerMapping requestMappingHandlerMapping;
	/**
	 * JSON key shared by the competence objects read in findByUrlResource and the result nodes it
	 * writes.
	 */
	private static final String MESS_RESOURCE = "resource";

	@Override
	@Transactional
	public CompetenceVo create(CompetenceVo comp) {
		// Validation runs first, which guarantees methods is non-blank before it is upper-cased
		// below.
		validCompetence(comp);
		CompetenceVo parent = comp.getParent();
		if (parent != null) {
			// The parent only has to exist; no cycle check is needed, because the new record has
			// no id yet and cannot be anyone's ancestor.
			Validate.notBlank(parent.getId(), "设置上级菜单必须传入上级菜单id");

			CompetenceEntity entity = this.competenceRepository.findById(parent.getId()).orElse(null);
			Validate.notNull(entity, "未找到上级菜单");
		}

		// Clearing the id makes save insert a new row instead of overwriting an existing record
		// whose id the caller happened to send.
		comp.setId(null);
		// Methods are stored upper-cased, e.g. "get,post" becomes "GET,POST".
		comp.setMethods(comp.getMethods().toUpperCase());
		// New records always start enabled, whatever tstatus the caller passed.
		comp.setTstatus(NormalStatusEnum.ENABLE.getStatus());
		comp.setCreateDate(new Date());
		comp.setModifyDate(new Date());
		if (comp.getSortIndex() == null) {
			comp.setSortIndex(Constants.DEFAULT_COMPETENCE_SORT_INDEX);
		}
		
		// "parent" is passed in the white list so the parent reference checked above travels with
		// the copy.
		CompetenceEntity competenceEntity = this.nebulaToolkitService.copyObjectByWhiteList(comp, CompetenceEntity.class, HashSet.class, ArrayList.class, "parent");
		competenceRepository.save(competenceEntity);
		// The generated id is written back into the caller's vo, which is what gets returned
		// rather than the entity.
		comp.setId(competenceEntity.getId());
		return comp;
	}

	@Transactional
	public List<CompetenceVo> createAll(List<CompetenceVo> comps) {
		Validate.isTrue(comps != null && !comps.isEmpty(), "批量添加功能时，必须进行批量传参");

		for (CompetenceVo competenceVo : comps) {
			this.create(competenceVo);
		}
		return comps;
	}

	@Override
	@Transactional
	public CompetenceVo update(CompetenceVo comp) {
		Validate.notNull(comp, "必须传入需要修改的功能信息!!");
		String compId = comp.getId();

		// An id is required here, unlike create; the remaining field rules are the same ones
		// create applies.
		Validate.notBlank(compId, "错误的功能信息编号，请检查!!");
		validCompetence(comp);

		Optional<CompetenceEntity> op = competenceRepository.findById(compId);
		Validate.isTrue(op.isPresent(), "id为%s的功能对象在数据库中不存在！", compId);
		CompetenceEntity currentComp = op.get();

		// viewItem is non-null after validCompetence, so this equals is safe; the uniqueness check
		// excludes the record's own id, so keeping an unchanged comment passes.
		if (comp.getViewItem().equals(CompetenceTypeEnum.COMPETENCE_VIEW_ITEM_ONE.getType())) {
			long count = competenceRepository.countByCommentAndViewItemExceptId(currentComp.getId(),comp.getComment(),comp.getViewItem());
			Validate.isTrue(count == 0L, "功能备注名重复，请重新输入功能名!!");
		}

		// Only resource, methods, comment, sortIndex, icon and parent are taken from the vo;
		// viewItem, tstatus and the other fields keep their stored values.
		currentComp.setResource(comp.getResource());
		currentComp.setMethods(comp.getMethods());
		currentComp.setComment(comp.getComment());

		// A missing sortIndex resets the value to the default instead of keeping the old one.
		if (comp.getSortIndex() == null) {
			currentComp.setSortIndex(Constants.DEFAULT_COMPETENCE_SORT_INDEX);
		} else {
			currentComp.setSortIndex(comp.getSortIndex());
		}

		currentComp.setIcon(comp.getIcon());
		currentComp.setModifyDate(new Date());
		currentComp.setMethods(currentComp.getMethods().toUpperCase());

		CompetenceVo parent = comp.getParent();
		CompetenceEntity oldParent = currentComp.getParent();
		// The parent is only re-checked when it actually changes: a non-null parent that differs
		// from the current one or replaces none. Sending the same parent leaves the link as is,
		// and a null parent detaches the record into a root.
		if (parent != null && (oldParent == null || !oldParent.getId().equals(parent.getId()))) {
			Validate.notBlank(parent.getId(), "设置上级菜单必须传入上级菜单id");
			CompetenceEntity entity = this.competenceRepository.findById(parent.getId()).orElse(null);
			Validate.notNull(entity, "未找到上级菜单");
			Validate.isTrue(!parent.getId().equals(currentComp.getId()), "不能将自身设置为上级菜单");

			// The stack is seeded with this record's id so that walking up from the new parent
			// detects it. Example: A is B's parent; setting A's parent to B starts with {A},
			// reaches B's parent A and is rejected.
			Set<String> compStack = new HashSet<>();
			compStack.add(currentComp.getId());
			this.validCompetenceCircular(entity, compStack);

			currentComp.setParent(entity);
		} else if (parent == null) {
			currentComp.setParent(null);
		}

		// Flushing sends the SQL inside this call, so database errors surface here rather than at
		// commit.
		competenceRepository.saveAndFlush(currentComp);

		// The input vo is returned as given, so its methods value is not the upper-cased form that
		// was stored.
		return comp;
	}

	/**
	 * Recurses up the parent chain, adding each ancestor id, and ends at a root or throws on the
	 * first id seen twice; recursion depth equals the chain length.
	 */
	private void validCompetenceCircular(CompetenceEntity competence, Set<String> compStack) {
		Validate.notNull(competence, "必须传入菜单信息");
		CompetenceEntity parent = competence.getParent();
		// 如果菜单上级为空，则返回
		if (parent == null) {
			return;
		}
		Validate.isTrue(!compStack.contains(parent.getId()), "形成循环依赖，更新失败，请检查！");
		compStack.add(parent.getId());
		this.validCompetenceCircular(parent, compStack);
	}

	/**
	 * Rules shared by create and update: resource may be an empty string but not null, methods and
	 * comment must be non-blank, and viewItem must be set.
	 */
	private void validCompetence(CompetenceVo comp) {
		Validate.notNull(comp, "功能对象不能为空！");
		String resource = comp.getResource();
		Validate.notNull(resource, "功能URL串不能为空! 如果没有功能的url，请传递空字符串!");
		String method = comp.getMethods();
		Validate.notBlank(method, "方法描述不能为空！");
		String comment = comp.getComment();
		Validate.notBlank(comment, "功能备注不能为空！");
		Validate.notNull(comp.getViewItem(), "功能项是否显示在菜单树中必传");
	}

	@Override
	@Transactional
	public CompetenceVo updateStatus(String id, Boolean flag) {
		// isEmpty lets a whitespace-only id through here; it then fails the lookup inside
		// recursiveUpdateStatus.
		if (StringUtils.isEmpty(id) || flag == null) {
			throw new IllegalArgumentException("updateStatus操作时参数错误！");
		}

		CompetenceEntity competence = this.recursiveUpdateStatus(id, flag);
		// Returns a copy of the top record after its whole subtree has been updated.
		return nebulaToolkitService.copyObjectByWhiteList(competence, CompetenceVo.class, HashSet.class, ArrayList.class);
	}

	/**
	 * 递归更新功能的状态
	 * 
	 * @param parentCompetenceId 当前功能编号
	 * @param flag               是否启用标记
	 */
	private CompetenceEntity recursiveUpdateStatus(String parentCompetenceId, Boolean flag) {
		// Depth-first: sets this node to 1 for true or 0 for false, saves it, then recurses into
		// every child from findByParentId. Disabling a node therefore disables all descendants,
		// and enabling re-enables all of them, including ones disabled individually before.
		Optional<CompetenceEntity> op = competenceRepository.findById(parentCompetenceId);
		Validate.isTrue(op.isPresent(), "对象不存在！");
		CompetenceEntity competenceEntity = op.get();

		if (Boolean.TRUE.equals(flag)) {
			competenceEntity.setTstatus(1);
		} else {
			competenceEntity.setTstatus(0);
		}
		competenceEntity.setModifyDate(new Date());

		competenceRepository.save(competenceEntity);
		List<CompetenceEntity> childList = this.competenceRepository.findByParentId(parentCompetenceId);
		int index = 0;
		// A null child list is treated as no children.
		while (childList != null && index < childList.size()) {
			this.recursiveUpdateStatus(childList.get(index).getId(), flag);
			index++;
		}

		return competenceEntity;
	}

	@Override
	@Transactional
	public void bindCompetence(String roleId, String[] competenceIds) {
		// The role must exist and at least one competence id is required; each id must exist and
		// be of the COMPETENCE_VIEW_ITEM_ONE type.
		Validate.notBlank(roleId, "进行功能和角色绑定时，必须指定当前角色编号!!");
		Optional<RoleEntity> op = roleRepository.findById(roleId);
		Validate.isTrue(op.isPresent(), "没有发现指定的角色信息");
		Validate.isTrue(competenceIds != null && competenceIds.length > 0, "进行功能和角色绑定时，必须至少指定一个功能编号!!");
		for (String competenceId : competenceIds) {
			Optional<CompetenceEntity> opCompetence = competenceRepository.findById(competenceId);
			Validate.isTrue(opCompetence.isPresent(), "没有发现指定的功能信息[%s]，请检查!!", competenceId);
			Validate.isTrue(CompetenceTypeEnum.COMPETENCE_VIEW_ITEM_ONE.getType().equals(opCompetence.get().getViewItem()), "只能绑定菜单");
			
			// Existing links are skipped, so repeated ids or repeated calls never insert the same
			// pair twice.
			int count = competenceRepository.countByRoleIdAndCompetenceId(roleId, competenceId);
			if (count == 0) {
				competenceRepository.bindCompetence(roleId, competenceId);
			}
		}
	}

	@Override
	@Transactional
	public void unbindCompetence(String roleId, String[] competenceIds) {
		// Unlike binding, there is no view item restriction and no existence check on the link;
		// each competence only has to exist.
		Validate.notBlank(roleId, "进行功能和角色解绑时，必须指定当前角色编号!!");
		Optional<RoleEntity> op = roleRepository.findById(roleId);
		Validate.isTrue(op.isPresent(), "没有发现指定的角色信息");
		Validate.isTrue(competenceIds != null && competenceIds.length > 0, "进行功能和角色解绑时，必须至少指定一个功能编号!!");

		for (String competenceId : competenceIds) {
			Optional<CompetenceEntity> optional = competenceRepository.findById(competenceId);
			Validate.isTrue(optional.isPresent(), "没有发现指定的功能信息[%s]，请检查!!", competenceId);
			competenceRepository.unbindCompetence(roleId, competenceId);
		}
	}

	@Override
	@Transactional
	public void deleteById(String competenceId) {
		// Deletion is refused while the record has bound roles, configured buttons or child
		// records, so a subtree must be unbound and removed leaf first.
		Validate.notBlank(competenceId, "删除功能时，指定的功能编号必须传递!!");

		Optional<CompetenceEntity> op = competenceRepository.findById(competenceId);
		Validate.isTrue(op.isPresent(), "未发现指定功能编号的功能，请检查参数!!");

		CompetenceEntity currentCompetence = op.get();
		Set<RoleEntity> roles = currentCompetence.getRoles();
		Validate.isTrue(roles == null || roles.isEmpty(), "指定的功能已经绑定角色，不能进行删除!!");

		Set<ButtonEntity> buttons = currentCompetence.getButtons();
		Validate.isTrue(buttons == null || buttons.isEmpty(), "指定的功能已经配置按钮，不能进行删除!!");

		List<CompetenceEntity> childs = competenceRepository.findByParentId(competenceId);
		Validate.isTrue(childs == null || childs.isEmpty(), "指定的功能存在子级功能，不能进行删除!!");

		competenceRepository.delete(currentCompetence);
	}

	@Override
	public JSONArray findByViewItem(Boolean viewItem) {
		// A null flag and an empty result both give null rather than an empty array; true selects
		// COMPETENCE_VIEW_ITEM_ONE records, false selects COMPETENCE_VIEW_ITEM_ZERO ones.
		if (viewItem == null) {
			return null;
		}

		List<CompetenceEntity> dbResults = null;
		if (Boolean.TRUE.equals(viewItem)) {
			dbResults = competenceRepository.findByViewItem(CompetenceTypeEnum.COMPETENCE_VIEW_ITEM_ONE.getType());
		} else {
			dbResults = competenceRepository.findByViewItem(CompetenceTypeEnum.COMPETENCE_VIEW_ITEM_ZERO.getType());
		}

		if (dbResults == null || dbResults.isEmpty()) {
			return null;
		}

		return buildParent(dbResults);
	}

	@Override
	public JSONArray findByViewItemAndStatus(Boolean viewItem, Integer tstatus) {
		// Same contract as findByViewItem, with the view item passed as the literal 1 or 0 plus
		// the required status.
		if (viewItem == null || tstatus == null) {
			return null;
		}

		List<CompetenceEntity> dbResults = null;
		if (Boolean.TRUE.equals(viewItem)) {
			dbResults = competenceRepository.findByViewItemAndStatus(1, tstatus);
		} else {
			dbResults = competenceRepository.findByViewItemAndStatus(0, tstatus);
		}
		if (dbResults == null || dbResults.isEmpty()) {
			return null;
		}

		return buildParent(dbResults);
	}

	/**
	 * Flattens each entity into a JSON object with fixed keys, in repository order. The parent is
	 * reduced to an object holding only its id, with a null value for roots, so callers rebuild
	 * the tree from ids and ancestors are not serialized recursively.
	 */
	private JSONArray buildParent(List<CompetenceEntity> dbResults) {
		JSONArray jsonResults = new JSONArray();
		for (CompetenceEntity competenceItem : dbResults) {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("comment", competenceItem.getComment());
			jsonObject.put("resource", competenceItem.getResource());
			jsonObject.put("createDate", competenceItem.getCreateDate());
			jsonObject.put("id", competenceItem.getId());
			jsonObject.put("methods", competenceItem.getMethods());
			jsonObject.put("modifyDate", competenceItem.getModifyDate());
			jsonObject.put("sortIndex", competenceItem.getSortIndex());
			jsonObject.put("tstatus", competenceItem.getTstatus());
			jsonObject.put("viewItem", competenceItem.getViewItem());
			jsonObject.put("extractUri", competenceItem.getExtractUri());
			jsonObject.put("icon", competenceItem.getIcon());
			jsonObject.put("tag", competenceItem.getTag());
			CompetenceEntity parent = competenceItem.getParent();
			if (parent != null) {
				JSONObject parentObject = new JSONObject();
				parentObject.put("id", parent.getId());
				jsonObject.put("parent", parentObject);
			} else {
				jsonObject.put("parent", null);
			}
			jsonResults.add(jsonObject);
		}
		return jsonResults;
	}

	@Override
	public JSONArray findByViewItemAndRoleNamesAndStatus(Boolean viewItem, String[] roleNames, Integer status) {
		// If any given role is in ignoreMethodCheckRoles, every competence of the view item type
		// is returned, ignoring role bindings. Example: ignore list ["roleA"] and roles
		// ["roleA","roleB"] give the intersection {roleA}, so the result is unrestricted.
		Validate.isTrue(roleNames != null && roleNames.length > 0, "要进行判定的角色信息必须传入");

		// 判断是否传递了允许忽略方法级权限控制的角色
		Sets.SetView<String> intersections = Sets.intersection(Sets.newHashSet(this.ignoreMethodCheckRoles),
				Sets.newHashSet(roleNames));

		List<CompetenceEntity> competences = null;
		// 判断是否传递了允许忽略方法级权限控制的角色
		if (!CollectionUtils.isEmpty(intersections)) {
			// A null status means records of every status are returned.
			if (status != null) {
				competences = competenceRepository.findByViewItemAndStatus(Boolean.TRUE.equals(viewItem) ? 1 : 0, status);
			} else {
				competences = competenceRepository.findByViewItem(Boolean.TRUE.equals(viewItem) ? 1 : 0);
			}
			return buildParent(competences);
		}

		if (status != null) {
			competences = competenceRepository.findByViewItemAndRoleNamesAndStatus(Boolean.TRUE.equals(viewItem) ? 1 : 0, roleNames, status);
		} else {
			competences = competenceRepository.findByViewItemAndRoleNames(Boolean.TRUE.equals(viewItem) ? 1 : 0, roleNames);
		}

		// On the role-filtered path an empty lookup gives an empty array, not null.
		if (CollectionUtils.isEmpty(competences)) {
			return new JSONArray();
		}

		return buildParent(competences);
	}

	/**
	 * A blank resource gives an empty list, and a null tstatus matches records of any status.
	 */
	public List<CompetenceVo> findByResource(String resource, Integer tstatus) {
		if (StringUtils.isBlank(resource)) {
			return Lists.newArrayList();
		}

		List<CompetenceEntity> currentCompetences = null;
		if (tstatus != null) {
			currentCompetences = this.competenceRepository.findByResourceAndTstatus(resource, tstatus);
		} else {
			currentCompetences = this.competenceRepository.findByResource(resource);
		}
		Collection<CompetenceVo> competenceVos = nebulaToolkitService.copyCollectionByWhiteList(currentCompetences, CompetenceEntity.class, CompetenceVo.class, LinkedHashSet.class, ArrayList.class);
		return Lists.newLinkedList(competenceVos);
	}

	@Override
	public JSONArray findByUrlResource(String[] resources, Principal userPrincipal) {
		// The user is looked up by the principal's name; the user's role names, collapsed into a
		// set, decide whether access is granted.
		UserEntity currentUser = this.userRepository.findByAccount(userPrincipal.getName());
		JSONArray allCompetences = new JSONArray();

		Validate.isTrue(resources != null && resources.length > 0, "至少需要指定一个resources参数信息，请检查!!");
		Validate.notNull(currentUser, "未找到指定的用户信息，请检查!!");

		List<RoleVo> roles = this.roleService.findAllByUserId(currentUser.getId(), 0);
		Validate.isTrue(roles != null && !roles.isEmpty(), "未找到任何角色属性信心，请检查!!");

		Set<String> roleNames = roles.stream().map(RoleVo::getRoleName).collect(Collectors.toSet());

		Set<String> ignoreRoles = Sets.newHashSet(this.ignoreMethodCheckRoles);
		JSONArray results = new JSONArray();
		// 如果允许排除当前角色中拥有的特殊角色，则所有查询权限都通过，直接返回
		if (ignoreRoles != null && !Sets.intersection(roleNames, ignoreRoles).isEmpty()) {
			for (String resource : resources) {
				JSONObject node = new JSONObject();
				node.put(MESS_RESOURCE, resource);
				node.put("flag", true);
				results.add(node);
			}
			return results;
		}

		// 查询角色能够访问的菜单和功能项
		JSONArray noViewItemCompetences = this.findByViewItemAndRoleNamesAndStatus(false, roleNames.toArray(new String[0]), null);
		JSONArray viewItemCompetences = this.findByViewItemAndRoleNamesAndStatus(true, roleNames.toArray(new String[0]), null);

		// 将菜单与功能项权限合并到结果集中
		if (noViewItemCompetences != null) {
			allCompetences.addAll(noViewItemCompetences);
		}
		if (viewItemCompetences != null) {
			allCompetences.addAll(viewItemCompetences);
		}

		// Nothing reachable for these roles, so every resource is reported with flag false.
		if (CollectionUtils.isEmpty(allCompetences)) {
			for (String resource : resources) {
				JSONObject node = new JSONObject();
				node.put(MESS_RESOURCE, resource);
				node.put("flag", false);
				results.add(node);
			}
			return results;
		} else {
			// 匹配资源信息所需要的pathMatcher对象，用户专门进行URL的模式匹配
			PathMatcher pathMatcher = requestMappingHandlerMapping.getPathMatcher();
			// The map keeps request order, but duplicate requested URLs collapse into one entry,
			// so in this branch the output can be shorter than the input.
			Map<String, Boolean> resourceMapping = new LinkedHashMap<>();
			for (String resource : resources) {
				boolean matched = false;

				for (int index = 0; index < allCompetences.size(); index++) {
					JSONObject competenceItem = allCompetences.getJSONObject(index);
					Integer extractUri = competenceItem.getInteger("extractUri");
					Integer tstatus = competenceItem.getInteger("tstatus");
					String currentResource = competenceItem.getString(MESS_RESOURCE);
					if (tstatus == 1) {
						if (extractUri == 1) {
							try {
								Map<String, String> pathMatcherMapping = pathMatcher.extractUriTemplateVariables(currentResource, resource);
								if (pathMatcherMapping != null) {
									matched = true;
									break;
								}
							} catch (Exception e) {
							}
						} else if (extractUri == 0) {
							if (StringUtils.equals(currentResource, resource)) {
								matched = true;
								break;
							}
						}
					}
				}
				resourceMapping.put(resource, matched);
			}

			Set<String> keys = resourceMapping.keySet();
			for (String resource : keys) {
				JSONObject node = new JSONObject();
				node.put(MESS_RESOURCE, resource);
				node.put("flag", resourceMapping.get(resource));
				results.add(node);
			}
		}
		return results;
	}

	@Override
	public Page<CompetenceVo> findByConditions(String comment, Pageable pageable) {
		// The comment filter is added only when non-blank, and a missing Pageable defaults to page
		// 0 with 50 rows.
		Map<String, Object> conditions = new HashMap<>();
		if (StringUtils.isNotBlank(comment)) {
			conditions.put("comment", comment);
		}

		if (pageable == null) {
			pageable = PageRequest.of(0, 50);
		}

		Page<CompetenceEntity> competenceEntityPage = this.competenceRepository.queryPage(pageable, conditions);

		List<CompetenceEntity> competenceEntitys = competenceEntityPage.getContent();

		Page<CompetenceVo> competenceVoPage = null;
		if (!CollectionUtils.isEmpty(competenceEntitys)) {

			Collection<CompetenceVo> competenceVos = this.nebulaToolkitService.copyCollectionByWhiteList(competenceEntitys, CompetenceEntity.class, CompetenceVo.class, LinkedHashSet.class, ArrayList.class);
			// The total comes from the entity page, so page counts cover all matches, not just
			// this slice.
			competenceVoPage = new PageImpl<>(new ArrayList<>(competenceVos), pageable, competenceEntityPage.getTotalElements());
		} else {
			// An empty page reports a total of 0.
			competenceVoPage = new PageImpl<>(Lists.newArrayList(), pageable, 0L);
		}
		return competenceVoPage;
	}

	@Override
	public CompetenceVo findById(String competenceId) {
		// A blank id or a missing record gives null rather than an exception.
		if (StringUtils.isBlank(competenceId)) {
			return null;
		}

		Optional<CompetenceEntity> op = competenceRepository.findById(competenceId);
		if (!op.isPresent()) {
			return null;
		}

		return nebulaToolkitService.copyObjectByWhiteList(op.get(), CompetenceVo.class, LinkedHashSet.class, ArrayList.class);
	}

	/**
	 * An empty table gives a new empty list, never null.
	 */
	public List<CompetenceVo> findAll() {
		List<CompetenceEntity> competences = this.competenceRepository.findAll();
		if (competences == null || competences.isEmpty()) {
			return Lists.newArrayList();
		}
		Collection<CompetenceVo> competenceVos = nebulaToolkitService.copyCollectionByWhiteList(competences, CompetenceEntity.class, CompetenceVo.class, LinkedHashSet.class, ArrayList.class);
		return Lists.newArrayList(competenceVos);
	}

	@Override
	public Set<CompetenceVo> findByButtonId(String buttonId) {
		if (StringUtils.isBlank(buttonId)) {
			return Sets.newHashSet();
		}

		Set<CompetenceEntity> competences = this.competenceRepository.findByButtonId(buttonId);
		Collection<CompetenceVo> competenceVos = nebulaToolkitService.copyCollectionByWhiteList(competences, CompetenceEntity.class, CompetenceVo.class, LinkedHashSet.class, ArrayList.class);
		return Sets.newHashSet(competenceVos);
	}

	@Override
	public Set<CompetenceVo> findByUserId(String userId) {
		if (StringUtils.isBlank(userId)) {
			return Sets.newHashSet();
		}

		Set<CompetenceVo> competenceVos = new HashSet<>();
		Set<ButtonVo> buttonVos = this.buttonService.findByUserId(userId);
		for (ButtonVo button : buttonVos) {
			Set<CompetenceVo> competences = this.findByButtonId(button.getId());
			if (!CollectionUtils.isEmpty(competences)) {
				competenceVos.addAll(competences);
			}
		}

		return competenceVos;
	}
}
