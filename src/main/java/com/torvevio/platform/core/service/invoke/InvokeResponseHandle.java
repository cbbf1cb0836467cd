package com.torvevio.platform.core.service.invoke;

/**
 * 处理过程响应规范
 */
public interface InvokeResponseHandle {

    /**
     * request执行异常初步捕获
     *
     * @param context
     *            请求上下文
     * @return
     */
    boolean handleException(InvokeProxyContext context);

    /**
     * response处理链上执行具体逻辑
     *
     * @param context
     * @param chain
     * @throws InvokeProxyException
     */
	void doHandle(InvokeProxyContext context, HandleChain chain) throws InvokeProxyException;
}
