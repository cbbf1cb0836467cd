/*
 * Request handle that stores the current time as the Date chain parameter '_timerRecord' and then
 * passes control to the next handle.
 */
package com.torvevio.platform.core.service.invoke.handle.request;

import com.torvevio.platform.core.service.invoke.HandleChain;
import com.torvevio.platform.core.service.invoke.InvokeProxyContext;
import com.torvevio.platform.core.service.invoke.InvokeProxyException;
import com.torvevio.platform.core.service.invoke.InvokeRequestHandle;

import java.util.Date;

import org.springframework.stereotype.Component;

/**
 * 记录调用开始时间（链内参数"_timerRecord"）
 */
@Component("TimerRecordHandle")
public class TimerRecordHandle implements InvokeRequestHandle {
    @Override
    public void doHandle(InvokeProxyContext context, HandleChain chain) throws InvokeProxyException {
        // Set before continuing so that every handle after this one can read the start time from
        // the context.
        context.setChainParam("_timerRecord", new Date());
        chain.doHandle(context, HandleChain.ChainLogic.CONTINUE);
    }
}
