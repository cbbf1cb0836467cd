package com.torvevio.platform.core.service.script.handle;

import com.torvevio.platform.core.service.ScriptService;
import com.torvevio.platform.core.service.invoke.HandleChain;
import com.torvevio.platform.core.service.invoke.InvokeProxyContext;
import com.torvevio.platform.core.service.invoke.InvokeProxyException;
import com.torvevio.platform.core.service.invoke.InvokeRequestHandle;
import com.torvevio.platform.core.service.script.model.ScriptInputParamsModel;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.Validate;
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
    Validate.notNull(model, "执行groovy脚本时，未发现脚本参数scriptInputParamsModel!!");
    Validate.notEmpty(model.getScriptIds(), "脚本id不能为空！");
    Map<String, Object> result = null;
    for (String scriptId : model.getScriptIds()) {
      Map<String, Object> params = model.getParams() == null ? new HashMap<String, Object>() : new HashMap<String, Object>(model.getParams());
      result = this.scriptService.invoke(scriptId, params);
    }
    context.setResult(result);
    chain.doHandle(context, HandleChain.ChainLogic.CONTINUE);
  }
}
