package com.torvevio.platform.core.service.dataview;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.torvevio.platform.core.entity.DataViewEntity;
import com.torvevio.platform.core.service.invoke.model.InvokeParams;
import com.torvevio.platform.core.vo.dataview.DataviewExportExcelFieldVo;

import java.security.Principal;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Future;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;

/**
 * 数据视图的服务接口
 * 
 * 
 */
public interface DataViewService {

	/**
	 * 创建数据视图实体之前，先做验证
	 * 
	 * @param dataView
	 *            数据视图实体
	 */
	public void createValidation(DataViewEntity dataView);

	/**
	 * 创建视图实体，将一个视图的基本信息添加到数据库中，这里传递的实体对象是存在于关系型
	 * 关系词条信息的
	 * 
	 * @param dataView
	 * @param validate
	 *            传递进来的视图实体中的验证
	 * @return
	 */
	public DataViewEntity create(DataViewEntity dataView, boolean validate);

	/**
	 * 更新视图实体的基本信息
	 * 
	 * @param dataView
	 *            视图实体
	 * @return
	 */
	public DataViewEntity update(DataViewEntity dataView);

	/**
	 * 更新视图信息之前，进行一次验证，看一下这样的视图实体信息在系统中是否合法
	 * 
	 * @param dataView
	 *            数据视图实体
	 */
	public void updateValidation(DataViewEntity dataView);

	/**
	 * 通过数据源的ID，查询所有关于该数据源的视图信息
	 * 
	 * @param dataSourceId
	 *            数据源的ID
	 * @return
	 */
	public List<DataViewEntity> findByDataSource(String dataSourceId);

	/**
	 * 通过数据视图分组的编码，找到所有该分组下的视图列表
	 * 
	 * @param groupId
	 *            分组的编码
	 * @return
	 */
	public List<DataViewEntity> findByDataViewGroup(String groupId);

	/**
	 * 通过视图的ID，查询指定视图的字段信息，并且返回改字段对象
	 * 
	 * @param dataViewId
	 *            数据视图的ID
	 * @return
	 */
	public DataViewEntity findByFields(String dataViewId);

	/**
	 * 通过指定视图的ID，查询指定视图的字段信息，并且返回改字段对象
	 * 
	 * @param dataViewId
	 *            数据视图的ID
	 * @return
	 */
	public DataViewEntity findByFilters(String dataViewId);

	/**
	 * 通过视图的ID，查询指定视图的所有系统字段，并将该视图返回
	 * 
	 * @param dataViewId
	 *            数据视图的ID
	 * @return
	 */
	public DataViewEntity findBySystemFilters(String dataViewId);

	/**
	 * 查询详细的视图信息
	 * 
	 * @param code
	 *            视图的编码
	 * @return
	 */
	public DataViewEntity findDetailsByCode(String code);

	/**
	 * 如果该视图实体在系统中存在，则返回该视图实体对象，否则返回空对象null
	 * 
	 * @param code
	 *            视图的编码
	 * @return
	 */
	public DataViewEntity findByCode(String code);

	/**
	 * 根据ID数组，批量查询视图实体对象
	 * 
	 * @param ids
	 *            视图类的编码数组
	 * @return
	 */
	public Set<DataViewEntity> findDetailsByIds(String[] ids);

	/**
	 * 根据指定的ID，找到对应的视图实体对象，如果存在这样的视图对象，则返回，否则返回null
	 * 
	 * @param id
	 *            视图的ID
	 * @return
	 */
	public DataViewEntity findById(String id);

	/**
	 * 查询指定的数据源编码，以Tree类树形结构进行分组查询，树形结构的第一层数据为分组数据，
	 * 树形结构的二层为视图数据
	 * 
	 * @param code
	 *            数据源编码
	 * @return 树形结构的JSONArray的数据对象
	 */
	public JSONArray findByDataSourceCode(String code);

	/**
	 * 根据视图的实体对象，进行查询指定key值的结果集
	 * 
	 * @param current
	 *            视图对象
	 * @param filterArgs
	 *            查询时所携带的动态参数
	 * @param principal
	 *            认证主体
	 * @param key
	 *            查询结果集的列表标识
	 * @param jobj
	 *            查询的结果返回集，此处需要将查询结果写入该集合
	 * @return
	 */
	public JSONArray findByViewAndDataKey(DataViewEntity current, InvokeParams filterArgs, Principal principal, String key, JSONArray jobj);

	/**
	 * 批量查询视图的数目，看一下当前传进来的批量ID数组在数据库中是否存在，并在应查出多少个结果
	 * 
	 * @param dataViewIds
	 * @return
	 */
	public int countByIds(String[] dataViewIds);

	/**
	 * 根据ID，删除数据视图实体对象，实际上不能这么删除，因为涉及事务等
	 * 问题，这里忽略不作处理，在实际应用中，应该调用状态更新的方法
	 * 
	 * @param id
	 */
	public void deleteById(String id);

	/**
	 * 根据视图编码与传入的视图信息，处理得到可执行的视图对象
	 * 
	 * @param dataViewCode
	 *            视图编码
	 * @param dataView
	 *            视图实体传参
	 * @return 处理后的视图对象
	 */
	public DataViewEntity executeResource(String dataViewCode, DataViewEntity dataView);

	/**
	 * 根据传入的视图信息，处理得到可执行的视图对象
	 * 
	 * @param dataView
	 *            视图实体传参
	 * @return 处理后的视图对象
	 */
	public DataViewEntity executeResource(DataViewEntity dataView);

	/**
	 * 执行引擎视图查询的一种方法，上面已经讲述了其计算规则。该
	 * 方法将解析视图过滤条件部分的信息，解析SQL脚本，合并为最终的脚本
	 * 并且返回最终的视图对象的解析结果。该结果中的视图过滤部分的查询包含了
	 * 所有过滤条件部分的查询语句，但是不包含需要进行分页的查询逻辑。
	 * 
	 * @param code
	 *            视图的编码
	 * @param fromDataView
	 *            视图实体传参
	 * @param params
	 *            视图进行查询的动态参数
	 * @param principal
	 *            视图所属用户信息
	 * @return 返回执行结果的快照清单
	 */
	public Future<?> executeTop1(String code, DataViewEntity fromDataView, InvokeParams params, Principal principal);

	/**
	 * 执行引擎视图查询的一种方法，上面已经讲述了其计算规则。该 方法将解析视图过滤条件部分的信息，解析SQL脚本，合并为最终的脚本
	 * 并且返回最终的视图对象的解析结果。该结果中的视图过滤部分的查询包含了
	 * 所有过滤条件部分的查询语句，但是不包含需要进行分页的查询逻辑。
	 * 
	 * @param current
	 *            视图对象
	 * @param params
	 *            视图进行查询的动态参数
	 * @param principal
	 *            视图所属用户信息
	 * @return 返回执行结果的快照清单
	 */
	public JSONArray executeTop1(DataViewEntity current, InvokeParams params, Principal principal);

	/**
	 * 执行引擎的视图的查询方法。引擎将进行以下计算：根据用户，权限 相关信息，解析哪些字段没有权限，不能进行查询，然后针对既没有在工作流中
	 * 出现，也没有在数据权限的字段中出现的视图字段进行一次解析。得到最终的查询字段，然后进行基础脚本查询的构造。
	 * 接着构造过滤脚本。过滤脚本的每个过滤条件将一一解析，然后构造详细的过滤脚本
	 * 。如果是{@link DataViewFilterTypeEnum}中的自定义字段类型，那么需要通过 定义脚本解析器进行脚本解析
	 * ，如果需要进行动态参数替换，那么就在过滤条件中找到具体参数，并且注入 。最后进行权限过滤脚本的查询，其中包括横向数据权限，纵向数据权限
	 * 。特别的，纵向数据权限中对于
	 * {@link DataViewSystemFilterTypeEnum.RoleIdsRelationMembers 和
	 * {@link DataViewSystemFilterTypeEnum.AssigneeIdsRelationMembers
	 * 的处理会比较特殊，前者需要通过用户带入到岗位信息表中进行检索，看一下用户
	 * 在用户岗位信息表中什么时候担任了在 dv_auth_vertical_role_relation 表中出现了角色的关系
	 * ，如果出现那么就需要检验；后者除了要考虑 dv_auth_vertical_role_relation 表中的关系
	 * ，还要考虑工作流的前置节点是否出现了关于{@link WorkflowInstanceTaskParticipantEntity 实体的数据
	 * ，一旦有出现的话，那么也要在sql中进行拼接，并且调用工作流模块中相关的服务接口，合并结果是一个动态参数集合，在提供给
	 * dv_auth_vertical_user_relation 检索中，方便做纵向数据权限的校验 到这里过滤脚本就构造结束了。
	 * 将通过紧接着可以进行整体脚本的构造，方式为 with __original__data__ as (
	 * select fields from outerJoin ) select fields from __original__data__
	 * where filterSql limit startIndex，count
	 * 其中__count__data__部分的脚本将会替代为： with __original__count__data__ as (
	 * select fields from outerJoin ) select count(1) as count from
	 * __original__count__data__ where filterSql
	 * 由此，拿到原始的脚本，但是此时需要判断当前视图是否在工作流中有所设置，如果配置了工作流，那么需要
	 * 运行工作流中工作流清单的视图运行前拦截器，如果 没有被拦截，那么就需要在该视图的DB中对当前执行的语句插入一条记录
	 * 。记录成功之后，需要调用 {@link WorkflowDataviewCallbackService
	 * 对工作流视图清单进行循环回调，依次调用所有工作流节点中的运行时拦截器进行拦截， 如果拦截，那么查询脚本就变成了
	 * select '工作流已拦截'，否则脚本不变 如果没有配置工作流清单，或者工作流视图清单全部没有被拦截，那么查询脚本就是：
	 * select fields from __original__data__ where filterSql limit
	 * startIndex，count 执行原始脚本，得到最终的查询结果，这样就得到了Page对象中的JSONObject部分，而此
	 * 时，执行count书脚本，构造当前条件下的查询结果数目，最终构造好了Page对象
	 * 
	 * @param dataViewCode
	 *            视图编码
	 * @param dataView
	 *            视图实体传参
	 * @param filterArgs
	 *            动态查询参数
	 * @param pageable
	 *            分页参数
	 * @param principal
	 *            授权参数
	 * @return 异步的返回信息
	 */
	public Future<?> execute(String dataViewCode, DataViewEntity dataView, InvokeParams filterArgs, Pageable pageable, Principal principal);

	/**
	 * Unpaged counterpart of the Future-returning execute above. It takes the same view code,
	 * entity and dynamic arguments but no Pageable, so the signature gives no page window and no
	 * total count to rely on. Like the other overloads that take a view code, it wraps its result
	 * in a Future with a wildcard type. The caller must call get() to obtain it, which blocks
	 * until the work completes and may throw InterruptedException, or an ExecutionException
	 * wrapping whatever failed during the run. The type parameter carries nothing, so the caller
	 * has to know what this overload produces before casting the value returned by get().
	 */
	public Future<?> execute(String dataViewCode, DataViewEntity dataView, InvokeParams filterArgs, Principal principal);

	/**
	 * @param current
	 * @param filterArgs
	 * @param pageable
	 * @param principal
	 * @return
	 */
	public Page<JSONObject> execute(DataViewEntity current, InvokeParams filterArgs, Pageable pageable, Principal principal);

	/**
	 * Synchronous form that takes the view entity directly instead of finding it by code. Across
	 * this interface the split holds: overloads that take a view code return a Future, while those
	 * that take only an entity return a JSONArray or Page directly, so their errors come out as
	 * exceptions from the call itself rather than through get(). It returns a JSONArray like the
	 * entity form of executeTop1. Unlike the paged entity overload it takes no Pageable, so
	 * nothing in the signature bounds how many rows come back or supplies a count. Callers that
	 * need a window or a total should use the paged overload.
	 */
	public JSONArray execute(DataViewEntity fromDataView, InvokeParams params, Principal principal) ;

	/**
	 * 通过视图编码，和用户的认证主体，依次查询在数据视图和数据视图权限中出现的所有视图中包括的全部字段列表清单，
	 * 用户做字段报表，对字段进行灵活的统计求合，求平均等方案
	 * 
	 * @param dataViewCode
	 *            视图编码
	 * @param principal
	 *            授权主体
	 * @return
	 */
	public Set<String> findFieldsByDataViewCode(String dataViewCode, Principal principal);

	/**
	 * 根据需要导出的字段与数据视图生成excel数据
	 *
	 * @param dataView  数据视图参数
	 * @param params  查询参数
	 * @param fields  需要导出的字段
	 * @return  基于dataView查询出来的数据的excel的二进制数据
	 */
	byte[] exportExcel(String fileName, DataViewEntity dataView, InvokeParams params, Principal principal, List<DataviewExportExcelFieldVo> fields);

}
