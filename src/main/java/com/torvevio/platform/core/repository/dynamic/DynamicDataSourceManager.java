package com.torvevio.platform.core.repository.dynamic;

import com.torvevio.platform.core.entity.DataSourceEntity;

import org.hibernate.SessionFactory;

/** 
 * @description: 定义spring mvc 的针对外部数据源的管理 合并进行的操作
 */
public interface DynamicDataSourceManager {

    /**
     * 每次部署瞬间进行的部署工作
     */
    public void init();

    /**
     * 新增多数据源
     * 需要看看配置的数据源能够用 否则创建失败
     * @param datasource 外部数据源配置信息
     */
    public DataSourceEntity create(DataSourceEntity datasource);

    /**
     * 更新外部数据源配置
     * @param datasource 外部数据源配置信息
     * @return DataSource
     */
    public DataSourceEntity update(DataSourceEntity datasource);

    /**
     * 重新加载外部数据源配置
     * @param dataSourceCode 数据源代码
     */
    public void reload(String dataSourceCode);

    /**
     * 检查数据源配置中信息配置是否正确
     */
    public void check(DataSourceEntity datasource);
    /**
     * 禁用外部数据源配置
     * @param dataSourceCode 数据源代码
     */
    public void disable(String dataSourceCode);


    /**
     * 启用外部数据源配置
     */
    public void enable(String dataSourceCode);

    /**
     * 根据数据源代码所以得到对应的数据源
     * @param dataSourceCode 数据源代码
     * @return 数据源
     */
    public SessionFactory getCurrentSessionFactory(String dataSourceCode);

    /**
     * 删除数据源功能
     * @param code 数据源代码
     */
    public void delete(String code);

    /**
     * 进行读锁的添加
     */
    public void readLock();

    /**
     * 进行读锁的删除
     */
    public void unReadLock();

    /**
     * 进行写锁的添加
     */
    public void writeLock();

    /**
     * 进行写锁的解除
     */
    public void unWriteLock();
}
