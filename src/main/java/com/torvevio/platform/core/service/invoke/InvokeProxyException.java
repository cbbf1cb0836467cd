package com.torvevio.platform.core.service.invoke;

/**
 * 调用代理处理链上出现的异常，携带出现异常时的调用上下文
 */
public class InvokeProxyException extends Exception {
  private static final long serialVersionUID = -2215367358421370455L;

  private final transient InvokeProxyContext context;

  public InvokeProxyException(InvokeProxyContext context, String message) {
    super(message);
    this.context = context;
  }

  public InvokeProxyException(InvokeProxyContext context, Exception cause) {
    super(cause == null ? null : cause.getMessage(), cause);
    this.context = context;
  }

  public InvokeProxyContext getContext() {
    return context;
  }
}
