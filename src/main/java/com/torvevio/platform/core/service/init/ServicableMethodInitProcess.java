/*
 * At startup, scans every Spring bean annotated with NebulaService, walks its interfaces and
 * gathers the interface methods marked NebulaServiceMethod, then turns each into a
 * ServicableMethodEntity stored through ServicableMethodService after the previously stored
 * methods and properties are deleted. Each method is read two ways: through javassist
 * CtClass/CtMethod for annotations, parameter types and return type, and through Java reflection
 * (Class.forName) to pin the exact overload and read its generic return type. Parameters are
 * sorted into categories (base types, Principal, Pageable, static model object, InvokeParams), and
 * each becomes a property entity with a numeric type code and its position. Rule violations
 * surface as IllegalArgumentException from commons-lang Validate, and stopOnException reports true
 * to the init runner.
 */
package com.torvevio.platform.core.service.init;

import com.torvevio.platform.core.annotations.NebulaService;
import com.torvevio.platform.core.annotations.NebulaServiceMethod;
import com.torvevio.platform.core.annotations.ServiceMethodParam;
import com.torvevio.platform.core.common.PlatformContext;
import com.torvevio.platform.core.common.constant.ParamClassTypeConst;
import com.torvevio.platform.core.entity.ServicableMethodEntity;
import com.torvevio.platform.core.entity.ServicableMethodPropertyEntity;
import com.torvevio.platform.core.service.NebulaStaticPersistentService;
import com.torvevio.platform.core.service.invoke.model.InvokeParams;
import com.torvevio.platform.core.service.serviceable.ServicableMethodService;

import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import javassist.ClassPool;
import javassist.CtClass;
import javassist.CtMethod;
import javassist.NotFoundException;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.Validate;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.aop.SpringProxy;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.ApplicationContext;
import org.springframework.data.domain.Page;
import org.springframework.stereotype.Component;

/**
 * 项目启动完成后，初始化完成服务暴露相关的内容
 */
@Component("ServicableMethodInitProcess")
public class ServicableMethodInitProcess implements InitProcessService {

	/**
	 * 日志服务
	 */
	private static final Logger LOGGER = LoggerFactory.getLogger(ServicableMethodInitProcess.class);

	@Autowired
	private ApplicationContext applicationContext;
	/**
	 * Used only to confirm that a parameter class is registered as a static persistent model
	 * before it is accepted as an object parameter.
	 */
	@Autowired
	private NebulaStaticPersistentService nebulaStaticPersistentService;
	@Autowired
	private ServicableMethodService servicableMethodService;
	/**
	 * Supplies the application name stored as each entity's project name.
	 */
	@Autowired
	private PlatformContext platformContext;
	/**
	 * javassist的类池,用于分析方法、类的结构
	 */
	private ClassPool pool = ClassPool.getDefault();

	/**
	 * 是否忽略处理ServicableMethod,默认不忽略。yaml当中的nebula.ignoreServicableMethod
	 */
	@Value("${nebula.ignoreServicableMethod:false}")
	private boolean ignoreServicableMethod;

	/**
	 * Returns false when nebula.ignoreServicableMethod is true, which turns the whole scan off.
	 */
	@Override
	public boolean doProcess() {
		return !ignoreServicableMethod;
	}

	/**
	 * Ordering value reported through InitProcessService.
	 */
	@Override
	public int sort() {
		return 5;
	}

	@Override
	public boolean stopOnException() {
		return true;
	}

	@Override
	public void init() {
		// Checked javassist and class-loading failures are rethrown as IllegalArgumentException,
		// keeping the original as cause, so init() stays unchecked.
		try {
			initServicableMethod();
		} catch (NotFoundException | ClassNotFoundException e) {
			LOGGER.error(e.getMessage(), e);
			throw new IllegalArgumentException(e.getMessage(), e);
		}
	}

	/**
	 * 初始化所有KuiperServiceMethodAnno类型标注的方法，相关数据内容，放入数据库中
	 * @throws NotFoundException NotFoundException异常
	 */
	private void initServicableMethod() throws NotFoundException, ClassNotFoundException {
		LOGGER.info("启动器正在进行初始化服务方法扫描.......");
		// The returned beans can be Spring proxies, which recursionFindInterface unwraps back to
		// the real class.
		Map<String, Object> beanMapping = this.applicationContext.getBeansWithAnnotation(NebulaService.class);
		Collection<Object> mappingAnnotations = beanMapping.values();
		// Stored methods and properties are deleted before the empty check, so a run that finds no
		// NebulaService beans leaves the store empty.
		this.servicableMethodService.deleteServiceMethodAndProperties();
		if (mappingAnnotations == null || mappingAnnotations.isEmpty()) {
			return;
		} 
		List<CtMethod> serviceMethods = new ArrayList<CtMethod>();
		for (Object mappingAnnotationItem : mappingAnnotations) {
			Class<?> targetClass = mappingAnnotationItem.getClass();
			Set<Class<?>> currentInterfaces = new LinkedHashSet<Class<?>>();
			// Only interface methods are exposed; a bean whose class yields no interfaces
			// contributes nothing.
			recursionFindInterface(targetClass, currentInterfaces);
			if (currentInterfaces.isEmpty()) {
				continue;
			}
			List<CtClass> implInterfaceClasses = new LinkedList<CtClass>();
			for (Class<?> currentInterfaceItem : currentInterfaces) {
				// Each interface is loaded into the default javassist pool by its binary name; a
				// NotFoundException here aborts init.
				implInterfaceClasses.add(this.pool.getCtClass(currentInterfaceItem.getName()));
			}
			// getDeclaredMethods lists only the methods each interface declares itself, but
			// super-interfaces are also in the set, so their annotated methods are gathered on
			// their own pass.
			implInterfaceClasses.stream().map((CtClass::getDeclaredMethods)).forEach((CtMethod[] arrayItems) -> {
				Arrays.stream(arrayItems).filter((item) -> {
					return item.hasAnnotation(NebulaServiceMethod.class);
				}).forEach((CtMethod item) -> {
					serviceMethods.add(item);
				});
			});
		}
		List<ServicableMethodEntity> serviceMethodReops = new ArrayList<>();
		for (CtMethod ctMethod : serviceMethods) {
			ServicableMethodEntity serviceMethodReop = new ServicableMethodEntity();
			NebulaServiceMethod serviceMethodAnno = (NebulaServiceMethod) ctMethod.getAnnotation(NebulaServiceMethod.class);
			String serviceMethodAnnoName = serviceMethodAnno.name();
			// A method without a name, or below without a desc, is skipped with a warning instead
			// of failing the scan.
			if (StringUtils.isBlank(serviceMethodAnnoName)) {
				LOGGER.warn("指定的kuiperServiceMethodAnno[{}]没有设定name，请检查!!", serviceMethodAnnoName);
				continue;
			} 
			String serviceMethodAnnoDesc = serviceMethodAnno.desc();
			if (StringUtils.isBlank(serviceMethodAnnoDesc)) {
				LOGGER.warn("指定的kuiperServiceMethodAnno[{}]没有设定desc，请检查!!", serviceMethodAnnoName);
				continue;
			} 
			String returnPropertiesFilter = serviceMethodAnno.returnPropertiesFilter();
			String methodSimpleName = ctMethod.getName();
			String className = ctMethod.getDeclaringClass().getName();
			// Names must be unique across this run, checked against the entities accepted so far;
			// a repeat throws and stops the remaining methods.
			Validate.isTrue(!serviceMethodReops.stream().map(ServicableMethodEntity::getName).filter((item) -> StringUtils.equals(item, serviceMethodAnnoName)).findAny().isPresent(), "在进行服务暴露定义分析时，发现有重复的name["+serviceMethodAnnoName+"]，请检查!!");
			// For WRITE scope this fills recordQuery and recordUpdate; for other scopes it only
			// checks that those annotation values are blank.
			analysisWriteMethodAnno(serviceMethodAnno, serviceMethodReop, ctMethod);
			// usedScope has to be set before analysisMethodReturnParameter, which reads it to
			// reject void READ methods.
			serviceMethodReop.setUsedScope(serviceMethodAnno.scope().name());
			serviceMethodReop.setDescription(serviceMethodAnnoDesc);
			serviceMethodReop.setInterfaceName(className);
			serviceMethodReop.setProjectName(this.platformContext.getAppName());
			// Joins to the fully qualified interface plus method, for example "com.a.OrderService"
			// and "save" give "com.a.OrderService.save".
			String methodName = StringUtils.join(new String[] { className, ".", methodSimpleName });
			serviceMethodReop.setMethodName(methodName);
			serviceMethodReop.setName(serviceMethodAnnoName);
			serviceMethodReop.setSimpleMethodName(methodSimpleName);
			serviceMethodReop.setReturnPropertiesFilter(returnPropertiesFilter);
			// Order matters: the return analysis rebuilds the reflective signature from the
			// properties set here.
			analysisMethodParameters(serviceMethodReop, ctMethod);
			analysisMethodReturnParameter(serviceMethodReop, ctMethod);
			serviceMethodReops.add(serviceMethodReop);
			// Entities are created one by one, so a failure on a later method happens after
			// earlier ones were already stored.
			this.servicableMethodService.create(serviceMethodReop);
		} 
	}

	/**
	 * 分析写方法相关注解
	 * @param serviceMethodAnno
	 * @param serviceMethodReop
	 * @param ctMethod
	 */
	private void analysisWriteMethodAnno(NebulaServiceMethod serviceMethodAnno, ServicableMethodEntity serviceMethodReop, CtMethod ctMethod) throws ClassNotFoundException, NotFoundException {
		// Non-WRITE scopes must leave both recordQuery and recoveryService blank, otherwise
		// Validate throws.
		if (serviceMethodAnno.scope() != NebulaServiceMethod.ScopeType.WRITE) {
			Validate.isTrue(StringUtils.isBlank(serviceMethodAnno.recordQuery()), "%s类%s方法是READ性质的操作，不能含有recordQuery注释，请检查!!", new Object[] { ctMethod.getDeclaringClass().getSimpleName(), ctMethod.getName() });
			Validate.isTrue(StringUtils.isBlank(serviceMethodAnno.recoveryService()), "%s类%s方法是READ性质的操作，不能含有recordUpdate注释，请检查!!", new Object[] { ctMethod.getDeclaringClass().getSimpleName(), ctMethod.getName() });
			return;
		} 
		String methodName;
		if (StringUtils.isBlank(serviceMethodAnno.recordQuery())) {
			// Default query is the interface simple name plus ".findDetailsByFormInstanceId", e.g.
			// com.a.OrderService gives "OrderService.findDetailsByFormInstanceId"; this default is
			// not checked for existence.
			methodName = StringUtils.join(new String[] { StringUtils.substringAfterLast(ctMethod.getDeclaringClass().getName(), "."), ".findDetailsByFormInstanceId" });
			serviceMethodReop.setRecordQuery(methodName);
		} else {
			// An explicit value must have the form "SimpleName.method" and name exactly one method
			// on the same interface.
			checkMethodExist(serviceMethodAnno.recordQuery(), ctMethod, serviceMethodAnno.scope());
			serviceMethodReop.setRecordQuery(serviceMethodAnno.recordQuery());
		} 
		if (StringUtils.isNotBlank(serviceMethodAnno.recoveryService())) {
			checkMethodExist(serviceMethodAnno.recoveryService(), ctMethod, serviceMethodAnno.scope());
			serviceMethodReop.setRecordUpdate(serviceMethodAnno.recoveryService());
		} else {
			// Without recoveryService, recordUpdate falls back to the service method's own
			// annotation name.
			serviceMethodReop.setRecordUpdate(serviceMethodAnno.name());
		} 
	}

	/**
	 * 判断指定的方法是否存在
	 * @param specityMethodName
	 * @param ctMethod
	 * @param type
	 * @throws ClassNotFoundException
	 * @throws NotFoundException
	 */
	private void checkMethodExist(String specityMethodName, CtMethod ctMethod, NebulaServiceMethod.ScopeType type) throws ClassNotFoundException, NotFoundException {
		String className = ctMethod.getDeclaringClass().getName();
		// StringUtils.split drops empty tokens, so "OrderService.rollback" gives two parts and
		// passes, while "a.b.c" gives three and fails.
		String[] specityMethodNames = StringUtils.split(specityMethodName, ".");
		Validate.isTrue(specityMethodNames.length == 2, "%s类的自定义日志服务方法名称不符合规定，请检查!!", new Object[] { className });
		String simpleClassName = StringUtils.substringAfterLast(className, ".");
		// The class part must match the declaring interface's simple name, so methods on other
		// classes cannot be referenced.
		Validate.isTrue(StringUtils.equals(specityMethodNames[0], simpleClassName), "%s类的自定义日志服务方法名称不符合规定，请检查!!", new Object[] { className });
		Class<?> clazz = Class.forName(className);
		// getMethods returns public methods including inherited ones, so overloads declared in
		// super-interfaces also count toward the uniqueness check.
		Method[] methods = clazz.getMethods();
		Validate.notEmpty(methods, "根据%s类未能获取到任何的方法定义，请检查!!", new Object[] { className });
		boolean methodExist = false;
		int count = 0, paramCount = 0;
		for (Method method : methods) {
			// count tallies every method with the matching name; paramCount keeps the last match,
			// which is the only one once count is confirmed to be 1.
			if (StringUtils.equals(simpleClassName + "." + method.getName(), specityMethodName)) {
				methodExist = true;
				count++;
				paramCount = method.getParameterCount();
			}
		}
		Validate.isTrue(methodExist, "%s类未能获取到%s方法定义，请检查!!", new Object[] { simpleClassName, specityMethodName });
		Validate.isTrue(count == 1, "%s类%s方法，获取到多个同名方法定义，请变更方法名!!", new Object[] { simpleClassName, specityMethodName });
		// READ scope additionally requires the referenced method to take exactly one parameter.
		if (type == NebulaServiceMethod.ScopeType.READ) {
			Validate.isTrue(paramCount == 1, "%s类%s方法参数只能为一个，请变更方法参数!!", new Object[] { simpleClassName, specityMethodName });
		} 
	}

	/**
	 * 递归寻找当前类的所有接口
	 * @param targetClass
	 * @param currentInterfaces
	 */
	private void recursionFindInterface(Class<?> targetClass, Set<Class<?>> currentInterfaces) {
		// Spring proxy classes are resolved to their target by cutting the name at the first "$$",
		// e.g. "com.a.OrderServiceImpl$$Suffix" becomes "com.a.OrderServiceImpl".
		if (SpringProxy.class.isAssignableFrom(targetClass)) {
			String cglibClassName = targetClass.getName();
			String realClassName = cglibClassName.split("\\$\\$")[0];
			Class<?> realClass = null;
			try {
				realClass = Class.forName(realClassName);
			} catch (ClassNotFoundException e) {
				LOGGER.warn(e.getMessage());
			} 
			if (realClass != null) {
				recursionFindInterface(realClass, currentInterfaces);
			} 
			// The proxy's own interfaces are not walked; if the real class cannot be loaded only a
			// warning is logged and nothing is added.
			return;
		} 
		// Only interfaces land in the set; the LinkedHashSet keeps discovery order and drops
		// repeats reached through several paths.
		if (targetClass.isInterface()) {
			currentInterfaces.add(targetClass);
		} 
		// getInterfaces lists only directly declared interfaces, so recursion follows
		// super-interfaces but not the superclass chain.
		Class<?>[] interfaces = targetClass.getInterfaces();
		if (interfaces != null && interfaces.length > 0) {
			for (Class<?> interfaceItem : interfaces) {
				recursionFindInterface(interfaceItem, currentInterfaces);
			} 
		} 
	}

	/**
	 * 分析方法参数定义
	 * @param serviceMethodReop 需要进行初始化的kuiper方法
	 * @param ctMethod 需要进行分析的方法
	 * @throws NotFoundException NotFoundException异常
	 */
	private void analysisMethodParameters(ServicableMethodEntity serviceMethodReop, CtMethod ctMethod) throws NotFoundException, ClassNotFoundException {
		//初始化数据
		String className = ctMethod.getDeclaringClass().getName();
		String methodName = ctMethod.getName();

		Set<ServicableMethodPropertyEntity> serviceMethodProperties = new LinkedHashSet<>();

		CtClass[] parameterTypes = ctMethod.getParameterTypes();
		//如果方法参数定义没有，则直接返回即可，不进行任何的分析
		if (parameterTypes == null || parameterTypes.length == 0) {
			// With no parameters the method returns before setProperties, leaving the entity's
			// properties as they were.
			return;
		} 
		// Base parameters are grouped by their type name, brackets included, and then by parameter
		// position.
		Map<String, Map<Integer, CtClass>> baseParameters = new HashMap<String, Map<Integer, CtClass>>();
		Map<Integer, CtClass> objectParameters = new HashMap<>();
		Map<Integer, CtClass> pageParameters = new HashMap<>();
		Map<Integer, CtClass> principalParameters = new HashMap<>();
		Map<Integer, CtClass> mapParameters = new HashMap<>();
		Object[][] paramAnno = ctMethod.getParameterAnnotations();
		for (int index = 0;index < parameterTypes.length;index++) {
			//获取当前参数对象类
			CtClass parameterTypeItem = parameterTypes[index];
			boolean flag = false;
			// Reuses the position map of a type already seen, so several parameters of one type
			// share a group.
			Map<Integer, CtClass> maps = baseParameters.get(parameterTypeItem.getName()) == null ? new HashMap<Integer, CtClass>(): baseParameters.get(parameterTypeItem.getName());
			String baseParamName;
			//如果是普通的基本类型定义，则进行基本类型参数检查
			if ((ParamClassTypeConst.getBaseParamClassTypeList().contains(baseParamName = parameterTypeItem.getName().replaceAll("\\[\\]", ""))) || (ParamClassTypeConst.getBaseParamSpecialTypeList().contains(baseParamName))) {
				maps.put(index, parameterTypeItem);
				baseParameters.put(parameterTypeItem.getName(), maps);
				//否则，必须符合几项检查
				//                如果是基于基本泛型之上的派生类型，则进行排除，必须有精确的基本类型定义
			} else {
				//判定穿透
				for (String specialType : ParamClassTypeConst.getBaseParamSpecialTypeList()) {
					// A type that is a subtype of any special base type is also treated as a base
					// parameter and skips the category checks below.
					if (this.pool.getCtClass(baseParamName).subtypeOf(this.pool.getCtClass(specialType))) {
						maps.put(index, parameterTypeItem);
						baseParameters.put(parameterTypeItem.getName(), maps);
						flag = true;
						break;
					} 
				} 
				if (flag) {
					continue;
				} 
				//如果是Kuiper的invokeParams对象
				if (parameterTypeItem.subtypeOf(this.pool.getCtClass(InvokeParams.class.getName()))) {
					mapParameters.put(index, parameterTypeItem);
					//或者如果是Principal对象
				} else if (parameterTypeItem.subtypeOf(this.pool.getCtClass("java.security.Principal"))) {
					principalParameters.put(index, parameterTypeItem);
					//或者是分页对象
					//TODO 使用Spring Data Jpa中对分页有很多种类型的支持，请注意
				} else if (parameterTypeItem.subtypeOf(this.pool.getCtClass("org.springframework.data.domain.Pageable"))) {
					pageParameters.put(index, parameterTypeItem);
					//或者是Kuiper的静态模型对象类
					//TODO 必须在之前，确保系统中存在这些类
				} else {
					String parameterClaaName = parameterTypeItem.getName();
					// Any other type must be registered as a static persistent class, otherwise
					// the scan fails for this method.
					Validate.isTrue(nebulaStaticPersistentService.findByPersistentClass(parameterClaaName) != null, "在扫描服务暴露["+className+":"+methodName+"]时，发现有不能识别的参数对象类型，请检查!!");
					objectParameters.put(index, parameterTypeItem);
				} 
			} 
		} 
		CtClass parameterTypeItem = null;
		Integer parameterAnnoIndex = null;
		//如果有基本类型参数
		if (baseParameters.size() == 1) {
			Map<Integer, CtClass> map = baseParameters.values().iterator().next();
			for (Map.Entry<Integer, CtClass> entry : map.entrySet()) {
				parameterTypeItem = entry.getValue();
				parameterAnnoIndex = entry.getKey();
				Validate.isTrue(Arrays.stream(paramAnno[parameterAnnoIndex]).anyMatch((e) -> e instanceof ServiceMethodParam), "在扫描服务暴露["+className+":"+methodName+"]时，规定的基本类型参数上并没有发现ServiceMethodParam注解标注，请检查!!");
				ServicableMethodPropertyEntity methodPropertyEntity = buildMethodPropertyEntity(parameterTypeItem.getName(), 1, parameterAnnoIndex, null, serviceMethodReop, paramAnno);
				serviceMethodProperties.add(methodPropertyEntity);
			}
		} else if (baseParameters.size() > 1) {
			Set<String> paramClassTypes = baseParameters.keySet();
			for (String paramClassType : paramClassTypes) {
				//获取相同基本类型的参数
				Map<Integer, CtClass> sameBaseParamsMap = baseParameters.get(paramClassType);
				//如果只有一个 
				if (sameBaseParamsMap.size() == 1) {
					Validate.isTrue(Arrays.stream(paramAnno[sameBaseParamsMap.keySet().iterator().next()]).anyMatch((e) -> e instanceof ServiceMethodParam), "在扫描服务暴露["+className+":"+methodName+"]时，规定的基本类型参数上并没有发现ServiceMethodParam注解标注，请检查!!");
					ServicableMethodPropertyEntity methodPropertyEntity = buildMethodPropertyEntity(sameBaseParamsMap.values().iterator().next().getName(), 1, sameBaseParamsMap.keySet().iterator().next(), null, serviceMethodReop, paramAnno);
					serviceMethodProperties.add(methodPropertyEntity);
				} else { 
					//超过1个，就必须每个都要有注释定义
					Set<Integer> indexSet = sameBaseParamsMap.keySet();
					for (Integer index : indexSet) {
						Validate.isTrue(Arrays.stream(paramAnno[index]).anyMatch(item -> item instanceof ServiceMethodParam), "在扫描服务暴露["+className+":"+methodName+"]时，规定的基本类型参数上并没有发现ServiceMethodParam注解标注，请检查!!");
						ServicableMethodPropertyEntity methodPropertyEntity = buildMethodPropertyEntity(sameBaseParamsMap.get(index).getName(), 1, index, null, serviceMethodReop, paramAnno);
						serviceMethodProperties.add(methodPropertyEntity);
					} 
				} 
			} 
		} 
		// Any number of Principal parameters is allowed; each gets type code 2.
		if (principalParameters.size() > 0) {
			Set<Integer> parameterIndexs = principalParameters.keySet();
			for (Integer parameterIndex : parameterIndexs) {
				parameterTypeItem = principalParameters.get(parameterIndex);
				parameterAnnoIndex = parameterIndex;
				ServicableMethodPropertyEntity methodPropertyEntity = buildMethodPropertyEntity(parameterTypeItem.getName(), 2, parameterAnnoIndex, null, serviceMethodReop, paramAnno);
				serviceMethodProperties.add(methodPropertyEntity);
			}
		} 
		// At most one each of Pageable (code 3), static model object (code 4, with its class name
		// as modelType) and InvokeParams (code 5).
		Validate.isTrue(pageParameters.size() <= 1, "在扫描服务暴露["+className+":"+methodName+"]时，发现多个Pageable类型参数，至多只允许一个，请检查!!");
		if (pageParameters.size() == 1) {
			parameterTypeItem = pageParameters.get(pageParameters.keySet().iterator().next());
			parameterAnnoIndex = pageParameters.keySet().iterator().next();
			serviceMethodProperties.add(buildMethodPropertyEntity(parameterTypeItem.getName(), 3, parameterAnnoIndex, null, serviceMethodReop, paramAnno));
		} 
		Validate.isTrue(objectParameters.size() <= 1, "在扫描服务暴露["+className+":"+methodName+"]时，发现多个符合Kuiper静态模型的对象类型，请检查!!");
		if (objectParameters.size() == 1) {
			parameterTypeItem = objectParameters.values().iterator().next();
			parameterAnnoIndex = objectParameters.keySet().iterator().next();
			String objectClassName = parameterTypeItem.getName();
			serviceMethodProperties.add(buildMethodPropertyEntity(parameterTypeItem.getName(), 4, parameterAnnoIndex, objectClassName, serviceMethodReop, paramAnno));
		} 
		Validate.isTrue(mapParameters.size() <= 1, "在扫描服务暴露["+className+":"+methodName+"]时，发现多个KuiperInvokeParams类型参数，至多只允许一个，请检查!!");
		if (mapParameters.size() == 1) {
			parameterTypeItem = mapParameters.get(mapParameters.keySet().iterator().next());
			parameterAnnoIndex = mapParameters.keySet().iterator().next();
			serviceMethodProperties.add(buildMethodPropertyEntity(parameterTypeItem.getName(), 5, parameterAnnoIndex, null, serviceMethodReop, paramAnno));
		} 
		//        1、检测当前类方法参数是否存在注解相同类名的问题
		Set<String> annonIsRepeat = new HashSet<String>();
		// Blank annotation names skip the check; otherwise a name seen twice, e.g. two parameters
		// both annotated "id", fails the scan.
		for(ServicableMethodPropertyEntity e:serviceMethodProperties){
			Validate.isTrue((!StringUtils.isNotBlank(e.getAnnonQualifiedName()))||annonIsRepeat.add(e.getAnnonQualifiedName()), "在扫描服务暴露["+className+":"+methodName+"]时，发现多个有注解的参数限定名相同，请检查!!");
		}
		// Properties are grouped by category, not by position; the return analysis re-sorts them
		// by index.
		serviceMethodReop.setProperties(serviceMethodProperties);
	}

	/**
	 * 分析方法返回参数定义
	 * @param serviceMethodReop 需要进行初始化的Kuiper服务暴露方法
	 * @param ctMethod 需要进行分析的方法
	 * @throws NotFoundException NotFoundException异常
	 */
	private void analysisMethodReturnParameter(ServicableMethodEntity serviceMethodReop, CtMethod ctMethod) throws NotFoundException, ClassNotFoundException {
		CtClass returnClass = null, collectionClass = null;
		boolean isCollectionInterface = false;
		String className = ctMethod.getDeclaringClass().getName();
		String methodName = ctMethod.getName();
		//转换为java反射包中的类定义
		Class<?> javaClass = Class.forName(className);
		//完整参数类定义
		List<Class<?>> parametersClasses = new LinkedList<Class<?>>();
		// Ordering by propertyIndex restores declaration order, e.g. stored indexes 2, 0, 1
		// iterate as 0, 1, 2 so the class array matches the real signature.
		TreeSet<ServicableMethodPropertyEntity> properties = new TreeSet<>((e1, e2) -> {
			return e1.getPropertyIndex() - e2.getPropertyIndex();
		});
		if (serviceMethodReop.getProperties() != null && !serviceMethodReop.getProperties().isEmpty()) {
			properties.addAll(serviceMethodReop.getProperties());
		}
		for (ServicableMethodPropertyEntity parametersCtClassItem : properties) {
			String parametersClassName = parametersCtClassItem.getParamClass();
			// Base-type properties with a known mapping in ParamClassTypeConst use it; the rest go
			// through Class.forName, which accepts the descriptor form stored for object arrays
			// such as "[Ljava.lang.String;".
			if (parametersCtClassItem.getParamType()==1 && ParamClassTypeConst.getBaseClass(parametersClassName) != null) {
				parametersClasses.add(ParamClassTypeConst.getBaseClass(parametersClassName));
			} else {
				parametersClasses.add(Class.forName(parametersClassName));
			} 
		} 
		Method javaMethod = null;
		try {
			// getDeclaredMethod with the exact parameter classes selects the right overload; with
			// no properties the array is empty and the no-argument method is found.
			javaMethod = javaClass.getDeclaredMethod(methodName, parametersClasses.toArray(new Class[0]));
		} catch (NoSuchMethodException e) {
			LOGGER.error(e.getMessage(), e);
			throw new IllegalArgumentException("错误的方法" + className + ":" + methodName + "，请检查!!");
		} 
		try {
			returnClass = ctMethod.getReturnType();
			//获取java中的Collection接口定义
			collectionClass = this.pool.get("java.util.Collection");
			//如果没有返回类型或者返回类型是空
			if (returnClass == null || StringUtils.equals(returnClass.getName(), "void")) {
				// void is mapped to java.lang.Void so later branches compare a single name.
				returnClass = this.pool.get("java.lang.Void");
			} 
			//判断返回对象是否是java的Collection接口实例
			isCollectionInterface = returnClass.subtypeOf(collectionClass) || returnClass.subtypeOf(this.pool.get(Page.class.getName()));
			//如果是，获取它上级的集合类型，只能有且仅有一个
		} catch (NotFoundException e) {
			LOGGER.error(e.getMessage(), e);
			throw new IllegalArgumentException(e);
		} 
		//返回值类型判断
		if (isCollectionInterface) {
			String fieldTypeName = null;
			// Element type comes from the first generic argument, e.g. List<Order> gives Order and
			// Page<Map<String,Object>> gives java.util.Map; a raw type, wildcard or type variable
			// leaves the class name null.
			Type genericType = javaMethod.getGenericReturnType();
			if (genericType instanceof ParameterizedType) {
				ParameterizedType parameterizedType = (ParameterizedType) genericType;
				Type actualType = parameterizedType.getActualTypeArguments()[0];
				if (actualType instanceof ParameterizedType) {
					actualType = ((ParameterizedType) actualType).getRawType();
				}
				if (actualType instanceof Class) {
					fieldTypeName = ((Class<?>) actualType).getName();
				}
			} 
			serviceMethodReop.setReturnCollection(true);
			serviceMethodReop.setReturnClassName(fieldTypeName);
		} else if (StringUtils.equals(returnClass.getName(), "java.lang.Void")) {
			// READ methods may not return void; WRITE and other scopes may.
			Validate.isTrue(!NebulaServiceMethod.ScopeType.READ.name().equalsIgnoreCase(serviceMethodReop.getUsedScope()), "错误的方法标注" + className + ":" + methodName + "是查询方法，但返回值类型为void，请检查!!");
			serviceMethodReop.setReturnCollection(false);
			serviceMethodReop.setReturnClassName("java.lang.Void");
		} else {
			serviceMethodReop.setReturnCollection(false);
			// Other returns store the javassist name, which for arrays keeps the "[]" suffix.
			serviceMethodReop.setReturnClassName(returnClass.getName());
		} 
	}

	/**
	 * 获取参数的注释定义,获取不到写null
	 * @param index
	 * @param paramAnno
	 * @return ServiceMethodParam注解中的name，没有则为null
	 */
	private String getAnnonQualifiedName(int index,Object[][] paramAnno){
		// Returns the name of the first ServiceMethodParam on the parameter at index, or null when
		// there are no annotations or none of that kind.
		if(paramAnno==null ||paramAnno.length==0){
			return null;
		}else{
			for(Object annon:paramAnno[index]){
				if(annon instanceof ServiceMethodParam){
					ServiceMethodParam smp = (ServiceMethodParam)annon;
					return smp.name();
				}
			}
			return null;
		}
	}
	/**
	 * 构建方法参数对象
	 * @param paramClass paramClass
	 * @param paramType paramType
	 * @param index index
	 * @param modelType modelType
	 * @param serviceMethodEntity 需要进行初始化的kuiper方法
	 * @return KuiperServiceMethodPropertyEntity
	 */
	private ServicableMethodPropertyEntity buildMethodPropertyEntity(String paramClass, int paramType, int index, String modelType, ServicableMethodEntity serviceMethodEntity,Object[][] paramAnno) {
		ServicableMethodPropertyEntity serviceMethodProperty = new ServicableMethodPropertyEntity();
		// Only base-type class names (code 1) are rewritten; all other categories keep the
		// javassist name.
		if(paramType==1){
			//是多维基本数组
			if(paramClass.contains(".") && paramClass.contains("[]")){
				int num = count(paramClass, "[]");
				Validate.isTrue(num<=2, "在扫描服务暴露["+serviceMethodEntity.getInterfaceName()+":"+serviceMethodEntity.getSimpleMethodName()+"]时，发现错误的数组类型，目前只支持到二维，请检查!!");
				String str = "";
				// num is at least 1 here because the name contains "[]", so the do-while adds
				// exactly one "[" per dimension.
				do{
					str +="[";
				}while(-- num>0);
				paramClass = paramClass.replaceAll("\\[\\]", "");
				paramClass = str+"L"+paramClass+";";
			}else if(!paramClass.contains(".") && paramClass.contains("[]")){
				//是单维基本数组
				paramClass = ParamClassTypeConst.getJavassistBaseClass(paramClass);
			}
		}
		
		serviceMethodProperty.setParamClass(paramClass);
		serviceMethodProperty.setAnnonQualifiedName(getAnnonQualifiedName(index, paramAnno));
		serviceMethodProperty.setParamType(paramType);
		serviceMethodProperty.setPropertyIndex(index);
		serviceMethodProperty.setModelType(modelType);
		serviceMethodProperty.setServiceMethod(serviceMethodEntity);
		return serviceMethodProperty;
	}

	/**
	 * 计算子字符串的出现次数。
	 * @param source 主字符串。
	 * @param reg 子字符串。
	 * @return 子字符串出现次数。
	 */
	private int count(String source, String reg) {
		int n = 0;
		int index = 0;
		// Each search restarts one character past the previous hit, e.g. "java.lang.String[][]"
		// finds "[]" twice and returns 2.
		for (index = source.indexOf(reg); index != -1; index = source.indexOf(reg, index + 1)) {
			n++;
		}
		return n;
	}
}
