/*
 * Manages dictionary categories on top of DictCategoryRepository: it creates and updates them with
 * audit fields, moves them within a parent tree, and looks them up by id, by code or as a whole.
 * Each write validates its input with commons-lang Validate, which throws on the first failed
 * check, so nothing is saved. Each write also stamps the current login user as creator or
 * modifier, resolved through the security context and UserService. bind keeps parent links acyclic
 * by walking up from the new parent before attaching. Lookups return null for blank keys instead
 * of querying.
 */
package com.torvevio.platform.core.service.internal;

import com.torvevio.platform.core.common.utils.ChineseCharUtil;
import com.torvevio.platform.core.entity.DictCategoryEntity;
import com.torvevio.platform.core.entity.UserEntity;
import com.torvevio.platform.core.repository.DictCategoryRepository;
import com.torvevio.platform.core.service.DictCategoryService;
import com.torvevio.platform.rbac.server.service.UserService;
import com.torvevio.platform.rbac.server.vo.UserVo;

import java.util.Date;
import java.util.Optional;
import java.util.Set;

import javax.transaction.Transactional;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.Validate;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.context.SecurityContext;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.stereotype.Service;

@Service("DictCategoryServiceImpl")
public class DictCategoryServiceImpl implements DictCategoryService {
    @Autowired
    private DictCategoryRepository dictCategoryRepository;
    @Autowired
    private UserService userService;

    @Override
    @Transactional
    public DictCategoryEntity create(DictCategoryEntity entity, String parentId) {
        Validate.notNull(entity, "字典分类不能为空！");
        Validate.isTrue(StringUtils.isBlank(entity.getId()), "新增时不能填入Id!");
        Validate.notBlank(entity.getCateName(), "字典分类名称不能为空！");
        Validate.notBlank(entity.getCateCode(), "字典分类编码不能为空！");
        Validate.isTrue(!ChineseCharUtil.hasChinese(entity.getCateCode()), "字典分类编码不能含有中文！");
        // Codes are unique across all categories, so any stored row with the same code blocks the
        // insert.
        DictCategoryEntity existCode = dictCategoryRepository.findByCateCode(entity.getCateCode());
        Validate.isTrue(null == existCode, "字典分类编码重复，请检查！");

        // The user is resolved before any field is set, so a missing login fails the call and
        // leaves the entity unchanged.
        UserEntity userEntity = getAccount();

        entity.setCreateUser(userEntity);
        entity.setCreateTime(new Date());
        entity.setModifyUser(userEntity);
        entity.setModifyTime(new Date());

        // A blank parentId creates a root category. A non-blank one must point to an existing
        // category, or the call fails.
        if (StringUtils.isNotBlank(parentId)) {
            Optional<DictCategoryEntity> op = dictCategoryRepository.findById(parentId);
            DictCategoryEntity parent = op.orElse(null);
            Validate.notNull(parent, "未查询到传入父类字典分类！");
            entity.setParentCategory(parent);
        }

        return dictCategoryRepository.save(entity);
    }

    @Override
    @Transactional
    public DictCategoryEntity update(DictCategoryEntity entity) {
        Validate.notNull(entity, "字典分类不能为空！");
        Validate.notBlank(entity.getId(), "新增时不能填入Id!");
        Optional<DictCategoryEntity> op = dictCategoryRepository.findById(entity.getId());
        DictCategoryEntity existId = op.orElse(null);

        Validate.notNull(existId, "未查询到当前字典分类！");

        Validate.notBlank(entity.getCateName(), "字典分类名称不能为空！");
        // Name validation runs before the user lookup, so an invalid payload fails without
        // touching the security context.
        UserEntity userEntity = getAccount();

        // Only name and description come from the argument. Code, parent and creation fields of
        // the stored row stay as they were, and the argument itself is never saved.
        existId.setCateName(entity.getCateName());
        existId.setCateDesc(entity.getCateDesc());
        existId.setModifyUser(userEntity);
        existId.setModifyTime(new Date());
        return dictCategoryRepository.save(existId);
    }

    @Override
    @Transactional
    public void bind(String childId, String parentId) {
        Validate.notBlank(childId, "子级字典分类ID不能为空！");
        Optional<DictCategoryEntity> op = dictCategoryRepository.findById(childId);
        DictCategoryEntity child = op.orElse(null);
        Validate.notNull(child, "未查询到子级字典分类！");


        // The parent is cleared first, so a null or empty parentId detaches the child and makes it
        // a root.
        child.setParentCategory(null);
        // isNotEmpty lets a whitespace-only parentId through. The next check then rejects it
        // instead of treating it as a detach.
        if (StringUtils.isNotEmpty(parentId)) {
            Validate.notBlank(parentId, "父级字典分类ID不能为空！");
            Optional<DictCategoryEntity> optional = dictCategoryRepository.findById(parentId);
            Validate.isTrue(optional.isPresent(), "未查询到父级字典分类！");
            DictCategoryEntity parent = optional.get();
            // Walks from the new parent up to the root. If the child's id appears on the way, the
            // bind would form a cycle. Example: with A over B over C, binding A under C visits C,
            // B, then A, matches childId A and fails. Binding C under A visits only A and
            // succeeds.
            DictCategoryEntity ancestor = parent;
            while (ancestor != null) {
                Validate.isTrue(!childId.equals(ancestor.getId()), "父级字典分类不能是自身或其下级！");
                ancestor = ancestor.getParentCategory();
            }
            child.setParentCategory(parent);
        }
        // saveAndFlush writes the change to the database immediately rather than at commit.
        dictCategoryRepository.saveAndFlush(child);
    }

    /**
     * Returns a UserEntity holding only the id of the logged-in account, which is enough to set as
     * a create or modify user reference. Throws if there is no authentication or no matching user.
     */
    private UserEntity getAccount() {
        SecurityContext securityContext = SecurityContextHolder.getContext();
        Validate.notNull(securityContext, "未发现任何用户权限信息!!");
        Authentication authentication = securityContext.getAuthentication();
        Validate.notNull(authentication, "未发现任何用户登录信息!!");
        UserVo userVo = userService.findByAccount(authentication.getName());
        Validate.notNull(userVo, "未获取到当前登录账号！");
        UserEntity userEntity = new UserEntity();
        userEntity.setId(userVo.getId());
        return userEntity;
    }

    /**
     * Blank ids short-circuit to null, and a missing row also yields null rather than an
     * exception.
     */
    @Override
    public DictCategoryEntity findById(String id) {
        if (StringUtils.isBlank(id)) {
            return null;
        }
        Optional<DictCategoryEntity> op = dictCategoryRepository.findById(id);
        return op.orElse(null);
    }

    @Override
    public DictCategoryEntity findDetailsById(String id) {
        if (StringUtils.isBlank(id)) {
            return null;
        }
        return dictCategoryRepository.findDetailsById(id);
    }

    @Override
    public DictCategoryEntity findByCode(String code) {
        if (StringUtils.isBlank(code)) {
            return null;
        }
        return dictCategoryRepository.findByCateCode(code);
    }

    /**
     * No filtering or null handling happens here. The set comes straight from the repository's
     * findByTree query.
     */
    @Override
    public Set<DictCategoryEntity> findAll() {
        return dictCategoryRepository.findByTree();
    }
}
