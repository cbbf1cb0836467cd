/*
 * Manages dynamic scheduled tasks that are stored in the repository, scoped by the
 * spring.application.name value, and runs them on a shared ThreadPoolTaskScheduler. loading()
 * links stored state to running work: it schedules each valid, unpaused task as a DynamicTask and
 * records its future in taskMapping. It also cancels the futures of tasks that are now disabled,
 * paused or past their validity time. interrupt() and start() only change stored flags, so their
 * effect on running work appears at the next loading() call, while unloading() cancels every
 * tracked future at once. create() and update() persist a task together with a groovy script named
 * after its task code, and updateExsitReflexTasks() reconciles a caller-supplied task list with
 * the stored tasks of invokeType 2.
 */
package com.torvevio.platform.core.service.scheduler;

import com.torvevio.platform.core.common.PlatformContext;
import com.torvevio.platform.core.entity.DynamicTaskSchedulerEntity;
import com.torvevio.platform.core.entity.ScriptEntity;
import com.torvevio.platform.core.entity.UserEntity;
import com.torvevio.platform.core.repository.DynamicTaskSchedulerRepository;
import com.torvevio.platform.core.service.DynamicTaskSchedulerLogService;
import com.torvevio.platform.core.service.DynamicTaskSchedulerService;
import com.torvevio.platform.core.service.NebulaToolkitService;
import com.torvevio.platform.core.service.ScriptService;
import com.torvevio.platform.rbac.server.service.UserService;
import com.torvevio.platform.rbac.server.vo.UserVo;
import com.google.common.collect.Sets;

import java.security.Principal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ScheduledFuture;
import java.util.stream.Collectors;

import javax.transaction.Transactional;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.Validate;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.ApplicationContext;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageRequest;
import org.springframework.data.domain.Pageable;
import org.springframework.scheduling.concurrent.ThreadPoolTaskScheduler;
import org.springframework.scheduling.support.CronTrigger;
import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;

/**
 * <p>
 * groovy动态定时任务主表 服务实现类
 * </p>
 *
 */
@Service("DynamicTaskSchedulerServiceImpl")
public class DynamicTaskSchedulerServiceImpl implements DynamicTaskSchedulerService {

  /**
   * Executor that receives every DynamicTask; the futures it returns are what taskMapping tracks
   * and what cancel(true) interrupts.
   */
  @Autowired
  @Qualifier("platform_dynamicTaskScheduler")
  private ThreadPoolTaskScheduler threadPoolTaskScheduler;
  @Autowired
  private DynamicTaskSchedulerRepository dynamicTaskSchedulerRepository;
  @Autowired
  private ApplicationContext applicationContext;
  @Autowired
  private NebulaToolkitService nebulaToolkitService;
  @Autowired
  private ScriptService scriptService;
  @Autowired
  private UserService userService;
  @Autowired
  private DynamicTaskSchedulerLogService dynamicTaskSchedulerLogService;
  @Autowired
  private PlatformContext platformContext;
  /**
   * Scopes most repository lookups and updates in this class, and falls back to "default" when the
   * property is absent.
   */
  @Value("${spring.application.name:default}")
  private String applicationName;

  /**
   * In-memory record of what this instance has scheduled, keyed by task code. loading() treats a
   * present key as already scheduled, so a stale entry blocks rescheduling and a missing entry for
   * a live future leads to a second schedule. The map is not persisted, so it starts empty with
   * each new instance.
   */
  private Map<String/* taskCode */, ScheduledFuture<?>/* ScheduledFuture */> taskMapping = new ConcurrentHashMap<String, ScheduledFuture<?>>();

  private final static String ERROR_MESS = "周期性任务执行表单式,填入值超过了限定长度(32)，请检查!";
  private final static String ERROR_MESS_CHARSET = "周期性表单时的中文,填入值超过了限定长度(256)，请检查!";

  /**
   * Only marks the task as paused (workingStatus 1) in storage. Its future keeps running until
   * loading() reaches its cleanup pass, which cancels tasks with that status.
   */
  @Override
  @Transactional
  public void interrupt(String taskCode) {
    Validate.notBlank(taskCode, "停止动态任务时，必须指定任务编号");
    // 根据任务编号去查询动态任务信息
    DynamicTaskSchedulerEntity current = this.dynamicTaskSchedulerRepository.findByTaskCodeAndApplicationName(taskCode, this.applicationName);
    Validate.notNull(current, "未发现任务编号对应的任务信息，请检查!!");
    //更改为已被暂停
    current.setWorkingStatus(1);
    this.dynamicTaskSchedulerRepository.save(current);
  }

  /**
   * Sets workingStatus 0 and tstatus 1 together because loading() schedules only tasks with
   * tstatus 1 and workingStatus 0 or 2, and cancels any with tstatus 0 or workingStatus 1.
   * Clearing just one flag could leave the task excluded.
   */
  @Override
  @Transactional
  public void start(String taskCode) {
    Validate.notBlank(taskCode, "停止动态任务时，必须指定任务编号");
    // 根据任务编号去查询动态任务信息
    DynamicTaskSchedulerEntity current = this.dynamicTaskSchedulerRepository.findByTaskCodeAndApplicationName(taskCode, this.applicationName);
    Validate.notNull(current, "未发现任务编号对应的任务信息，请检查!!");
    // 重新启用任务
    current.setWorkingStatus(0);
    current.setTstatus(1);
    dynamicTaskSchedulerRepository.save(current);
  }

  /**
   * Runs in two passes: the first schedules each eligible task that is not yet mapped, and the
   * second cancels and unmaps tasks the repository reports as disabled or paused. A task with no
   * usable timing or an unknown task type throws, which ends the loop before the remaining tasks
   * and both batch updates.
   */
  @Override
  @Transactional
  public void loading() {
    // Working statuses 0 and 2 are both eligible, so a task flagged by updateRunningByTaskCode in
    // an earlier call is returned again and, when already mapped, is only counted as running.
    int[] workingStatuses = new int[] {0, 2};
    // 查询当前有效且未被暂停的任务
    Set<DynamicTaskSchedulerEntity> tasks = this.dynamicTaskSchedulerRepository.findByTstatusAndWorkingStatusAndApplicationName(1, workingStatuses, this.applicationName);
    // 判定当前的时间是否已经超过了指定任务的结束时间，如果超过了结束时间，则判定为无效任务
    List<String> runningTaskCodes = new ArrayList(100);
    List<String> invalidTaskCodes = new ArrayList(100);
    if (!CollectionUtils.isEmpty(tasks)) {
      Date currentTime = new Date();
      for (DynamicTaskSchedulerEntity task : tasks) {
        // 当前任务的编号
        String taskCode = task.getTaskCode();
        // 判定是否超过结束时间
        Date validityTime = task.getValidityTime();
        // A null validityTime means no end. Example: with validityTime 10:00 and now 10:05, the
        // task is expired, so any existing future is cancelled and the code goes to the invalid
        // batch instead of being scheduled.
        if (validityTime != null && validityTime.getTime() < currentTime.getTime()) {
          ScheduledFuture<?> scheduledFuture = this.taskMapping.get(taskCode);
          if (scheduledFuture != null) {// 已超出终止日期，终止该任务
            scheduledFuture.cancel(true);
            taskMapping.remove(taskCode);
          }
          // 加入无效任务集合，等待集中进行批量处理
          invalidTaskCodes.add(taskCode);
          continue;
        } else if (this.taskMapping.get(taskCode) != null) {// 当前任务已经包含在计划内，不需要重复加入
          runningTaskCodes.add(taskCode);
          continue;
        }
        // 任务类型：一个对象只能是一次性任务，或者说是周期性任务，或者两者都不妥，是一个错误的任务
        DynamicTaskSchedulerEntity currentTask = this.nebulaToolkitService.copyObjectByWhiteList(task, DynamicTaskSchedulerEntity.class, LinkedHashSet.class, LinkedList.class, "script");
        DynamicTask dynamicTask = new DynamicTask(currentTask, this.applicationContext);
        // A one-off task uses executePoint when it is set; only when it is null does the cron
        // expression drive the task. createValidation requires executePoint for type 1, so the
        // cron branch serves rows stored without that validation.
        if (task.getTaskType() == 1) {// 是一个一次性任务
          // 一次性任务，要么时间节点执行，要么Cron表达式执行
          Date executePoint = task.getExecutePoint();// 一次性任务指定的执行时间
          String cronExpression = task.getExecuteExpression();// 周期性任务的cron表达式
          Validate.isTrue(executePoint != null || !StringUtils.isBlank(cronExpression), "指定任务[%s]是一个一次性任务，但是却没有指定任务执行时间，请检查", task.getTaskCode());
          ScheduledFuture<?> scheduledFuture = null;
          if (executePoint != null) {// 使用时间点进行执行
            scheduledFuture = this.threadPoolTaskScheduler.schedule(dynamicTask, executePoint);
          } else {// 使用Cron表达式进行执行
            // CronTrigger rejects a malformed expression with IllegalArgumentException, which also
            // ends this loading() run.
            CronTrigger cronTrigger = new CronTrigger(cronExpression);
            scheduledFuture = this.threadPoolTaskScheduler.schedule(dynamicTask, cronTrigger);
          }
          this.taskMapping.put(taskCode, scheduledFuture);
          runningTaskCodes.add(taskCode);
        } else if (task.getTaskType() == 2) {// 是一个周期性任务
          String cronExpression = task.getExecuteExpression();// 周期性任务的cron表达式
          // 周期性任务单独执行
          Validate.isTrue(StringUtils.isNotBlank(cronExpression), "指定动态任务[%s]是一个周期性任务，但是却没有指定有效的corn表达式，请检查", task.getTaskCode());
          CronTrigger cronTrigger = new CronTrigger(cronExpression);
          ScheduledFuture<?> scheduledFuture = this.threadPoolTaskScheduler.schedule(dynamicTask, cronTrigger);
          this.taskMapping.put(taskCode, scheduledFuture);
          runningTaskCodes.add(taskCode);
        } else {// 这就是一个错误的任务类型
          throw new IllegalArgumentException("错误的动态任务类型[" + task.getTaskCode() + "]，请检查");
        }
      }
    }
    // 批量处理一次性已经过时的任务，或者已经处于运行中的任务
    if (!invalidTaskCodes.isEmpty()) {
      // Each list is written in a single repository call after the loop rather than one call per
      // task.
      this.dynamicTaskSchedulerRepository.updateInvalidByTaskCode(invalidTaskCodes.toArray(new String[0]), this.applicationName);
    }
    if (!runningTaskCodes.isEmpty()) {
      this.dynamicTaskSchedulerRepository.updateRunningByTaskCode(runningTaskCodes.toArray(new String[0]), this.applicationName);
    }
    // 对当前的Job重新进行汇总，清理当前应该进行管理的Job集合，防止出现一次性任务已经执行完毕，但是却没有被清除的情况
    Set<DynamicTaskSchedulerEntity> statusTasks = this.dynamicTaskSchedulerRepository.findByTstatusAndApplicationName(0, this.applicationName);
    // The empty-set default lets the paused tasks below be added even when no task has tstatus 0.
    if (CollectionUtils.isEmpty(statusTasks)) {
      statusTasks = new HashSet<>();
    }
    // 查询已暂停的任务
    Set<DynamicTaskSchedulerEntity> invalidTasks = this.dynamicTaskSchedulerRepository.findByWorkingStatusAndApplicationName(new int[] {1}, this.applicationName);
    if (!CollectionUtils.isEmpty(invalidTasks)) {
      statusTasks.addAll(invalidTasks);
    }
    // 将无效任务从缓存中剔除
    for (DynamicTaskSchedulerEntity statusTask : statusTasks) {
      String invalidTaskCode = statusTask.getTaskCode();
      // remove returns a future only if this instance had scheduled the task. Tasks that were
      // never mapped here skip the cancel but still get the invalid update below.
      ScheduledFuture<?> scheduledFuture = this.taskMapping.remove(invalidTaskCode);
      if (scheduledFuture != null) {
        scheduledFuture.cancel(true);
      }
      // 任务存在时，将其更新为无效状态
      DynamicTaskSchedulerEntity cancelTask = this.findByTaskCode(invalidTaskCode);
      // findByTaskCode re-reads the row under the same applicationName; if the row no longer
      // exists, it returns null and no update is issued.
      if (cancelTask != null) {
        this.dynamicTaskSchedulerRepository.updateInvalidByTaskCode(new String[] {invalidTaskCode}, this.applicationName);
      }
    }
  }

  @Override
  public void unloading() {
    // Futures are cancelled with interruption; their entries are removed from taskMapping.
    if (this.taskMapping.isEmpty()) {
      return;
    }
    Collection<ScheduledFuture<?>> tasks = this.taskMapping.values();
    for (ScheduledFuture<?> task : tasks) {
      task.cancel(true);
    }
    // Clearing after cancelling means the next loading() finds no entries and schedules every
    // eligible task afresh.
    this.taskMapping.clear();
  }

  @Override
  @Transactional
  public DynamicTaskSchedulerEntity create(DynamicTaskSchedulerEntity task, String scriptContent, Principal principal) {
    Validate.notNull(task, "进行当前操作时，动态任务对象必须传入!!");
    /** 获取当前用户信息 */
    String userAccount = principal.getName();
    // Only the id of the looked-up user is copied into a fresh UserEntity, which serves as both
    // creator and modifier.
    UserVo uservo = this.userService.findByAccount(userAccount);
    // 修改时间与修改人与创建时间和人都是统一的
    UserEntity user = new UserEntity();
    user.setId(uservo.getId());
    // Audit fields are filled before createValidation because it requires createTime and
    // modifyTime to be non-null.
    Date currentTime = new Date();
    // 创建人与创建时间相关属性
    task.setCreateUser(user);
    task.setCreateTime(currentTime);
    // 修改人与修改时间相关属性
    task.setModifyUser(user);
    task.setModifyTime(currentTime);
    // 其他属性
    task.setTstatus(1);
    // New tasks start enabled (tstatus 1) and not paused (workingStatus 0), which makes them
    // eligible for the next loading(); invokeType 1 keeps them out of updateExsitReflexTasks,
    // which only compares invokeType 2.
    task.setWorkingStatus(0);
    task.setInvokeType(1);
    task.setApplicationName(this.applicationName);
    
    // Validation runs before the script is created, so a rejected task creates no script.
    this.createValidation(task);
    /** 创建脚本对象 */
    ScriptEntity script = new ScriptEntity();
    // The script name derives from the task code: taskCode "report_daily" gives
    // "dynamicTask_report_daily". update() later finds the script through the stored scriptName.
    String scriptName = "dynamicTask_" + task.getTaskCode();
    script.setLanguage("groovy");
    script.setName(scriptName);
    script = scriptService.create(script, scriptContent);

    task.setScriptName(scriptName);
    // findAll and findByConditions filter on projectName, while the scheduling methods filter on
    // applicationName.
    task.setProjectName(this.platformContext.getAppName());
    /** 保存信息 */
    this.dynamicTaskSchedulerRepository.save(task);
    return task;
  }

  /**
   * 进行创建信息时的验证
   * 
   * @param dynamicTaskSchedulerEntity
   */
  private void createValidation(DynamicTaskSchedulerEntity dynamicTaskSchedulerEntity) {
    // The id must be blank on input; setting it to null afterwards turns an empty or whitespace id
    // into null before the save.
    Validate.isTrue(StringUtils.isBlank(dynamicTaskSchedulerEntity.getId()), "添加信息时，当期信息的数据编号（主键）不能有值！");
    dynamicTaskSchedulerEntity.setId(null);

    Validate.notBlank(dynamicTaskSchedulerEntity.getTaskCode(), "任务唯一编号（只能由英文、数字、下杠构成）不能为空！");
    Validate.notBlank(dynamicTaskSchedulerEntity.getTaskDesc(), "任务中文说明不能为空！");
    Validate.notNull(dynamicTaskSchedulerEntity.getTaskType(), "任务类型不能为空！");
    Validate.notNull(dynamicTaskSchedulerEntity.getCreateTime(), "创建时间不能为空！");
    Validate.notNull(dynamicTaskSchedulerEntity.getModifyTime(), "最后修改时间不能为空！");
    // Limits are strict: a 127-character task code passes and a 128-character one fails. The null
    // branches never apply here because notBlank above has already rejected null.
    Validate.isTrue((dynamicTaskSchedulerEntity.getTaskCode() == null || dynamicTaskSchedulerEntity.getTaskCode().length() < 128), "任务唯一编号（只能由英文、数字、下杠构成）,填入值超过了限定长度(128)，请检查!");
    Validate.isTrue((dynamicTaskSchedulerEntity.getTaskDesc() == null || dynamicTaskSchedulerEntity.getTaskDesc().length() < 256), "任务中文说明,填入值超过了限定长度(256)，请检查!");

    Date currentTime = new Date();

    // Type 1 needs an executePoint strictly later than now, so a point equal to the current
    // millisecond fails. Type 2 needs a cron expression of at most 31 characters and a description
    // of at most 255.
    if (dynamicTaskSchedulerEntity.getTaskType() == 1) {
      Validate.notNull(dynamicTaskSchedulerEntity.getExecutePoint(), "一次性任务的开始时间必须填写");
      Validate.isTrue(dynamicTaskSchedulerEntity.getExecutePoint().getTime() > currentTime.getTime(), "一次性任务的开始时间，必须设定在当前时间点以后");
    } else if (dynamicTaskSchedulerEntity.getTaskType() == 2) {
      Validate.notBlank(dynamicTaskSchedulerEntity.getExecuteExpression(), "周期性任务必须给定有效的corn表达式!!");
      Validate.notBlank(dynamicTaskSchedulerEntity.getExpressionDesc(), "周期性任务必须传入corn表达式的中文描述!!");
      Validate.isTrue((dynamicTaskSchedulerEntity.getExecuteExpression() == null || dynamicTaskSchedulerEntity.getExecuteExpression().length() < 32), ERROR_MESS);
      Validate.isTrue((dynamicTaskSchedulerEntity.getExpressionDesc() == null || dynamicTaskSchedulerEntity.getExpressionDesc().length() < 256), ERROR_MESS_CHARSET);
    } else {
      throw new IllegalArgumentException("动态任务只能是一次性任务或者周期性任务，请检查!!");
    }

    // Task codes must be unique per applicationName, and this lookup enforces that on create.
    DynamicTaskSchedulerEntity currentDynamicTaskSchedulerEntity = this.dynamicTaskSchedulerRepository.findByTaskCodeAndApplicationName(dynamicTaskSchedulerEntity.getTaskCode(), this.applicationName);
    Validate.isTrue(currentDynamicTaskSchedulerEntity == null, "任务唯一编号（只能由英文、数字、下杠构成）已存在,请检查");
  }

  @Override
  @Transactional
  public DynamicTaskSchedulerEntity update(DynamicTaskSchedulerEntity task, String scriptContent, Principal principal) {
    Validate.notNull(task, "进行当前操作时，动态任务对象必须传入!!");
    /** 获取当前用户信息 */
    String userAccount = principal.getName();
    UserVo uservo = this.userService.findByAccount(userAccount);
    UserEntity user = new UserEntity();
    user.setId(uservo.getId());
    Date currentTime = new Date();
    /** 进行当前更新操作，所传入的参数数据验证 */
    this.updateValidation(task);
    
    // The stored row is what changes: only the description, execute point, expression, expression
    // description and validity time are copied from the argument. The argument's taskCode and
    // taskType never replace the stored ones.
    String currentId = task.getId();
    Optional<DynamicTaskSchedulerEntity> op = this.dynamicTaskSchedulerRepository.findById(currentId);
    DynamicTaskSchedulerEntity currentTask = op.orElse(null);
    Validate.notNull(currentTask, "未发现指定的原始模型对象信");
    // Editing requires the task to be both disabled (tstatus 0) and paused (workingStatus 1), and
    // neither state is eligible for scheduling in loading().
    Validate.isTrue(currentTask.getTstatus() == 0, "只有在调度任务被禁用/无效的情况下（tstatus == 0）,才能进行修改!!!");
    //判定是否已停止
    Validate.isTrue(currentTask.getWorkingStatus() == 1, "只有首先停止任务运行（workingStatus == 1），才能进行修改!!");
    /** 可以修改*/
    // 将输入的参数数据进行更新
    currentTask.setTaskDesc(task.getTaskDesc());
    currentTask.setExecutePoint(task.getExecutePoint());
    currentTask.setExecuteExpression(task.getExecuteExpression());
    currentTask.setExpressionDesc(task.getExpressionDesc());
    currentTask.setValidityTime(task.getValidityTime());
    currentTask.setModifyTime(currentTime);
    currentTask.setModifyUser(user);
    
    // The script is located by the stored scriptName, and scriptContent replaces its body.
    String scriptId = currentTask.getScriptName();
    Validate.notBlank(scriptId, "进行更新时，脚本内容必须传入!!");
    ScriptEntity script = scriptService.findByName(scriptId);
    Validate.notNull(script, "未找到指定的groovy脚本信息，请检查!!");
    script = scriptService.update(script, scriptContent);
    // No explicit save follows, so the field changes on currentTask rely on the entity being
    // managed by the surrounding transaction.
    return currentTask;
  }

  /**
   * 进行更新时的验证
   * @param dynamicTaskSchedulerEntity
   */
  private void updateValidation(DynamicTaskSchedulerEntity dynamicTaskSchedulerEntity) {
    Validate.isTrue(!StringUtils.isBlank(dynamicTaskSchedulerEntity.getId()), "修改信息时，当期信息的数据编号（主键）必须有值！");

    Validate.notBlank(dynamicTaskSchedulerEntity.getTaskCode(), "任务唯一编号（只能由英文、数字、下杠构成）不能为空！");
    Validate.notBlank(dynamicTaskSchedulerEntity.getTaskDesc(), "任务中文说明不能为空！");
    Validate.notNull(dynamicTaskSchedulerEntity.getTaskType(), "任务类型不能为空！");
    Date currentTime = new Date();
    if (dynamicTaskSchedulerEntity.getTaskType() == 1) {
      Validate.notNull(dynamicTaskSchedulerEntity.getExecutePoint(), "一次性任务的开始时间必须填写");
      Validate.isTrue(dynamicTaskSchedulerEntity.getExecutePoint().getTime() > currentTime.getTime(), "一次性任务的开始时间，必须设定在当前时间点以后");
    } else if (dynamicTaskSchedulerEntity.getTaskType() == 2) {
      Validate.notBlank(dynamicTaskSchedulerEntity.getExecuteExpression(), "周期性任务必须给定有效的corn表达式!!");
      Validate.notBlank(dynamicTaskSchedulerEntity.getExpressionDesc(), "周期性任务必须传入corn表达式的中文描述!!");

      Validate.isTrue(dynamicTaskSchedulerEntity.getExecuteExpression() == null || dynamicTaskSchedulerEntity.getExecuteExpression().length() < 32, ERROR_MESS);
      Validate.isTrue(dynamicTaskSchedulerEntity.getExpressionDesc() == null || dynamicTaskSchedulerEntity.getExpressionDesc().length() < 256,ERROR_MESS_CHARSET);
    } else {
      throw new IllegalArgumentException("动态任务只能是一次性任务或者周期性任务，请检查!!");
    }

    DynamicTaskSchedulerEntity currentForTaskCode = this.dynamicTaskSchedulerRepository.findByTaskCodeAndApplicationName(dynamicTaskSchedulerEntity.getTaskCode(), this.applicationName);
    // A task code that is already taken is accepted only when it belongs to the same id. An
    // unchanged code passes, while another task's code is rejected.
    Validate.isTrue(currentForTaskCode == null || StringUtils.equals(currentForTaskCode.getId(), dynamicTaskSchedulerEntity.getId()), "任务唯一编号（只能由英文、数字、下杠构成）已存在,请检查");

    Validate.isTrue((dynamicTaskSchedulerEntity.getTaskCode() == null || dynamicTaskSchedulerEntity.getTaskCode().length() < 128), "任务唯一编号（只能由英文、数字、下杠构成）,填入值超过了限定长度(128)，请检查!");
    Validate.isTrue((dynamicTaskSchedulerEntity.getTaskDesc() == null || dynamicTaskSchedulerEntity.getTaskDesc().length() < 256), "任务中文说明,填入值超过了限定长度(256)，请检查!");

    // These length checks run for every task type and repeat those of the type 2 branch.
    Validate.isTrue(dynamicTaskSchedulerEntity.getExecuteExpression() == null || dynamicTaskSchedulerEntity.getExecuteExpression().length() < 32, ERROR_MESS);
    Validate.isTrue(dynamicTaskSchedulerEntity.getExpressionDesc() == null || dynamicTaskSchedulerEntity.getExpressionDesc().length() < 256, ERROR_MESS_CHARSET);
  }

  @Override
  @Transactional
  public void updateInvalidByTaskCode(String[] taskCodes) {
    // Null and empty arrays are both rejected, so the repository call always receives at least one
    // code.
    Validate.notNull(taskCodes, "在进行强制停止时，至少传入一个动态定时任务的编号code!!");
    Validate.isTrue(taskCodes.length > 0, "在进行强制停止时，至少传入一个动态定时任务的编号code!!");
    this.dynamicTaskSchedulerRepository.updateInvalidByTaskCode(taskCodes, this.applicationName);
  }

  @Override
  @Transactional
  public void updateExsitReflexTasks(List<DynamicTaskSchedulerEntity> currentScanTasks) {
    Validate.isTrue(!threadPoolTaskScheduler.getScheduledExecutor().isShutdown(), "当前定时任务执行器已经开始运行，不能通过updateExsitReflexTasks方法进行任务更新!");
    Date currentTime = new Date();// 数据应用时间
    // 当前存在的反射任务汇总，通过反射任务来进行比对
    Set<DynamicTaskSchedulerEntity> exsitDynamicTasks = this.dynamicTaskSchedulerRepository.findByInvokeTypeAndApplicationName(2, this.applicationName);
    // Only stored tasks with invokeType 2 were fetched, so tasks made by create() are never
    // deleted or overwritten here.
    if (exsitDynamicTasks == null) {
      exsitDynamicTasks = Sets.newHashSet();
    }
    // nebulaToolkitService fills the three sets by matching task codes between the caller's list
    // and the stored set; they are then processed in create, delete, update order.
    Set<DynamicTaskSchedulerEntity> deleteCollections = Sets.newHashSet();// 需要删除的
    Set<DynamicTaskSchedulerEntity> updateCollections = Sets.newHashSet();// 需要更新的
    Set<DynamicTaskSchedulerEntity> createCollections = Sets.newHashSet();// 需要新建的集合
    // 通过taskcode进行判定处理
    this.nebulaToolkitService.collectionDiscrepancy(currentScanTasks, exsitDynamicTasks, DynamicTaskSchedulerEntity::getTaskCode, deleteCollections, updateCollections, createCollections);

    // 处理新建的任务
    if (!createCollections.isEmpty()) {
      // Scanned tasks have no acting user, so creator and modifier stay null. tstatus 1 and
      // workingStatus 0 make them eligible for the next loading().
      for (DynamicTaskSchedulerEntity createItem : createCollections) {// 补充一些定时任务必须的属性
        // 创建属性
        createItem.setCreateUser(null);// 当前创建人为空
        createItem.setCreateTime(currentTime);// 创建时间
        // 修改属性
        createItem.setModifyUser(null);
        createItem.setModifyTime(currentTime);
        // 其他属性
        createItem.setTstatus(1);
        createItem.setWorkingStatus(0);
        createItem.setProjectName(this.platformContext.getAppName());
        // 持久化
        this.dynamicTaskSchedulerRepository.save(createItem);
      }
    }

    if (!deleteCollections.isEmpty()) {// 对于当前已删除的动态任务，则需要清理掉动态任务
      for (DynamicTaskSchedulerEntity deleteItem : deleteCollections) {
        // 获取当前动态定时任务的ID，用于删除调度历史信息
        String dynamicTaskSchedulerId = deleteItem.getId();
        // The task's log rows are deleted and flushed before the task itself is deleted, so those
        // deletions reach the database first.
        this.dynamicTaskSchedulerLogService.deleteByDynamicTaskSchedulerId(dynamicTaskSchedulerId);
        this.dynamicTaskSchedulerRepository.flush();
        // 删除动态任务调度信息
        this.dynamicTaskSchedulerRepository.delete(deleteItem);
      }
    }

    // Collectors.toMap throws IllegalStateException if currentScanTasks holds two tasks with the
    // same task code.
    if (!updateCollections.isEmpty()) {
      // 可以进行修改的属性必须在之前的属性中有对应的设置
      Map<String, DynamicTaskSchedulerEntity> targetTasksMapping = currentScanTasks.stream().collect(Collectors.toMap(DynamicTaskSchedulerEntity::getTaskCode, item -> item));

      for (DynamicTaskSchedulerEntity updateItem : updateCollections) {// 补充一些定时任务必须的属性
        String taskCode = updateItem.getTaskCode();
        // The stored entity keeps its id, statuses and creator. Only the scanned timing,
        // invocation target, description and validity fields, plus projectName, overwrite it.
        DynamicTaskSchedulerEntity targetItem = targetTasksMapping.get(taskCode);

        // 可以更新的属性，仅仅只有下面的几个,其他的属性暂时不进行状态的变更
        updateItem.setExecuteExpression(targetItem.getExecuteExpression());
        updateItem.setExecutePoint(targetItem.getExecutePoint());
        updateItem.setExpressionDesc(targetItem.getExpressionDesc());
        updateItem.setInvokeBeanName(targetItem.getInvokeBeanName());
        updateItem.setInvokeMethod(targetItem.getInvokeMethod());
        updateItem.setProxyContextParam(targetItem.getProxyContextParam());
        updateItem.setTaskDesc(targetItem.getTaskDesc());
        updateItem.setModifyUser(null);
        updateItem.setModifyTime(currentTime);
        updateItem.setValidityTime(targetItem.getValidityTime());
        updateItem.setProjectName(this.platformContext.getAppName());
        // 持久化
        this.dynamicTaskSchedulerRepository.save(updateItem);
      }
    }
  }

  @Override
  public Set<DynamicTaskSchedulerEntity> findAll() {
    // A blank project name switches to the query for rows whose project name is blank.
    String projectName = this.platformContext.getAppName();
		if (StringUtils.isNotBlank(projectName)) {
			return this.dynamicTaskSchedulerRepository.findByProjectName(projectName);
		} else {
			return this.dynamicTaskSchedulerRepository.findByBlankProjectName();
		}
  }

  @Override
  public DynamicTaskSchedulerEntity findByTaskCode(String taskCode) {
    // A blank code returns null without a repository call.
    if(StringUtils.isBlank(taskCode)) {
      return null;
    }
    return this.dynamicTaskSchedulerRepository.findByTaskCodeAndApplicationName(taskCode, this.applicationName);
  }

  @Override
  public Page<DynamicTaskSchedulerEntity> findByConditions(Pageable pageable, Integer taskType, String taskCode, Integer tstatus, Integer workingStatus, String taskDesc, Integer invokeType) {
    // Only supplied criteria enter the map: null integers and empty strings are left out, so they
    // do not narrow the query. projectName is always added, even when it is null.
    Map<String, Object> conditions = new HashMap<>();
    if (taskType != null) {
      conditions.put("taskType", taskType);
    }
    if (StringUtils.isNotEmpty(taskCode)) {
      conditions.put("taskCode", taskCode);
    }
    if (tstatus != null) {
      conditions.put("tstatus", tstatus);
    }
    if (workingStatus != null) {
      conditions.put("workingStatus", workingStatus);
    }
    if (StringUtils.isNotEmpty(taskDesc)) {
      conditions.put("taskDesc", taskDesc);
    }
    if (invokeType != null) {
      conditions.put("invokeType", invokeType);
    }
    conditions.put("projectName", this.platformContext.getAppName());
    // A null pageable falls back to the first page of 50 rows.
    if (pageable == null) {
			/** 默认条件 */
			pageable = PageRequest.of(0, 50);
		}
    return this.dynamicTaskSchedulerRepository.queryPage(pageable, conditions);
  }
}
