/*
 * Request handle that reads a ScriptInputParamsModel from the chain parameter
 * 'scriptInputParamsModel' and runs each listed script through ScriptService with the same params
 * map. It stores the last script's result map as the context result and then continues the chain.
 */
package com.torvevio.platform.core.service.script.handle;

import com.torvevio.platform.core.service.ScriptService;
import com.torvevio.platform.core.service.invoke.HandleChain;
import com.torvevio.platform.core.service.invoke.InvokeProxyContext;
import com.torvevio.platform.core.service.invoke.InvokeProxyException;
import com.torvevio.platform.core.service.invoke.InvokeRequestHandle;
import com.torvevio.platform.core.service.script.model.ScriptInputParamsModel;

import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * 按ScriptInputParamsModel中的脚本编号依次执行groovy脚本，最后一个脚本的执行结果作为调用结果
 */
@Component("GroovyScriptInvokeHandle")
public class GroovyScriptInvokeHandle implements InvokeRequestHandle {
  @Autowired
  private ScriptService scriptService;

  @Override
  public void doHandle(InvokeProxyContext context, HandleChain chain) throws InvokeProxyException {
    ScriptInputParamsModel model = (ScriptInputParamsModel) context.getChainParam("scriptInputParamsModel");
    Map<String, Object> result = null;
    for (String scriptId : model.getScriptIds()) {
      // Each result overwrites the previous one, so with ids [a, b] only b's result reaches the
      // context, and an empty list leaves the result null; every script receives the same map
      // instance.
      result = this.scriptService.invoke(scriptId, model.getParams());
    }
    context.setResult(result);
    chain.doHandle(context, HandleChain.ChainLogic.CONTINUE);
  }
}
