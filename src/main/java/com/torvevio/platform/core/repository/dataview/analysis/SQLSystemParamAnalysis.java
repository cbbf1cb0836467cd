/*
 * Rewrites a SQL string so that each {:name} system-parameter placeholder becomes JDBC "?"
 * markers, and records each bound value in order. buildSystemParamAnalysis finds each
 * placeholder's definition in systemFilters and chooses the value by source type: 1 takes it from
 * invokeParams, 2 uses the entity's fixed value, 3 reads a preset from the context map. Each value
 * becomes an SQLParamModel added to the SYSTEM_PARAM_VALUES set, with its index drawn from COUNTER
 * through setCouter. The caller's map must already hold those entries, plus PRESETS for type 3;
 * the rewritten SQL is stored under RESULT_SQL.
 */
package com.torvevio.platform.core.repository.dataview.analysis;

import com.torvevio.platform.core.common.constant.Constants;
import com.torvevio.platform.core.common.enums.SQLCorrelationEnum;
import com.torvevio.platform.core.entity.DataViewSystemEntity;
import com.torvevio.platform.core.service.dataview.model.SQLParamModel;
import com.torvevio.platform.core.service.invoke.model.InvokeOperations;
import com.torvevio.platform.core.service.invoke.model.InvokeParams;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.RegExUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.Validate;
import org.springframework.util.CollectionUtils;

/**
 * @Description SQL分析处理工具类
 */
class SQLSystemParamAnalysis {

	private SQLSystemParamAnalysis() {

	}

	/**
	 * 构建SystemParamAnalysis，统一解析的时候调用
	 */
	static void buildSystemParamAnalysis(Set<DataViewSystemEntity> systemFilters, InvokeParams invokeParams,
			Map<SQLCorrelationEnum, Object> map, String sourceSQL) {
		// The context map is required even when there are no filters, because RESULT_SQL is always
		// written into it.
		Validate.isTrue(!CollectionUtils.isEmpty(map), "SQL分析时，上下文信息不能为空，请检查!!");
		// With no definitions the SQL is passed through unchanged.
		if (CollectionUtils.isEmpty(systemFilters)) {
			map.put(SQLCorrelationEnum.RESULT_SQL, sourceSQL);
			return;
		}
		// Matches "{:" followed by a letter, then word characters, then "}", so {:userId} matches
		// and {:1x} does not.
		Pattern pattern = Pattern.compile("\\{\\:[a-zA-Z]{1}\\w*\\}");
		// The count is fixed up front, and each pass rewrites only the first remaining
		// placeholder; for "a={:x} and b={:y}", pass one replaces x and pass two then finds y
		// first.
		long placeholderCount = pattern.matcher(sourceSQL).results().count();
		for (int i = 0; i < placeholderCount; i++) {
			Matcher m = pattern.matcher(sourceSQL);
			String re = null;
			if (m.find()) {
				// Strips the leading "{:" and trailing "}", so "{:userId}" yields "userId".
				re = m.group().substring(2, m.group().length() - 1);
			}
			Validate.notBlank(re, "根据正则表达式，没有获取到系统参数信息");
			String systemParamName = re;

			Optional<DataViewSystemEntity> op = systemFilters.stream()
					.filter(e -> StringUtils.equals(e.getParamName(), systemParamName)).findFirst();
			DataViewSystemEntity systemEntity = op.orElse(null);
			Validate.notNull(systemEntity, "做系统参数分析时，未能查询到系统参数信息，请检查！！");
			Validate.isTrue(systemEntity.getParamSourceType() != null, "做系统参数分析时，未能获取到参数来源信息，请检查！！");

			@SuppressWarnings("unchecked")
			Set<SQLParamModel> values = (LinkedHashSet<SQLParamModel>) map.get(SQLCorrelationEnum.SYSTEM_PARAM_VALUES);

			// The name holds only word characters, so it can go into the regex without escaping.
			String searchStr = "\\{\\:" + systemParamName + "\\}";
			InvokeOperations model;
			Object compareValue;
			SQLParamModel paramModel;
			SQLParamModel constModel;
			SQLParamModel presetModel;
			switch (systemEntity.getParamSourceType()) {
			case 1: // 外部传入
				model = invokeParams.get(systemParamName);
				Validate.notNull(model, "外部传入的参数不能为空，请检查!!");
				compareValue = model.getCompareValue();
				Validate.notNull(compareValue, "外部传入的参数值不能为空，请检查!!");
				Pattern p = Pattern.compile(searchStr);
				Matcher matcher = p.matcher(sourceSQL);
				// One bound value is added for the first occurrence, and the replaceFirst below
				// turns it into "?". Later occurrences are handled in later passes.
				if (matcher.find()) {
					paramModel = new SQLParamModel();
					paramModel.setValue(compareValue);
					paramModel.setParamName(systemEntity.getParamName());
					paramModel.setParamType(systemEntity.getParamType());
					// The transfer type records the source and matches the case number: 1
					// external, 2 fixed, 3 preset.
					paramModel.setTransferType(1);
					paramModel.setMappingType(model.getMappingType());
					setCouter(paramModel, map);
					values.add(paramModel);
				}
				sourceSQL = RegExUtils.replaceFirst(sourceSQL, searchStr, "?");
				break;
			case 2: // 固定值
				sourceSQL = RegExUtils.replaceFirst(sourceSQL, searchStr, "?");
				constModel = new SQLParamModel();
				constModel.setValue(systemEntity.getParamValue());
				constModel.setParamName(systemEntity.getParamName());
				constModel.setParamType(systemEntity.getParamType());
				constModel.setTransferType(2);
				// Here the mapping type comes from the entity's param type, not from an invoke
				// model as in case 1.
				constModel.setMappingType(systemEntity.getParamType());
				setCouter(constModel, map);
				values.add(constModel);
				break;
			case 3: // 系统内置
				@SuppressWarnings("unchecked")
				Map<String, Object> presetMap = (Map<String, Object>) map.get(SQLCorrelationEnum.PRESETS);
				// Presets are keyed as name plus "|DataViewSystemEntity", e.g.
				// "deptIds|DataViewSystemEntity".
				String key = systemEntity.getParamName() + "|" + DataViewSystemEntity.class.getSimpleName();
				Object value = presetMap.get(key);
				List<Object> paramValues = new ArrayList<>();
				boolean isIterable = false;
				// An iterable expands to one "?" per element; for example [3,5] gives "(?,?)" and
				// two models with consecutive indexes.
				if (value != null && Iterable.class.isAssignableFrom(value.getClass())) {
					isIterable = true;
					Iterable<?> iterable = ((Iterable<?>) value);
					Iterator<?> iterator = iterable.iterator();
					if (!iterator.hasNext()) {
						// An empty iterable still binds one default value, so the SQL gets "(?)"
						// rather than an empty "()".
						paramValues.add(Constants.DEFAULT_QUERY_COVER_CODE);
					}
					while (iterator.hasNext()) {
						Object next = iterator.next();
						paramValues.add(next);
					}
				} else {
					// A scalar or null preset binds a single "?" with that value.
					paramValues.add(value);
				}
				List<String> holders = new ArrayList<>();
				for (Object paramValue : paramValues) {
					holders.add("?");
					presetModel = new SQLParamModel();
					presetModel.setValue(paramValue);
					presetModel.setParamName(systemEntity.getParamName());
					presetModel.setParamKey(systemEntity.getParamName());
					presetModel.setTransferType(3);
					presetModel.setSource(DataViewSystemEntity.class);
					setCouter(presetModel, map);
					values.add(presetModel);
				}

				String placeHolder = StringUtils.join(holders, ",");
				if (isIterable) {
					// Parentheses are added only for iterables, so the expansion fits after IN.
					placeHolder = "(" + placeHolder + ")";
				}

				sourceSQL = RegExUtils.replaceFirst(sourceSQL, searchStr, placeHolder);
				break;
			default:
				break;
			}
		}
		map.put(SQLCorrelationEnum.RESULT_SQL, sourceSQL);
	}

	/**
	 * COUNTER must hold an Integer, since unboxing a missing entry fails; with COUNTER at 0 the
	 * model gets index 0 and COUNTER becomes 1.
	 */
	private static void setCouter(final SQLParamModel spm, Map<SQLCorrelationEnum, Object> map) {
		int count = (Integer) map.remove(SQLCorrelationEnum.COUNTER);
		spm.setIndex(count++);
		map.put(SQLCorrelationEnum.COUNTER, count);
	}
}
