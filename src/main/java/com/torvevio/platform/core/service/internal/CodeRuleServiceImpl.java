/*
 * Manages code-generation rules that each bind a script producing a code. create and update
 * validate through validEntity and stamp the current user from getAccount. create also records the
 * application name as projectName, the same value findByConditions always filters on.
 * updateContent creates or replaces the bound script through ScriptService. invoke runs that
 * script and returns its "resultKey" value as text. Lookup methods return null, an empty set or 0
 * for blank input instead of querying.
 */
package com.torvevio.platform.core.service.internal;

import com.torvevio.platform.core.common.PlatformContext;
import com.torvevio.platform.core.common.utils.ChineseCharUtil;
import com.torvevio.platform.core.entity.CodeRuleEntity;
import com.torvevio.platform.core.entity.ScriptEntity;
import com.torvevio.platform.core.entity.UserEntity;
import com.torvevio.platform.core.repository.CodeRuleRepository;
import com.torvevio.platform.core.service.CodeRuleService;
import com.torvevio.platform.core.service.ScriptService;
import com.torvevio.platform.core.service.invoke.InvokeProxyException;
import com.torvevio.platform.rbac.server.service.UserService;
import com.torvevio.platform.rbac.server.vo.UserVo;
import com.google.common.collect.Sets;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import javax.transaction.Transactional;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.Validate;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageRequest;
import org.springframework.data.domain.Pageable;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.context.SecurityContext;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.stereotype.Service;

/**
 * 编码生成规则 基础数据service实现类
 *
 */
@Service("CodeRuleServiceImpl")
public class CodeRuleServiceImpl implements CodeRuleService {

   @Autowired
   private CodeRuleRepository codeRuleRepository;
   @Autowired
   private UserService userService;
   @Autowired
   private ScriptService scriptService;
   /**
    * Supplies the application name that scopes rules to the current project.
    */
   @Autowired
   private PlatformContext platformContext;

   @Override
   @Transactional
   public CodeRuleEntity create(CodeRuleEntity entity) {
      // With isCreate true, a preset id or a duplicate name or code is rejected.
      this.validEntity(entity, true);
      // Resolving the user before saving means a missing login aborts the create.
      UserEntity userEntity = this.getAccount();
      //创建基础信息
      entity.setCreateUser(userEntity);
      entity.setModifyUser(userEntity);
      entity.setCreateTime(new Date());
      entity.setModifyTime(new Date());
      entity.setProjectName(this.platformContext.getAppName());
      return codeRuleRepository.save(entity);
   }

   @Override
   @Transactional
   public CodeRuleEntity update(CodeRuleEntity entity) {
      this.validEntity(entity, false);
      UserEntity userEntity = this.getAccount();
      Validate.notBlank(entity.getId(), "当前业务编码规则的ID信息必须传入");
      Optional<CodeRuleEntity> exsit = this.codeRuleRepository.findById(entity.getId());
      Validate.isTrue(exsit.isPresent(), "编码生成规则未查询到！");
      CodeRuleEntity current = exsit.orElse(null);
      // Copies only description, language, type and name onto the stored record. Code, script,
      // project and creation fields keep their stored values.
      current.setDescription(entity.getDescription());
      current.setLanguage(entity.getLanguage());
      current.setRuleType(entity.getRuleType());
      current.setRuleName(entity.getRuleName());
      current.setModifyUser(userEntity);
      current.setModifyTime(new Date());
      return codeRuleRepository.save(current);
   }

   @Override
   @Transactional
   public CodeRuleEntity updateContent(String ruleId, String content) {
      Validate.notBlank(ruleId, "编码生成规则ID不能为空！");
      Validate.notBlank(content, "脚本内容不能为空！");
      Optional<CodeRuleEntity> exsit = this.codeRuleRepository.findById(ruleId);
      Validate.isTrue(exsit.isPresent(), "编码生成规则未查询到！");
      CodeRuleEntity entity = exsit.get();
      ScriptEntity scriptEntity = entity.getScript();
      // First content for this rule: creates a script named "cgr"+ruleCode (e.g. "ORDER" gives
      // "cgrORDER") in the rule's language.
      if (null == scriptEntity) {
         //新建脚本
         ScriptEntity script = new ScriptEntity();
         script.setLanguage(entity.getLanguage());
         script.setName(String.format("%s%s", "cgr", entity.getRuleCode()));
         script = this.scriptService.create(script, content);
         entity.setScript(script);
      } else {
         //更新脚本
         scriptEntity = this.scriptService.update(scriptEntity, content);
         entity.setScript(scriptEntity);
      }
      return this.codeRuleRepository.save(entity);
   }

   @Override
   public String invoke(String ruleCode) {
      Validate.notBlank(ruleCode, "规则编码不能为空！");
      CodeRuleEntity codeRuleEntity = this.codeRuleRepository.findDetailByCode(ruleCode);
      Validate.notNull(codeRuleEntity, "未根据该编码查询到编码规则！");
      ScriptEntity scriptEntity = codeRuleEntity.getScript();
      Validate.notNull(scriptEntity, "未查询到该规则绑定的脚本信息！");
      Validate.notBlank(scriptEntity.getId(), "脚本id不能为空！");
      try {
         // Runs the script with an empty parameter map.
         Map<String, Object> result = this.scriptService.invoke(scriptEntity.getId(), new HashMap<>());
         // If the result has no "resultKey" entry, String.valueOf yields the text "null".
         return String.valueOf(result.get("resultKey"));
      } catch (InvokeProxyException e) {
         // Script failures surface to callers as IllegalArgumentException with a fixed message.
         throw new IllegalArgumentException("执行生成编码脚本错误！");
      }
   }

   /**
    * Shared checks: non-null entity, non-blank name and code, and no Chinese characters in the
    * code. The create branch requires an empty id and no existing rule with the same name or code.
    * The update branch requires a stored record with that id and an unchanged code. It also
    * requires countByRuleNameWithoutId, given the name and id, to return 0.
    */
   private void validEntity(CodeRuleEntity entity, Boolean isCreate) {
      Validate.notNull(entity, "编码生成规则基础信息不能为空！");
      Validate.notBlank(entity.getRuleName(), "编码生成规则名称不能为空!");
      Validate.notBlank(entity.getRuleCode(), "编码生成规则编码不能为空!");
      Validate.isTrue(!ChineseCharUtil.hasChinese(entity.getRuleCode()), "编码生成规则编码不能含有中文！");
      CodeRuleEntity existName = this.codeRuleRepository.findByRuleName(entity.getRuleName());
      CodeRuleEntity existCode = this.codeRuleRepository.findByRuleCode(entity.getRuleCode());
      if (Boolean.TRUE.equals(isCreate)) {
         //新增时校验
         Validate.isTrue(StringUtils.isBlank(entity.getId()), "新增时ID必须为空！");
         Validate.isTrue(null == existName, "编码规则名称已有重复，请检查！");
         Validate.isTrue(null == existCode, "编码规则编码已有重复，请检查！");
      } else {
         //修改时校验
         Validate.notBlank(entity.getId(), "修改时id不能为空！");
         Optional<CodeRuleEntity> op = this.codeRuleRepository.findById(entity.getId());
         CodeRuleEntity oldEntity = op.orElse(null);
         Validate.notNull(oldEntity, "未根据ID查询到编码生成规则实体！");
         Validate.isTrue(StringUtils.equals(entity.getRuleCode(), oldEntity.getRuleCode()), "规则编码不能修改！");
         long count = this.codeRuleRepository.countByRuleNameWithoutId(entity.getRuleName(), entity.getId());
         Validate.isTrue(count == 0, "编码规则名称已有重复，请检查！");
      }
   }

   /**
    * Resolves the logged-in account name to a user id. Returns a new UserEntity holding only that
    * id, used as the create/modify user reference.
    */
   private UserEntity getAccount() {
      SecurityContext securityContext = SecurityContextHolder.getContext();
      Validate.notNull(securityContext, "未发现任何用户权限信息!!");
      Authentication authentication = securityContext.getAuthentication();
      Validate.notNull(authentication, "未发现任何用户登录信息!!");
      UserVo userVo = this.userService.findByAccount(authentication.getName());
      Validate.notNull(userVo, "未获取到当前登录账号！");
      //获取当前操作人
      UserEntity userEntity = new UserEntity();
      userEntity.setId(userVo.getId());
      return userEntity;
   }

   @Override
   public String findContentByCode(String code) {
      Validate.notBlank(code, "编码生成规则的业务编号不能为空！");
      CodeRuleEntity entity = this.codeRuleRepository.findDetailByCode(code);
      // Returns null rather than failing when the rule or its script is absent.
      if (entity == null || entity.getScript() == null) {
         return null;
      }
      String scriptId = entity.getScript().getId();
      return this.scriptService.findContentById(scriptId);
   }

   @Override
   public Page<CodeRuleEntity> findByConditions(Pageable pageable, String ruleName, String ruleCode, String ruleType, String language) {
      // Adds only non-empty filters. projectName is always added, so rules of other applications
      // are never listed.
      Map<String, Object> params = new HashMap<>();
      if (StringUtils.isNotEmpty(ruleName)) {
         params.put("ruleName", ruleName);
      }
      if (StringUtils.isNotEmpty(ruleCode)) {
         params.put("ruleCode", ruleCode);
      }
      if (StringUtils.isNotEmpty(ruleType)) {
         params.put("ruleType", ruleType);
      }
      if (StringUtils.isNotEmpty(language)) {
         params.put("language", language);
      }
      params.put("projectName", this.platformContext.getAppName());
      if (null == pageable) {
         // Without paging input, returns the first page of 50.
         pageable = PageRequest.of(0, 50);
      }
      return this.codeRuleRepository.findByConditions(pageable, params);
   }

   @Override
   public Set<CodeRuleEntity> findDetailsByIds(String[] ids) {
      // Null or empty ids return an empty set without a query.
      if (ids != null && ids.length > 0) {
         return this.codeRuleRepository.findDetailsByIds(ids);
      }
      return Sets.newHashSet();
   }

   @Override
   public int countByIds(String[] ids) {
      // Null or empty ids count as 0.
      if (ids != null && ids.length > 0) {
         return this.codeRuleRepository.countByIds(ids);
      }
      return 0;
   }

   @Override
   public CodeRuleEntity findByRuleCode(String ruleCode) {
      // Blank input returns null without a query.
      if (StringUtils.isBlank(ruleCode)) {
         return null;
      }
      return this.codeRuleRepository.findByRuleCode(ruleCode);
   }

   @Override
   public CodeRuleEntity findByRuleName(String ruleName) {
      // Blank input returns null without a query.
      if (StringUtils.isBlank(ruleName)) {
         return null;
      }
      return this.codeRuleRepository.findByRuleName(ruleName);
   }


}
