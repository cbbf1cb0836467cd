/*
 * No-op response handle: it declines exception handling by returning false and otherwise just
 * forwards the context down the chain with CONTINUE.
 */
package com.torvevio.platform.core.service.invoke.handle.response;

import com.torvevio.platform.core.service.invoke.HandleChain;
import com.torvevio.platform.core.service.invoke.InvokeProxyContext;
import com.torvevio.platform.core.service.invoke.InvokeProxyException;
import com.torvevio.platform.core.service.invoke.InvokeResponseHandle;

import org.springframework.stereotype.Component;

/**
 * 不做任何处理的响应节点（调用代理至少需要一个响应节点），出现异常时不参与处理
 */
@Component("DefaultResponseHandle")
public class DefaultResponseHandle implements InvokeResponseHandle {
  @Override
  public boolean handleException(InvokeProxyContext context) {
    return false;
  }

  @Override
  public void doHandle(InvokeProxyContext context, HandleChain chain) throws InvokeProxyException {
    // Leaves the context and its result untouched; the only effect is handing control onward.
    chain.doHandle(context, HandleChain.ChainLogic.CONTINUE);
  }
}
