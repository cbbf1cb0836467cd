package com.torvevio.platform.core.service.invoke;

/**
 * 链处理逻辑规范
 */
public interface HandleChain {

    /**
     * 责任链处理逻辑
     * @param context 请求调用上下文
     * @param chainLogic 责任链控制逻辑
     * @throws InvokeProxyException
     */
    void doHandle(InvokeProxyContext context, ChainLogic chainLogic) throws InvokeProxyException;

    /** 责任链处理过程中的逻辑控制 */
    enum ChainLogic {
        /** 正常处理 */
        CONTINUE,
        /** 跳过剩余request节点，直接跳转至response链处理，
         * response链在执行时，需要根据上下文信息执行异常处理 */
        BREAK;
    }
}
