/*
 * Request node that requires a logged-in Spring Security user. It reads the current
 * Authentication, fails if it is missing or has a blank name, stores the name in the context under
 * "principal", and passes control on with CONTINUE.
 */
package com.torvevio.platform.core.service.invoke.handle.request;

import com.torvevio.platform.core.service.invoke.HandleChain;
import com.torvevio.platform.core.service.invoke.InvokeProxyContext;
import com.torvevio.platform.core.service.invoke.InvokeProxyException;
import com.torvevio.platform.core.service.invoke.InvokeRequestHandle;

import org.apache.commons.lang3.Validate;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.context.SecurityContext;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.stereotype.Component;

/**
 * 用户登录合法性校验
 */
@Component("PrincipalHandle")
public class PrincipalHandle implements InvokeRequestHandle {
    /**
     * 校验用户是否具有访问权限
     *
     * @param chain
     */
    @Override
    public void doHandle(InvokeProxyContext context, HandleChain chain) throws InvokeProxyException {
        // By default SecurityContextHolder keeps the context per thread, so the chain must run on
        // the request's thread.
        SecurityContext securityContext = SecurityContextHolder.getContext();
        Validate.notNull(securityContext, "未发现任何用户权限信息!!");
        // 获取当前操作人员信息并做非空校验
        Authentication authentication = securityContext.getAuthentication();
        Validate.notNull(authentication, "未发现任何用户登录信息!!");
        String userName = authentication.getName();
        // A failed check throws from the node, and DefaultHandleChain's catch then routes control
        // to the response nodes.
        Validate.notBlank(userName, "非法的访问 ， 操作者权限信息或已过期!!");
        context.setChainParam("principal", userName);
        // Later nodes run nested inside this call, so they can read "principal".
        chain.doHandle(context, HandleChain.ChainLogic.CONTINUE);
    }
}
