/*
 * Builds one in-memory zip archive from chosen data views, code rules, dictionaries, environment
 * variables and remote services, and returns its bytes. export first checks that every requested
 * id exists, then calls one handler for each non-empty group. Each handler loads detail entities
 * and passes them through the toolkit's white-list copy. It then writes size headers followed by
 * the objects, using Java serialization, into a single entry (dataview.in, codeRule.in, dict.in,
 * env.in or remote.in). Script files and remote-service json files are also copied from the file
 * service as their own entries, and every handler writes into the one shared ZipOutputStream in
 * turn.
 */
package com.torvevio.platform.core.service.migrate.internal;

import com.torvevio.platform.core.entity.CodeRuleEntity;
import com.torvevio.platform.core.entity.DataSourceEntity;
import com.torvevio.platform.core.entity.DataViewAuthHorizontalEntity;
import com.torvevio.platform.core.entity.DataViewAuthVerticalEntity;
import com.torvevio.platform.core.entity.DataViewEntity;
import com.torvevio.platform.core.entity.DataViewGroupEntity;
import com.torvevio.platform.core.entity.DictCategoryEntity;
import com.torvevio.platform.core.entity.DictEntity;
import com.torvevio.platform.core.entity.EnvironmentVariableEntity;
import com.torvevio.platform.core.entity.RemoteServiceAddressEntity;
import com.torvevio.platform.core.entity.RemoteServiceEntity;
import com.torvevio.platform.core.entity.ScriptEntity;
import com.torvevio.platform.core.service.CodeRuleService;
import com.torvevio.platform.core.service.DictCategoryService;
import com.torvevio.platform.core.service.DictService;
import com.torvevio.platform.core.service.EnvironmentVariableService;
import com.torvevio.platform.core.service.NebulaToolkitService;
import com.torvevio.platform.core.service.RemoteServiceService;
import com.torvevio.platform.core.service.dataview.DataViewAuthHorizontalService;
import com.torvevio.platform.core.service.dataview.DataViewAuthVerticalService;
import com.torvevio.platform.core.service.dataview.DataViewService;
import com.torvevio.platform.core.service.file.NebulaFileService;
import com.torvevio.platform.core.service.migrate.MigrateExportService;
import com.google.common.collect.Lists;
import com.google.common.collect.Sets;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.Validate;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Nebula 基本信息模块的数据导出
 * 
 * <p>
 * 主要在进行基础数据导出时，包含如下基础数据：
 * <ul>
 * <li>数据视图的基本数据、权限数据，以及与之相关的数据源基本数据和数据视图所属的组基本数据</li>
 * <li>全局环境变量的基本数据</li>
 * <li>数据字典的基本数据</li>
 * <li>远程方法源的基本数据</li>
 * <li>业务编码规则的基本数据，以及应用的编码脚本数据</li>
 * </ul>
 * <p>
 * 以上基础数据导出完成后，会统一生成一个基本存储文件（Zip压缩文件），该文件内部包含数据文件（可导入文件）和附件内容文件
 * 
 */
@Service("migrateExportService")
public class MigrateExportServiceImpl implements MigrateExportService {

	@Autowired
	private DataViewService dataViewService;
	@Autowired
	private DataViewAuthHorizontalService dataViewAuthHorizontalService;
	@Autowired
	private DataViewAuthVerticalService dataViewAuthVerticalService;
	@Autowired
	private CodeRuleService codeRuleService;
	@Autowired
	private DictService dictService;
	@Autowired
	private DictCategoryService dictCategoryService;
	@Autowired
	private EnvironmentVariableService environmentVariableService;
	@Autowired
	private RemoteServiceService remoteServiceService;
	/**
	 * Every handler uses this to turn loaded entities into the collections that get serialized;
	 * the trailing string arguments in those calls are property names such as "dataSource",
	 * "script" or "parentCategory".
	 */
	@Autowired
	private NebulaToolkitService nebulaToolkitService;
	/**
	 * Supplies the raw bytes of the attachment entries (code rule scripts and remote service json
	 * files), read by relative path and file name.
	 */
	@Autowired
	private NebulaFileService nebulaFileService;

	/**
	 * Only handleCodeRule, handleEnv and handleRemoteService log an IOException before rethrowing
	 * it; the other handlers rethrow without logging.
	 */
	private static final Logger LOGGER = LoggerFactory.getLogger(MigrateExportServiceImpl.class);

	/**
	 * A null or empty id array means that group is skipped, but at least one group must be given.
	 * For example, 3 data view ids for which countByIds returns 2 fail with
	 * IllegalArgumentException before any zip bytes are produced.
	 */
	@Override
	public byte[] export(String[] dataviewIds, String[] codeRuleIds, String[] dictIds, String[] envIds,
			String[] remoteServiceIds) {
		// These flags record which groups passed validation, so the zip phase below handles only
		// those groups.
		boolean hasDataView = false, hasCodeRule = false, hasDict = false, hasEnv = false, hasRemoteService = false;
		// 验证传递进入的数据信息是否正确
		if (dataviewIds != null && dataviewIds.length > 0) {
			// The check compares the stored count with the array length, so an id listed twice
			// passes only if countByIds also counts it twice.
			long count = this.dataViewService.countByIds(dataviewIds);
			Validate.isTrue(count == dataviewIds.length, "指定导出的数据视图信息与数据库存储的信息不符，请检查");
			hasDataView = true;
		}
		if (codeRuleIds != null && codeRuleIds.length > 0) {
			long count = this.codeRuleService.countByIds(codeRuleIds);
			Validate.isTrue(count == codeRuleIds.length, "指定导出的业务编码规则信息与数据库存储的信息不符，请检查");
			hasCodeRule = true;
		}
		if (dictIds != null && dictIds.length > 0) {
			long count = this.dictService.countByIds(dictIds);
			Validate.isTrue(count == dictIds.length, "指定导出的数据字典信息与数据库存储的信息不符，请检查");
			hasDict = true;
		}
		if (envIds != null && envIds.length > 0) {
			long count = this.environmentVariableService.countByIds(envIds);
			Validate.isTrue(count == envIds.length, "指定导出的环境变量信息与数据库存储的信息不符，请检查");
			hasEnv = true;
		}
		if (remoteServiceIds != null && remoteServiceIds.length > 0) {
			long count = this.remoteServiceService.countByIds(remoteServiceIds);
			Validate.isTrue(count == remoteServiceIds.length, "指定导出的远端服务源信息与数据库存储的信息不符，请检查");
			hasRemoteService = true;
		}
		// All validation finishes before the zip stream is opened, so a bad id in any group
		// produces no partial archive.
		Validate.isTrue(hasDataView || hasCodeRule || hasDict || hasEnv || hasRemoteService,
				"在进行基本数据导出时，至少需要选择一种数据集（数据视图、业务编码规则、数据字典、全局环境变量、远端方法源）");
		// 导出时需要将这些数据全部封装到一个新建的zip文件中
		byte[] fullZipBytes = null;
		try (ByteArrayOutputStream fullZipStream = new ByteArrayOutputStream();
				ZipOutputStream zipf = new ZipOutputStream(fullZipStream);) {
			// The order of these calls fixes the order of entries in the archive: data views, code
			// rules, dictionaries, environment variables, then remote services.
			if (hasDataView) {
				// 执行数据视图数据相关的处理
				this.handleDataView(zipf, dataviewIds);
			}
			if (hasCodeRule) {
				// 执行业务编码单词数据的处理
				this.handleCodeRule(zipf, codeRuleIds);
			}
			if (hasDict) {
				// 执行数据字典数据的处理
				this.handleDict(zipf, dictIds);
			}
			if (hasEnv) {
				// 执行全局环境变量数据的处理
				this.handleEnv(zipf, envIds);
			}
			if (hasRemoteService) {
				// 执行远程方法源数据的处理
				this.handleRemoteService(zipf, remoteServiceIds);
			}
			// finish writes the zip central directory. toByteArray must come after it, or the
			// returned bytes would not form a complete archive.
			zipf.finish();

			fullZipBytes = fullZipStream.toByteArray();
		} catch (IOException ex) {
			// IOException is turned into an unchecked IllegalArgumentException that carries only
			// the message text.
			throw new IllegalArgumentException(ex.getMessage());
		}
		return fullZipBytes;
	}

	/**
	 * 处理数据视图相关的数据写入到最终的Zip文件中
	 *
	 * @param zipf
	 *            需要写入zip文件对面
	 * @param dataviewIds
	 *            指定导出数据视图数据的ID集合
	 */
	private void handleDataView(ZipOutputStream zipf, String[] dataviewIds) {
		// 获取数据视图上使用到的数据源ID数组集合
		Set<DataSourceEntity> allJpaDataSources = Sets.newHashSet();
		// 获取数据视图上使用到的数据视图分组ID数组集合，数据视图只能有一个分组
		Set<DataViewGroupEntity> allJpaDataViewGroups = Sets.newHashSet();
		// 根据所有数据视图ID获取最终指定的数据视图对象集合（详情）
		Set<DataViewEntity> allJpaDataViews = this.dataViewService.findDetailsByIds(dataviewIds);
		// 获取所有的跟数据视图相关的横向授权对象
		Set<DataViewAuthHorizontalEntity> allDataViewAuthHs = this.dataViewAuthHorizontalService
				.findDetailsByDataViewIds(dataviewIds);
		// 获取所有跟数据视图相关的纵向授权对象
		Set<DataViewAuthVerticalEntity> allDataViewAuthVs = this.dataViewAuthVerticalService
				.findDetailsByDataViewIds(dataviewIds);
		// 根据所有数据视图场景，获取其中所有使用到的数据源列表
		for (DataViewEntity jpaDataViewItem : allJpaDataViews) {
			// A data view may have no data source; only non-null sources are collected, and the
			// set removes sources shared by several views.
			if (jpaDataViewItem.getDataSource() != null) {
				allJpaDataSources.add(jpaDataViewItem.getDataSource());
			}
			// Each view contributes its single group, so views sharing a group yield one group
			// object here.
			allJpaDataViewGroups.add(jpaDataViewItem.getDataViewGroup());
		}

		// 根据这些数据源对象列表，执行清洗数据
		Collection<DataSourceEntity> allDataSources = this.nebulaToolkitService.copyCollectionByWhiteList(
				allJpaDataSources, DataSourceEntity.class, DataSourceEntity.class, HashSet.class, ArrayList.class);
		// 根据获取的数据视图对象列表，进行清洗数据
		Collection<DataViewGroupEntity> allDataViewGroups = this.nebulaToolkitService.copyCollectionByWhiteList(
				allJpaDataViewGroups, DataViewGroupEntity.class, DataViewGroupEntity.class, HashSet.class,
				ArrayList.class, "dataSource");
		// 根据获取的数据视图对象列表，进行清洗数据
		Collection<DataViewEntity> allDataViews = this.nebulaToolkitService.copyCollectionByWhiteList(allJpaDataViews,
				DataViewEntity.class, DataViewEntity.class, HashSet.class, ArrayList.class, "dataSource",
				"dataViewGroup", "fields", "filters", "filters.field", "systemFilters");

		// Sizes are taken from the copied collections, because those collections, not the loaded
		// sets, are what gets serialized below.
		int dataSourcesSize = allDataSources.size();
		int dataViewGroupsSize = allDataViewGroups.size();
		int dataViewsSize = allDataViews.size();
		// The authorization lookups may return null; that case counts as 0 here and the matching
		// write loop is skipped.
		int dataViewAuthHsSize = allDataViewAuthHs == null ? 0 : allDataViewAuthHs.size();
		int dataViewAuthVsSize = allDataViewAuthVs == null ? 0 : allDataViewAuthVs.size();
		// All objects go through one ObjectOutputStream, so an object referenced again by a later
		// object is written as a back-reference within this single stream.
		try (ByteArrayOutputStream bos = new ByteArrayOutputStream();
				ObjectOutputStream oos = new ObjectOutputStream(bos)) {
			// 将所有的数据源、数据视图分组、数据视图对象写入到同一个文件流中
			// 写入完成后，再转化成字节数组写入到ZIP文件中
			// 在此处首先写入数组大小
			oos.writeInt(dataSourcesSize);
			// The five headers come in the same order as the object blocks that follow. For
			// example, 2 sources, 1 group, 3 views, 0 horizontal and 4 vertical auths give headers
			// 2,1,3,0,4 and then 10 objects in that order.
			oos.writeInt(dataViewGroupsSize);
			oos.writeInt(dataViewsSize);
			oos.writeInt(dataViewAuthHsSize);
			oos.writeInt(dataViewAuthVsSize);
			// 再写入具体数据
			for (DataSourceEntity dataSourceItem : allDataSources) {
				oos.writeObject(dataSourceItem);
			}
			for (DataViewGroupEntity dataViewGroupItem : allDataViewGroups) {
				oos.writeObject(dataViewGroupItem);
			}
			for (DataViewEntity dataViewitem : allDataViews) {
				oos.writeObject(dataViewitem);
			}
			if (allDataViewAuthHs != null) {
				for (DataViewAuthHorizontalEntity hItem : allDataViewAuthHs) {
					oos.writeObject(hItem);
				}
			}
			if (allDataViewAuthVs != null) {
				for (DataViewAuthVerticalEntity vItem : allDataViewAuthVs) {
					oos.writeObject(vItem);
				}
			}
			// 将数据视图相关的存储文件写入zip文件流中
			String zipFileName = "dataview.in";
			// The serialized stream becomes one root-level zip entry named dataview.in.
			byte[] bosBytes = bos.toByteArray();
			this.writeZipFile(zipf, zipFileName, bosBytes);
		} catch (IOException ex) {
			throw new IllegalArgumentException(ex.getMessage());
		}
	}

	/**
	 * 将业务编码数据写入到zip文件流中
	 * 
	 * @param zipf
	 *            需要写入zip文件对面
	 * @param codeRuleIds
	 *            需要导出的业务编码的ID集合
	 */
	private void handleCodeRule(ZipOutputStream zipf, String[] codeRuleIds) {
		// 用于保存业务编码对象中，关联的业务编码脚本对象
		Set<ScriptEntity> allJpaScripts = Sets.newHashSet();
		// 根据编码ID集合，获取对应的业务编码对象详情（业务编码对象中需要获取业务编码脚本相关的详情信息）
		Set<CodeRuleEntity> allJpaCodeRules = this.codeRuleService.findDetailsByIds(codeRuleIds);
		// Every code rule must have a script; otherwise Validate.notNull throws
		// NullPointerException and the export stops.
		for (CodeRuleEntity codeRuleItem : allJpaCodeRules) {
			ScriptEntity currentScript = codeRuleItem.getScript();
			Validate.notNull(currentScript, "当前编码脚本存在问题，没有关联任何脚本信息，不能进行导出");
			allJpaScripts.add(currentScript);
		}

		// 根据业务编码脚本列表，生成可用的脚本对象列表
		Collection<ScriptEntity> allScripts = this.nebulaToolkitService.copyCollectionByWhiteList(allJpaScripts,
				ScriptEntity.class, ScriptEntity.class, HashSet.class, ArrayList.class);
		// 根据业务编码对象列表，执行清洗数据
		Collection<CodeRuleEntity> allCodeRules = this.nebulaToolkitService.copyCollectionByWhiteList(allJpaCodeRules,
				CodeRuleEntity.class, CodeRuleEntity.class, HashSet.class, ArrayList.class, "script");
		// Scripts are counted and written before code rules, matching the header order 'scripts,
		// then code rules'.
		int scriptsSize = allScripts.size();
		int codeRulesSize = allCodeRules.size();
		try (ByteArrayOutputStream bos = new ByteArrayOutputStream();
				ObjectOutputStream oos = new ObjectOutputStream(bos)) {
			// 在此处首先写入数组大小
			oos.writeInt(scriptsSize);
			oos.writeInt(codeRulesSize);
			// 再写入具体数据
			for (ScriptEntity scriptItem : allScripts) {
				// Each script also adds its file as a separate entry at fileCode/fileName. Because
				// this happens while codeRule.in is still being built in bos, the script entries
				// precede codeRule.in in the archive.
				oos.writeObject(scriptItem);
				// 再将脚本文件写入到zip文件中
				String relativePath = scriptItem.getFileCode();
				String fileName = scriptItem.getFileName();
				// ZipOutputStream rejects a repeated entry name with a ZipException, which
				// surfaces here as IllegalArgumentException.
				this.writeZipFile(zipf, relativePath, fileName);
			}
			for (CodeRuleEntity codeRuleItem : allCodeRules) {
				oos.writeObject(codeRuleItem);
			}
			// 将业务编码数据的存储文件写入zip文件流中
			String zipFileName = "codeRule.in";
			byte[] bosBytes = bos.toByteArray();
			this.writeZipFile(zipf, zipFileName, bosBytes);
		} catch (IOException ex) {
			LOGGER.error(ex.getMessage(), ex);
			throw new IllegalArgumentException(ex.getMessage());
		}
	}

	/**
	 * 将数据字典数据写入到zip文件流中
	 * 
	 * @param zipf
	 *            需要写入zip文件对面
	 * @param dictIds
	 *            指定数据字典id数组
	 */
	private void handleDict(ZipOutputStream zipf, String[] dictIds) {
		// 用于保存数据字典使用的叶子节点分类对象
		Set<DictCategoryEntity> allJpaLeafDictCategorys = Sets.newHashSet();
		// 根据ID获取对应的数据字典对象详情
		Set<DictEntity> allJpaDicts = this.dictService.findDetailsByIds(dictIds);
		// Only each dictionary's own category (the leaf) is collected here; ancestors are added by
		// the walk below.
		for (DictEntity dictEntity : allJpaDicts) {
			allJpaLeafDictCategorys.add(dictEntity.getCategory());
		}
		Collection<DictCategoryEntity> allLeafDictCategorys = this.nebulaToolkitService.copyCollectionByWhiteList(
				allJpaLeafDictCategorys, DictCategoryEntity.class, DictCategoryEntity.class, HashSet.class,
				ArrayList.class);
		// 根据这些现有的叶子节点，将所有的分类信息列表获取到
		LinkedList<DictCategoryEntity> allDictCategorys = Lists.newLinkedList();
		// For each leaf, the loop climbs through parent categories and prepends each one, so
		// parents always precede children in allDictCategorys. For example, with A > B > C and
		// leaves C then D under B, leaf C yields A,B,C, and leaf D stops at B and adds D.
		for (DictCategoryEntity leafDictCategoryItem : allLeafDictCategorys) {
			// 根据当前分类对象，一层一层的向上获取父级分类对象
			LinkedList<DictCategoryEntity> stackDictCategorys = Lists.newLinkedList();
			String leafDictId = leafDictCategoryItem.getId();
			// 根据这个叶子节点的id，查询其对应的详情，查询详情时不要查询父级节点，而在代码排序时才开始处理
			DictCategoryEntity current = this.dictCategoryService.findDetailsById(leafDictId);
			// The leaf is reloaded with its parentCategory kept, so the climb can follow that
			// link.
			current = this.nebulaToolkitService.copyObjectByWhiteList(current, DictCategoryEntity.class, HashSet.class,
					ArrayList.class, "parentCategory");
			// 由于向上递归，因此最终保存到上层列表中时，需要进行反转
			stackDictCategorys.addFirst(current);
			// 获取当前分类的直接父级节点对象
			DictCategoryEntity parentDictCategory = current.getParentCategory();
			// A leaf without a parent is added alone; it is not checked against categories already
			// in the list.
			if (parentDictCategory == null) {
				// 此时表示当前叶子节点，直接为顶层父级节点
				allDictCategorys.addAll(stackDictCategorys);
			} else {
				// 表示当前父级不为空，如果查询到的父级id出现在了上层的父级列表中，则停止向上递归
				while (parentDictCategory != null) {
					String targetParentId = parentDictCategory.getId();
					// The climb stops at the first ancestor already in the output list, because
					// that ancestor and everything above it were added by an earlier leaf.
					boolean exists = allDictCategorys.stream().filter(item -> StringUtils.equals(item.getId(), targetParentId))
							.findAny().isPresent();
					if (exists) {
						break;
					}
					// 如果不存在，则继续向上查询
					String parentDictCategoryId = parentDictCategory.getId();
					// Each ancestor is reloaded and copied with parentCategory kept, so the next
					// iteration can read its own parent.
					parentDictCategory = this.dictCategoryService.findDetailsById(parentDictCategoryId);
					parentDictCategory = this.nebulaToolkitService.copyObjectByWhiteList(parentDictCategory,
							DictCategoryEntity.class, HashSet.class, ArrayList.class, "parentCategory");
					// 由于向上递归，因此最终保存到上层列表中时，需要进行反转
					stackDictCategorys.addFirst(parentDictCategory);
					// 再获取下一个父级分类
					parentDictCategory = parentDictCategory.getParentCategory();
					// 再次检查
				}
				// 内层循环结束
				allDictCategorys.addAll(stackDictCategorys);
			}
		}
		// Dictionaries keep their category and dictItemEntities properties in the copy.
		Collection<DictEntity> allDicts = this.nebulaToolkitService.copyCollectionByWhiteList(allJpaDicts, DictEntity.class,
				DictEntity.class, HashSet.class, ArrayList.class, "category","dictItemEntities");
		// 根据这些叶子节点分类，来处理获取目录路径等数据
		int dictCategorysSize = allDictCategorys.size();
		int dictsSize = allDicts.size();
		try (ByteArrayOutputStream bos = new ByteArrayOutputStream();
				ObjectOutputStream oos = new ObjectOutputStream(bos)) {
			// 在此处首先写入数组大小
			oos.writeInt(dictCategorysSize);
			oos.writeInt(dictsSize);
			// 再写入具体数据
			for (DictCategoryEntity dictCategoryItem : allDictCategorys) {
				oos.writeObject(dictCategoryItem);
			}
			for (DictEntity dictItem : allDicts) {
				oos.writeObject(dictItem);
			}
			// 将数据字典数据的存储文件写入zip文件流中
			String zipFileName = "dict.in";
			byte[] bosBytes = bos.toByteArray();
			this.writeZipFile(zipf, zipFileName, bosBytes);
		} catch (IOException ex) {
			throw new IllegalArgumentException(ex.getMessage());
		}
	}

	/**
	 * 将全局环境变量数据写入到zip文件流中
	 * 
	 * @param zipf
	 *            需要写入zip文件对面
	 * @param envIds
	 *            需要导出的全局环境变量的ID集合
	 */
	private void handleEnv(ZipOutputStream zipf, String[] envIds) {
		// 根据全局环境变量ID集合，获取最终的环境变量信息列表（环境变量不包含附件）
		Set<EnvironmentVariableEntity> allJpaEnvs = this.environmentVariableService.findDetailsByIds(envIds);
		// 根据环境变量对象列表，执行清洗数据
		Collection<EnvironmentVariableEntity> allEnvs = this.nebulaToolkitService.copyCollectionByWhiteList(allJpaEnvs,
				EnvironmentVariableEntity.class, EnvironmentVariableEntity.class, HashSet.class, ArrayList.class);
		// Environment variables have no attachments, so env.in holds a single header followed by
		// the variables.
		int envsSize = allEnvs.size();
		try (ByteArrayOutputStream bos = new ByteArrayOutputStream();
				ObjectOutputStream oos = new ObjectOutputStream(bos)) {
			// 在此处首先写入数组大小
			oos.writeInt(envsSize);
			// 再写入具体数据
			for (EnvironmentVariableEntity envItem : allEnvs) {
				oos.writeObject(envItem);
			}
			// 将环境变量的存储文件写入zip文件流中
			String zipFileName = "env.in";
			byte[] bosBytes = bos.toByteArray();
			this.writeZipFile(zipf, zipFileName, bosBytes);
		} catch (IOException ex) {
			LOGGER.error(ex.getMessage(), ex);
			throw new IllegalArgumentException(ex.getMessage());
		}
	}

	/**
	 * 将远端方法源数据写入到zip文件流中
	 * 
	 * @param zipf
	 *            需要写入zip文件对面
	 * @param remoteServiceIds
	 *            需要导出的远程方法源的ID集合
	 */
	private void handleRemoteService(ZipOutputStream zipf, String[] remoteServiceIds) {
		// 用于保存远程方法源的存储服务方对象
		Set<RemoteServiceAddressEntity> allJpaRemoteAddresses = Sets.newHashSet();
		// 根据远端服务调用方法的ID集合，获取详情数据列表
		Set<RemoteServiceEntity> allJpaRemoteServices = this.remoteServiceService.findDetailsByIds(remoteServiceIds);
		// The address of each remote service is collected, and the set keeps one entry per address
		// shared by several services.
		for (RemoteServiceEntity remoteServiceItem : allJpaRemoteServices) {
			allJpaRemoteAddresses.add(remoteServiceItem.getRemoteServiceAddress());
		}

		Collection<RemoteServiceAddressEntity> allRemoteAddresses = this.nebulaToolkitService
				.copyCollectionByWhiteList(allJpaRemoteAddresses, RemoteServiceAddressEntity.class,
						RemoteServiceAddressEntity.class, HashSet.class, ArrayList.class);
		// Services keep their remoteServiceAddress property, while addresses are written in their
		// own block ahead of the services.
		Collection<RemoteServiceEntity> allRemoteServices = this.nebulaToolkitService.copyCollectionByWhiteList(
				allJpaRemoteServices, RemoteServiceEntity.class, RemoteServiceEntity.class, HashSet.class,
				ArrayList.class, "remoteServiceAddress");

		int remoteAddressSize = allRemoteAddresses.size();
		int remoteServicesSize = allRemoteServices.size();
		try (ByteArrayOutputStream bos = new ByteArrayOutputStream();
				ObjectOutputStream oos = new ObjectOutputStream(bos)) {
			// 在此处首先写入数组大小
			oos.writeInt(remoteAddressSize);
			// Addresses come before services in both the headers and the object blocks.
			oos.writeInt(remoteServicesSize);
			// 再写入具体数据
			for (RemoteServiceAddressEntity allRemoteAddressItem : allRemoteAddresses) {
				oos.writeObject(allRemoteAddressItem);
			}
			for (RemoteServiceEntity allRemoteServiceItem : allRemoteServices) {
				oos.writeObject(allRemoteServiceItem);
				// 再将json文件写入到zip文件中
				String relativePath = allRemoteServiceItem.getJsonRelativePath();
				String jsonFileName = allRemoteServiceItem.getJsonName();
				// A blank json path or file name throws IllegalArgumentException naming the
				// service id. This is not an IOException, so it propagates directly, and
				// attachment entries already written for earlier services stay in the shared
				// stream.
				Validate.isTrue(StringUtils.isNotBlank(relativePath) && StringUtils.isNotBlank(jsonFileName),
						"在迁出远端调用服务信息[%s]发现错误的附件描述地址，请检查数据", allRemoteServiceItem.getId());
				// Each service's json file becomes its own entry, written before remote.in is
				// added.
				this.writeZipFile(zipf, relativePath, jsonFileName);
			}
			// 将远程方法源数据的存储文件写入zip文件流中
			String zipFileName = "remote.in";
			byte[] bosBytes = bos.toByteArray();
			this.writeZipFile(zipf, zipFileName, bosBytes);
		} catch (IOException ex) {
			LOGGER.error(ex.getMessage(), ex);
			throw new IllegalArgumentException(ex.getMessage());
		}
	}

	/**
	 * 生成对应的对应的zip文件，将对应的zip文件转化为字节数组，写入zip文件对象中
	 * 
	 * @param zipf
	 *            zip文件流
	 * @param zipFileName
	 *            最终zip文件对象中的文件名称
	 * @param bosBytes
	 *            zip文件对应的源字节数组
	 * @throws IOException
	 *             IO发生异常
	 */
	private void writeZipFile(ZipOutputStream zipf, String zipFileName, byte[] bosBytes) throws IOException {
		// The entry name is used as given, so these data files sit at the archive root.
		ZipEntry zipEntry = new ZipEntry(zipFileName);
		zipf.putNextEntry(zipEntry);
		// Bytes are copied in chunks of 9060 until read returns -1. An empty array writes nothing
		// and leaves an empty entry, which the next putNextEntry or finish closes.
		int maxLen = 9060, realLen = 0;
		byte[] fileContents = new byte[maxLen];
		try (ByteArrayInputStream bis = new ByteArrayInputStream(bosBytes)) {
			while ((realLen = bis.read(fileContents, 0, maxLen)) != -1) {
				zipf.write(fileContents, 0, realLen);
			}
		}
	}

	/**
	 * 生成对应的对应的zip文件，从文件服务中获取对应的zip文件对象
	 * 
	 * @param zipf
	 *            zip文件流
	 * @param relativePath
	 *            文件相对路径
	 * @param fileName
	 *            文件名称
	 * @throws IOException
	 *             IO发生异常
	 */
	private void writeZipFile(ZipOutputStream zipf, String relativePath, String fileName) throws IOException {
		// The file content is read before the entry is opened, so a failed read adds no entry to
		// the archive.
		byte[] fileContent = this.nebulaFileService.readFileContent(relativePath, fileName);
		// 将文件相对路径重新设定，避免出现以/或者\\开头
		String relativeFilePath = StringUtils.join(relativePath, "/", fileName);
		// Only one leading slash or backslash is removed, so "//x/a.js" becomes "/x/a.js".
		if (relativeFilePath.startsWith("/") || relativeFilePath.startsWith("\\")) {
			relativeFilePath = relativeFilePath.substring(1, relativeFilePath.length());
		}
		try (InputStream layoutStream = new ByteArrayInputStream(fileContent)) {
			ZipEntry zipEntry = new ZipEntry(relativeFilePath);
			zipf.putNextEntry(zipEntry);
			int maxLen = 9060, realLen = 0;
			byte[] fileContents = new byte[maxLen];
			// The literal 9060 matches maxLen, the size of the buffer being filled.
			while ((realLen = layoutStream.read(fileContents, 0, 9060)) != -1) {
				zipf.write(fileContents, 0, realLen);
			}
		}
	}
}
