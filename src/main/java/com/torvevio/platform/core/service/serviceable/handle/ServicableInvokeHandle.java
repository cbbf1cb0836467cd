/*
 * Acts as one step of an invocation handler chain. It reads the request model and the caller name
 * from the context's chain params, looks up the stored method descriptor by service name, and
 * turns its parameter records into an argument array and a matching class array. Records are
 * processed in ascending propertyIndex order. Each type code from 1 to 5 takes its value from a
 * different source: the merged params/customData map, the caller name, the paging keys, the form
 * JSON, or a condition object built before that loop. The interface class named by the descriptor
 * is resolved to a Spring bean, and the method is found by name and exact parameter classes. A
 * non-null return value becomes the context result, and control passes on with CONTINUE only after
 * a successful call.
 */
package com.torvevio.platform.core.service.serviceable.handle;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.torvevio.platform.core.common.constant.ParamClassTypeConst;
import com.torvevio.platform.core.common.utils.ParamsAnalysisUtil;
import com.torvevio.platform.core.entity.ServicableMethodEntity;
import com.torvevio.platform.core.entity.ServicableMethodPropertyEntity;
import com.torvevio.platform.core.service.invoke.HandleChain;
import com.torvevio.platform.core.service.invoke.InvokeProxyContext;
import com.torvevio.platform.core.service.invoke.InvokeProxyException;
import com.torvevio.platform.core.service.invoke.InvokeRequestHandle;
import com.torvevio.platform.core.service.invoke.model.InvokeOperations;
import com.torvevio.platform.core.service.invoke.model.InvokeParams;
import com.torvevio.platform.core.service.serviceable.ServicableMethodService;
import com.torvevio.platform.core.service.serviceable.model.InputParamsModel;
import com.google.common.collect.Sets;

import java.lang.reflect.Array;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.security.Principal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.Validate;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationContext;
import org.springframework.data.domain.PageRequest;
import org.springframework.stereotype.Component;

/**
 * Registered under the bean name SpringMVCParamsHandle, which is the name the validation messages
 * use for this step.
 */
@Component("SpringMVCParamsHandle")
public class ServicableInvokeHandle implements InvokeRequestHandle {
    private final static Logger LOGGER = LoggerFactory.getLogger(ServicableInvokeHandle.class);
    @Autowired
    private ServicableMethodService servicableMethodService;
    @Autowired
    private ApplicationContext applicationContext;

    /**
     * @Description 实现静态服务调用
     */
    @Override
    public void doHandle(InvokeProxyContext context, HandleChain chain) throws InvokeProxyException {
        InputParamsModel model = (InputParamsModel) context.getChainParam(InputParamsModel.class.getName());
        // commons-lang3 Validate.notNull throws NullPointerException with this message when no
        // model was stored under InputParamsModel's class name.
        Validate.notNull(model, "使用SpringMVCParamsHandle分析入参情况是，初始化的入参对象InputParamsModel，必须通过" +
                "InputParamsModel.class.getName()作为key的方式在调用时传入");
        // A missing "principal" chain param fails here with NullPointerException from Validate.
        // Its toString() becomes the name of the Principal passed to type-2 parameters.
        Object principalValue = context.getChainParam("principal");
        Validate.notNull(principalValue, "在处理SpringMVCParamsHandle时，没有发现登录者信息，请检查!!");
        String userName = principalValue.toString();//通过userName取得登录人信息
        String servicableMethodName = model.getServiceName();//静态服务源名称
        // notBlank throws NullPointerException for a null name and IllegalArgumentException for an
        // empty or whitespace name.
        Validate.notBlank(servicableMethodName, "错误的静态服务源名，请检查!!");
        //获取静态服务源参数信息
        ServicableMethodEntity currentServicableMethod = servicableMethodService.findByName(servicableMethodName);
        // An unknown service name stops here, before any argument work is done.
        Validate.notNull(currentServicableMethod, "为找到服务源参数[ServicableMethodEntity]信息，请检查!!");
        Map<String, Object> assembleMap = new HashMap<String, Object>();//解析传入的参数
        //处理静态服务源参数的顺序按照propertyIndex的升序进行
        Set<ServicableMethodPropertyEntity> properties = new TreeSet<ServicableMethodPropertyEntity>(
                (f, s) -> (f.getPropertyIndex() - s.getPropertyIndex()));
        // A descriptor without properties leaves the set empty, which gives zero-length arrays
        // that match only a no-argument method.
        if (currentServicableMethod.getProperties() != null) {
            properties.addAll(currentServicableMethod.getProperties());//对入参参数进行排序
        }
        // propertyIndex is used directly as the slot in both arrays, so indexes must run from 0 to
        // n-1: with three records indexed 0, 1 and 3, writing slot 3 throws
        // ArrayIndexOutOfBoundsException.
        Object[] args = new Object[properties.size()];// 记录所有参数的值
        Class<?>[] argsClass = new Class[properties.size()];// 记录所有参数的类型
        LOGGER.debug("****{}服务动态调用****开始准备处理参数*****需要处理的参数个数：{}", model.getServiceName(),
                properties == null || properties.isEmpty() ? 0 : properties.size());

        if (model.getParams() != null && !model.getParams().isEmpty()) {
            assembleMap.putAll(model.getParams());
        }
        if (model.getCustomData() != null && !model.getCustomData().isEmpty()) {//检查同名参数，避免冲突
            Set<String> customSet = model.getCustomData().keySet();
            // Validate.isTrue throws IllegalArgumentException when a key appears in both maps, for
            // example params {id:1} with customData {id:2}, so neither source silently overrides
            // the other.
            Validate.isTrue(Sets.intersection(customSet, assembleMap.keySet()).isEmpty(), "传入的params和customData有键值冲突，请检查!!");
            assembleMap.putAll(model.getCustomData());
        }

        InvokeParams conditionParams = new InvokeParams();//关系数据库检索参数
        // Type 5 marks a parameter that receives the InvokeParams condition object, and the object
        // is filled only when such a parameter exists.
        boolean existMap = properties.stream().anyMatch(
                property -> property.getParamType().intValue() == 5);
        if (existMap) {
            if (model.isFilterParamsExist()) {
                List<InvokeOperations> filterParams = model.getFilterParams();
                for (InvokeOperations filterParam : filterParams) {
                    // Filter operations are added first with true as the flag; after them every
                    // merged entry is added as a plain compare-value operation with false.
                    conditionParams.add(filterParam.getParamName(), filterParam, true);
                }
            }
            // This runs before analysis, so the conditions hold every merged key, including page,
            // size and qualifier values that analysis later removes from assembleMap.
            for (Map.Entry<String, Object> entry : assembleMap.entrySet()) {
                InvokeOperations conditionOperation = new InvokeOperations();
                conditionOperation.setParamName(entry.getKey());
                conditionOperation.setCompareValue(entry.getValue());
                conditionParams.add(entry.getKey(), conditionOperation, false);
            }
        }

        Class<?> iocBeanClass = null;
        try {
            // analysis writes each argument and its class into the two arrays; a
            // ClassNotFoundException from it, or from loading the interface, becomes
            // IllegalArgumentException.
            analysis(context, model, args, argsClass, userName, properties, assembleMap, conditionParams);
            // The interface is loaded through the context's class loader and is then used only as
            // the key for a bean lookup by type.
            iocBeanClass = context.getClassLoader().loadClass(currentServicableMethod.getInterfaceName());
        } catch (ClassNotFoundException e) {
            throw new IllegalArgumentException(e.getMessage(), e);
        }
        LOGGER.debug("*******************参数处理结束**********************");
        Validate.notNull(iocBeanClass, "未在spring ioc容器中发现指定的class定义!!");

        // The lookup is by type, so Spring's getBean throws if no bean, or more than one bean, of
        // that type is registered.
        Object iocBean = applicationContext.getBean(iocBeanClass);
        Validate.notNull(iocBean, "未在spring ioc容器中发现指定的bean定义!!");
        try {
            invoke(context, iocBean, currentServicableMethod.getSimpleMethodName(), argsClass, args);
        } catch (NoSuchMethodException | InvocationTargetException | IllegalAccessException e) {
            //如果是内部实现类抛出异常

            if (e instanceof  InvocationTargetException){
                InvocationTargetException invocation = (InvocationTargetException)e;
                Throwable throwableException = invocation.getTargetException();
                throw new IllegalArgumentException(throwableException.getMessage(), e);
            }

            throw new IllegalArgumentException(e.getMessage(), e);
        }
        // Reached only when the call and the result handling succeeded; any exception above ends
        // processing before the chain continues.
        chain.doHandle(context, HandleChain.ChainLogic.CONTINUE);
    }

    private void invoke(InvokeProxyContext context, Object bean, String simpleMethodName, Class<?>[] argsClass,
                        Object[] argValues) throws NoSuchMethodException, InvocationTargetException, IllegalAccessException {
        // getMethod matches public methods, inherited ones included, by name and exact parameter
        // classes, so a primitive int parameter needs int.class in argsClass, not Integer.class.
        Method method = bean.getClass().getMethod(simpleMethodName, argsClass);
        Object result = null;
        result = method.invoke(bean, argValues);
        // A void method or a null return leaves any earlier context result untouched.
        if (result != null) {
            context.setResult(result);
        }
    }

    private void analysis(InvokeProxyContext context, InputParamsModel model, Object[] args,
                          Class<?>[] argsClass, String userName, Set<ServicableMethodPropertyEntity> properties,
                          Map<String, Object> assembleMap, InvokeParams conditionParams) throws ClassNotFoundException {
        // The order matters because fetchObject and the paging case remove keys from assembleMap
        // as they consume them, so an earlier parameter can take a key before a later one sees it.
        for (ServicableMethodPropertyEntity property : properties) {
            LOGGER.debug("****开始处理参数*****参数类型：" + property.getParamType() + " 参数索引：" + property.getPropertyIndex()
                    + "  参数限定名："
                    + (StringUtils.isBlank(property.getAnnonQualifiedName()) ? "无" : property.getAnnonQualifiedName()));
            // Type codes: 1 is a value from the request map, 2 the caller name as a Principal, 3
            // paging, 4 form JSON and 5 the condition object; any other code leaves both slots
            // null.
            switch (property.getParamType()) {
                case 1:
                    Object data = fetchObject(property, assembleMap, properties);
                    if (data == null) {
                        args[property.getPropertyIndex()] = null;
                    } else {
                        LOGGER.debug("<<<传入的参数被封装后的类型为>>>：{}", data.getClass().getName());
                        String jdkClassName = property.getParamClass();// JDK内置类型
                        // The declared class name is resolved through ParamClassTypeConst when it
                        // is a key there, and by Class.forName otherwise.
                        Class<?> jdkClass = ParamClassTypeConst.baseClassMapContainsKey(jdkClassName) ? ParamClassTypeConst
                                .getBaseClass(jdkClassName) : Class.forName(jdkClassName);
                        String frontClassName = data.getClass().getName();
                        Class<?> frontClass = Class.forName(frontClassName);
                        // A value whose runtime class already fits the declared class is passed
                        // unchanged; otherwise the form of the declared class name chooses one of
                        // the conversions below.
                        if (jdkClass.isAssignableFrom(frontClass)) {
                            args[property.getPropertyIndex()] = data;
                        } else if (!jdkClassName.contains(".") && jdkClassName.startsWith("[")) {//如果是基本数组类型
                            //统计类名中'['的个数，以确定数组维数
                            int n = 0;
                            int index = 0;//定义一个索引
                            // Character code 91 is '[', so n counts array dimensions: "[I" gives 1
                            // and "[[D" gives 2, and any count above 1 takes the two-dimensional
                            // branch.
                            for (index = jdkClassName.indexOf(91); index != -1; index = jdkClassName.indexOf(91,
                                    index + 1)) {
                                n++;
                            }
                            if (n == 1) {//一维数组
                                try {
                                    // The helper returns the array to keep using, and that array
                                    // replaces the local args reference.
                                    args = ParamsAnalysisUtil.unwapperArray(data, args, property.getPropertyIndex(),
                                            jdkClassName);
                                } catch (Exception e) {
                                    throw new IllegalArgumentException("基本类型数组转换异常，请检查!!");
                                }
                            } else {//二维数组
                                try {
                                    args = ParamsAnalysisUtil.unwapperArray2(data, args, property.getPropertyIndex(),
                                            jdkClassName);
                                } catch (Exception e) {
                                    throw new IllegalArgumentException("二维基本类型数组转换异常，请检查!!");
                                }
                            }
                        } else if (jdkClassName.startsWith("[")) {
                            //如果是对象数组，把前台传进来的list封装成该类型的数组
                            List<?> source = null;
                            Object oneDimensioArr = null, twoDimensioArr = null;
                            boolean flag = false;//标识二维数组标识
                            try {
                                // The cast is to ArrayList itself, so any other List or non-list
                                // value ends in this IllegalArgumentException.
                                source = (ArrayList<?>) data;
                            } catch (Exception e) {
                                throw new IllegalArgumentException("传入的数组数据类型转换异常，请检查!!");
                            }//前台默认传数组类型ArrayList类型

                            // The first non-null element decides the shape: an ArrayList element
                            // means rows of a two-dimensional array, while an all-null or empty
                            // list is treated as one-dimensional.
                            for (int x = 0; x < source.size(); x++) {
                                if (source.get(x) != null) {
                                    flag = source.get(x).getClass().getName().equals(ArrayList.class.getName());
                                    break;
                                }
                            }
                            if (!flag) {
                                // Stripping "[L" and ";" yields the element class, so
                                // "[Ljava.lang.String;" becomes java.lang.String, and the array is
                                // sized to the list.
                                oneDimensioArr = Array.newInstance(Class.forName(jdkClassName.replaceAll("\\[L", "")
                                        .replace(";", "")), source.size());
                                // Copying stops at the first null element, and later slots keep
                                // their default null.
                                for (int index = 0; index < source.size() && source.get(index) != null; index++) {
                                    Array.set(oneDimensioArr, index, source.get(index));
                                }
                                args[property.getPropertyIndex()] = oneDimensioArr;
                            } else {
                                // For "[[Ljava.lang.String;" this gives the row class
                                // "[Ljava.lang.String;", so the outer array created below is a
                                // String[][] with one row per list entry, and oneDiClassName
                                // becomes java.lang.String.
                                String twoDiClassName = jdkClassName.replaceFirst("\\[", "");
                                String oneDiClassName = jdkClassName.replaceAll("\\[\\[L", "").replace(";",
                                        "");
                                twoDimensioArr = Array.newInstance(Class.forName(twoDiClassName), source.size());
                                // Rows are filled until the first null row, and later rows stay
                                // null.
                                for (int index = 0; index < source.size() && source.get(index) != null; index++) {
                                    Object oneDimensio = Array.newInstance(Class.forName(oneDiClassName),
                                            ((ArrayList<?>) source.get(index)).size());
                                    ArrayList<?> temp = (ArrayList<?>) source.get(index);
                                    // An empty inner list still gets a zero-length row rather than
                                    // null.
                                    if (temp.isEmpty()) {
                                        Array.set(twoDimensioArr, index, Array.newInstance(Class.forName(oneDiClassName), 0));
                                    } else {
                                        for (int x = 0; x < temp.size() && temp.get(x) != null; x++) {
                                            Array.set(oneDimensio, x, temp.get(x));
                                            // The row is stored in the outer array inside the
                                            // element loop, so a row whose first element is null
                                            // is never stored and stays null.
                                            Array.set(twoDimensioArr, index, oneDimensio);
                                        }
                                    }
                                }
                                args[property.getPropertyIndex()] = twoDimensioArr;
                            }
                        } else {
                            // 内部基本数据类型
                            try {
                                // Names that do not start with '[', such as int or java.lang.Long, are
                                // converted by ParamsAnalysisUtil.unwapper.
                                args = ParamsAnalysisUtil.unwapper(data, args, property.getPropertyIndex(), jdkClassName);
                            } catch (Exception e) {
                                throw new IllegalArgumentException("java基本类型数据转换异常，请检查!!");
                            }
                        }
                    }
                    // The declared class is set even when the value was null, so a null argument
                    // still matches the method signature.
                    if (Boolean.TRUE.equals(ParamClassTypeConst.baseClassMapContainsKey(property.getParamClass()))) {
                        argsClass[property.getPropertyIndex()] = ParamClassTypeConst.getBaseClass(property
                                .getParamClass());
                    } else {
                        argsClass[property.getPropertyIndex()] = Class.forName(property.getParamClass());
                    }
                    break;
                case 2:
                    // Principal's only abstract method is getName, so this lambda yields a
                    // Principal whose name is the caller string taken from the chain param.
                    args[property.getPropertyIndex()] = (Principal) () -> userName;
                    argsClass[property.getPropertyIndex()] = Class.forName(property.getParamClass());
                    break;
                case 3:
                    // Both values are removed once read, so no later lookup sees them; the (int)
                    // cast needs Integer values, and missing keys default to page 0 and size 50.
                    int page = (assembleMap.get("page") == null) ? 0 : (int) assembleMap.remove("page");
                    int size = (assembleMap.get("size") == null) ? 50 : (int) assembleMap.remove("size");
                    // Spring's PageRequest.of throws IllegalArgumentException for a negative page
                    // or a size below 1.
                    Object pageData = PageRequest.of(page, size);
                    args[property.getPropertyIndex()] = pageData;
                    argsClass[property.getPropertyIndex()] = Class.forName(property.getParamClass());
                    break;
                case 4:
                    JSONObject form = model.getFormData();
                    // Missing form data gives a null argument, but the class is still loaded
                    // afterwards, so an unknown modelType fails even in that case.
                    if (form != null) {
                        String modelType = property.getModelType();//获取form的modelType
                        try {
                            Class<?> clz = context.getClassLoader().loadClass(modelType);
                            LOGGER.debug("<<<转换后的form参数>>>：{}", form);
                            // fastjson maps the form object onto the class named by modelType, and
                            // any loading or mapping error becomes IllegalArgumentException
                            // carrying its message.
                            args[property.getPropertyIndex()] = JSON.toJavaObject(form, clz);
                        } catch (Exception ex) {
                            throw new IllegalArgumentException("json数据类型转换异常，请检查传入的json数据类型!!" + ex.getMessage());
                        }
                    } else {
                        args[property.getPropertyIndex()] = null;
                    }
                    argsClass[property.getPropertyIndex()] = context.getClassLoader().loadClass(property.getModelType());
                    break;
                case 5:
                    // Every type-5 parameter receives the same InvokeParams instance built in
                    // doHandle.
                    args[property.getPropertyIndex()] = conditionParams;
                    argsClass[property.getPropertyIndex()] = InvokeParams.class;
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * @Description 按参数上的注解限定名从传入参数中取值；若properties中仅有一个参数对象且仅传入一个值，则直接返回该值
     */
    private Object fetchObject(ServicableMethodPropertyEntity property, Map<String, Object> params, Set<ServicableMethodPropertyEntity> properties) {
        // The qualifier ignoreValidate makes the argument Boolean false whatever the request data
        // holds.
        if (StringUtils.equals("ignoreValidate", property.getAnnonQualifiedName())) {
            return false;
        }
        // Lookup by qualifier removes the key, so a second parameter with the same qualifier
        // receives null, and a missing key also gives null.
        if (StringUtils.isNotBlank(property.getAnnonQualifiedName())) {//如果注解类型是JsonParam
            //如果在当前静态服务源方法中，能确定有且仅有一个的特定类型参数，则直接返回该参数即可，且认为忽略了该参数上的JsonParam注解
            if (properties.size() == 1 && (property.getParamType() == 1) && params.values().size() == 1) {
                return params.values().iterator().next();
            }
            //否则按注解限定名取值
            return params.remove(property.getAnnonQualifiedName());
        } else {
            // Without a qualifier there is no key to look up, so the argument is null.
            return null;
        }
    }

}
