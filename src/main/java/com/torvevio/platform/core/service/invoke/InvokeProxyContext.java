/*
 * Mutable state passed to every handle of an invoke chain. It holds named parameters in a HashMap,
 * the call result, and the class loader for loading classes inside the chain. It also holds a
 * failure flag with its message, which AbstractHandleChain sets and checks.
 */
package com.torvevio.platform.core.service.invoke;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * 调用过程上下文，贯穿整个处理链：携带链内参数、调用结果以及可能的异常信息
 */
public class InvokeProxyContext {
    /** 链内参数 */
    private Map<String, Object> chainParams = new HashMap<String, Object>();
    /** 调用结果 */
    private Object result;
    /** 处理链内部加载class时使用的类加载器 */
    private ClassLoader classLoader;
    /** 处理过程中是否出现了异常 */
    private boolean exception = false;
    /** 异常信息 */
    private String errMsg;

    public Object getChainParam(String key) {
        return this.chainParams.get(key);
    }

    /**
     * Values may be null; a later call with the same key replaces the earlier value.
     */
    public void setChainParam(String key, Object value) {
        this.chainParams.put(key, value);
    }

    /**
     * 将传入的参数并入链内参数（同名参数被覆盖）
     */
    public void setChainParams(Map<String, Object> params) {
        this.chainParams.putAll(params);
    }

    public Set<String> getParamKeys() {
        // Returns the map's live key-set view, so it reflects later setChainParam calls, and
        // removing a key from it removes that parameter.
        return this.chainParams.keySet();
    }

    public Object getResult() {
        return result;
    }

    public void setResult(Object result) {
        this.result = result;
    }

    public ClassLoader getClassLoader() {
        return classLoader;
    }

    public void setClassLoader(ClassLoader classLoader) {
        this.classLoader = classLoader;
    }

    public boolean isException() {
        return exception;
    }

    public void setException(boolean exception) {
        this.exception = exception;
    }

    public String getErrMsg() {
        return errMsg;
    }

    public void setErrMsg(String errMsg) {
        this.errMsg = errMsg;
    }
}
