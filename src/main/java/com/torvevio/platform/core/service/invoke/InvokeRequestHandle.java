package com.torvevio.platform.core.service.invoke;

/**
 * 处理过程请求规范
 */
public interface InvokeRequestHandle {

    /**
     * request执行上下文
     *
     * @param context
     * @param chain
     * @throws InvokeProxyException
     */
	void doHandle(InvokeProxyContext context, HandleChain chain) throws InvokeProxyException;
}
