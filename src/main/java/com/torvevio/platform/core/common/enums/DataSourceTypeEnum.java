/*
 * Database types allowed for data views. Each type has a lowercase name and one or more JDBC
 * driver class names. valueOfDriver scans every type's drivers in declaration order and returns
 * the first exact, case-sensitive match. The database names match the type values that
 * DataSourceEntity documents for its type column.
 */
package com.torvevio.platform.core.common.enums;

import org.apache.commons.lang3.StringUtils;

/**
 * 数据视图支持的数据库类型
 */
public enum DataSourceTypeEnum {
    /** mysql（含MariaDB） */
    MYSQL("mysql", "com.mysql.jdbc.Driver"),
    /** oracle */
    ORACLE("oracle", "oracle.jdbc.driver.OracleDriver");

    private String database;

    private String[] drivers;

    /**
     * The varargs parameter lets one database type list several driver classes.
     */
    DataSourceTypeEnum(String database, String... drivers) {
        this.database = database;
        this.drivers = drivers;
    }

    public String getDatabase() {
        return database;
    }

    /**
     * 根据驱动类名获取数据库类型
     *
     * @param driverClassName 驱动类名
     * @return 数据库类型，未知的驱动返回null
     */
    public static DataSourceTypeEnum valueOfDriver(String driverClassName) {
        // StringUtils.equals is null-safe, so a null driver name matches nothing and the method
        // returns null, just as it does for an unlisted driver.
        for (DataSourceTypeEnum type : values()) {
            for (String driver : type.drivers) {
                if (StringUtils.equals(driver, driverClassName)) {
                    return type;
                }
            }
        }
        return null;
    }
}
