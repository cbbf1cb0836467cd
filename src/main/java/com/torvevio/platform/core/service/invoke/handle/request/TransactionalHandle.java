/*
 * Request node that runs the rest of the chain inside a transaction. Later request nodes and
 * response nodes all run nested within its doHandle.
 */
package com.torvevio.platform.core.service.invoke.handle.request;

import com.torvevio.platform.core.service.invoke.HandleChain;
import com.torvevio.platform.core.service.invoke.InvokeProxyContext;
import com.torvevio.platform.core.service.invoke.InvokeProxyException;
import com.torvevio.platform.core.service.invoke.InvokeRequestHandle;

import javax.transaction.Transactional;

import org.springframework.stereotype.Component;

/**
 * 在事务中继续执行后续处理链，出现异常时回滚
 */
@Component("TransactionalHandle")
public class TransactionalHandle implements InvokeRequestHandle {
    @Override
    @Transactional(rollbackOn = Exception.class)
    public void doHandle(InvokeProxyContext context, HandleChain chain) throws InvokeProxyException {
        // rollbackOn = Exception.class makes checked exceptions that leave this method roll back
        // too, not only runtime ones.
        chain.doHandle(context, HandleChain.ChainLogic.CONTINUE);
    }
}
