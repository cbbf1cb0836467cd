package com.torvevio.platform.core.service.init;

/**
 * 初始化接口
 *
 */
public interface InitProcessService {

   /**
    * 默认的排序号，为了保证所有实现了 InitProcessService 接口的实现类，均在这个
    * 接口的排序号之后。这是一种类似于保证项目启动过程中，某种拦截器一定是启动最后
    * 或者是启动最先被执行的方法
    */
   public static final int DEFAULT_SORT = Integer.MAX_VALUE;

   /**
    * 排序号的大小，这个数据在低的会被先执行，在高的后执行
    * 
    * @return
    */
   default public int sort() {
      // Integer.MAX_VALUE puts implementations that do not override sort() after all others.
      return DEFAULT_SORT;
   }
   
   /**
    * 是否执行当前初始器
    * 
    * @return
    */
   boolean doProcess();
   
   /**
    * 是否抛出异常，不一定所有的 {@link InitProcessService} 都适合接续执行下一个 {@link InitProcessService} 的
    * {@link InitProcessService#init()} 方法，例如对于系统初始化而言，需要执行的步骤是非常依赖于先行条件的，这种情况下，
    * 就会对这个方法进行返回为 true 的操作，这样假设出现执行异常，则会放弃接下来的所有的 {@link InitProcessService#init()} 的执行
    * 
    * @return 默认为 false
    */
   default public boolean stopOnException() {
      // With false, an exception in init() still lets the following initializers run.
      return false;
   }

   /**
    * 主要执行类
    */
   void init();

}
