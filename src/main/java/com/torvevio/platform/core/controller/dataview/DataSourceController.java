/*
 * Exposes REST endpoints under /v1/nebula/dataSources for managing data source definitions.
 * Creating, updating, enabling or disabling, deleting and connection-checking go through
 * DynamicDataSourceManager, while the two read endpoints go through DataSourceService. Each
 * handler wraps its single delegate call in a try/catch on Exception and turns any failure into a
 * response with buildHttpResultForException from BaseController, so errors come back as a
 * ResponseModel instead of propagating to Spring. Create, update and the lookups wrap the returned
 * entity with buildHttpResultW. Status change, delete and validate return an empty result from
 * buildHttpResult.
 */
package com.torvevio.platform.core.controller.dataview;

import com.torvevio.platform.core.controller.BaseController;
import com.torvevio.platform.core.controller.model.ResponseModel;
import com.torvevio.platform.core.entity.DataSourceEntity;
import com.torvevio.platform.core.repository.dynamic.DynamicDataSourceManager;
import com.torvevio.platform.core.service.dataview.DataSourceService;

import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 * 数据源定义(DataSource)表控制层
 */

@RestController
@RequestMapping("/v1/nebula/dataSources")
public class DataSourceController extends BaseController {

	/**
	 * Used only by the two query endpoints; no write in this controller goes through it.
	 */
	@Autowired
	private DataSourceService dataSourceService;
	
	/**
	 * Receives every mutating call and the connection check, so create, update, enable, disable,
	 * delete and check all pass through this one manager.
	 */
	@Autowired
	private DynamicDataSourceManager dynamicDataSourceManager;
	
	/**
     * 相关的创建过程，http接口。请注意该创建过程除了可以创建dataSourceEntity中的基本信息以外，还可以对dataSourceEntity中属于OneToMany关联的明细信息一同进行创建
     * <pre>注意：创建操作传入的dataSourceEntityJSON对象，其主键信息不能有值，服务端将会自动为其赋予相关值。
     * 另外，创建操作成功后，系统将返回该对象的基本信息（不包括任何关联信息）</pre>
     *
     * @param dataSource
     *            相关的创建过程，http接口。请注意该创建过程除了可以创建dataSourceEntity中的基本信息以外，还可以对dataSourceEntity中属于OneToMany关联的明细信息一同进行创建
     *            注意：创建操作传入的dataSourceEntityJSON对象，其主键信息不能有值，服务端将会自动为其赋予相关值。
     *            另外，创建操作成功后，系统将返回该对象的基本信息（不包括任何关联信息）
     */
    @ApiOperation(value = "相关的创建过程，http接口。请注意该创建过程除了可以创建dataSourceEntity中的基本信息以外，还可以对dataSourceEntity中属于OneToMany关联的明细信息一同进行创建" + "注意：创建操作传入的dataSourceEntityJSON对象，其主键信息不能有值，服务端将会自动为其赋予相关值。" + "另外，创建操作成功后，系统将返回该对象的基本信息（不包括任何关联信息）")
    @PostMapping(value = "")
    public ResponseModel create(@RequestBody @ApiParam(name = "dataSource", value = "相关的创建过程，http接口。请注意该创建过程除了可以创建dataSourceEntity中的基本信息以外，还可以对dataSourceEntity中属于OneToMany关联的明细信息一同进行创建" + "注意：创建操作传入的dataSourceEntityJSON对象，其主键信息不能有值，服务端将会自动为其赋予相关值。" + "另外，创建操作成功后，系统将返回该对象的基本信息（不包括任何关联信息）") DataSourceEntity dataSource) {

        // Creation is delegated to the manager rather than the service. The entity the manager
        // returns, not the request body, is what gets serialized back.
        try {
            DataSourceEntity currentDataSource = this.dynamicDataSourceManager.create(dataSource);
            return buildHttpResultW(currentDataSource);
        } catch (Exception e) {
            // Catching Exception also covers checked exceptions, so any failure inside the manager
            // becomes an error ResponseModel rather than an HTTP error from the framework.
            return buildHttpResultForException(e);
        }

    }

    /**
     * 相关的更新过程，http接口。请注意该更新过程只会更新在模型层被标记为了updateable的属性，包括一般属性、ManyToOne和OneToOne性质的关联属性，
     * 而ManyToMany、OneToMany的关联属性，虽然也会传入，但需要开发人员自行在Service层完善其更新过程
     * <pre>注意：修改操作传入的dataSourceEntityJSON对象，其主键信息必须有值，服务端将验证这个主键值是否已经存在。
     * 另外，创建操作成功后，系统将返回该对象的基本信息（不包括任何关联信息）</pre>
     *
     * @param dataSource
     *            相关的更新过程，http接口。请注意该更新过程只会更新在模型层被标记为了updateable的属性，包括一般属性、ManyToOne和OneToOne性质的关联属性，
     *            而ManyToMany、OneToMany的关联属性，虽然也会传入，但需要开发人员自行在Service层完善其更新过程
     *            注意：修改操作传入的dataSourceEntityJSON对象，其主键信息必须有值，服务端将验证这个主键值是否已经存在。
     *            另外，创建操作成功后，系统将返回该对象的基本信息（不包括任何关联信息）
     */
    @ApiOperation(value = "相关的更新过程，http接口。请注意该更新过程只会更新在模型层被标记为了updateable的属性，包括一般属性、ManyToOne和OneToOne性质的关联属性，" + "而ManyToMany、OneToMany的关联属性，虽然也会传入，但需要开发人员自行在Service层完善其更新过程" + "注意：修改操作传入的dataSourceEntityJSON对象，其主键信息必须有值，服务端将验证这个主键值是否已经存在。" + "另外，创建操作成功后，系统将返回该对象的基本信息（不包括任何关联信息）")
    @PutMapping(value = "")
    public ResponseModel update(@RequestBody @ApiParam(name = "dataSource", value = "相关的更新过程，http接口。请注意该更新过程只会更新在模型层被标记为了updateable的属性，包括一般属性、ManyToOne和OneToOne性质的关联属性，" + "而ManyToMany、OneToMany的关联属性，虽然也会传入，但需要开发人员自行在Service层完善其更新过程" + "注意：修改操作传入的dataSourceEntityJSON对象，其主键信息必须有值，服务端将验证这个主键值是否已经存在。" + "另外，创建操作成功后，系统将返回该对象的基本信息（不包括任何关联信息）") DataSourceEntity dataSource) {

        // Update follows the same path as create: the manager's returned entity is wrapped, and
        // any exception is converted to an error response.
        try {
            DataSourceEntity currentDataSource = this.dynamicDataSourceManager.update(dataSource);
            return buildHttpResultW(currentDataSource);
        } catch (Exception e) {
            return buildHttpResultForException(e);
        }

    }
	
    @ApiOperation(value = "修改指定的数据源状态---(启用、禁用)")
    @RequestMapping(value = "/updateStatus/{dataSourceCode}", method = RequestMethod.PATCH)
	public ResponseModel updateStatus(
			@PathVariable("dataSourceCode") String dataSourceCode, 
			@ApiParam(name = "tstatus", value = "1：启；0和其它值为禁用") @RequestParam("tstatus") Integer tstatus){
		try {
			// Only the value 1 enables. Any other value disables, so 0, 2 or -1 all reach disable,
			// matching the parameter's documented meaning.
			if(tstatus.intValue() == 1) {
				this.dynamicDataSourceManager.enable(dataSourceCode);
			}else{
				this.dynamicDataSourceManager.disable(dataSourceCode);
			}

			// No payload is returned; a successful response only signals that enable or disable
			// finished without throwing.
			return this.buildHttpResult();
		} catch (Exception e) {
			return this.buildHttpResultForException(e);
		}
		
	}
    
    
    @ApiOperation(value = "删除一个数据源，无论这个数据源的状态如何、是否正在工作")
    @RequestMapping(value = "/{dataSourceCode}", method = RequestMethod.DELETE)
    public ResponseModel delete(
    		@PathVariable("dataSourceCode") String dataSourceCode){
    	try {
			// No status check is made here before deleting, so deletion is requested regardless of
			// whether the source is enabled.
			this.dynamicDataSourceManager.delete(dataSourceCode);
			return this.buildHttpResult();
		} catch (Exception e) {
			return this.buildHttpResultForException(e);
		}
    	
    }
    
    @ApiOperation(
    		value = "检查指定的数据源是否可用。检查方式就是用dataSource对象描述的信息基于最原始的java jdbc连接进行操作。 如果当前连接成功，则测试成功。", 
    		notes = "如果连接过程出现问题，则抛出运行时异常")
    @PostMapping(value = "/validate")
    public ResponseModel validate(
    		@RequestBody @ApiParam(name = "dataSource", value = "数据源对象描述") DataSourceEntity dataSource){
    	try {
			// The check gets the submitted description directly and nothing is saved here. A
			// failed connection surfaces as an exception, which the catch below turns into the
			// error response.
			this.dynamicDataSourceManager.check(dataSource);
			return this.buildHttpResult();
		} catch (Exception e) {
			return this.buildHttpResultForException(e);
		}
    }
    

    /***
	 * 功能描述: 按照数据源编号进行查询明细查询，查询的明细包括当前业务表单所有的关联属性。
	 * 
	 * @param code
	 *            数据源编号
	 * @return 数据源
	 * @see DataSourceEntity
	 */
	@ApiOperation(value = "按照数据源编号进行查询明细查询，查询的明细包括当前业务表单所有的关联属性。")
	@RequestMapping(value = "/findDetailsByCode", method = RequestMethod.GET)
	public ResponseModel findDetailsByCode(@RequestParam("code") @ApiParam("数据源编号") String code) {
		try {
			// The lookup goes through the service rather than the manager, so reads and writes use
			// different collaborators.
			DataSourceEntity dataSource = this.dataSourceService.findDetailsByCode(code);
			return buildHttpResultW(dataSource);
		} catch (Exception e) {
			return buildHttpResultForException(e);
		}
	}

	/**
	 * 功能描述: 查找当前记录的所有第三方数据源信息
	 * 
	 * @return 所有的第三方数据源信息
	 * @see DataSourceEntity
	 */
	@ApiOperation(value = "查找当前记录的所有第三方数据源信息")
	@RequestMapping(value = "", method = RequestMethod.GET)
	public ResponseModel findAll() {
		try {
			List<DataSourceEntity> dataSources = this.dataSourceService.findAll();
			// The empty String array passes no field paths to buildHttpResultW, unlike the detail
			// lookups in the sibling controllers that pass association paths.
			return this.buildHttpResultW(dataSources, new String[0]);
		} catch (Exception e) {
			return this.buildHttpResultForException(e);
		}
	}
}
