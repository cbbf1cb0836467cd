/*
 * Builds and fronts a chain run. Build collects request and response nodes, a class loader and
 * optional params, then wires a DefaultHandleChain and one new InvokeProxyContext that the proxy
 * and the chain share. doHandle(Map) hands the caller's params to that context, starts the chain
 * with CONTINUE, and returns the context's result after the nested chain unwinds. The
 * HandleChain-signature doHandle always throws, so a run can only start through the map overload.
 */
package com.torvevio.platform.core.service.invoke;

import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.Validate;

/**
 * 描述：请求调用代理操作，附带操作上下文，可按照处理环节定义filter（注册时需要注意filter执行的顺序，是链式过程）。 正常处理
 * 请求：需要同时提供request filter && response filer 集合，request filter在正序进行处理，response
 * filter在正常执行完request filter后依次处理，若中间出现异常时，通过InvokeProxyContext.isException()判断
 */
public class InvokeProxy implements HandleChain {
	private HandleChain targetHandleChain;
	/**
	 * The same instance is given to the chain through setInvokeProxyContext, so whatever the nodes
	 * store in it is readable here.
	 */
	private InvokeProxyContext invokeProxyContext;

	/**
	 * 链请求执行操作
	 * @param params 操作参数，操作执行时，可以从该参数中获取请求入参信息与返回信息
	 * @return 返回前台返回信息
	 * @throws InvokeProxyException
	 */
	public Object doHandle(Map<String, Object> params) throws InvokeProxyException {
		// A proxy made with new instead of Build has both fields null, and these checks then throw
		// NullPointerException.
		Validate.notNull(this.targetHandleChain, "错误的代理目标，请检查!!");
		Validate.notNull(this.invokeProxyContext, "错误的上下文信息，请检查!!");
		
		this.invokeProxyContext.setChainParams(params);

		// Every request and response node runs nested inside this call, so by the time it returns
		// the response nodes have finished; if it throws, no result is returned.
		this.targetHandleChain.doHandle(this.invokeProxyContext, ChainLogic.CONTINUE);
		return this.invokeProxyContext.getResult();
	}
	
	/**
	 * 不允许直接调用的方法
	 */
	@Override
	public void doHandle(InvokeProxyContext context, ChainLogic chainLogic) throws InvokeProxyException {
		// Throws IllegalArgumentException whatever the arguments are.
		throw new IllegalArgumentException("不允许在服务过程代理器中直接调用doHandle(invokeProxyContext, ChainLogic)方法;");
	}

	/**
	 * 调用代理器构建类
	 *
	 */
	public static class Build {
		/**
		 * LinkedList keeps registration order, and that order is the execution order.
		 */
		private List<InvokeRequestHandle> invokeRequestHandles = new LinkedList<InvokeRequestHandle>();
		private List<InvokeResponseHandle> invokeResponseHandles = new LinkedList<InvokeResponseHandle>();
		private Class<? extends HandleChain> targetChainType;
		private ClassLoader classLoader;
		private Map<String, Object> params = new HashMap<String, Object>();

		/**
		 * @param responses
		 * @description 用于构建调用器时指定InvokeResponseHandle
		 */
		public Build addInvokeResponseFilter(InvokeResponseHandle... responses) {
			// Nodes are added in argument order across repeated calls; a null element is added as
			// it is.
			Arrays.stream(responses).forEach(filter -> {
				this.invokeResponseHandles.add(filter);
			});
			return this;
		}

		/**
		 * @param requests
		 * @description 用于构建调用器时指定InvokeRequestHandle
		 */
		public Build addInvokeRequestFilter(InvokeRequestHandle... requests) {
			Arrays.stream(requests).forEach(filter -> {
				this.invokeRequestHandles.add(filter);
			});
			return this;
		}

		/**
		 * @param targetChainType
		 * @description 用于构建调用器时指定链处理器，详见doHandle方法
		 */
		public Build setTargetHandleChain(Class<? extends HandleChain> targetChainType) {
			// Null is allowed here, and build() then falls back to DefaultHandleChain.
			this.targetChainType = targetChainType;
			return this;
		}

		/**
		 * @param classLoader
		 * @description 用于构建调用器时指定类加载器
		 */
		public Build addClassLoader(ClassLoader classLoader) {
			this.classLoader = classLoader;
			return this;
		}

		/**
		 * @param key
		 * @param value
		 * @description 添加请求链中需要使用到的一些内部变量参数，以供链执行过程中使用
		 */
		public Build addChainParam(String key, Object value) {
			// A blank key or a null value is ignored without error; a repeated key replaces the
			// earlier value.
			if (StringUtils.isBlank(key) || value == null) {
				return this;
			}
			this.params.put(key, value);
			return this;
		}

		/**
		 * @return InvokeProxy
		 * @description 构造InvokeProxy
		 */
		public InvokeProxy build() {
			/**
			 * 非空校验
			 */ 
			Validate.isTrue((this.invokeRequestHandles != null && !this.invokeRequestHandles.isEmpty()), "调用器构建时，至少要有一个请求处理节点（InvokeRequestFilter）");
			Validate.isTrue((this.invokeResponseHandles != null && !this.invokeResponseHandles.isEmpty()), "调用器构建时，至少要有一个响应处理节点（InvokeResponseFilter）");
			Validate.notNull(this.classLoader, "调用器构建时，需要指定处理器内部加载class时，使用的类加载器");

			if (this.targetChainType == null) {
				this.targetChainType = DefaultHandleChain.class;
			}
			// The only wiring branch below handles DefaultHandleChain, so any other type leaves
			// handleChain null and fails at the later notNull check.
			Validate.isTrue((this.targetChainType != InvokeProxy.class), "具体处理链管理器不能指定为InvokeProxy.class");

			HandleChain handleChain = null;
			InvokeProxyContext invokeProxyContext = null;
			/**
			 * 加载时，处理内部参数
			 */
			if (this.targetChainType == DefaultHandleChain.class) {
				DefaultHandleChain defaultHandleChain = new DefaultHandleChain();
				defaultHandleChain.setInvokeRequestHandles(this.invokeRequestHandles);
				defaultHandleChain.setInvokeResponseHandles(this.invokeResponseHandles);
				invokeProxyContext = new InvokeProxyContext();
				invokeProxyContext.setClassLoader(this.classLoader);
				// Build-time params reach the context only when at least one was added.
				if (this.params != null && !this.params.isEmpty() ) {
					invokeProxyContext.setChainParams(this.params);
				} 
				defaultHandleChain.setInvokeProxyContext(invokeProxyContext);

				handleChain = defaultHandleChain;
			}

			// For example, setTargetHandleChain with any class other than DefaultHandleChain ends
			// here with NullPointerException.
			Validate.notNull(handleChain, "未匹配的HandleChain实现类");

			InvokeProxy invokeProxy = new InvokeProxy();
			invokeProxy.targetHandleChain = handleChain;
			invokeProxy.invokeProxyContext = invokeProxyContext;

			return invokeProxy;
		}
	}
}
