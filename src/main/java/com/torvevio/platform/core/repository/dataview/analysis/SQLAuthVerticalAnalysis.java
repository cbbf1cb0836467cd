/*
 * Works out which columns a caller may see from column-level permission rules, and wraps the
 * source SQL in a select of just those columns. Rules are grouped by auth type, from 1 up to
 * Constants.AUTH_TYPE_COUNT. Within a group, a rule passes when validateAuth matches the caller's
 * preset for that type (user, roles, positions, groups or organisations from VERTICAL_PRESETS)
 * against the rule's relation ids, and the rule's display fields then join the result.
 * buildSQLAuthVertical stores that union in DISPLAY_FIELDS and the wrapped query in RESULT_SQL,
 * which the horizontal and filter builders then extend.
 */
package com.torvevio.platform.core.repository.dataview.analysis;

import com.torvevio.platform.core.common.constant.Constants;
import com.torvevio.platform.core.common.enums.SQLCorrelationEnum;
import com.torvevio.platform.core.entity.DataViewAuthVerticalEntity;
import com.torvevio.platform.core.entity.DataViewAuthVerticalRelationEntity;
import com.torvevio.platform.core.entity.DataViewFieldEntity;
import com.torvevio.platform.rbac.server.vo.OrganizationVo;
import com.torvevio.platform.rbac.server.vo.PositionVo;
import com.torvevio.platform.rbac.server.vo.RoleVo;
import com.torvevio.platform.rbac.server.vo.UserGroupVo;
import com.torvevio.platform.rbac.server.vo.UserVo;
import com.google.common.collect.Sets;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.lang3.Validate;
import org.springframework.util.CollectionUtils;

/**
 * 构建纵向权限
 */
public class SQLAuthVerticalAnalysis {

    /**
     * 构造器私有化
     */
    private SQLAuthVerticalAnalysis() {
    }

    public static void buildSQLAuthVertical(Set<DataViewAuthVerticalEntity> auths, String sql, Map<SQLCorrelationEnum, Object> map, Set<DataViewFieldEntity> allFileds) {
        if (map == null) {
            map = new HashMap<>();
        }
        if (CollectionUtils.isEmpty(auths)) {
            // With no rules, every column is selected; the trailing 'where 1=1 ' lets later
            // builders append conditions that all start with ' and '.
            map.put(SQLCorrelationEnum.RESULT_SQL, String.format("select %s from (%s) %s where 1=1 "
                    , "*"
                    , sql, "s01y01s01"));
            return;
        }
        Set<String> finalFieldNames = new HashSet<>();
        // VERTICAL_PRESETS maps each auth type number to the caller's data of that kind, and it is
        // read without a null check.
        Map<Integer, Object> presets = (Map<Integer, Object>) map.get(SQLCorrelationEnum.VERTICAL_PRESETS);
        Map<Integer, Set<String>> verticalDispalyFields = new HashMap<>();
        // Rules whose auth type lies outside 1..AUTH_TYPE_COUNT are never visited, so they grant
        // no columns.
        for (int i = 1; i <= Constants.AUTH_TYPE_COUNT; i++) {
            Integer authType = i;
            Set<DataViewAuthVerticalEntity> sameAuths = auths.stream().filter(e -> authType.compareTo(e.getAuthType()) == 0).collect(Collectors.toSet());
            if (CollectionUtils.isEmpty(sameAuths)) {
                continue;
            }
            Set<String> fieldNames = buildFields(sameAuths, presets, i);
            verticalDispalyFields.put(i, finalFieldNames);
            // Columns granted by different rules and types are merged, and duplicates collapse
            // because the target is a HashSet.
            finalFieldNames.addAll(fieldNames);
        }
        // DISPLAY_FIELDS is stored before the emptiness check below, so a call that fails there
        // still leaves the empty set in the context.
        map.put(SQLCorrelationEnum.DISPLAY_FIELDS, finalFieldNames);

        //构建新的造返回字段
        Validate.notEmpty(finalFieldNames, "沒有对应权限（查询字段为空，请检查sql或纵向权限配置）");
        String verticalFields = String.join(",", finalFieldNames);
        // For granted columns a and b over query Q this yields 'select a,b from (Q) s01y01s01
        // where 1=1 ', with the columns in the HashSet's unspecified order.
        map.put(SQLCorrelationEnum.RESULT_SQL, String.format("select %s from (%s) %s where 1=1 "
                , verticalFields
                , sql, "s01y01s01"));
    }

    /**
     * 构造查询字段结果集合
     *
     * @param auths   权限集合
     * @param presets 预设信息集合
     */
    public static Set<String> buildFields(Set<DataViewAuthVerticalEntity> auths, Map<Integer, Object> presets) {
        // 缓存最终的所有字段
        Set<String> fieldNames = new HashSet<>();
        // Does the same grouping as buildSQLAuthVertical but without a context; empty or null
        // rules give an empty set.
        if (CollectionUtils.isEmpty(auths)) {
            return fieldNames;
        }
        for (int i = 1; i <= Constants.AUTH_TYPE_COUNT; i++) {
            Integer authType = i;
            Set<DataViewAuthVerticalEntity> sameAuths = auths.stream().filter(e -> authType.compareTo(e.getAuthType()) == 0).collect(Collectors.toSet());
            if (CollectionUtils.isEmpty(sameAuths)) {
                continue;
            }
            Set<String> fields = buildFields(sameAuths, presets, i);
            fieldNames.addAll(fields);
        }
        return fieldNames;
    }

    /**
     * 构造字段
     *
     * @param sameAuths 函数
     * @param presets   预设参数
     * @param index     类型
     * @return 算得的字段集合
     */
    private static Set<String> buildFields(Set<DataViewAuthVerticalEntity> sameAuths, Map<Integer, Object> presets, Integer index) {
        //校验权限是否生效
        Set<String> fieldNames = new HashSet<>();
        //基于类型的纵向权限集合
        for (DataViewAuthVerticalEntity e : sameAuths) {
            //auth对应的字段
            Set<DataViewFieldEntity> displayFields = e.getDisplayFields();
            // A rule with no display fields fails the whole call, even if that rule would not have
            // passed.
            Validate.notEmpty(displayFields, "纵向权限中没有指定显示字段信息，请检查!!");
            //表数据权限
            Set<DataViewAuthVerticalRelationEntity> relations = e.getAuthRelations();
            // A rule with no relation rows grants nothing and is skipped before its preset is
            // looked up; otherwise the preset is chosen by auth type, so every rule in a group is
            // checked against the same caller data.
            if (CollectionUtils.isEmpty(relations)) {
                continue;
            }
            //relaType类型的纵向权限，对应的用户信息
            Object o = presets.get(index);
            //判断auth中的用户/岗位/用户数据详情表是否与用户信息匹配
            boolean result = validateAuth(relations, e.getOprtType(), index, o);
            //通过
            if (result) {
                // A passing rule grants every one of its display field names.
                fieldNames.addAll(displayFields.stream().map(DataViewFieldEntity::getFieldName).collect(Collectors.toSet()));
            }
        }
        return fieldNames;
    }

    /**
     * 判断auth中的用户/岗位/用户数据详情表是否与用户信息匹配
     *
     * @param relations 临时对象
     * @param oprtType  类型
     * @param relaType  类型
     * @param o         对象
     * @return 是否匹配
     */
    public static boolean validateAuth(Set<DataViewAuthVerticalRelationEntity> relations, String oprtType, Integer relaType, Object o) {

        //判断allNull的情况
        if (o == null) {
            // With no caller data, positive operators deny and negative ones allow, since an
            // absent value shares no id with the rule.
            if ("EQ".equals(oprtType) || "IN".equals(oprtType)) {
                return false;
            }
            if ("NEQ".equals(oprtType) || "NIN".equals(oprtType)) {
                return true;
            }
        }

        // An auth type that matches none of the relation codes below leaves this empty, so EQ and
        // IN then deny while NEQ and NIN allow.
        Set<String> result = new HashSet<>();
        //取出类型
        String relationType = String.valueOf(relaType);
        // The auth type is compared as text with each relation code, and the preset must have the
        // matching shape: a UserVo (its account), a List of RoleVo or PositionVo (their codes), or
        // a HashSet of UserGroupVo (group names) or OrganizationVo (codes).
        if (SQLCorrelationEnum.USER_RELATION.getCode().equals(relationType)) {
            UserVo user = (UserVo) o;
            Set<String> userAccount = new HashSet<>();
            userAccount.add(user.getAccount());
            result = userAccount;
        }

        if (SQLCorrelationEnum.ROLE_RELATION.getCode().equals(relationType)) {
            List<RoleVo> roles = (List<RoleVo>) o;
            result = roles.stream().map(RoleVo::getRoleCode).collect(Collectors.toSet());
        }

        if (SQLCorrelationEnum.POSITION_RELATION.getCode().equals(relationType)) {
            List<PositionVo> positions = (List<PositionVo>) o;
            result = positions.stream().map(PositionVo::getCode).collect(Collectors.toSet());
        }

        if (SQLCorrelationEnum.USER_GROUP_RELATION.getCode().equals(relationType)) {
            Set<UserGroupVo> userGroups = (HashSet<UserGroupVo>) o;
            result = userGroups.stream().map(UserGroupVo::getGroupName).collect(Collectors.toSet());
        }

        if (SQLCorrelationEnum.ORGS_RELATION.getCode().equals(relationType)) {
            Set<OrganizationVo> orgs = (HashSet<OrganizationVo>) o;
            result = orgs.stream().map(OrganizationVo::getCode).collect(Collectors.toSet());
        }
        //auth关联数据权限表中的数据
        Set<String> relationStrs = relations.stream().map(DataViewAuthVerticalRelationEntity::getAuthRelationIds).collect(Collectors.toSet());

        //判断result和relationStrs是否有交集
        Sets.SetView<String> intersectionSets = Sets.intersection(result, relationStrs);
        // disjoint is true when the user's values share nothing with the rule's relation ids. Roles
        // {a,b} against relations {b} pass for EQ and fail for NEQ. Any other operator never
        // passes.
        Boolean disjoint = CollectionUtils.isEmpty(intersectionSets);
        if ("EQ".equals(oprtType) || "IN".equals(oprtType)) {
            if (disjoint) {
                return false;
            }
            return true;
        }
        if ("NEQ".equals(oprtType) || "NIN".equals(oprtType)) {
            if (disjoint) {
                return true;
            }
            return false;
        }
        return false;
    }

}
