/*
 * Enforces one authorization interceptor per data view. Creation validates the entity, reloads the
 * referenced data view through DataViewService, refuses a second interceptor for that view, and
 * then saves. Updates validate the input, load the stored row by id and copy over only the class
 * type and interceptor text, so an update never changes the data view link. Lookup by data view
 * code returns null for a blank code without querying the repository.
 */
package com.torvevio.platform.core.service.dataview.internal;

import com.torvevio.platform.core.entity.DataViewAuthInterceptorEntity;
import com.torvevio.platform.core.entity.DataViewEntity;
import com.torvevio.platform.core.repository.dataview.DataViewAuthInterceptorRepository;
import com.torvevio.platform.core.service.dataview.DataViewAuthInterceptorService;
import com.torvevio.platform.core.service.dataview.DataViewService;

import javax.transaction.Transactional;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.Validate;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service("DataViewAuthInterceptorServiceImpl")
public class DataViewAuthInterceptorServiceImpl implements DataViewAuthInterceptorService {

	@Autowired
	private DataViewAuthInterceptorRepository dataViewAuthInterceptorRepository;
	@Autowired
	private DataViewService dataViewService;

	@Override
	@Transactional
	public DataViewAuthInterceptorEntity create(DataViewAuthInterceptorEntity interceptor) {
		// Validation runs before save, so a rejected entity never reaches the repository. Each
		// failed check throws a runtime exception, which rolls back the transaction.
		this.createValidation(interceptor);
		return dataViewAuthInterceptorRepository.save(interceptor);
	}

	@Override
	@Transactional
	public DataViewAuthInterceptorEntity update(DataViewAuthInterceptorEntity interceptor) {
		this.updateValidation(interceptor);

		// The stored entity is saved, not the argument. Fields the caller cannot change here, such
		// as the data view, keep their persisted values.
		DataViewAuthInterceptorEntity interceptorEntity = dataViewAuthInterceptorRepository
				.findById(interceptor.getId()).orElse(null);
		Validate.notNull(interceptorEntity, "拦截器对象不存在");
		interceptorEntity.setClassType(interceptor.getClassType());
		interceptorEntity.setInterceptor(interceptor.getInterceptor());

		return dataViewAuthInterceptorRepository.save(interceptorEntity);
	}

	@Override
	public DataViewAuthInterceptorEntity findByDataView(String dataViewCode) {
		if (StringUtils.isBlank(dataViewCode)) {
			return null;
		}
		return dataViewAuthInterceptorRepository.findByDataViewCode(dataViewCode);
	}

	private void createValidation(DataViewAuthInterceptorEntity interceptor) {

		Validate.notNull(interceptor, "新增对象不能为空！！");
		// A new interceptor must have a null id, while the update path requires a non-blank one.
		Validate.isTrue(interceptor.getId() == null, "新增对象ID不能有值");

		Validate.notBlank(interceptor.getInterceptor(), "拦截器不能为空！！");
		Validate.notNull(interceptor.getClassType(), "拦截器类类型不能为空");

		Validate.notNull(interceptor.getDataView(), "数据视图对象不能为空");
		Validate.notNull(interceptor.getDataView().getId(), "数据视图对象ID不能为空");
		// Only the id of the passed data view is used. The view is reloaded so that a reference to
		// a view that does not exist is rejected.
		DataViewEntity dataView = dataViewService.findById(interceptor.getDataView().getId());
		Validate.notNull(dataView, "未找到数据视图对象");

		// The lookup uses the reloaded view's id. A non-null result means the view already has an
		// interceptor, and the caller must use update instead.
		DataViewAuthInterceptorEntity oldInterceptor = dataViewAuthInterceptorRepository.findByDataView(dataView.getId());
		Validate.isTrue(oldInterceptor == null, "该数据视图权限已存在拦截器，请更新");
	}

	private void updateValidation(DataViewAuthInterceptorEntity interceptor) {

		Validate.notNull(interceptor, "更新对象不能为空！！");
		Validate.notBlank(interceptor.getId(), "更新对象ID不能为空");
		Validate.notNull(interceptor.getClassType(), "拦截器类类型不能为空");
		Validate.notNull(interceptor.getInterceptor(), "拦截器不能为空！！");
	}

}
