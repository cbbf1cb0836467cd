/*
 * JPA entity stored in engine_code_rule that describes one code-generation rule. It holds a unique
 * name and a unique code, an optional category, project name, script language and description, and
 * an optional lazily loaded link to a ScriptEntity. Each column has a plain getter and setter with
 * no checks. The Swagger and SaturnColumn annotations carry the same descriptions for API
 * documentation and for SaturnColumn. Identity comes from UuidOpEntity.
 */
package com.torvevio.platform.core.entity;

import com.torvevio.platform.saturn.engine.annotation.SaturnColumn;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.JoinColumn;
import javax.persistence.OneToOne;
import javax.persistence.Table;

/**
 * 编码生成规则实体
 */
@ApiModel(value = "CodeRuleEntity", description = "编码生成规则实体")
@Entity
@Table(name = "engine_code_rule")
@org.hibernate.annotations.Table(appliesTo = "engine_code_rule", comment = "编码生成规则实体")
public class CodeRuleEntity extends UuidOpEntity {

    /**
     * Fixed so that serialized instances stay compatible while the class shape does not change.
     */
    private static final long serialVersionUID = -3420085149244763883L;

    /**
     * 编码生成规则的名称
     */
    @Column(name = "rule_name", length = 64, nullable = false, unique = true, columnDefinition = "varchar(64) COMMENT '编码生成规则的名称'")
    @ApiModelProperty(name = "ruleName", value = "编码生成规则名称", required = true)
    @SaturnColumn(description = "编码生成规则名称")
    private String ruleName;

    /**
     * 编码生成规则的编号
     */
    @Column(name = "rule_code", length = 64, nullable = false, unique = true, columnDefinition = "varchar(64) COMMENT '编码生成规则的编号'")
    @ApiModelProperty(name = "ruleCode", value = "编码生成规则编号", required = true)
    @SaturnColumn(description = "编码生成规则编号")
    private String ruleCode;

    /**
     * 编码生成规则的类别
     */
    @Column(name = "rule_type", length = 64, columnDefinition = "varchar(64)  COMMENT '编码生成规则的类别'")
    @ApiModelProperty(name = "ruleType", value = "编码生成规则类别")
    @SaturnColumn(description = "编码生成规则类别")
    private String ruleType;

    /**
     * 项目名称
     */
    @ApiModelProperty("项目名")
    @SaturnColumn(description = "项目名")
    @Column(name = "project_name", length =128, columnDefinition="varchar(128) default '' COMMENT '项目名'")
    private String projectName;

    /**
     * 编码生成规则的脚本语言
     */
    @Column(name = "language", length = 64, columnDefinition = "varchar(64)  COMMENT '编码生成规则的脚本语言'")
    @ApiModelProperty(name = "language", value = "编码生成规则脚本语言")
    @SaturnColumn(description = "编码生成规则脚本语言")
    private String language;

    /**
     * 编码生成规则的说明
     */
    @Column(name = "description", length = 255, columnDefinition = "varchar(255)  COMMENT '编码生成规则的说明'")
    @ApiModelProperty(name = "description", value = "编码生成规则说明")
    @SaturnColumn(description = "编码生成规则说明")
    private String description;

    /**
     * 编码生成规则的脚本实体
     */
    @OneToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "script_id", nullable = true, columnDefinition = "varchar(255)  COMMENT '编码生成规则的脚本实体'")
    @SaturnColumn(description = "编码生成规则的脚本实体")
    private ScriptEntity script;

    /**
     * rule_name is non-null and unique in the table, so saving a second rule with the same name,
     * or a rule with a null name, fails at the database and not here.
     */
    public String getRuleName() {
        return ruleName;
    }

    public void setRuleName(String ruleName) {
        this.ruleName = ruleName;
    }

    /**
     * rule_code is non-null and unique on its own, separately from the name, so two rules need
     * both a different name and a different code.
     */
    public String getRuleCode() {
        return ruleCode;
    }

    public void setRuleCode(String ruleCode) {
        this.ruleCode = ruleCode;
    }

    /**
     * rule_type is nullable, and no fixed set of categories is enforced by this class.
     */
    public String getRuleType() {
        return ruleType;
    }

    public void setRuleType(String ruleType) {
        this.ruleType = ruleType;
    }

    /**
     * The DDL default of an empty string applies only to inserts that leave the column out; an
     * explicit null written through this setter is not replaced by it.
     */
    public String getProjectName() {
        return projectName;
    }

    public void setProjectName(String projectName) {
        this.projectName = projectName;
    }

    /**
     * Free text up to 64 characters; nothing here checks it against a list of languages.
     */
    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * The association is lazy, so reading the script's fields after the persistence session has
     * closed can fail unless it was already loaded; script_id is nullable, so null means the rule
     * has no script.
     */
    public ScriptEntity getScript() {
        return script;
    }

    public void setScript(ScriptEntity script) {
        this.script = script;
    }

}
