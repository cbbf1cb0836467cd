/*
 * Manages remote call source address records for the current application: a paged search scoped by
 * project name, creation and update after rule checks and a live HTTP probe, and a status
 * lifecycle. Status 2 means not enabled, 1 means enabled and 0 means disabled. valid, the
 * JSON-based create and update all parse their input, run validEntity, and then send a test
 * request through validConnection. valid only checks and saves nothing. disable also pushes status
 * 0 to the dependent remote services.
 */
package com.torvevio.platform.core.service.internal;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.torvevio.platform.core.common.PlatformContext;
import com.torvevio.platform.core.common.utils.ChineseCharUtil;
import com.torvevio.platform.core.entity.RemoteServiceAddressEntity;
import com.torvevio.platform.core.repository.RemoteServiceAddressRepository;
import com.torvevio.platform.core.service.RemoteServiceAddressService;
import com.torvevio.platform.core.service.RemoteServiceService;
import com.google.common.collect.Sets;

import feign.Client;
import feign.Request;
import feign.Response;

import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import javax.transaction.Transactional;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.Validate;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.http.HttpStatus;
import org.springframework.stereotype.Service;

/**
 * 远端调用源Service实现类
 *
 */
@Service("RemoteServiceAddressServiceImpl")
public class RemoteServiceAddressServiceImpl implements RemoteServiceAddressService {
    /**
     * Keys read from the test JSON in validConnection: the HTTP method name, a path appended to
     * the address, a header object, a query parameter object and a body object.
     */
    private static final String REQUEST_METHOD = "RequestMethod";
    private static final String INTERFACE = "Interface";
    private static final String HEAD = "Head";
    private static final String REQUEST_PARAMS = "RequestParams";
    private static final String REQUEST_BODY = "RequestBody";
    private static final String ADDRESS_E_ERROR = "入参远程服务实体JSON不能为空";
    private static final String ADDRESS_P_ERROR = "入参远程服务参数JSON不能为空";
    /**
     * Shared message for any JSON parse failure, so callers see a single IllegalArgumentException
     * for bad input.
     */
    private static final String ADDRESS_C_ERROR = "参数执行转化时发生错误，请检查！";
    private static final String ADDRESS_R_ERROR = "传入远端调用源不存在，请检查！";
    @Autowired
    private RemoteServiceAddressRepository remoteServiceAddressRepository;
    @Autowired
    private RemoteServiceService remoteServiceService;
    @Autowired
    private PlatformContext platformContext;

    @Override
    public Page<RemoteServiceAddressEntity> findByConditions(String code, String alias, Pageable pageable) {
        Validate.notNull(pageable, "查询分页信息不能为空!");
        Map<String, Object> conditions = new HashMap<>();
        if (!StringUtils.isBlank(code)) {
            conditions.put("code", code);
        }
        if (!StringUtils.isBlank(alias)) {
            conditions.put("alias", alias);
        }
        conditions.put("projectName", this.platformContext.getAppName());
        return this.remoteServiceAddressRepository.findByConditions(pageable, conditions);
    }

    @Override
    public void valid(String entityJson, String testJsonStr) {
        Validate.notBlank(entityJson, ADDRESS_E_ERROR);
        RemoteServiceAddressEntity remoteServiceAddress = this.analysisEntityJson(entityJson);
        JSONObject object = this.analysisJsonStr(testJsonStr);
        boolean isCreate = StringUtils.isBlank(remoteServiceAddress.getId());
        this.validEntity(remoteServiceAddress, isCreate);
        this.validConnection(remoteServiceAddress, object);
    }

    /**
     * Wraps any runtime parse error in IllegalArgumentException with the conversion message.
     */
    private RemoteServiceAddressEntity analysisEntityJson(String entityJson) {
        try {
            return JSON.parseObject(entityJson, RemoteServiceAddressEntity.class);
        } catch (RuntimeException e) {
            throw new IllegalArgumentException(ADDRESS_C_ERROR, e);
        }
    }

    private JSONObject analysisJsonStr(String jsonStr) {
        try {
            return JSON.parseObject(jsonStr);
        } catch (RuntimeException e) {
            throw new IllegalArgumentException(ADDRESS_C_ERROR, e);
        }
    }

    @Override
    @Transactional
    public RemoteServiceAddressEntity create(String entityJson, String testJsonStr) {
        Validate.notBlank(entityJson, ADDRESS_E_ERROR);
        RemoteServiceAddressEntity entity = this.analysisEntityJson(entityJson);
        JSONObject object = this.analysisJsonStr(testJsonStr);
        this.validEntity(entity, true);
        this.validConnection(entity, object);
        entity.setCreateDate(new Date());
        // 2：未启用
        entity.setAddressStatus(2);
        entity.setProjectName(this.platformContext.getAppName());
        return this.remoteServiceAddressRepository.save(entity);
    }

    @Override
    @Transactional
    public RemoteServiceAddressEntity create(RemoteServiceAddressEntity remoteServiceAddressEntity) {

        this.validEntity(remoteServiceAddressEntity, true);
        remoteServiceAddressEntity.setProjectName(this.platformContext.getAppName());
        return this.remoteServiceAddressRepository.save(remoteServiceAddressEntity);
    }

    @Override
    @Transactional
    public RemoteServiceAddressEntity update(String entityJson, String testJsonStr) {
        Validate.notBlank(entityJson, ADDRESS_E_ERROR);
        // update, unlike create, rejects a blank test JSON string before parsing.
        Validate.notBlank(testJsonStr, ADDRESS_P_ERROR);
        RemoteServiceAddressEntity entity;
        JSONObject testJson;
        try {
            entity = JSON.parseObject(entityJson, RemoteServiceAddressEntity.class);
            testJson = JSON.parseObject(testJsonStr);
        } catch (Exception e) {
            throw new IllegalArgumentException(ADDRESS_C_ERROR, e);
        }
        this.validEntity(entity, false);
        // 远端源校验
        this.validConnection(entity, testJson);

        // validEntity already confirmed the record exists. It is reloaded so that only protocol
        // type, connection type, address and description are copied; code, alias, status and
        // createDate keep their stored values.
        Optional<RemoteServiceAddressEntity> op = this.remoteServiceAddressRepository.findById(entity.getId());
        RemoteServiceAddressEntity existEntity = op.orElse(null);
        Validate.notNull(existEntity, "未能查询到远程服务信息!!");
        existEntity.setProtocolType(entity.getProtocolType());
        existEntity.setConnectionType(entity.getConnectionType());
        existEntity.setAddress(entity.getAddress());
        existEntity.setAddressDesc(entity.getAddressDesc());
        return this.remoteServiceAddressRepository.save(existEntity);
    }

    @Override
    @Transactional
    public RemoteServiceAddressEntity enable(String addressId) {
        Validate.notBlank(addressId, "传入远端调用源ID不能为空!");
        Optional<RemoteServiceAddressEntity> op = this.remoteServiceAddressRepository.findById(addressId);
        RemoteServiceAddressEntity existEntity = op.orElse(null);
        Validate.notNull(existEntity, "传入远端调用源不存在，请检查！");
        Validate.isTrue(existEntity.getAddressStatus().intValue() == 2, "启用的远端调用源状态必须为未启用，请检查！");
        existEntity.setAddressStatus(1);
        return this.remoteServiceAddressRepository.save(existEntity);
    }

    @Override
    @Transactional
    public RemoteServiceAddressEntity disable(String addressId) {
        Validate.notBlank(addressId, "传入远端调用源ID不能为空!");
        Optional<RemoteServiceAddressEntity> op = this.remoteServiceAddressRepository.findById(addressId);
        RemoteServiceAddressEntity existEntity = op.orElse(null);
        Validate.notNull(existEntity, "传入远端调用源不存在，请检查！");
        Validate.isTrue(existEntity.getAddressStatus().intValue() == 1, "禁用的远端调用源状态必须为启用，请检查！");
        existEntity.setAddressStatus(0);
        // Dependent remote services are set to 0 in the same transaction as the address status
        // change.
        this.remoteServiceService.updateRemoteService(addressId, 0);
        return this.remoteServiceAddressRepository.save(existEntity);
    }

    @Override
    public RemoteServiceAddressEntity findByCode(String code) {
        return this.remoteServiceAddressRepository.findByCode(code);
    }

    /**
     * Shared rule check. Fields must be non-blank or non-null, code and alias must contain no
     * Chinese characters, and the address must not end with a slash. Create and update then each
     * add their own rules.
     */
    private void validEntity(RemoteServiceAddressEntity entity, Boolean isCreate) {
        Validate.notNull(entity, "传入远端地址数据不能为空！");
        Validate.notBlank(entity.getCode(), "远端调用源编码不能为空，请检查！");
        Validate.notBlank(entity.getAlias(), "远端调用源别名不能为空，请检查！");
        // 新增远端数据源别名不能含有中文
        Validate.isTrue(!ChineseCharUtil.hasChinese(entity.getAlias()), "新增远端数据源别名不能含有中文！");
        // 新增远端数据源编码不能含有中文
        Validate.isTrue(!ChineseCharUtil.hasChinese(entity.getCode()), "新增远端数据源编码不能含有中文！");
        Validate.notNull(entity.getProtocolType(), "远端调用源协议类型不能为空，请检查！");
        Validate.notNull(entity.getConnectionType(), "远端调用源连接类型不能为空，请检查！");
        Validate.notNull(entity.getAddress(), "远端调用源连接地址不能为空，请检查！");
        Validate.isTrue(!entity.getAddress().endsWith("/"), "连接地址不能以 / 号结尾，请移除！");
        Validate.notNull(entity.getAddressStatus(), "远端调用源状态不能为空，请检查！");

        // Create requires a blank id and a code and alias not already present in the repository.
        // These lookups are not scoped by project name.
        if (Boolean.TRUE.equals(isCreate)) {
            RemoteServiceAddressEntity existCodes = this.remoteServiceAddressRepository.findByCode(entity.getCode());
            RemoteServiceAddressEntity existAliases = this.remoteServiceAddressRepository.findByAlias(entity.getAlias());
            Validate.isTrue(StringUtils.isBlank(entity.getId()), "新增的远端调用源ID必须为空！");
            Validate.isTrue(null == existAliases, "新增远端数据源别名重复，请更换别名！");
            Validate.isTrue(null == existCodes, "新增远端数据源编码重复，请更换编码！");
        } else {
            // Update requires the stored record to still be status 2, with code and alias
            // unchanged.
            Validate.notBlank(entity.getId(), "修改的远端调用源ID不能为空！");
            Optional<RemoteServiceAddressEntity> op = this.remoteServiceAddressRepository.findById(entity.getId());
            RemoteServiceAddressEntity existEntity = op.orElse(null);
            Validate.notNull(existEntity, "传入远端调用源不存在，请检查！");
            Validate.isTrue(existEntity.getAddressStatus().intValue() == 2, "只能对未启用状态的远程调用源做修改！");
            Validate.isTrue(existEntity.getCode().equals(entity.getCode()), "修改时不能修改远端调用源编号！");
            Validate.isTrue(existEntity.getAlias().equals(entity.getAlias()), "修改时不能修改远端调用源别名！");
        }

    }

    /**
     * Builds a Feign request from the test JSON and sends it synchronously to the address. Only
     * HTTP 200 passes; any other status, including other 2xx codes, fails validation.
     */
    private void validConnection(RemoteServiceAddressEntity entity, JSONObject testJson) {
        Validate.notNull(testJson, "测试接口数据不能为空！");
        Validate.notBlank(testJson.getString(REQUEST_METHOD), "测试接口方法不能为空！");
        if (StringUtils.isNotEmpty(testJson.getString(INTERFACE))) {
            Validate.isTrue(testJson.getString(INTERFACE).startsWith("/"), "接口地址若不为空，必须以/号开始");
        }
        // No custom SSL socket factory or hostname verifier is supplied.
        Client.Default defaultClient = new Client.Default(null, null);

        String method = testJson.getString(REQUEST_METHOD);
        // An empty Interface means the bare address is probed.
        String url = StringUtils.isEmpty(testJson.getString(INTERFACE)) ? entity.getAddress() : entity.getAddress() + testJson.getString(INTERFACE);
        Map<String, Collection<String>> headers = new HashMap<>();
        if (null != testJson.getJSONObject(HEAD)) {
            JSONObject heads = testJson.getJSONObject(HEAD);
            // Each header gets exactly one value, read as a string.
            heads.keySet().forEach(o -> headers.put(o, Sets.newHashSet(heads.getString(o))));
        }

        // Keys and values are URL-encoded as UTF-8 and joined with "&" from a HashSet, so
        // parameter order is not fixed. For example, {"a":"1 2"} becomes "?a=1+2". An empty object
        // still appends a lone "?".
        if (null != testJson.getJSONObject(REQUEST_PARAMS)) {
            JSONObject requestParams = testJson.getJSONObject(REQUEST_PARAMS);
            Set<String> paramSet = new HashSet<>();
            for (String key : requestParams.keySet()) {
                paramSet.add(String.format("%s=%s", URLEncoder.encode(key, StandardCharsets.UTF_8),
                    URLEncoder.encode(String.valueOf(requestParams.getString(key)), StandardCharsets.UTF_8)));
            }
            String paraUrl = String.format("?%s", StringUtils.join(paramSet, "&"));
            url = url.concat(paraUrl);
        }

        // A body is sent only when RequestBody is a JSON object; otherwise it stays null.
        byte[] body = null;
        JSONObject bodyJson = testJson.getJSONObject(REQUEST_BODY);
        if (null != bodyJson) {
            String bodyStr = bodyJson.toJSONString();
            body = bodyStr.getBytes(StandardCharsets.UTF_8);
        }

        // Connect and read timeouts are each 18000 ms.
        Request.Options options = new Request.Options(18000, 18000);
        // The method must match a HttpMethod constant exactly, such as "GET"; any other text makes
        // valueOf throw IllegalArgumentException.
        Request.HttpMethod httpMethod = Request.HttpMethod.valueOf(method);

        Request request = Request.create(httpMethod, url, headers, body, Charset.defaultCharset());
        try {
            Response response = defaultClient.execute(request, options);
            // A non-200 status fails with the code and reason in the message. IOExceptions such as
            // timeouts or refused connections are rethrown as IllegalArgumentException, so every
            // probe failure surfaces as that type.
            Validate.isTrue(response.status() == HttpStatus.OK.value(), String.format("连接失败，返回编码：%s,原因：%s", response.status(), response.reason()));
        } catch (IOException e) {
            throw new IllegalArgumentException(e.getMessage(), e);
        }
    }

}
