/*
 * Plain string keys for the built-in values a data view can use as parameters. The keys cover the
 * operator's identity, main position, the sets of current, parent and child organizations, user
 * group and role, parts of the current date, login and logout times, and the login organization.
 * In each organization pair, the All variant also includes the current organization itself, while
 * the other holds only parents or only children. The key values carry no prefix, and the date and
 * login-time constants also lack OPT_ in their names. Lookups must therefore use these exact
 * strings.
 */
package com.torvevio.platform.core.common.constant;

/**
 * <p>
 * 描述: 数据视图-内置key-value
 * 1、OPT_开头：表示当前命名空间下的操作者信息
 * <p>

 */
public class DataViewSystemParamKey {

    /**
     * Private and empty, so nothing outside can create an instance. Unlike Constants, it does not
     * throw, and all members are static anyway.
     */
    private DataViewSystemParamKey() {
    }

    /**
     * 操作者ID
     */
    public static final String OPT_USER_ID = "userId";
    /**
     * 操作者名称
     */
    public static final String OPT_USER_NAME = "userName";
    /**
     * 操作者账号
     */
    public static final String OPT_USER_ACCOUNT = "userAccount";
    /**
     * 操作者用户编号
     */
    public static final String OPT_USER_CODE = "userCode";
    /**
     * 操作者用户电话号码
     */
    public static final String OPT_USER_PHONE = "userPhone";
    /**
     * 操作者用户状态
     */
    public static final String OPT_USER_STATUS = "userStatus";
    /**
     * 操作者身份证
     */
    public static final String OPT_USER_IDCARD = "userIdcard";
    /**
     * 操作者主职务ID
     */
    public static final String OPT_USER_POSITION_ID = "userPositionId";
    /**
     * 操作者主职务名称
     */
    public static final String OPT_USER_POSITION = "userPosition";
    /**
     * 操作者主职务识别码
     */
    public static final String OPT_USER_POSITION_CODE = "userPositionCode";
    /**
     * 操作者主职务状态
     */
    public static final String OPT_USER_POSITION_STATUS = "userPositionStatus";
    /**
     * 操作者当前或可用机构
     */
    public static final String OPT_CUR_ORGS = "curOrgs";

    /**
     * 操作者当前机构的父类机构
     */
    public static final String OPT_PARENT_ORGS = "parentOrgs";

    /**
     * 操作者当前机构本身及其父类机构
     */
    public static final String OPT_PARENT_ALL_ORGS = "parentAllOrgs";

    /**
     * 操作者当前机构的子机构
     */
    public static final String OPT_CHILDREN_ORGS = "childrenOrgs";

    /**
     * 操作者当前机构本身及其子机构
     */
    public static final String OPT_CHILDREN_ALL_ORGS = "childrenAllOrgs";

    /**
     * 操作者当前所在用户组
     */
    public static final String OPT_USER_GROUP = "userGroup";
    /**
     * 操作者当前角色
     */
    public static final String OPT_USER_ROLE = "userRole";
    /**
     * 实际日期月
     */
    public static final String NOW_DATE_MONTH = "nowDateMonth";
    /**
     * 实际日期日
     */
    public static final String NOW_DATE_DAY = "nowDateDay";
    /**
     * 实际日期秒
     */
    public static final String NOW_DATE_SECOND = "nowDateSecond";
    /**
     * 实际日期分钟
     */
    public static final String NOW_DATE_MINUTE = "nowDateMinute";
    /**
     * 操作者当前登录时间
     */
    public static final String CURRENT_USER_LOGIN_TIME = "currentUserLoginTime";
    /**
     * 操作者当前退出时间
     */
    public static final String CURRENT_USER_LOG_OUT_TIME = "currentUserLogOutTime";
    /**
     * 操作者当前登录机构ID
     */
    public static final String OPT_USER_ORG_ID = "userOrgId";
    /**
     * 操作者当前登录机构
     */
    public static final String OPT_USER_ORG = "userOrg";
    /**
     * 操作者当前登录机构类型
     */
    public static final String OPT_USER_ORG_TYPE = "userOrgType";
    /**
     * 操作者当前登录机构描述
     */
    public static final String OPT_USER_ORG_DESC = "userOrgDesc";
    /**
     * 操作者当前登录机构状态
     */
    public static final String OPT_USER_ORG_STATUS = "userOrgStatus";

    /**
     * 操作人主职务所属机构，如被非许可标识则无法获取
     */
    public static final String OPT_USER_MAIN_ORG = "userMainOrg";

}
