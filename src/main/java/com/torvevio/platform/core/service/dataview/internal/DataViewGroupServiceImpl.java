/*
 * Validates, saves, deletes and looks up data view groups, each tying a group name and code to a
 * target table in either the main store (no data source set) or a third-party data source. create
 * and update run their validation first, then have the local or third-party view repository check
 * the target table before saving. Validation rejects a target table, or on update a group name,
 * already used by another group of the same data source. moveGroup reassigns a view to a group,
 * and findDetailsByDataSource builds a two-level JSON tree of groups and their views. Failed
 * checks surface as exceptions thrown by Validate.
 */
package com.torvevio.platform.core.service.dataview.internal;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.torvevio.platform.core.common.utils.ChineseCharUtil;
import com.torvevio.platform.core.entity.DataSourceEntity;
import com.torvevio.platform.core.entity.DataViewEntity;
import com.torvevio.platform.core.entity.DataViewGroupEntity;
import com.torvevio.platform.core.repository.dataview.DataSourceRepository;
import com.torvevio.platform.core.repository.dataview.DataViewGroupRepository;
import com.torvevio.platform.core.repository.dataview.DataViewRepository;
import com.torvevio.platform.core.repository.dataview.DataViewThirdDataSourceRepository;
import com.torvevio.platform.core.service.dataview.DataViewGroupService;
import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

import javax.transaction.Transactional;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.Validate;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;

/**
 * 数据视图分组管理服务实现类
 */
@Service("DataViewGroupEntityServiceImpl")
public class DataViewGroupServiceImpl implements DataViewGroupService {
	@Autowired
	private DataViewGroupRepository dataViewGroupEntityRepository;

	@Autowired
	private DataSourceRepository dataSourceRepository;

	@Autowired
	private DataViewRepository dataViewRepository;
	@Autowired
	private DataViewThirdDataSourceRepository dataViewThirdDataSourceRepository;

	@Override
	public void createValidation(DataViewGroupEntity dataViewGroupEntity) {
		Validate.notNull(dataViewGroupEntity, "进行当前操作时，信息对象必须传入!!");
		// The id must be blank here, and clearing it turns an empty or whitespace id into null
		// before the entity is stored.
		Validate.isTrue(StringUtils.isBlank(dataViewGroupEntity.getId()), "添加信息时，当期信息的数据编号（主键）不能有值！");
		dataViewGroupEntity.setId(null);
		Validate.notBlank(dataViewGroupEntity.getGroupName(), "分组名(中文名)不能为空！");
		Validate.notBlank(dataViewGroupEntity.getCode(), "编码不能为空！");
		Validate.notBlank(dataViewGroupEntity.getTargetTable(), "基准数据表不能为空！");
		// The bound is strict: a 63-character name passes and a 64-character name fails, although
		// the message says 64.
		Validate.isTrue(
				dataViewGroupEntity.getGroupName() == null || dataViewGroupEntity.getGroupName().length() < 64,
				"分组名(中文名),填入值超过了限定长度(64)，请检查!");
		Validate.isTrue(dataViewGroupEntity.getTargetTable() == null
				|| dataViewGroupEntity.getTargetTable().length() < 64, "基准数据表,填入值超过了限定长度(64)，请检查!");
		// 查询基准表的分组，判断依据是：同一数据源中分组的基准表不能够重复，（本地数据跟第三方数据源可能存在两个同名的表）
		// 查询出所有的基准表分组信息
		List<DataViewGroupEntity> existGroups = dataViewGroupEntityRepository.findDetails();
		// 分成主数据的基准表跟第三方数据源中的基准表
		Set<DataViewGroupEntity> mainGroups = new HashSet<>();
		// Groups with no data source count as main-store groups, and all others as third-party
		// groups.
		Set<DataViewGroupEntity> thirdPartyGroups = new HashSet<>();
		// With no stored groups at all there is nothing to clash with, so the duplicate check is
		// skipped.
		if (!CollectionUtils.isEmpty(existGroups)) {
			existGroups.stream().forEach(e -> {
				if (e.getDataSource() == null) {
					mainGroups.add(e);
				} else {
					thirdPartyGroups.add(e);
				}
			});
			// 判断当前保存分组的基准表是否已存在于对应类型的数据源分组中
			if (dataViewGroupEntity.getDataSource() == null) {
				// A new main-store group with target table t_order fails if any main-store group
				// already uses t_order, even if a third-party group uses the same name.
				Validate.isTrue(mainGroups.stream() .allMatch(e -> !StringUtils.equals(e.getTargetTable(),
						dataViewGroupEntity.getTargetTable())), "新增基准表已存在于主数据源分组:%s,请检查", dataViewGroupEntity.getTargetTable());
			} else {
				// Third-party groups are checked only against groups of the same data source.
				Validate.isTrue(thirdPartyGroups.stream() .allMatch(e -> !Objects.equals(e.getDataSource().getId(),
						dataViewGroupEntity.getDataSource().getId()) || !StringUtils.equals(e.getTargetTable(),
						dataViewGroupEntity.getTargetTable())), "新增基准表已存在于数据源分组:%s,请检查",
						dataViewGroupEntity.getTargetTable());
			}
		}
	}

	@Override
	@Transactional
	public DataViewGroupEntity create(DataViewGroupEntity dataViewGroupEntity, boolean ignoreValidate) {
		// 创建随机code
		if (StringUtils.isBlank(dataViewGroupEntity.getCode())) {
			// The random code is set before validation, so the notBlank code check in
			// createValidation always passes when called from here.
			dataViewGroupEntity.setCode(UUID.randomUUID().toString());
		}
		// 判断是否进行校验
		if (!ignoreValidate) {
			// ignoreValidate skips only createValidation; the data source and table checks below
			// still run.
			this.createValidation(dataViewGroupEntity);
		}
		// 校验通过后开始对第三方数据源的基准表进行校验
		if (null != dataViewGroupEntity.getDataSource()) {
			DataSourceEntity dataSource = dataViewGroupEntity.getDataSource();
			// A third-party group must name a data source by id, and that data source must exist
			// in the database.
			Validate.notNull(dataSource.getId(), "所选数据源ID不能为空");
			Optional<DataSourceEntity> op = dataSourceRepository.findById(dataSource.getId());
			Validate.isTrue(op.isPresent(), "未在数据库中找到第三方数据源");
			// 判断基准表的表名是否含有中文
			Validate.isTrue(!ChineseCharUtil.hasChinese(dataViewGroupEntity.getTargetTable()), "基准表表名不能含有中文，请检查！");
		}
		// 判断基准表是否合理
		if(null == dataViewGroupEntity.getDataSource()) {
			dataViewRepository.checkTable(dataViewGroupEntity.getTargetTable());
		}else {
			// The table is checked with the code carried on the passed data source object, while
			// existence above was checked by its id.
			dataViewThirdDataSourceRepository.checkTable(dataViewGroupEntity.getDataSource().getCode(),dataViewGroupEntity.getTargetTable());
		}
		// The same instance passed in is returned after saving.
		dataViewGroupEntityRepository.save(dataViewGroupEntity);
		return dataViewGroupEntity;
	}

	@Override
	@Transactional
	public DataViewGroupEntity update(DataViewGroupEntity dataViewGroupEntity) {
		// Validation runs before the stored group is loaded, so it fetches the stored group's
		// details itself.
		updateValidation(dataViewGroupEntity);
		String currentId = dataViewGroupEntity.getId();
		Optional<DataViewGroupEntity> op = dataViewGroupEntityRepository.findById(currentId);
		DataViewGroupEntity currentDataViewGroupEntity = op.orElse(null);
		Validate.notNull(currentDataViewGroupEntity, "未发现指定的原始模型对象信");
		// A changed target table must exist in the stored data source, as at create time.
		if (!StringUtils.equals(currentDataViewGroupEntity.getTargetTable(), dataViewGroupEntity.getTargetTable())) {
			// The branch follows the stored group's data source, because update never copies a
			// data source or code from the input.
			if (null == currentDataViewGroupEntity.getDataSource()) {
				dataViewRepository.checkTable(dataViewGroupEntity.getTargetTable());
			} else {
				Validate.isTrue(!ChineseCharUtil.hasChinese(dataViewGroupEntity.getTargetTable()), "基准表表名不能含有中文，请检查！");
				dataViewThirdDataSourceRepository.checkTable(currentDataViewGroupEntity.getDataSource().getCode(), dataViewGroupEntity.getTargetTable());
			}
		}
		// Only the group name and target table are copied onto the loaded entity; every other
		// input field is ignored.
		currentDataViewGroupEntity.setGroupName(dataViewGroupEntity.getGroupName());
		currentDataViewGroupEntity.setTargetTable(dataViewGroupEntity.getTargetTable());
		// saveAndFlush writes the change to the database at once rather than at commit.
		dataViewGroupEntityRepository.saveAndFlush(currentDataViewGroupEntity);
		return currentDataViewGroupEntity;
	}

	@Override
	public void updateValidation(DataViewGroupEntity dataViewGroupEntity) {
		// Unlike createValidation, the id must be present and no code is required.
		Validate.isTrue(!StringUtils.isBlank(dataViewGroupEntity.getId()), "修改信息时，当期信息的数据编号（主键）必须有值！");
		Validate.notBlank(dataViewGroupEntity.getGroupName(), "分组名(中文名)不能为空！");
		Validate.notBlank(dataViewGroupEntity.getTargetTable(), "基准数据表不能为空！");
		Validate.isTrue(
				dataViewGroupEntity.getGroupName() == null || dataViewGroupEntity.getGroupName().length() < 64,
				"分组名(中文名),填入值超过了限定长度(64)，请检查!");
		Validate.isTrue(dataViewGroupEntity.getTargetTable() == null
				|| dataViewGroupEntity.getTargetTable().length() < 64, "基准数据表,填入值超过了限定长度(64)，请检查!");
		// 同一数据源分组下不能重名
		DataViewGroupEntity dataViewGroup = dataViewGroupEntityRepository.findDetailsById(dataViewGroupEntity.getId());
		List<DataViewGroupEntity> existGroups = dataViewGroupEntityRepository.findDetails();
		if (!CollectionUtils.isEmpty(existGroups)) {
			// Peers are chosen by the stored group's data source: main-store groups when it has
			// none, otherwise groups with the same data source id.
			List<DataViewGroupEntity> sameSourceGroups = existGroups.stream().filter(o -> {
				if (null == dataViewGroup.getDataSource()) {
					return null == o.getDataSource();
				}
				return null != o.getDataSource() && dataViewGroup.getDataSource().getId().equals(o.getDataSource().getId());
			}).collect(Collectors.toList());
			// Both passes skip the group being edited, so keeping its own name or table is
			// allowed.
			if (!CollectionUtils.isEmpty(sameSourceGroups)) {
				// 当前修改的分组自身不参与重名判断，基准表同样不能重复
				sameSourceGroups.stream().forEach(
						o -> Validate.isTrue(StringUtils.equals(o.getId(), dataViewGroupEntity.getId())
								|| !o.getGroupName().equals(dataViewGroupEntity.getGroupName()),
								"同一数据源下，修改数据视图分组名不能重复！请检查"));
				// If another group of the same data source already has target table t_order,
				// renaming this group's table to t_order fails.
				sameSourceGroups.stream().forEach(
						o -> Validate.isTrue(StringUtils.equals(o.getId(), dataViewGroupEntity.getId())
								|| !StringUtils.equals(o.getTargetTable(), dataViewGroupEntity.getTargetTable()),
								"修改基准表已存在于数据源分组:%s,请检查", dataViewGroupEntity.getTargetTable()));
			}
		}

	}

	@Override
	public List<DataViewGroupEntity> findByDataSource(String dataSourceId) {
		// A blank id returns a new empty list without querying the repository.
		if (StringUtils.isBlank(dataSourceId)) {
			return Lists.newArrayList();
		}
		return dataViewGroupEntityRepository.findByDataSource(dataSourceId);
	}

	@Override
	public DataViewGroupEntity findDetailsById(String id) {
		// A blank id yields null rather than an exception.
		if (StringUtils.isBlank(id)) {
			return null;
		}
		return dataViewGroupEntityRepository.findDetailsById(id);
	}

	@Override
	@Transactional
	public void deleteById(String id) {
		Validate.notBlank(id, "进行删除时，必须给定主键信息!!");
		Optional<DataViewGroupEntity> op = dataViewGroupEntityRepository.findById(id);
		// An unknown id is ignored silently; nothing is deleted and no error is raised.
		op.ifPresent(dataViewGroupEntity -> dataViewGroupEntityRepository.delete(dataViewGroupEntity));
	}

	@Override
	@Transactional
	public void moveGroup(String dataViewId, String dataViewGroupId) {
		// Both ids must be given, and the view and the target group must exist before the view is
		// moved.
		Validate.notBlank(dataViewId, "所选视图ID不能为空！");
		Validate.notBlank(dataViewGroupId, "所选新分组ID不能为空！");
		Optional<DataViewEntity> opView = dataViewRepository.findById(dataViewId);
		Validate.isTrue(opView.isPresent(), "未找到所选视图信息，请检查！");
		DataViewEntity dataViewEntity = opView.get();
		Optional<DataViewGroupEntity> opGroup = dataViewGroupEntityRepository.findById(dataViewGroupId);
		DataViewGroupEntity dataViewGroupEntity = opGroup.orElse(null);
		Validate.notNull(dataViewGroupEntity, "未找到所选分组信息，请检查！");
		dataViewEntity.setDataViewGroup(dataViewGroupEntity);
		// Only the view's group link changes, and it is flushed to the database at once.
		dataViewRepository.saveAndFlush(dataViewEntity);
	}

	@Override
	public List<DataViewGroupEntity> findByDataSourceCode(String code) {
		List<DataViewGroupEntity> gourpList = null;
		// A blank code falls back to the repository's no-argument findByDataSource query.
		if(StringUtils.isBlank(code)) {
			gourpList = dataViewGroupEntityRepository.findByDataSource();
		}else {
			gourpList = dataViewGroupEntityRepository.findByDataSourceCode(code);
		}
		return gourpList;
	}

	/**
	 * 查询数据源下的分组及其视图，组织为树形结构
	 * @param dataSourceId
	 * @return List<JSONObject> 
	 */
	@Override
	public List<JSONObject> findDetailsByDataSource(String dataSourceId) {
		List<DataViewGroupEntity> firstLayer = null;
		if(StringUtils.isBlank(dataSourceId)) {
			firstLayer = dataViewGroupEntityRepository.findByDataSource();
		}else {
			firstLayer = dataViewGroupEntityRepository.findByDataSource(dataSourceId);
		}
		List<JSONObject> list = new ArrayList<JSONObject>();
		// An empty result gives an empty list, not null.
		if(CollectionUtils.isEmpty(firstLayer)) {
			return list;
		}
		for(DataViewGroupEntity group: firstLayer) {
			// The data source is cleared before serializing so it does not appear in the group's
			// JSON.
			group.setDataSource(null);
			String jsonStr = JSON.toJSONString(group);
			// The entity is serialized and parsed back into a JSONObject so that the extra title
			// and children keys can be added.
			JSONObject json = JSON.parseObject(jsonStr);
			json.put("title", group.getGroupName());
			// Views are fetched with one query per group.
			List<DataViewEntity> views = dataViewRepository.findByDataViewGroup(group.getId());
			JSONArray jaArray =new JSONArray();
			if(!CollectionUtils.isEmpty(views)) {
				for(DataViewEntity view: views) {
					// Clearing the group, fields, filters and data source keeps each view node to
					// the view's own columns and leaves out the link back to its group.
					view.setDataViewGroup(null);
					view.setFields(null);
					view.setFilters(null);
					view.setSystemFilters(null);
					view.setDataSource(null);
					JSONObject viewJson = JSON.parseObject(JSON.toJSONString(view));
					viewJson.put("title", view.getName());
					jaArray.add(viewJson);
				}
			}
			// Every group gets a children array, empty when it holds no views.
			json.put("children", jaArray);
			list.add(json);
		}
		return list; 
	}

	@Override
	public DataViewGroupEntity findByCode(String code) {
		// A blank code returns null without querying.
		if(StringUtils.isBlank(code)) {
			return null;
		}
		return dataViewGroupEntityRepository.findByCode(code);
	}
}
