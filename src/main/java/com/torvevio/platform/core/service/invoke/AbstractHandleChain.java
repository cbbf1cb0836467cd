/*
 * Shared error handling for chain handles: buildException records the first failure's message on
 * the context, and throwException turns that recorded state into an InvokeProxyException after
 * each step.
 */
package com.torvevio.platform.core.service.invoke;

import java.lang.reflect.InvocationTargetException;

/**
 * 处理链的公共部分：记录处理过程中出现的异常，并在异常出现后逐层向外抛出
 */
public abstract class AbstractHandleChain {

  /**
   * 将上下文标记为失败；只保留最先（最内层）出现的异常信息，外层节点再次传入的包装异常不覆盖它
   */
  protected void buildException(InvokeProxyContext context, Exception e) {
    if (context.isException()) {
      return;
    }
    Throwable root = e;
    // Unwraps reflection and chain wrappers to reach the exception that actually failed, e.g. an
    // InvocationTargetException around a NullPointerException yields the NullPointerException's
    // message; a null message falls back to the class name.
    while ((root instanceof InvokeProxyException || root instanceof InvocationTargetException) && root.getCause() != null) {
      root = root.getCause();
    }
    context.setException(true);
    String message = root.getMessage();
    context.setErrMsg(message == null ? root.getClass().getName() : message);
  }

  /**
   * 每一步处理之后调用：处理链出现过异常时抛出
   */
  protected void throwException(InvokeProxyContext context) throws InvokeProxyException {
    if (context.isException()) {
      throw new InvokeProxyException(context, context.getErrMsg());
    }
  }
}
