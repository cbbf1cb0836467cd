/*
 * Checked exception thrown along the invoke chain; both constructors accept the context but keep
 * only the message and, in the second, the cause.
 */
package com.torvevio.platform.core.service.invoke;

/**
 * 调用代理处理链上出现的异常
 */
public class InvokeProxyException extends Exception {
    private static final long serialVersionUID = -2215367358421370455L;

    public InvokeProxyException(InvokeProxyContext context, String message) {
        super(message);
    }

    public InvokeProxyException(InvokeProxyContext context, Exception cause) {
        // The message is copied from the cause, so a cause without a message yields a null message
        // here.
        super(cause.getMessage(), cause);
    }
}
