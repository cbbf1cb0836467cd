/*
 * Manages environment variables, each unique by code and by key. save inserts or updates depending
 * on whether an id is given, and checks both uniqueness rules on either path. enable and disable
 * share updateStatus, and getCurrentUser supplies the creating or modifying user from the Spring
 * Security context. Page queries build a condition map for queryPage with a default of 50 rows,
 * while findAll returns only enabled variables.
 */
package com.torvevio.platform.core.service.internal;

import com.torvevio.platform.core.common.enums.NormalStatusEnum;
import com.torvevio.platform.core.entity.EnvironmentVariableEntity;
import com.torvevio.platform.core.entity.UserEntity;
import com.torvevio.platform.core.repository.EnvironmentVariableRepository;
import com.torvevio.platform.core.service.EnvironmentVariableService;
import com.torvevio.platform.rbac.server.service.UserService;
import com.torvevio.platform.rbac.server.vo.UserVo;
import com.google.common.collect.Sets;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.transaction.Transactional;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.Validate;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageRequest;
import org.springframework.data.domain.Pageable;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.stereotype.Service;

/**
 * 环境变量 service 实现。编码和键各自唯一；状态 1 为启用，0 为禁用。
 */
@Service("EnvironmentVariableServiceImpl")
public class EnvironmentVariableServiceImpl implements EnvironmentVariableService {

    /**
     * The disabled status value; the enabled value comes from NormalStatusEnum.ENABLE.
     */
    private static final Integer DISABLE = 0;

    @Autowired
    private EnvironmentVariableRepository environmentVariableRepository;
    @Autowired
    private UserService userService;

    /**
     * name 对应环境变量的类型（paramType）
     */
    @Override
    public Page<EnvironmentVariableEntity> findByConditions(String code, String key, String name, String value,
            Integer status, Pageable pageable) {
        // Only non-blank strings and a non-null status become filters; queryPage decides how each
        // is matched.
        Map<String, Object> conditions = new HashMap<>();
        if (StringUtils.isNotBlank(code)) {
            conditions.put("paramCode", code);
        }
        if (StringUtils.isNotBlank(key)) {
            conditions.put("paramKey", key);
        }
        if (StringUtils.isNotBlank(name)) {
            conditions.put("paramType", name);
        }
        if (StringUtils.isNotBlank(value)) {
            conditions.put("paramValue", value);
        }
        if (status != null) {
            conditions.put("paramStatus", status);
        }
        if (pageable == null) {
            // Without paging, the first page of 50 rows is returned.
            pageable = PageRequest.of(0, 50);
        }
        return environmentVariableRepository.queryPage(pageable, conditions);
    }

    @Override
    public List<EnvironmentVariableEntity> findAll() {
        // Returns only the variables whose paramStatus equals the enabled value, not the whole
        // table.
        return environmentVariableRepository.findAll(
                (root, query, cb) -> cb.equal(root.get("paramStatus"), NormalStatusEnum.ENABLE.getStatus()));
    }

    @Override
    public EnvironmentVariableEntity findByKey(String key) {
        if (StringUtils.isBlank(key)) {
            // A blank key returns null without a query; findByCode does the same for codes.
            return null;
        }
        return environmentVariableRepository.findByParamKey(key);
    }

    @Override
    public EnvironmentVariableEntity findByCode(String code) {
        if (StringUtils.isBlank(code)) {
            return null;
        }
        return environmentVariableRepository.findByParamCode(code);
    }

    @Override
    public Set<EnvironmentVariableEntity> findDetailsByIds(String[] ids) {
        if (ids == null || ids.length == 0) {
            // Null or empty ids give a new empty set without a query.
            return Sets.newHashSet();
        }
        return environmentVariableRepository.findDetailsByIds(ids);
    }

    @Override
    public long countByIds(String[] ids) {
        if (ids == null || ids.length == 0) {
            // Null or empty ids count as 0 without a query.
            return 0;
        }
        return environmentVariableRepository.countByIds(ids);
    }

    @Override
    @Transactional
    public EnvironmentVariableEntity enable(String id) {
        return this.updateStatus(id, NormalStatusEnum.ENABLE.getStatus());
    }

    @Override
    @Transactional
    public EnvironmentVariableEntity disable(String id) {
        return this.updateStatus(id, DISABLE);
    }

    /**
     * id 为空时新增，否则更新。新增时保留调用者设置的创建人和创建时间（迁入时会设置）。
     */
    @Override
    @Transactional
    public EnvironmentVariableEntity save(EnvironmentVariableEntity entity) {
        Validate.notNull(entity, "环境变量不能为空！");
        Validate.notBlank(entity.getParamCode(), "环境变量编码不能为空！");
        Validate.notBlank(entity.getParamKey(), "环境变量的键不能为空！");
        Date now = new Date();
        if (StringUtils.isBlank(entity.getId())) {
            // A blank id, including an empty string, is set to null so the repository inserts a
            // new row.
            entity.setId(null);
            // Code and key are checked separately by count; e.g. a new variable with a fresh code
            // but an existing key still fails.
            Validate.isTrue(environmentVariableRepository.countByParamCode(entity.getParamCode()) == 0, "环境变量编码重复，请检查！");
            Validate.isTrue(environmentVariableRepository.countByParamKey(entity.getParamKey()) == 0, "环境变量的键重复，请检查！");
            if (entity.getParamStatus() == null) {
                entity.setParamStatus(NormalStatusEnum.ENABLE.getStatus());
            }
            if (entity.getCreateUser() == null) {
                // A creator or date set by the caller is kept, and only missing values are filled.
                // The creator can still be null when nobody is logged in.
                entity.setCreateUser(this.getCurrentUser());
            }
            if (entity.getCreateDate() == null) {
                entity.setCreateDate(now);
            }
            if (entity.getModifyDate() == null) {
                entity.setModifyDate(now);
            }
            return environmentVariableRepository.save(entity);
        }
        // On the update path, an id that matches no row fails instead of creating a new row.
        EnvironmentVariableEntity current = environmentVariableRepository.findById(entity.getId()).orElse(null);
        Validate.notNull(current, "未查询到环境变量！");
        EnvironmentVariableEntity sameCode = environmentVariableRepository.findByParamCode(entity.getParamCode());
        // Another row with the same code is rejected, but finding this same row passes, so saving
        // without changing the code is allowed.
        Validate.isTrue(sameCode == null || sameCode.getId().equals(current.getId()), "环境变量编码重复，请检查！");
        EnvironmentVariableEntity sameKey = environmentVariableRepository.findByParamKey(entity.getParamKey());
        Validate.isTrue(sameKey == null || sameKey.getId().equals(current.getId()), "环境变量的键重复，请检查！");
        current.setParamCode(entity.getParamCode());
        current.setParamKey(entity.getParamKey());
        // paramValue and paramType are copied as given, so a null in the request clears them,
        // whereas the status changes only when one is supplied.
        current.setParamValue(entity.getParamValue());
        current.setParamType(entity.getParamType());
        if (entity.getParamStatus() != null) {
            current.setParamStatus(entity.getParamStatus());
        }
        // The modifier is always overwritten with the current user, who is null without
        // authentication.
        current.setModifyUser(this.getCurrentUser());
        current.setModifyDate(now);
        return environmentVariableRepository.save(current);
    }

    @Override
    @Transactional
    public void delete(String id) {
        Validate.notBlank(id, "环境变量id不能为空！");
        // There is no existence check first; the outcome for an unknown id is that of deleteById.
        environmentVariableRepository.deleteById(id);
    }

    private EnvironmentVariableEntity updateStatus(String id, Integer status) {
        Validate.notBlank(id, "环境变量id不能为空！");
        EnvironmentVariableEntity current = environmentVariableRepository.findById(id).orElse(null);
        Validate.notNull(current, "未查询到环境变量！");
        current.setParamStatus(status);
        // Status changes refresh modifyDate but, unlike save, leave modifyUser as it was.
        current.setModifyDate(new Date());
        return environmentVariableRepository.save(current);
    }

    /**
     * 当前登录账号对应的用户（只有id），没有登录信息时为null
     */
    private UserEntity getCurrentUser() {
        Authentication authentication = SecurityContextHolder.getContext().getAuthentication();
        if (authentication == null) {
            return null;
        }
        // The principal name is looked up as an account; an account with no user also yields null.
        UserVo userVo = userService.findByAccount(authentication.getName());
        if (userVo == null) {
            return null;
        }
        // Only the id is filled in, which is enough for the entity to reference the user row.
        UserEntity userEntity = new UserEntity();
        userEntity.setId(userVo.getId());
        return userEntity;
    }
}
