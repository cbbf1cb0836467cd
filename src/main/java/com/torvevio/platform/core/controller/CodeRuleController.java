/*
 * Exposes REST endpoints under /v1/nebula/codeRules to create and update code generation rules,
 * set or read a rule's script content, and page through rules filtered by name, code, type and
 * language, each delegating to CodeRuleService. Every handler wraps the service result through
 * buildHttpResultW. It turns any caught Exception into the response from
 * buildHttpResultForException after logging it, so failures come back as a ResponseModel rather
 * than propagating.
 */
package com.torvevio.platform.core.controller;

import com.alibaba.fastjson.JSON;
import com.torvevio.platform.core.controller.model.ResponseModel;
import com.torvevio.platform.core.entity.CodeRuleEntity;
import com.torvevio.platform.core.service.CodeRuleService;

import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.data.web.PageableDefault;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 * 编码生成相关接口
 */
@RestController
@RequestMapping(value = "/v1/nebula/codeRules")
public class CodeRuleController extends BaseController {

    /**
     * Logs each incoming entity at debug level on create and update, and every failure at error
     * level.
     */
    private static final Logger LOGGER = LoggerFactory.getLogger(CodeRuleController.class);

    /**
     * Field-injected; all five handlers delegate to it.
     */
    @Autowired
    private CodeRuleService codeRuleService;

    @ApiOperation("创建编码生成规则")
    @RequestMapping(value = "", method = RequestMethod.POST)
    public ResponseModel create(
            @ApiParam(name = "编码生成规则信息") @RequestBody CodeRuleEntity entity
    ) {
        // The entity is serialized to JSON with fastjson before the service is called, so the log
        // shows it exactly as received from the request.
        LOGGER.debug("创建编码生成规则：{}", JSON.toJSONString(entity));
        try {
            CodeRuleEntity codeRuleEntity = this.codeRuleService.create(entity);
            // Passes the service's returned entity plus a single empty string to the result
            // builder, the same extra argument used in update and findContentByCode.
            return this.buildHttpResultW(codeRuleEntity, "");
        } catch (Exception e) {
            LOGGER.error(e.getMessage(), e);
            return this.buildHttpResultForException(e);
        }
    }

    @ApiOperation("修改编码生成规则")
    @RequestMapping(value = "", method = RequestMethod.PATCH)
    public ResponseModel update(
            @ApiParam(name = "编码生成规则信息") @RequestBody CodeRuleEntity entity
    ) {
        LOGGER.debug("修改编码生成规则：{}", JSON.toJSONString(entity));
        try {
            // Only the saved entity returned by the service is sent back, not the request body.
            CodeRuleEntity codeRuleEntity = this.codeRuleService.update(entity);
            return this.buildHttpResultW(codeRuleEntity, "");
        } catch (Exception e) {
            LOGGER.error(e.getMessage(), e);
            return this.buildHttpResultForException(e);
        }
    }

    @ApiOperation("生成/修改编码生成规则脚本内容")
    @RequestMapping(value = "/updateContent", method = RequestMethod.PATCH)
    public ResponseModel updateContent(
            @ApiParam(name = "编码生成规则ID") @RequestParam(name = "ruleId") String ruleId,
            @ApiParam(name = "编码生成规则脚本内容") @RequestParam(name = "content") String content
    ) {
        try {
            // Returns the service result directly; the rule is identified by ruleId and the new
            // script travels as a plain request parameter, not a body.
            return this.buildHttpResultW(this.codeRuleService.updateContent(ruleId, content));
        } catch (Exception e) {
            LOGGER.error(e.getMessage(), e);
            return this.buildHttpResultForException(e);
        }
    }

    @ApiOperation("查询业务编码生成规则脚本内容")
    @RequestMapping(value = "/findContentByCode", method = RequestMethod.GET)
    public ResponseModel findContentByCode(
            @ApiParam(name = "编码生成规则的业务编码") @RequestParam(name = "code") String code
    ) {
        try {
            // Looks up by the rule's business code rather than its id, and the response carries
            // only the script text.
            String content = this.codeRuleService.findContentByCode(code);
            return this.buildHttpResultW(content, "");
        } catch (Exception e) {
            LOGGER.error(e.getMessage(), e);
            return this.buildHttpResultForException(e);
        }
    }

    @ApiOperation("按照条件搜索编码生成规则，不支持模糊查询")
    @RequestMapping(value = "/findByConditions", method = RequestMethod.GET)
    public ResponseModel findByConditions(
            @ApiParam(name = "ruleName", value = "名称") String ruleName,
            @ApiParam(name = "ruleCode", value = "编码") String ruleCode,
            @ApiParam(name = "ruleType", value = "类型") String ruleType,
            @ApiParam(name = "language", value = "语言") String language,
            @PageableDefault(50) Pageable pageable
    ) {
        try {
            // The pageable is passed first, followed by the filters in the order name, code, type,
            // language.
            Page<CodeRuleEntity> page = this.codeRuleService.findByConditions(pageable, ruleName, ruleCode, ruleType, language);
            return buildHttpResultW(page, new String[] {""});
        } catch (Exception e) {
            LOGGER.error(e.getMessage(), e);
            return this.buildHttpResultForException(e);
        }
    }
}
