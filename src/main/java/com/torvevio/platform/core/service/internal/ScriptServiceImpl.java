/*
 * Stores scripts as repository records whose source text lives in files kept by NebulaFileService,
 * and runs that text as Groovy. create and update check the input, look up the signed-in user
 * through Spring Security and UserService, write the text to a new file with saveScriptContent,
 * and then save the record. invoke(scriptId, params) compiles the stored text once and caches the
 * compiled Script under the script ID. update evicts that cache entry so the next invoke
 * recompiles. invoke(model) passes the whole request to the "GroovyProxy" bean.
 */
package com.torvevio.platform.core.service.internal;

import com.torvevio.platform.core.common.PlatformContext;
import com.torvevio.platform.core.entity.ScriptEntity;
import com.torvevio.platform.core.entity.UserEntity;
import com.torvevio.platform.core.repository.script.ScriptRepository;
import com.torvevio.platform.core.service.ScriptService;
import com.torvevio.platform.core.service.file.NebulaFileService;
import com.torvevio.platform.core.service.invoke.InvokeProxy;
import com.torvevio.platform.core.service.invoke.InvokeProxyException;
import com.torvevio.platform.core.service.script.model.ScriptInputParamsModel;
import com.torvevio.platform.core.service.script.persistent.PeristentGroovyClassService;
import com.torvevio.platform.core.service.script.persistent.SimplePersistentGroovyServiceFactory;
import com.torvevio.platform.rbac.server.service.OrganizationService;
import com.torvevio.platform.rbac.server.service.PositionService;
import com.torvevio.platform.rbac.server.service.RoleService;
import com.torvevio.platform.rbac.server.service.UserService;
import com.torvevio.platform.rbac.server.service.redis.RedisMutexService;
import com.torvevio.platform.rbac.server.vo.UserVo;

import groovy.lang.Binding;
import groovy.lang.GroovyShell;
import groovy.lang.Script;

import java.io.Serializable;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.Random;
import java.util.UUID;

import javax.transaction.Transactional;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.Validate;
import org.codehaus.groovy.control.CompilationFailedException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationContext;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.context.SecurityContext;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;

@Service("ScriptServiceImpl")
public class ScriptServiceImpl implements ScriptService {

  private static final Logger LOGGER = LoggerFactory.getLogger(ScriptServiceImpl.class);

  @Autowired
  private ApplicationContext applicationContext;

  @Autowired
  private NebulaFileService nebulaFileService;

  @Autowired
  private ScriptRepository scriptRepository;

  /**
   * This may be null when no such bean exists, so invoke binds it only when it is present.
   */
  @Autowired(required = false)
  private RedisMutexService redisMutexService;

  @Autowired
  private RoleService roleService;

  @Autowired
  private PositionService positionService;

  @Autowired
  private OrganizationService organizationService;

  @Autowired
  private UserService userService;

  @Autowired
  private SimplePersistentGroovyServiceFactory simplePersistentGroovyServiceFactory;

  /**
   * Its app name is stored as projectName on create and used as a filter in findByConditions, so
   * paged queries see only this application's scripts.
   */
  @Autowired
  private PlatformContext platformContext;

  @Override
  public Page<ScriptEntity> findByConditions(Pageable pageable, String name, String language) {
    Validate.notNull(pageable, "分页信息不能为空");
    Map<String, Object> conditions = new HashMap<String, Object>();
    if (StringUtils.isNotBlank(name)) {
      conditions.put("name", name);
    }
    if (StringUtils.isNotBlank(language)) {
      conditions.put("language", language);
    }
    // projectName is always added, even when name and language are blank, so an empty search still
    // pages only the current application's scripts.
    conditions.put("projectName", platformContext.getAppName());
    return scriptRepository.queryPage(pageable, conditions);
  }

  @Override
  public ScriptEntity findById(String scriptId) {
    if (StringUtils.isBlank(scriptId)) {
      return null;
    }
    Optional<ScriptEntity> scriptEntity = scriptRepository.findById(scriptId);
    return scriptEntity.isPresent() ? scriptEntity.get() : null;
  }

  @Override
  public ScriptEntity findByName(String name) {
    if (StringUtils.isBlank(name)) {
      return null;
    }
    return scriptRepository.findByName(name);
  }

  @Override
  public String findContentByName(String scriptName) {
    if (StringUtils.isBlank(scriptName)) {
      return null;
    }
    // This takes two repository reads: the name resolves to the record, then findContentById looks
    // it up again by ID to read the file.
    ScriptEntity currentScript = this.findByName(scriptName);
    if (currentScript == null) {
      return null;
    }
    return this.findContentById(currentScript.getId());
  }

  @Override
  public String findContentById(String scriptId) {
    if (StringUtils.isBlank(scriptId)) {
      return null;
    }
    Optional<ScriptEntity> scriptEntity = scriptRepository.findById(scriptId);
    if (!scriptEntity.isPresent()) {
      return null;
    }
    // fileCode holds the relative folder and fileName the file name, in the order
    // saveScriptContent returns them.
    byte[] content = nebulaFileService.readFileContent(scriptEntity.get().getFileCode(), scriptEntity.get().getFileName());
    // This decodes as UTF-8 to match the encoding used when saveScriptContent wrote the bytes.
    return new String(content, StandardCharsets.UTF_8);
  }

  @Override
  @Transactional
  public ScriptEntity update(ScriptEntity scriptEntity, String scriptContent) {
    Validate.notNull(scriptEntity, "脚本实体不能为空！");
    Validate.notBlank(scriptContent, "脚本内容不能为空！");
    Validate.notNull(scriptEntity.getLanguage(), "脚本语言不能为空");
    Validate.notBlank(scriptEntity.getName(), "脚本名称不能为空！");
    Validate.notBlank(scriptEntity.getId(), "脚本ID不能为空");
    // Incoming fields are copied onto the loaded record rather than saving the argument, so
    // createUser, createTime and projectName keep their stored values.
    Optional<ScriptEntity> op = scriptRepository.findById(scriptEntity.getId());
    ScriptEntity existEntity = op.orElse(null);
    Validate.notNull(existEntity, "查询脚本不能为空");
    // 验证用户信息
    SecurityContext securityContext = SecurityContextHolder.getContext();
    Validate.notNull(securityContext, "未发现任何用户权限信息!!");
    Authentication authentication = securityContext.getAuthentication();
    Validate.notNull(authentication, "未发现任何用户登录信息!!");
    // The user is found by the authenticated account name. Only its ID is copied into a bare
    // UserEntity, which serves as the reference for modifyUser.
    UserVo modifyUserVo = userService.findByAccount(authentication.getName());
    Validate.notNull(modifyUserVo, "未找到当前用户信息");
    UserEntity modifyUser = new UserEntity();
    modifyUser.setId(modifyUserVo.getId());

    // Every update writes a fresh UUID-named file and repoints the record to it; it never rewrites
    // the existing file.
    String[] fileinfo = this.saveScriptContent(scriptContent);
    existEntity.setFileName(fileinfo[0]);
    existEntity.setFileCode(fileinfo[1]);
    existEntity.setModifyTime(new Date());
    existEntity.setModifyUser(modifyUser);
    existEntity.setLanguage(scriptEntity.getLanguage());
    existEntity.setName(scriptEntity.getName());
    existEntity.setDescription(scriptEntity.getDescription());
    // The finally block evicts the compiled script even when save throws, so a later invoke never
    // runs code compiled from the previous text.
    try {
      return scriptRepository.save(existEntity);
    } finally {
      // 清除已缓存的编译脚本
      PeristentGroovyClassService peristentGroovyClassService = simplePersistentGroovyServiceFactory.createPeristentGroovyClassService();
      peristentGroovyClassService.delete(existEntity.getId());
    }
  }

  private String[] saveScriptContent(String scriptContent) {
    Date nowDate = new Date();
    // Files are grouped into one folder per day, named by the yyyyMMdd pattern.
    String folderName = new SimpleDateFormat("yyyyMMdd").format(nowDate);
    String uuid = UUID.randomUUID().toString();
    String fileRename = uuid + ".txt";
    // nextInt(100) yields 0 to 99, and % 10 keeps the last digit, so each file lands in one of ten
    // subfolders; for example, 57 gives "/groovyScript/<day>/7".
    String relativePath = StringUtils.join(new Serializable[] {"/groovyScript/", folderName, "/", new Random().nextInt(100) % 10});
    byte[] scriptContentByte = scriptContent.getBytes(StandardCharsets.UTF_8);
    nebulaFileService.saveFile(relativePath, fileRename, fileRename, scriptContentByte);
    // Callers rely on this order: index 0 becomes fileName and index 1 (the folder) becomes
    // fileCode.
    return new String[] {fileRename, relativePath};
  }

  @Override
  @Transactional
  public ScriptEntity create(ScriptEntity scriptEntity, String scriptContent) {
    Validate.notNull(scriptEntity, "脚本实体不能为空！");
    Validate.notBlank(scriptContent, "脚本内容不能为空！");
    Validate.notNull(scriptEntity.getLanguage(), "脚本语言不能为空");
    Validate.notBlank(scriptEntity.getName(), "脚本名称不能为空！");
    ScriptEntity existEntity = scriptRepository.findByName(scriptEntity.getName());
    // Names must be unique, and findByName is not filtered by projectName, so a name already used
    // anywhere in the repository is rejected.
    Validate.isTrue(null == existEntity, "脚本名称重复，请检查！");

    //验证用户信息
    SecurityContext securityContext = SecurityContextHolder.getContext();
    Validate.notNull(securityContext, "未发现任何用户权限信息!!");
    Authentication authentication = securityContext.getAuthentication();
    Validate.notNull(authentication, "未发现任何用户登录信息!!");
    UserVo creatorVo = userService.findByAccount(authentication.getName());
    Validate.notNull(creatorVo, "未找到当前用户信息");
    UserEntity creator = new UserEntity();
    creator.setId(creatorVo.getId());

    String[] fileinfo = this.saveScriptContent(scriptContent);
    scriptEntity.setFileName(fileinfo[0]);
    scriptEntity.setFileCode(fileinfo[1]);
    scriptEntity.setCreateUser(creator);
    scriptEntity.setCreateTime(new Date());
    // A new record starts with its modify time set to its creation time.
    scriptEntity.setModifyTime(new Date());
    scriptEntity.setProjectName(platformContext.getAppName());
    return scriptRepository.save(scriptEntity);
  }

  @SuppressWarnings("unchecked")
  @Override
  public Map<String, Object> invoke(String scriptId, Map<String, Object> params) throws InvokeProxyException {
    Validate.notBlank(scriptId, "脚本ID不能为空！");
    Optional<ScriptEntity> op = scriptRepository.findById(scriptId);
    ScriptEntity scriptEntity = op.orElse(null);
    Validate.notNull(scriptEntity, "脚本不能为空");
    PeristentGroovyClassService peristentGroovyClassService = simplePersistentGroovyServiceFactory.createPeristentGroovyClassService();
    // The cache key is the script ID, the same key used by save below and by the eviction in
    // update.
    Script groovyScript = (Script) peristentGroovyClassService.findByClassName(scriptId);
    if (groovyScript == null) {
      byte[] scriptContent = nebulaFileService.readFileContent(scriptEntity.getFileCode(), scriptEntity.getFileName());
      String groovyStr = new String(scriptContent, StandardCharsets.UTF_8);
      // Compiling with the application context's class loader lets the script refer to the
      // application's own classes.
      GroovyShell shell = new GroovyShell(applicationContext.getClassLoader());
      try {
        groovyScript = shell.parse(groovyStr);
        peristentGroovyClassService.save(scriptEntity.getId(), groovyScript);
      } catch (CompilationFailedException e) {
        LOGGER.error(e.getMessage(), e);
        throw new IllegalArgumentException("编译groovy脚本时发生错误，请检查！");
      }
    }
    Binding binding = new Binding();
    binding.setVariable("userService", userService);
    binding.setVariable("roleService", roleService);
    binding.setVariable("positionService", positionService);
    binding.setVariable("organizationService", organizationService);
    if (redisMutexService != null) {
      binding.setVariable("redisMutexService", redisMutexService);
    }
    binding.setVariable("ctx", applicationContext);
    // Caller params are bound after the built-in names, so a param with the same name (for example
    // "ctx") replaces the built-in value for that run.
    if (!CollectionUtils.isEmpty(params)) {
      for (Map.Entry<String, Object> item : params.entrySet()) {
        binding.setVariable(item.getKey(), item.getValue());
      }
    }
    // The cached Script instance gets a new binding on each call, so values from an earlier run do
    // not carry over through the binding.
    groovyScript.setBinding(binding);

    groovyScript.run();

    // The result holds every binding variable after the run: the injected services, the caller's
    // params, and any undeclared variables the script assigned. For example, params {a: 1} and the
    // script "b = a + 1" give a = 1, b = 2, plus userService through ctx.
    Map<String, Object> result = new HashMap<String, Object>();
    Map<String, Object> bindingParams = binding.getVariables();
    if (!CollectionUtils.isEmpty(bindingParams)) {
      for (String key : bindingParams.keySet()) {
        result.put(key, binding.getVariable(key));
      }
    }
    return result;
  }

  @Override
  public Object invoke(ScriptInputParamsModel model) throws InvokeProxyException {
    Validate.notNull(model, "脚本参数model不能为空！");
    Validate.notEmpty(model.getScriptIds(), "脚本id不能为空！");
    // getBean throws when no bean named "GroovyProxy" of type InvokeProxy exists, so a missing
    // proxy fails here before the check below.
    InvokeProxy groovyScriptServicableProxy = applicationContext.getBean("GroovyProxy", InvokeProxy.class);
    Validate.notNull(groovyScriptServicableProxy, "执行groovy脚本时未获取到调用代理器！");
    Map<String, Object> context = new HashMap<String, Object>();
    // The proxy receives the model only through this map, under the key "scriptInputParamsModel".
    context.put("scriptInputParamsModel", model);
    return groovyScriptServicableProxy.doHandle(context);
  }

}
