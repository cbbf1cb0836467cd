/*
 * Runs request nodes and then response nodes by recursion: each node gets this chain and calls
 * doHandle again to pass control on, so later nodes run nested inside earlier ones. Two indexes,
 * shared across these nested calls, record which request and which response node comes next; each
 * call consumes at most one node. A failure in a request node, or one rethrown from a response
 * node, sends control to the remaining response nodes. While the context reports an exception,
 * response nodes whose handleException returns false are skipped. All three setters must run
 * before doHandle, as its checks require.
 */
package com.torvevio.platform.core.service.invoke;

import java.util.List;

import org.apache.commons.lang3.Validate;

/**
 * 先处理request链上每个节点，若正常运行至chain尽头时，开始依次处理response链上每个节点，默认为父子关系（嵌套关系），
 * 若子节点在处理过程中失败，则父节点可以处理异常（通过handleException(InvokeProxyContext)判断状态）。
 */
public class DefaultHandleChain extends AbstractHandleChain implements HandleChain {
    /** 父节点:request请求链 */
    private List<InvokeRequestHandle> currentInvokeRequestHandles;

    /** 子节点：response响应链 */
    private List<InvokeResponseHandle> currentInvokeResponseHandles;

    /** 请求上下文，贯穿责任链 */
    private InvokeProxyContext invokeProxyContext;

    /** 记录当前请求栈位置 */
    private int currentRequestIndex = 0;

    /** 记录当前响应栈位置 */
    private int currentResponseIndex = 0;

    public DefaultHandleChain() {
        super();
    }

    @Override
    public void doHandle(InvokeProxyContext context, ChainLogic chainLogic) throws InvokeProxyException {
        // The setters are package-private, so these checks catch a chain that InvokeProxy.Build
        // did not wire; notNull throws NullPointerException and isTrue throws
        // IllegalArgumentException.
        Validate.notNull(this.invokeProxyContext, "调用过程上下文对象不能为空!!");
        Validate.notNull(this.currentInvokeRequestHandles, "未发现任何request请求连处理节点，请检查!!");
        Validate.isTrue(!this.currentInvokeRequestHandles.isEmpty(), "未发现任何request请求连处理节点，请检查!!");
        Validate.notNull(this.currentInvokeResponseHandles, "未发现任何response请求连处理节点，请检查!!");
        Validate.isTrue(!this.currentInvokeResponseHandles.isEmpty(), "未发现任何response请求连处理节点，请检查!!");

        int maxRequestHandlesSize = this.currentInvokeRequestHandles.size();
        int maxResponseHandlesSize = this.currentInvokeResponseHandles.size();
        // The innermost call of a run lands here. With request nodes A, B and response nodes X, Y,
        // the calls go A, B, X, Y, and the fifth call finds both indexes at their ends.
        if (this.currentRequestIndex >= maxRequestHandlesSize && this.currentResponseIndex >= maxResponseHandlesSize) {
            this.throwException(context);
            return;
        } else if (this.currentRequestIndex < maxRequestHandlesSize && chainLogic == ChainLogic.CONTINUE) {
            /** 正常处理request父节点 */
            InvokeRequestHandle currentHandle = this.currentInvokeRequestHandles.get(this.currentRequestIndex++);
            try {
                // The node is expected to call back into this chain, so every later node runs
                // inside this call.
                currentHandle.doHandle(this.invokeProxyContext, this);
            } catch (Exception e) {
                buildException(this.invokeProxyContext, e);
                // Moving the request index to the end makes the recursive call enter the response
                // branch. A failure rethrown from a response node also arrives here, and the chain
                // then resumes from the next response node.
                this.currentRequestIndex = maxRequestHandlesSize;
                this.doHandle(this.invokeProxyContext, ChainLogic.CONTINUE);
            }
            this.throwException(context);
            return;
        } else if (this.currentRequestIndex < maxRequestHandlesSize && chainLogic == ChainLogic.BREAK) {
            /** 跳过request请求链剩余节点，直接跳转至response链处理 */
            this.currentRequestIndex = maxRequestHandlesSize;
            this.doHandle(this.invokeProxyContext, ChainLogic.CONTINUE);
            this.throwException(context);
            return;
        } else if (this.currentResponseIndex < maxResponseHandlesSize && this.currentRequestIndex >= maxRequestHandlesSize
            && chainLogic == ChainLogic.CONTINUE) {
            /** request请求链处理后，依次处理response链 */
            InvokeResponseHandle currentHandle = this.currentInvokeResponseHandles.get(this.currentResponseIndex++);
            if (this.invokeProxyContext.isException() && currentHandle.handleException(this.invokeProxyContext)) {
                /** request请求出现异常时，仍然需要处理response链，若该节点能够处理异常，该节点仍然纳入处理环节，并处理异常 */
                currentHandle.doHandle(this.invokeProxyContext, this);
                this.throwException(context);
                return;
            } else if (this.invokeProxyContext.isException() && !currentHandle.handleException(this.invokeProxyContext)) {
                /** request请求出现异常时，若该节点不能处理异常，需要将该节点直接跳过，继续处理后续节点 */
                this.doHandle(context, chainLogic);
                this.throwException(context);
                return;
            } else {
                try {
                    /** 做正常response回归处理 */
                    currentHandle.doHandle(this.invokeProxyContext, this);
                } catch (Exception e) {
                    this.buildException(this.invokeProxyContext, e);
                    // The failure reaches the catch of the enclosing request node, which goes on
                    // with the remaining response nodes; only those that handle errors run.
                    throw new InvokeProxyException(this.invokeProxyContext, e);
                }
            }
        }
        // Also reached when BREAK arrives after all request nodes have run, since no branch
        // matches that case.
        this.throwException(context);
    }

    /**
     * Stored by reference, and InvokeProxy.Build passes its own lists here.
     */
    void setInvokeRequestHandles(List<InvokeRequestHandle> currentInvokeRequestHandles) {
        this.currentInvokeRequestHandles = currentInvokeRequestHandles;
    }

    void setInvokeResponseHandles(List<InvokeResponseHandle> currentInvokeResponseHandles) {
        this.currentInvokeResponseHandles = currentInvokeResponseHandles;
    }

    void setInvokeProxyContext(InvokeProxyContext invokeProxyContext) {
        this.invokeProxyContext = invokeProxyContext;
    }
}
