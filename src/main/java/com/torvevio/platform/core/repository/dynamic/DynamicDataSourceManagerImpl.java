/*
 * Manages database connections that are described by stored DataSourceEntity records. It validates
 * each record's fields, tests connectivity through DriverManager, builds a Druid pool and
 * registers a Hibernate LocalSessionFactoryBean for it in the Spring bean factory. The bean name
 * is "_datasource_" joined with the record's code. init builds factories for the stored records at
 * startup, while create, update, reload, enable, disable and delete keep the repository rows and
 * the registered beans in step. One read/write lock guards registration: these methods take the
 * write lock around it, and readLock/unReadLock are exposed for callers of
 * getCurrentSessionFactory.
 */
package com.torvevio.platform.core.repository.dynamic;

import com.alibaba.druid.pool.DruidDataSource;
import com.torvevio.platform.core.common.PlatformContext;
import com.torvevio.platform.core.entity.DataSourceEntity;
import com.torvevio.platform.core.entity.DataViewEntity;
import com.torvevio.platform.core.entity.DataViewGroupEntity;
import com.torvevio.platform.core.repository.dataview.DataSourceRepository;
import com.torvevio.platform.core.repository.dataview.DataViewGroupRepository;
import com.torvevio.platform.core.repository.dataview.DataViewRepository;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import javax.sql.DataSource;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.Validate;
import org.hibernate.SessionFactory;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.support.AbstractBeanDefinition;
import org.springframework.beans.factory.support.BeanDefinitionBuilder;
import org.springframework.beans.factory.support.DefaultListableBeanFactory;
import org.springframework.context.ApplicationContext;
import org.springframework.context.annotation.Lazy;
import org.springframework.orm.hibernate5.LocalSessionFactoryBean;
import org.springframework.stereotype.Component;
import org.springframework.util.CollectionUtils;

/**
 * <p>
 * 动态数据源管理实现类
 * </p>
 * 
 */
@Component("DynamicDataSourceManagerImpl")
public class DynamicDataSourceManagerImpl implements DynamicDataSourceManager {

    @Autowired
    private PlatformContext platformContext;

    @Autowired
    private ApplicationContext ctx;

    @Autowired
    private DataSourceRepository dataSourceRepository;

    @Autowired
    private DataViewGroupRepository dataViewGroupRepository;

    @Autowired
    @Lazy
    private DataViewRepository dataViewRepository;

    /**
     * Shared by every registration path and by outside readers. Its write lock is reentrant, which
     * enable relies on because reload locks again while enable already holds it.
     */
    private ReentrantReadWriteLock readWriteLock = new ReentrantReadWriteLock();

    private static final Logger LOGGER = LoggerFactory.getLogger(DynamicDataSourceManagerImpl.class);

    private static final String ERROR_CODE = "未找到指定的数据源编号信息";

    private static final String ERROR_CODE_NOTNULL = "数据源编号必须传入!!";

    private static final String MESS_MYSQL = "mysql";

    private static final String MESS_ORACLE = "oracle";

    /**
     * Driver class names keyed by lower-case type, filled once in the static block. Every lookup
     * here treats any type other than mysql (compared ignoring case) as oracle.
     */
    private static Map<String, String> jdbcDrives = new HashMap<String, String>();

    /**
     * Bean names are this prefix joined with a code. For example, code "crm" gives
     * "_datasource_crm". The same join is used when building, disabling, deleting and looking up a
     * factory, so all four must stay in agreement.
     */
    private static final String BEANNAMEPREFIX = "_datasource_";

    static {
        jdbcDrives.put(MESS_MYSQL, "com.mysql.jdbc.Driver");
        jdbcDrives.put(MESS_ORACLE, "oracle.jdbc.driver.OracleDriver");
    }

    /**
     * Loads records with status 1 for the current app name. Every record is validated before any
     * factory is built. If even one fails, all failing codes are disabled in one call and a single
     * IllegalArgumentException listing every message is thrown, so no factory is built, not even
     * for the valid records.
     */
    @Override
    public void init() {
        // 加载数据库中所有正常状态的数据源并进行初始化（验证并生成SessionFactory）

        List<DataSourceEntity> dataSources = this.dataSourceRepository.findByTstatusAndProjectName(1, this.platformContext.getAppName());
        // Nothing stored means nothing to build, and the lock is never taken.
        if (dataSources == null || dataSources.isEmpty()) {
            return;
        }
        List<String> arrayErrors = new ArrayList<String>();
        List<String> errorCode = new ArrayList<String>();
        for (DataSourceEntity dataSourceEntity : dataSources) {
            String code = dataSourceEntity.getCode();
            try {
                // Only field checks run here; no test connection is opened, so an unreachable
                // database still passes and gets a pool.
                validate(dataSourceEntity);
            } catch (RuntimeException e) {
                // Codes and messages are collected side by side so that the disable call and the
                // exception cover the same records.
                errorCode.add(code);
                arrayErrors.add(String.format("数据源%s验证失败，原因：%s；", code, e.getMessage()));
            }
        }
        /*
         * 更新数据源状态
         */
        if (!arrayErrors.isEmpty()) {
            this.dataSourceRepository.updateDisable(errorCode.toArray(new String[] {}));
            throw new IllegalArgumentException(Arrays.toString(arrayErrors.toArray()));
        }

        try {
            // 验证通过，进行数据源构建（SessionFactory）
            this.writeLock();
            for (DataSourceEntity dataSourceEntity : dataSources) {
                this.buildSessionFactory(dataSourceEntity);
            }
        } finally {
            this.unWriteLock();
        }

    }

    /**
     * Caller must hold the write lock. Any earlier bean of the same name is removed and its pool
     * closed first. Because of this, a rebuild replaces the old factory instead of leaving two
     * pools for one code.
     */
    private void buildSessionFactory(DataSourceEntity dataSourceEntity) {
        String type = dataSourceEntity.getType();
        String password = dataSourceEntity.getPassword();
        String userName = dataSourceEntity.getUserName();
        String code = dataSourceEntity.getCode();
        String url = this.getUrlFromDataSourceEntity(dataSourceEntity);

        // 生成beanName
        String beanName = StringUtils.join(new String[] { BEANNAMEPREFIX, code });
        // 是否注册前先判断之前是否有注册
        this.unregistSessionFactory(beanName);
        // 生成数据源信息
        DruidDataSource currentDataSource = this.getDataSource(type, userName, password, url);
        // 注册SessionFactory
        this.registSessionFactory(type, beanName, currentDataSource);

    }

    /**
     * Reads back the dataSource property stored in the old bean definition, which is the
     * DruidDataSource handed over by registSessionFactory. It closes that pool after the
     * definition is removed. If no bean has that name, it does nothing.
     */
    private void unregistSessionFactory(String beanName) {
        DefaultListableBeanFactory defaultListableBeanFactory = (DefaultListableBeanFactory) this.ctx.getAutowireCapableBeanFactory();
        if (defaultListableBeanFactory.containsBean(beanName)) {
            Object oldDataSource = defaultListableBeanFactory.getBeanDefinition(beanName).getPropertyValues().get("dataSource");
            defaultListableBeanFactory.removeBeanDefinition(beanName);
            if (oldDataSource instanceof DruidDataSource) {
                ((DruidDataSource) oldDataSource).close();
            }
        }
    }

    /**
     * Only the bean definition is registered here. The dialect is chosen by type, and anything not
     * equal to mysql, ignoring case, gets the Oracle dialect.
     */
    private void registSessionFactory(String type, String beanName, DataSource dataSource) {
        DefaultListableBeanFactory defaultListableBeanFactory = (DefaultListableBeanFactory) this.ctx.getAutowireCapableBeanFactory();
        BeanDefinitionBuilder beanDefinitionBuilder = BeanDefinitionBuilder.genericBeanDefinition(LocalSessionFactoryBean.class);
        beanDefinitionBuilder.addPropertyValue("dataSource", dataSource);
        Map<String, String> properties = new HashMap<String, String>();
        if (StringUtils.equalsIgnoreCase(type, MESS_MYSQL)) {
            properties.put("hibernate.dialect", "org.hibernate.dialect.MySQLDialect");
        } else {
            properties.put("hibernate.dialect", "org.hibernate.dialect.Oracle10gDialect");
        }
        // Binds the current Hibernate session to the calling thread.
        properties.put("hibernate.current_session_context_class", "thread");
        properties.put("hibernate.show_sql", "true");
        properties.put("hibernate.format_sql", "true");
        beanDefinitionBuilder.addPropertyValue("hibernateProperties", properties);
        beanDefinitionBuilder.setLazyInit(false);
        AbstractBeanDefinition beanDefinition = beanDefinitionBuilder.getBeanDefinition();
        defaultListableBeanFactory.registerBeanDefinition(beanName, beanDefinition);
    }

    /**
     * Pool sizing: 5 connections opened at start, at least 2 kept idle, at most 10 in use. MySQL
     * pools also turn off prepared-statement pooling.
     */
    private DruidDataSource getDataSource(String type, String userName, String password, String url) {
        DruidDataSource dataSource = new DruidDataSource();
        if (StringUtils.equalsIgnoreCase(MESS_MYSQL, type)) {
            dataSource.setDriverClassName(jdbcDrives.get(MESS_MYSQL));
            dataSource.setPoolPreparedStatements(false);
        } else {
            dataSource.setDriverClassName(jdbcDrives.get(MESS_ORACLE));
        }
        dataSource.setPassword(password);
        dataSource.setUsername(userName);
        dataSource.setUrl(url);
        dataSource.setInitialSize(5);
        dataSource.setMinIdle(2);
        dataSource.setMaxActive(10);
        return dataSource;
    }

    /**
     * Field validation first, then the JDBC driver is loaded, then one connection is opened and
     * closed again. Any failure comes out as IllegalArgumentException, so callers catching
     * RuntimeException see every case.
     */
    @Override
    public void check(DataSourceEntity dataSource) {
        validate(dataSource);
        String type = dataSource.getType();
        try {
            if (StringUtils.equalsIgnoreCase(MESS_MYSQL, type)) {
                // Loading the driver class makes it available to DriverManager. A missing driver
                // jar is logged and rethrown.
                Class.forName(jdbcDrives.get(MESS_MYSQL));
            } else {
                Class.forName(jdbcDrives.get(MESS_ORACLE));
            }
        } catch (ClassNotFoundException e) {
            LOGGER.error(e.getMessage(), e);
            throw new IllegalArgumentException(e);
        }
        String username = dataSource.getUserName();
        String password = dataSource.getPassword();
        String url = this.getUrlFromDataSourceEntity(dataSource);
        Connection conn = null;
        try {
            conn = DriverManager.getConnection(url, username, password);
        } catch (SQLException e) {
            throw new IllegalArgumentException(e);
        } finally {
            // Runs on success as well as failure, so the test connection is never left open.
            this.closeConnection(conn);
        }

    }

    private String getUrlFromDataSourceEntity(DataSourceEntity dataSource) {
        if (StringUtils.equalsIgnoreCase(MESS_MYSQL, dataSource.getType())) {
            if (StringUtils.isBlank(dataSource.getUrlParams())) {
                return String.format("jdbc:mysql://%s:%d/%s", dataSource.getAddress(), dataSource.getPort(), dataSource.getDbName());
            }
            return String.format("jdbc:mysql://%s:%d/%s?%s", dataSource.getAddress(), dataSource.getPort(), dataSource.getDbName(), dataSource.getUrlParams());
        } else {
            return String.format("jdbc:oracle:thin:@%s:%d:%s", dataSource.getAddress(), dataSource.getPort(), dataSource.getDbName());
        }
    }

    /**
     * A null connection, from a failed open, is skipped. A close failure is rethrown as
     * IllegalArgumentException.
     */
    private void closeConnection(Connection conn) {
        try {
            if (conn != null) {
                conn.close();
            }
        } catch (SQLException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /**
     * Checks run in order, and the first failure throws: NullPointerException from notNull, or
     * from notBlank on null, and IllegalArgumentException otherwise. The code field is not checked
     * here.
     */
    private void validate(DataSourceEntity dataSource) {
        Validate.notNull(dataSource, "进行操作时，必须对数据源进行描述");

        // 校验IP地址
        String address = dataSource.getAddress();
        Validate.notBlank(address, "进行操作时，必须传入数据库连接地址（IP或者域名都可）");

        // 校验数据库名
        String dbName = dataSource.getDbName();
        Validate.notBlank(dbName, "进行操作时，必须传入连接的数据库名");

        // 数据库密码
        String password = dataSource.getPassword();
        Validate.notBlank(password, "操作时，必须传入数据库密码");

        // 校验端口号
        Integer port = dataSource.getPort();
        Validate.notNull(port, "数据库连接端口必须填写!!");

        // 其他参数可不填
        String urlParams = dataSource.getUrlParams();
        // Side effect: a blank urlParams is normalised to "" on the passed entity, so the URL
        // builder picks the form without a query string.
        if (StringUtils.isBlank(urlParams)) {
            dataSource.setUrlParams("");
        }

        // 数据库用户名
        String username = dataSource.getUserName();
        Validate.notBlank(username, "操作时，必须传入数据库用户名");

        // 数据类型
        String type = dataSource.getType();
        Validate.notBlank(type, "操作时，必须传入数据库类型（Mysql/Oracle）");

        // Comparison ignores case, so "MySQL" or "ORACLE" are accepted as stored.
        Validate.isTrue(StringUtils.equalsIgnoreCase(type, MESS_MYSQL) || StringUtils.equalsIgnoreCase(type, MESS_ORACLE), "目前数据视图只支持MySQL和Oracle数据库!!");

    }

    /**
     * Order matters: fields are validated, the code must be unused, and the connection must
     * succeed before anything is registered or saved. The create time and the app name are set
     * here, not taken from the caller.
     */
    @Override
    public DataSourceEntity create(DataSourceEntity dataSource) {
        // 验证编码不重复
        validate(dataSource);
        String code = dataSource.getCode();
        DataSourceEntity oldDataSource = this.dataSourceRepository.findByCode(code);
        Validate.isTrue(oldDataSource == null, "当前数据源编号已经存在，请重新填写!!");
        // 数据库连接测试
        check(dataSource);
        try {
            this.writeLock();
            this.buildSessionFactory(dataSource);
            dataSource.setCreateTime(new Date());
            dataSource.setProjectName(platformContext.getAppName());
            this.dataSourceRepository.save(dataSource);
        } finally {
            this.unWriteLock();
        }
        
        return dataSource;

    }

    /**
     * Only address, dbName, userName, password, port and urlParams are copied onto the stored row;
     * code, type and status keep their stored values. The row is saved before reload, so if the
     * connection test then fails, reload marks this saved row disabled and throws.
     */
    @Override
    public DataSourceEntity update(DataSourceEntity dataSource) {
        Validate.notNull(dataSource, "修改信息必须传入!!");
        String code = dataSource.getCode();
        Validate.notBlank(code, "编码信息必须传入!!");
        DataSourceEntity current = this.dataSourceRepository.findByCode(code);
        Validate.notNull(current, "没有查到当前编码对应的数据库信息!!");
        // Disabled sources must go through enable instead, which rebuilds through reload.
        Validate.isTrue(current.getTstatus().intValue() == 1, "只有数据源状态正常的情况下，才能进行修改!!");
        current.setAddress(dataSource.getAddress());
        current.setDbName(dataSource.getDbName());
        current.setUserName(dataSource.getUserName());
        current.setPassword(dataSource.getPassword());
        current.setPort(dataSource.getPort());
        current.setUrlParams(dataSource.getUrlParams());
        this.validate(current);
        this.dataSourceRepository.save(current);
        this.reload(current.getCode());
        return current;

    }

    /**
     * Re-reads the row from the repository rather than trusting a caller's copy. A failed
     * connectivity test disables the code and rethrows with the same message. Success replaces the
     * registered factory under the write lock.
     */
    @Override
    public void reload(String dataSourceCode) {
        DataSourceEntity currentDataSource = this.dataSourceRepository.findByCode(dataSourceCode);
        Validate.notNull(currentDataSource, ERROR_CODE);
        // 测试数据源链接(连通性测试)
        try {
            this.check(currentDataSource);
        } catch (RuntimeException e) {
            this.dataSourceRepository.updateDisable(new String[] { dataSourceCode });
            throw new IllegalArgumentException(e.getMessage(), e);
        }
        try {
            this.writeLock();
            this.buildSessionFactory(currentDataSource);
        } finally {
            this.unWriteLock();
        }

    }

    /**
     * The row is marked disabled before the bean is removed and its pool closed. Both steps run
     * even if no bean was registered.
     */
    @Override
    public void disable(String dataSourceCode) {
        Validate.notBlank(dataSourceCode, ERROR_CODE_NOTNULL);
        DataSourceEntity currentDataSource = this.dataSourceRepository.findByCode(dataSourceCode);
        Validate.notNull(currentDataSource, ERROR_CODE);
        this.dataSourceRepository.updateDisable(new String[] { dataSourceCode });
        // 将连接池销毁，session销毁
        String code = currentDataSource.getCode();
        String beanName = StringUtils.join(new String[] { BEANNAMEPREFIX, code });
        try {
            this.writeLock();
            this.unregistSessionFactory(beanName);
        } finally {
            this.unWriteLock();
        }

    }

    /**
     * Marks the row enabled, then reload checks connectivity and rebuilds. If the test fails,
     * reload sets the row back to disabled. Taking the write lock here and again inside reload
     * works only because the lock is reentrant for the same thread.
     */
    @Override
    public void enable(String dataSourceCode) {
        Validate.notBlank(dataSourceCode, ERROR_CODE_NOTNULL);
        DataSourceEntity currentDataSource = this.dataSourceRepository.findByCode(dataSourceCode);
        Validate.notNull(currentDataSource, ERROR_CODE);
        this.dataSourceRepository.updateEnable(new String[] { dataSourceCode });
        // 注册SessionFactory(验证+注册)
        try {
            this.writeLock();
            this.reload(dataSourceCode);
        } finally {
            this.unWriteLock();
        }

    }

    /**
     * Refuses while any view references this source's id, or while any group bound to this code
     * still holds views. All these checks run before anything is deleted, so a refusal leaves rows
     * and beans untouched. Otherwise groups, then the row, then the bean and pool are removed.
     */
    @Override
    public void delete(String dataSourceCode) {
        Validate.notBlank(dataSourceCode, ERROR_CODE_NOTNULL);
        DataSourceEntity currentDataSource = this.dataSourceRepository.findByCode(dataSourceCode);
        Validate.notNull(currentDataSource, "根据数据源编号信息，未能获取数据源信息，请检查!!");
        Validate.notBlank(currentDataSource.getId(), "根据数据源编号信息，未能获取数据源信息，请检查!!");
        // 系统分组中存在该数据源信息的时候，需要将分组信息，与创建的数据源信息全部删除
        List<DataViewGroupEntity> groupList = this.dataViewGroupRepository.findByDataSourceCode(dataSourceCode);
        // 数据视图中存在该数据源信息，是不允许直接删除视图及数据源信息的
        List<DataViewEntity> viewList = this.dataViewRepository.findByDataSource(currentDataSource.getId());
        Validate.isTrue(CollectionUtils.isEmpty(viewList), "当前数据源已存在正在使用的数据视图信息，不能强制删除!!");
        if (!CollectionUtils.isEmpty(groupList)) {
            for (DataViewGroupEntity group : groupList) {
                List<DataViewEntity> tempViewList = this.dataViewRepository.findByDataViewGroup(group.getId());
                // The group name fills the %s in the message, for example "sales" gives
                // "sales分组中…".
                Validate.isTrue(CollectionUtils.isEmpty(tempViewList), "%s分组中还存在其他的视图信息，不能清除分组信息!!", group.getGroupName());
            }
            this.dataViewGroupRepository.deleteAll(groupList);
        }
        this.dataSourceRepository.delete(currentDataSource);
        try {
            this.writeLock();
            String beanName = StringUtils.join(new String[] { BEANNAMEPREFIX, dataSourceCode });
            this.unregistSessionFactory(beanName);
        } finally {
            this.unWriteLock();
        }

    }

    /**
     * A blank code returns null. Otherwise Spring resolves the LocalSessionFactoryBean to the
     * SessionFactory it produces, and it throws if no bean of that name exists, such as for
     * disabled or deleted sources.
     */
    @Override
    public SessionFactory getCurrentSessionFactory(String dataSourceCode) {
        if (StringUtils.isBlank(dataSourceCode)) {
            return null;
        }
        String beanName = StringUtils.join(new String[] { BEANNAMEPREFIX, dataSourceCode });
        return this.ctx.getBean(beanName, SessionFactory.class);
    }

    /**
     * Each lock must be released by the same thread through its matching unlock method. Unlocking
     * a lock the thread does not hold throws IllegalMonitorStateException.
     */
    @Override
    public void readLock() {
        this.readWriteLock.readLock().lock();
    }

    @Override
    public void unReadLock() {
        this.readWriteLock.readLock().unlock();
    }

    @Override
    public void writeLock() {
        this.readWriteLock.writeLock().lock();
    }

    @Override
    public void unWriteLock() {
        this.readWriteLock.writeLock().unlock();
    }

}
