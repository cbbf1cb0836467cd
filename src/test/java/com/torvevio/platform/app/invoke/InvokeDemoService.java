/*
 * Declares three service methods, each tagged with a dotted service name, a description and a READ
 * or WRITE scope, and callers in ServicableMethodTest reach them by that name. Arguments that
 * carry a parameter name are filled from request values of that name. The Principal, Pageable and
 * InvokeParams arguments have no name and are still supplied to read.
 */
package com.torvevio.platform.app.invoke;

import com.torvevio.platform.core.annotations.NebulaServiceMethod;
import com.torvevio.platform.core.annotations.NebulaServiceMethod.ScopeType;
import com.torvevio.platform.core.annotations.ServiceMethodParam;
import com.torvevio.platform.core.service.invoke.model.InvokeParams;

import java.security.Principal;
import java.util.Date;

import org.springframework.data.domain.Pageable;
import org.springframework.lang.Nullable;

/** Test service interface whose annotated methods the start-up scan exposes as serviceable methods. */
public interface InvokeDemoService {

  /**
   * The only READ method. The search reports all five of its parameters as properties.
   */
  @NebulaServiceMethod(name = "invoke.demo.read", desc = "invoke demo read", scope = ScopeType.READ)
  String read(@ServiceMethodParam(name = "id") Long id, @ServiceMethodParam(name = "at") Date at, Principal principal,
      Pageable pageable, InvokeParams conditions);

  @NebulaServiceMethod(name = "invoke.demo.write", desc = "invoke demo write", scope = ScopeType.WRITE)
  String write(@Nullable @ServiceMethodParam(name = "code") String code, Principal principal);

  /**
   * Has no parameters, so it is invoked with no arguments.
   */
  @NebulaServiceMethod(name = "invoke.demo.ping", desc = "invoke demo ping", scope = ScopeType.WRITE)
  void ping();
}
