/*
 * Keeps the database's Competence records in step with the Spring MVC endpoints at startup. init
 * runs initFrameworkEndpoint in one transaction. It turns each handler mapping into keys of the
 * form "path+METHOD", takes a comment per key from @ApiOperation, and takes a tag per path from
 * @Api or the controller name. It then inserts a record for every key not yet stored. Existing
 * records get a tag when theirs is blank, and get the annotation comment when their stored comment
 * is still just the key or the path.
 */
package com.torvevio.platform.core.service.init;

import com.torvevio.platform.core.common.constant.Constants;
import com.torvevio.platform.core.common.enums.CompetenceTypeEnum;
import com.torvevio.platform.core.entity.CompetenceEntity;
import com.torvevio.platform.core.repository.CompetenceRepository;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import javax.transaction.Transactional;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.util.CollectionUtils;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.method.HandlerMethod;
import org.springframework.web.servlet.mvc.method.RequestMappingInfo;
import org.springframework.web.servlet.mvc.method.annotation.RequestMappingHandlerMapping;

import springfox.documentation.spring.web.ControllerNamingUtils;

/**
 * AutoRegisterResources
 * <p>
 * EndPoint管理器
 *
 */
@Component("frameworkEndpointProcess")
public class FrameworkEndpointInitProcess implements InitProcessService {

    private static final Logger LOGGER = LoggerFactory.getLogger(FrameworkEndpointInitProcess.class);

    /**
     * Source of all registered RequestMappingInfo-to-HandlerMethod pairs scanned in
     * initFrameworkEndpoint.
     */
    @Autowired
    private RequestMappingHandlerMapping frameworkEndpointHandler;

    @Autowired
    private CompetenceRepository competenceRepository;

    /**
     * 排序
     *
     * @return
     */
    @Override
    public int sort() {
        // The interface runs lower numbers first, so -1 puts this ahead of OrganizationInitProcess
        // (5) and of any implementation left at DEFAULT_SORT.
        return -1;
    }

    /**
     * 是否执行当前初始器
     *
     * @return
     */
    @Override
    public boolean doProcess() {
        // Always runs, so the endpoint sync repeats on every startup and only adds or patches
        // records.
        return true;
    }

    /**
     * 主要执行类
     */
    @Override
    @Transactional
    public void init() {
        this.initFrameworkEndpoint();
    }

    private List<String> getTags(HandlerMethod handlerMethod) {
        Class<?> clazz = handlerMethod.getBeanType();
        Api api = clazz.getAnnotation(Api.class);
        if (api == null) {
            return Lists.newArrayList();
        }
        String[] controllerTags = api.tags();
        return Arrays.stream(controllerTags)
                .filter(tag -> StringUtils.isNotBlank(tag))
                .collect(Collectors.toList());
    }

    private String getTag(HandlerMethod handlerMethod) {
        List<String> tags = getTags(handlerMethod);
        String tag;
        if (CollectionUtils.isEmpty(tags)) {
            tag = ControllerNamingUtils.controllerNameAsGroup(handlerMethod);
        } else {
            tag = tags.get(0);
        }
        return tag;
    }

    private void initFrameworkEndpoint() {
        LOGGER.info("正在检测和调整requestMapping和数据库中Competence的对应关系======");

        Map<RequestMappingInfo, HandlerMethod> pathMapping = frameworkEndpointHandler.getHandlerMethods();

        //当前解析的url
        Set<String> currentRequstUrls = Sets.newHashSet();
        Set<RequestMappingInfo> requestMappings = pathMapping.keySet();
        Map<String, String> urlCommentMapping = Maps.newHashMap();
        Map<String, String> urlTags = new HashMap<>(128);
        // Builds three structures from each mapping: the set of all current keys, key to comment,
        // and path to tag.
        for (RequestMappingInfo requestMappingInfo : requestMappings) {
            //每个requestMappingInfo的可能对应多个路径
            Set<String> perCurrentRequstUrls = Sets.newHashSet();
            HandlerMethod handlerMethod = pathMapping.get(requestMappingInfo);
            String tag = this.getTag(handlerMethod);
            // A mapping declared without HTTP methods has an empty method set. The loop below then
            // adds no key and no tag for it, so such endpoints are never registered.
            Set<RequestMethod> requestMethods = requestMappingInfo.getMethodsCondition().getMethods();
            Set<String> patterns = requestMappingInfo.getPatternsCondition().getPatterns();
            String[] methodValues = requestMethods.stream().map(Object::toString).collect(Collectors.toList()).toArray(new String[]{});
            for (int index = 0; methodValues != null && index < methodValues.length; index++) {
                String methodValue = methodValues[index];
                patterns.forEach(item -> {
                    // For example, pattern "/dict/{id}" with GET gives the key "/dict/{id}+GET",
                    // the same format built from stored records below.
                    perCurrentRequstUrls.add(item + "+" + methodValue);
                    // Tags are keyed by path alone. When several mappings share a path, the last
                    // one iterated decides the tag.
                    urlTags.put(item, tag);
                });
            }
            if (handlerMethod == null) {
                continue;
            }
            // The annotation's value becomes the comment for every key of this mapping.
            ApiOperation apiOperation = handlerMethod.getMethodAnnotation(ApiOperation.class);
            if (apiOperation != null) {
                String comment = apiOperation.value();
                if (StringUtils.isNotBlank(comment)) {
                    perCurrentRequstUrls.forEach(item -> {
                        String s = urlCommentMapping.put(item, comment);
                    });
                }
            }
            currentRequstUrls.addAll(perCurrentRequstUrls);
        }
        //数据库中存在的数据
        List<CompetenceEntity> dbCompetenes = this.competenceRepository.findAll();
        // Rebuilds stored keys as resource+"+"+methods so they compare directly with the current
        // keys.
        Set<String> dbRequstUrls = null;
        if (dbCompetenes != null) {
            dbRequstUrls = dbCompetenes.stream().map(item -> (item.getResource() + "+" + item.getMethods())).collect(Collectors.toSet());
        } else {
            dbRequstUrls = Sets.newHashSet();
        }

        // Live view of keys present now but not stored. For example, current {"/a+GET","/b+POST"}
        // minus stored {"/a+GET"} leaves {"/b+POST"}.
        Sets.SetView<String> difference = Sets.difference(currentRequstUrls, dbRequstUrls);

        //通过正则表达式 pattern 检测路径中是否含有路径参数，例子：/dict/{id}
        Pattern pattern = Pattern.compile("\\{[\\w]+\\}");
        if (difference != null) {
            List<CompetenceEntity> newCompetences = difference.stream().map(item -> {
                // Index 0 is the path and index 1 is the HTTP method name.
                String[] urlAndMethod = item.split("\\+");
                String url = urlAndMethod[0];
                String method = urlAndMethod[1];
                CompetenceEntity currentCompetence = new CompetenceEntity();
                String comment = urlCommentMapping.get(item);
                if (StringUtils.isNotBlank(comment)) {
                    currentCompetence.setComment(comment);
                } else {
                    // Without an annotation comment, the key itself (e.g. "/b+POST") is stored as
                    // the comment. The update pass below recognises that value and later replaces
                    // it.
                    currentCompetence.setComment(item);
                }
                currentCompetence.setMethods(method);
                currentCompetence.setResource(url);
                currentCompetence.setSortIndex(Constants.DEFAULT_COMPETENCE_SORT_INDEX);
                currentCompetence.setViewItem(CompetenceTypeEnum.COMPETENCE_VIEW_ITEM_ZERO.getType());
                currentCompetence.setTag(urlTags.get(url));

                // Marks paths that contain a placeholder: "/dict/{id}" gives 1 and "/dict" gives
                // 0.
                Matcher matcher = pattern.matcher(url);
                if (matcher.find()) {
                    currentCompetence.setExtractUri(1);
                } else {
                    currentCompetence.setExtractUri(0);
                }
                return currentCompetence;
            }).collect(Collectors.toList());
            if (newCompetences != null && !newCompetences.isEmpty()) {
                // flush sends the inserts to the database now instead of at transaction commit.
                this.competenceRepository.saveAll(newCompetences);
                this.competenceRepository.flush();
            }
        }
        // 如果数据库中的描述仍是url，且与当前注解中的描述不同，则进行覆盖；缺少tag的也进行补充
        if (dbCompetenes != null) {
            // Iterates only the records loaded before the insert, so new rows are not revisited.
            for (CompetenceEntity dbCompetene : dbCompetenes) {
                String dbResource = dbCompetene.getResource();
                String dbMethod = dbCompetene.getMethods();
                // Without both path and method no key can be built, so the record cannot be
                // matched.
                if (StringUtils.isBlank(dbResource) || StringUtils.isBlank(dbMethod)) {
                    continue;
                }
                String dbFullUrl = dbResource + "+" + dbMethod;
                String comment = urlCommentMapping.get(dbFullUrl);
                String dbcomment = dbCompetene.getComment();
                // Null when the stored path no longer has a handler. A record with a blank tag is
                // then still saved, with a null tag.
                String tag = urlTags.get(dbResource);
                boolean update = false;
                if (StringUtils.isBlank(dbCompetene.getTag())) {
                    dbCompetene.setTag(tag);
                    update = true;
                }
                if (StringUtils.isNotBlank(comment) && !StringUtils.equals(comment, dbcomment)) {
                    // Overwrites only comments that still equal the full key or the bare path, so
                    // hand-edited comments are kept.
                    if (StringUtils.equals(dbcomment, dbFullUrl) || StringUtils.equals(dbcomment, dbResource)) {
                        dbCompetene.setComment(comment);
                        update = true;
                    }
                }
                // Writes only records that actually changed.
                if (update) {
                    this.competenceRepository.save(dbCompetene);
                }
            }
        }
    }
}
