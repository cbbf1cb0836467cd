/*
 * Manages definitions of remote HTTP services. Each definition is a service record plus a JSON
 * document that lists its headers, query parameters, request body fields and response fields.
 * create and update first validate the record and the document. They then make a live call to the
 * configured address through Feign's default client. Only after that call returns status 200 do
 * they store the document as a UTF-8 file and save the record pointing at it. findCompleteByCode,
 * findJsonByCode and execute read that file back through jsonRelativePath and jsonName. importJson
 * and valid turn a sample JSON object into a nested array of field descriptors; for valid, the
 * sample is the remote response.
 */
package com.torvevio.platform.core.service.internal;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.torvevio.platform.core.entity.RemoteServiceAddressEntity;
import com.torvevio.platform.core.entity.RemoteServiceEntity;
import com.torvevio.platform.core.repository.RemoteServiceAddressRepository;
import com.torvevio.platform.core.repository.RemoteServiceRepository;
import com.torvevio.platform.core.service.RemoteServiceService;
import com.torvevio.platform.core.service.file.NebulaFileService;
import com.google.common.collect.Sets;

import feign.Client;
import feign.Request;
import feign.Response;

import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Optional;
import java.util.Random;
import java.util.Set;
import java.util.UUID;

import javax.transaction.Transactional;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.Validate;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.http.HttpStatus;
import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;

@Service("RemoteServiceServiceImpl")
public class RemoteServiceServiceImpl implements RemoteServiceService {

    /**
     * Extension of the stored definition file, whose name becomes "<random uuid>.json".
     */
    private static final String JSON_FILE_SUFFIX = "json";

    /**
     * Top-level keys of the definition document. Head, RequestParam, RequestBody and ResponseBody
     * hold arrays of field descriptors that validJson checks. HeadValue, RequestParamValue and
     * RequestBodyValue hold the concrete values that validConnection sends.
     */
    private static final String REQUEST_PARAM = "RequestParam";
    private static final String REQUEST_PARAM_VALUE = "RequestParamValue";
    private static final String HEAD = "Head";
    private static final String HEAD_VALUE = "HeadValue";
    private static final String REQUEST_BODY = "RequestBody";
    private static final String REQUEST_BODY_VALUE = "RequestBodyValue";
    private static final String RESPONSE_BODY = "ResponseBody";

    /**
     * Property names of a single field descriptor. jsonToFormat and resolveJson write them, and
     * validObjectJson reads them.
     */
    private static final String NULLABLE = "nullable";
    private static final String FIELD_NAME = "fieldName";
    private static final String TYPE = "type";
    private static final String DESC = "desc";
    private static final String CONTENT = "content";
    private static final String OBJECT = "Object";
    private static final String OBJECT_ARRAY = "ObjectArray";
    private static final String KEY = "key";

    /**
     * Messages for blank input, failed parsing and a missing service record. They are shared by
     * several public methods.
     */
    private static final String SERVICE_E_ERROR = "入参远程服务实体JSON不能为空";
    private static final String SERVICE_P_ERROR = "入参远程服务参数JSON不能为空";
    private static final String SERVICE_C_ERROR = "参数执行转化时发生错误，请检查！";
    private static final String SERVICE_S_ERROR = "远端服务源不能为空!";

    /**
     * Allowed type labels for descriptors. Request body fields may use only the first set.
     * Response fields may also use the extra paging and error labels.
     */
    private static final HashSet<String> REQUEST_TYPES = Sets.newHashSet("文本", "数字", "时间", "布尔值", OBJECT, OBJECT_ARRAY);
    private static final HashSet<String> RESPONSE_TYPES = Sets.newHashSet("文本", "数字", "时间", "布尔值", OBJECT, OBJECT_ARRAY,
        "分页总数据", "分页单页数据", "分页当前页码", "分页最后页码", "错误信息");

    /**
     * validEntity accepts only these exact uppercase names. validConnection later passes the same
     * string to Request.HttpMethod.valueOf, which matches enum constant names by case.
     */
    private static final HashSet<String> REQUEST_METHOD = Sets.newHashSet("POST", "GET", "PATCH", "DELETE", "PUT", "COPY",
        "HEAD");

    /**
     * Looks up and saves service records by id, by code, by address id and by query conditions.
     */
    @Autowired
    private RemoteServiceRepository remoteServiceRepository;

    /**
     * Stores and reads the definition JSON files by relative path and file name.
     */
    @Autowired
    private NebulaFileService nebulaFileService;

    /**
     * Used to load the full address record when the entity carries only the address id.
     */
    @Autowired
    private RemoteServiceAddressRepository remoteServiceAddressRepository;

    /**
     * 根据应答报文进行校验，并且进行调用远程服务，最终将该服务的返回值进行转化
     *
     * @param entityJson 当前远端服务实体对象JSON
     * @param jsonStr    参数JSON
     * @return
     */
    @Override
    public JSON valid(String entityJson, String jsonStr) {
        // Both strings must be non-blank before parsing. A blank value fails here with the
        // matching message instead of a parse error.
        Validate.notBlank(entityJson, SERVICE_E_ERROR);
        Validate.notBlank(jsonStr, SERVICE_P_ERROR);
        RemoteServiceEntity entity;
        JSONObject json;
        try {
            // Any parse failure, including JSON that cannot bind to the entity type, is rethrown
            // as IllegalArgumentException with one common message.
            entity = JSON.parseObject(entityJson, RemoteServiceEntity.class);
            json = JSON.parseObject(jsonStr);
        } catch (Exception e) {
            throw new IllegalArgumentException(SERVICE_C_ERROR, e);
        }
        // The descriptors are checked before the network call, so a malformed definition never
        // reaches the remote endpoint.
        validJson(json);

        // The live response is converted into descriptors with an empty location, so top-level
        // keys are numbered "1", "2" and so on.
        JSONObject result = validConnection(entity, json);
        return resolveJson(result, "");
    }

    @Override
    @Transactional(rollbackOn = Exception.class)
    public RemoteServiceEntity create(String entityJson, String jsonStr) {
        // Unlike valid, this also checks the entity itself and the uniqueness of its code before
        // any remote call or file write.
        Validate.notBlank(entityJson, SERVICE_E_ERROR);
        Validate.notBlank(jsonStr, SERVICE_P_ERROR);
        RemoteServiceEntity entity;
        JSONObject json;
        try {
            entity = JSON.parseObject(entityJson, RemoteServiceEntity.class);
            json = JSON.parseObject(jsonStr);
        } catch (Exception e) {
            throw new IllegalArgumentException(SERVICE_C_ERROR, e);
        }

        // With isCreate true, the entity must carry no id.
        this.validEntity(entity, true);

        RemoteServiceEntity exsit = remoteServiceRepository.findByCode(entity.getCode());
        // Codes are unique. An existing record with the same code stops the create.
        Validate.isTrue(exsit == null, "指定的业务编号已存在，请进行更换!!");

        validJson(json);

        // The response is discarded here. The call only proves the endpoint answers with status
        // 200 and returns a parseable JSON object.
        validConnection(entity, json);

        Date nowDate = new Date();
        // Files are grouped by day and by one of ten subfolders. nextInt(100) gives 0 to 99, and %
        // 10 keeps the last digit. A draw of 57 gives "/remoteServiceJson/<yyyyMMdd>/7".
        String folderName = new SimpleDateFormat("yyyyMMdd").format(nowDate);
        String uuid = UUID.randomUUID().toString();
        String fileRename = uuid + "." + JSON_FILE_SUFFIX;
        String relativePath = StringUtils.join("/remoteServiceJson/", folderName, "/",
            new Random().nextInt(100) % 10);
        // The re-serialized JSON object is stored, not the raw input text, so formatting of the
        // input is not kept.
        byte[] jsonContent = json.toJSONString().getBytes(StandardCharsets.UTF_8);

        // The file is written before the record is saved, and the record then stores the path and
        // name needed to read it back.
        nebulaFileService.saveFile(relativePath, fileRename, fileRename,
            jsonContent);
        entity.setJsonRelativePath(relativePath);
        entity.setJsonName(fileRename);
        // Status 1 marks the service as enabled, as the status parameter of findByConditions
        // describes; 0 marks it disabled.
        entity.setRemoteServiceStatus(1);
        return remoteServiceRepository.save(entity);

    }

    @Transactional
    @Override
    public RemoteServiceEntity create(RemoteServiceEntity remoteServiceEntity) {
        // This overload checks only the entity. It writes no definition file and makes no remote
        // call, and it saves the status and file fields exactly as given.
        this.validEntity(remoteServiceEntity, true);
        return remoteServiceRepository.save(remoteServiceEntity);
    }

    @Override
    @Transactional
    public RemoteServiceEntity update(String entityJson, String jsonStr) {
        Validate.notBlank(entityJson, SERVICE_E_ERROR);
        Validate.notBlank(jsonStr, SERVICE_P_ERROR);
        RemoteServiceEntity entity;
        JSONObject json;
        try {
            entity = JSON.parseObject(entityJson, RemoteServiceEntity.class);
            json = JSON.parseObject(jsonStr);
        } catch (Exception e) {
            throw new IllegalArgumentException(SERVICE_C_ERROR, e);
        }
        // With isCreate false, the entity must carry an id that already exists in the repository.
        this.validEntity(entity, false);

        validJson(json);

        // The new definition must still reach the endpoint successfully before anything is
        // written.
        validConnection(entity, json);
        Date nowDate = new Date();
        String folderName = new SimpleDateFormat("yyyyMMdd").format(nowDate);
        String uuid = UUID.randomUUID().toString();
        String fileRename = uuid + "." + JSON_FILE_SUFFIX;
        String relativePath = StringUtils.join("/remoteServiceJson/", folderName, "/",
            new Random().nextInt(100) % 10);
        byte[] jsonContent = json.toJSONString().getBytes(StandardCharsets.UTF_8);

        // Each update writes a new file under a new uuid. The earlier file is not touched by this
        // method.
        nebulaFileService.saveFile(relativePath, fileRename, fileRename,
            jsonContent);

        // The stored record is reloaded so that only the fields copied below change. Code, status
        // and any other stored fields keep their saved values.
        Optional<RemoteServiceEntity> op = this.remoteServiceRepository.findById(entity.getId());
        RemoteServiceEntity exist = op.orElse(null);
        Validate.notNull(exist, SERVICE_S_ERROR);

        exist.setRemoteServiceType(entity.getRemoteServiceType());
        exist.setAcceptContentType(entity.getAcceptContentType());
        exist.setRemoteServiceAddress(entity.getRemoteServiceAddress());
        exist.setRequestURL(entity.getRequestURL());
        exist.setRemoteServiceDesc(entity.getRemoteServiceDesc());
        exist.setRequestMethod(entity.getRequestMethod());
        exist.setRequestAccept(entity.getRequestAccept());
        exist.setAcceptContentType(entity.getAcceptContentType());

        // The record is pointed at the file written above.
        exist.setJsonRelativePath(relativePath);
        exist.setJsonName(fileRename);

        return remoteServiceRepository.save(exist);
    }

    @Override
    @Transactional
    public RemoteServiceEntity disable(String remoteServiceId) {
        // Sets status 0, the disabled value. An unknown id fails with the missing-source message.
        Validate.notBlank(remoteServiceId, "远程调用源id不能为空");
        Optional<RemoteServiceEntity> op = remoteServiceRepository.findById(remoteServiceId);
        RemoteServiceEntity remoteServiceEntity = op.orElse(null);
        Validate.notNull(remoteServiceEntity, SERVICE_S_ERROR);
        remoteServiceEntity.setRemoteServiceStatus(0);
        return this.remoteServiceRepository.save(remoteServiceEntity);
    }

    /**
     * 启用远程服务
     */
    @Override
    @Transactional
    public RemoteServiceEntity enable(String id) {
        // Sets status 1, the enabled value. An unknown id fails with the missing-source message.
        Validate.notBlank(id, "远程调用源id不能为空");
        Optional<RemoteServiceEntity> op = remoteServiceRepository.findById(id);
        RemoteServiceEntity remoteServiceEntity = op.orElse(null);
        Validate.notNull(remoteServiceEntity, SERVICE_S_ERROR);
        remoteServiceEntity.setRemoteServiceStatus(1);
        return this.remoteServiceRepository.save(remoteServiceEntity);
    }

    /**
     * 更新指定远端地址下所有远程服务的状态
     *
     * @param remoteServiceAddressId 远端地址id
     * @param status                 状态值
     */
    @Override
    @Transactional
    public void updateRemoteService(String remoteServiceAddressId, Integer status) {
        Validate.notBlank(remoteServiceAddressId, "远端地址id不能为空！");
        Validate.notNull(status, "修改的状态值不能为空");
        // Each service under the address gets the given status and is saved one by one. An empty
        // or null result set changes nothing. The status value is not range-checked here.
        Set<RemoteServiceEntity> remoteServiceEntities = this.remoteServiceRepository
            .findByRemoteServiceAddressId(remoteServiceAddressId);
        if (!CollectionUtils.isEmpty(remoteServiceEntities)) {
            remoteServiceEntities.forEach(rs -> {
                rs.setRemoteServiceStatus(status);
                this.remoteServiceRepository.save(rs);
            });
        }

    }

    @Override
    public JSONArray importJson(String jsonStr) {
        Validate.notBlank(jsonStr, "输入JSON不能为空！");
        // The input must be a JSON object. Its keys become descriptors, and nested levels are
        // numbered from 1 below their parent.
        JSONObject json = JSON.parseObject(jsonStr);

        return jsonToFormat(json, new JSONArray(), "", 1);
    }

    @Override
    public JSON execute(String code, String jsonStr) {
        // The lookup is by business code, not by id.
        Validate.notBlank(code, "远端服务源ID不能为空！");
        RemoteServiceEntity entity = remoteServiceRepository.findByCode(code);
        Validate.notNull(entity, SERVICE_S_ERROR);
        JSONObject json;
        try {
            // Unlike valid and create, the parameter JSON is not passed through validJson before
            // the call.
            json = JSON.parseObject(jsonStr);
        } catch (Exception e) {
            throw new IllegalArgumentException(SERVICE_C_ERROR, e);
        }
        JSONObject result = validConnection(entity, json);
        // The stored definition file is read after the call only to assert that it exists. The raw
        // remote response is returned unchanged, not converted to descriptors.
        byte[] scriptFile = nebulaFileService.readFileContent(entity.getJsonRelativePath(), entity.getJsonName());
        Validate.notNull(scriptFile, "远端服务保存的数据格式文件为空！");

        return result;
    }

    @Override
    public JSON findCompleteByCode(String code) {
        // Returns the stored definition with HeadValue and RequestParamValue filled in. Each
        // declared header or parameter whose value is blank or missing gets an empty string. For
        // example, Head [{"fieldName":"token"}] with no HeadValue yields HeadValue {"token":""}.
        Validate.notBlank(code, "远端调用源业务号不能为空！");
        RemoteServiceEntity entity = remoteServiceRepository.findByCode(code);
        Validate.notNull(entity, SERVICE_S_ERROR);
        byte[] params = nebulaFileService.readFileContent(entity.getJsonRelativePath(), entity.getJsonName());
        Validate.notNull(params, "远端调用源存储的参数格式数据不能为空！");
        JSONObject paramsJson = JSON.parseObject(new String(params, StandardCharsets.UTF_8));
        Validate.notNull(paramsJson, "远端调用源存储的参数转化json不能为空!");

        JSONArray headArray = paramsJson.getJSONArray(HEAD);
        JSONObject headValue =
            paramsJson.getJSONObject(HEAD_VALUE) == null ? new JSONObject() : paramsJson.getJSONObject(HEAD_VALUE);
        if (null != headArray) {
            for (Object o : headArray) { // 借助增强for循环
                // Each Head element must already be a JSON object; another element type fails the
                // cast.
                JSONObject oJson = (JSONObject) o;
                if (StringUtils.isBlank(headValue.getString(oJson.getString(FIELD_NAME)))) {
                    headValue.put(oJson.getString(FIELD_NAME), "");

                }
            }
        }
        // Written back because the value object may have been newly created above.
        paramsJson.put(HEAD_VALUE, headValue);
        JSONArray requestParamArray = paramsJson.getJSONArray(REQUEST_PARAM);
        JSONObject requestParamValue = paramsJson.getJSONObject(REQUEST_PARAM_VALUE) == null ? new JSONObject()
            : paramsJson.getJSONObject(REQUEST_PARAM_VALUE);

        if (null != requestParamArray) {
            for (Object o : requestParamArray) { // 借助增强for循环
                // Each RequestParam element must already be a JSON object; another element type
                // fails the cast.
                JSONObject oJson = (JSONObject) o;
                if (StringUtils.isBlank(requestParamValue.getString(oJson.getString(FIELD_NAME)))) {
                    requestParamValue.put(oJson.getString(FIELD_NAME), "");

                }
            }
        }
        // Written back for the same reason as HeadValue.
        paramsJson.put(REQUEST_PARAM_VALUE, requestParamValue);

        return paramsJson;
    }

    @Override
    public String findJsonByCode(String code) {
        Validate.notBlank(code, "远端调用源业务号不能为空！");
        RemoteServiceEntity entity = remoteServiceRepository.findByCode(code);
        Validate.notNull(entity, SERVICE_S_ERROR);
        // Returns the stored definition text exactly as saved, decoded as UTF-8.
        byte[] bytes = nebulaFileService.readFileContent(entity.getJsonRelativePath(), entity.getJsonName());
        return new String(bytes, StandardCharsets.UTF_8);
    }

    /**
     * 根据业务编号查询远端服务实体对象
     *
     * @param code 业务编号
     * @return
     */
    @Override
    public RemoteServiceEntity findByCode(String code) {
        return remoteServiceRepository.findByCode(code);
    }

    /**
     * 分页查询远端服务列表
     *
     * @param remoteServiceType   远端服务提供类型
     * @param addressCode         业务编号
     * @param addressAlias        地址别名
     * @param requestMethod       请求方式
     * @param remoteServiceStatus 状态：0不启用，1启用
     * @param pageable            分页
     * @return
     */
    @Override
    public Page<RemoteServiceEntity> findByConditions(Integer remoteServiceType, String addressCode,
                                                      String addressAlias, String requestMethod, Integer remoteServiceStatus, Pageable pageable) {
        Validate.notNull(pageable, "查询分页信息不能为空!");
        // Only supplied filters are added: non-null numbers and non-blank strings. The map keys
        // are the condition names handed to the repository query.
        Map<String, Object> conditions = new HashMap<>();
        if (null != remoteServiceType) {
            conditions.put("remoteServiceType", remoteServiceType);
        }
        if (StringUtils.isNotBlank(addressCode)) {
            conditions.put("addressCode", addressCode);
        }
        if (StringUtils.isNotBlank(addressAlias)) {
            conditions.put("addressAlias", addressAlias);
        }
        if (StringUtils.isNotBlank(requestMethod)) {
            conditions.put("requestMethod", requestMethod);
        }
        if (null != remoteServiceStatus) {
            conditions.put("remoteServiceStatus", remoteServiceStatus);
        }

        return remoteServiceRepository.findByConditions(pageable, conditions);
    }

    /**
     * 根据远程服务id查询远程服务
     *
     * @param remoteServiceIds 远程服务id集合
     * @return
     */
    @Override
    public Set<RemoteServiceEntity> findDetailsByIds(String[] remoteServiceIds) {
        // A null or empty id array returns an empty set without querying.
        if (remoteServiceIds == null || remoteServiceIds.length == 0) {
            return Sets.newHashSet();
        }
        return this.remoteServiceRepository.findDetailsByIds(remoteServiceIds);
    }

    /**
     * 根据远程服务id统计数量
     *
     * @param ids 远程服务id集合
     * @return
     */
    @Override
    public int countByIds(String[] ids) {
        // A null or empty id array counts as 0 without querying.
        if (ids == null || ids.length == 0) {
            return 0;
        }
        return this.remoteServiceRepository.countByIds(ids);
    }

    /**
     * 验证新增、修改远程服务参数对象
     *
     * @param entity
     */
    private void validEntity(RemoteServiceEntity entity, Boolean isCreate) {
        // Code, request URL, method, accept value and accept content type must all be present, and
        // the method must be one of REQUEST_METHOD.
        Validate.notNull(entity, "远端服务源不能为空！");
        String code = entity.getCode();
        Validate.notBlank(code, "远端服务源服务业务编号不能为空！");
        Validate.notBlank(entity.getRequestURL(), "远端服务源服务地址不能为空！");
        Validate.notBlank(entity.getRequestMethod(), "远端服务源调用方式不能为空！");
        Validate.isTrue(REQUEST_METHOD.contains(entity.getRequestMethod()), "远端服务源调用方式不合要求，请检查！");
        Validate.notBlank(entity.getRequestAccept(), "远端服务源接受的回应内容类型不能为空！");
        Validate.notBlank(entity.getAcceptContentType(), "远端服务源接受内容类型设定不能为空！");
        // A missing service type defaults to 0 and is written back onto the entity, so the saved
        // record carries 0.
        entity.setRemoteServiceType(null == entity.getRemoteServiceType() ? 0 : entity.getRemoteServiceType());
        // Type 0 requires an address object with an id. validConnection reads that address to
        // build the target URL.
        if (entity.getRemoteServiceType() == 0) {
            Validate.notNull(entity.getRemoteServiceAddress(), "远程调用服务所属远程调用源为空,请检查！");
            Validate.notBlank(entity.getRemoteServiceAddress().getId(), "远程调用服务所属远程调用源ID为空,请检查！");
        }
        // Creation must not carry an id. Update must carry an id that finds a stored record.
        if (Boolean.TRUE.equals(isCreate)) {
            Validate.isTrue(StringUtils.isBlank(entity.getId()), "新增时，不能传入id!");
        } else {
            Validate.isTrue(!StringUtils.isBlank(entity.getId()), "修改时，必须传入id!");
            Optional<RemoteServiceEntity> op = remoteServiceRepository.findById(entity.getId());
            Validate.isTrue(op.isPresent(), "更新时未发现已存数据！");
        }

    }

    /**
     * 验证JSON准确度
     *
     * @param json
     */
    private void validJson(JSONObject json) {
        // Head and RequestParam entries need a non-blank fieldName and some nullable value; any
        // value type passes. Absent sections are skipped.
        if (null != json.get(HEAD)) {
            JSONArray head = json.getJSONArray(HEAD);
            head.forEach(item -> {
                // Each element is re-parsed from its string form, so an element given as JSON text
                // is handled like an embedded object.
                JSONObject jsonObject = JSON.parseObject(item.toString());
                Validate.notBlank(jsonObject.getString(FIELD_NAME), "HEAD参数缺少FIELD NAME名称！");
                Validate.notNull(jsonObject.get(NULLABLE),
                    String.format("HEAD参数%s缺少必填参数！", jsonObject.getString(FIELD_NAME)));
            });
        }
        if (null != json.get(REQUEST_PARAM)) {
            JSONArray requstParam = json.getJSONArray(REQUEST_PARAM);
            requstParam.forEach(item -> {
                JSONObject jsonObject = JSON.parseObject(item.toString());
                Validate.notBlank(jsonObject.getString(FIELD_NAME), "请求参数缺少KEY名称！");
                Validate.notNull(jsonObject.get(NULLABLE),
                    String.format("请求参数%s缺少必填参数！", jsonObject.getString(FIELD_NAME)));
            });
        }
        // Body and response entries are checked recursively. The boolean picks the request or the
        // response type set.
        if (null != json.get(REQUEST_BODY)) {
            JSONArray requestBody = json.getJSONArray(REQUEST_BODY);
            if (null != requestBody) {
                for (Object item : requestBody) { // 借助增强for循环
                    JSONObject obj = JSON.parseObject(item.toString());
                    this.validObjectJson(obj, true);
                }

            }
        }
        if (null != json.get(RESPONSE_BODY)) {
            JSONArray responseBody = json.getJSONArray(RESPONSE_BODY);
            if (null != responseBody) {
                for (Object item : responseBody) { // 借助增强for循环
                    JSONObject obj = JSON.parseObject(item.toString());
                    this.validObjectJson(obj, false);
                }

            }
        }
    }

    private void validObjectJson(JSONObject json, Boolean isRequest) {
        // nullable must convert to a Boolean and type must be non-blank before the type set is
        // checked.
        Validate.notBlank(json.getString(FIELD_NAME), "有参数缺少参数名，请检查！");
        Validate.notNull(json.getBoolean(NULLABLE),
            String.format("参数%s未确认必填，请检查！", json.getString(FIELD_NAME)));
        Validate.notBlank(json.getString(TYPE),
            String.format("参数%s未确认类型，请检查！", json.getString(FIELD_NAME)));

        if (Boolean.TRUE.equals(isRequest)) {
            Validate.isTrue(REQUEST_TYPES.contains(json.getString(TYPE)),
                String.format("参数%s不匹配规定请求类型，请检查！", json.getString(FIELD_NAME)));
        } else {
            Validate.isTrue(RESPONSE_TYPES.contains(json.getString(TYPE)),
                String.format("参数%s不匹配规定返回类型，请检查！", json.getString(FIELD_NAME)));

        }

        // Object and ObjectArray fields need a content array. Each child is checked with the same
        // isRequest flag, so nested fields follow the same type set. For example,
        // {"fieldName":"user","nullable":false,"type":"Object","content":[{"fieldName":"age","nullable":true,"type":"数字"}]}
        // checks user and then age.
        if (json.getString(TYPE).equals(OBJECT) || json.getString(TYPE).equals(OBJECT_ARRAY)) {
            Validate.notNull(json.get(CONTENT), "设置为OBJECT的参数必须有子内容，请检查！");
            JSONArray contentJSon = json.getJSONArray(CONTENT);
            for (Object item : contentJSon) { // 借助增强for循环
                JSONObject oJson = JSON.parseObject(item.toString());
                this.validObjectJson(oJson, isRequest);

            }
        }
    }

    /**
     * Builds one descriptor per key, marked nullable with an empty description. The key path is
     * the sibling index, prefixed by the parent path. For {"a":1,"b":{"c":true}}, if keys come in
     * that order, a is "1", b is "2" and c is "2-1". Numbering follows the keySet iteration order
     * of the parsed object.
     */
    private JSONArray jsonToFormat(JSONObject json, JSONArray result, String location, Integer index) {
        Set<String> keys = json.keySet();
        for (String key : keys) {
            Object obj = json.get(key);
            JSONObject thisJson = new JSONObject();
            thisJson.put(FIELD_NAME, key);
            thisJson.put(DESC, "");
            String thisLocation =
                StringUtils.isEmpty(location) ? index.toString() : String.format("%s-%s", location, index.toString());
            thisJson.put(KEY, thisLocation);
            thisJson.put(NULLABLE, true);
            if (obj instanceof JSONObject) {
                thisJson.put(TYPE, OBJECT);
                thisJson.put(CONTENT, jsonToFormat((JSONObject) obj, new JSONArray(), thisLocation, 1));
            } else if (obj instanceof JSONArray) {
                JSONArray thisJsonArry = (JSONArray) obj;
                // Only the first array element is inspected. An empty array, or one whose first
                // element is not an object, yields an ObjectArray descriptor without content.
                Object child = thisJsonArry.isEmpty() ? null : thisJsonArry.get(0);
                thisJson.put(TYPE, OBJECT_ARRAY);
                if (child instanceof JSONObject) {
                    thisJson.put(CONTENT, jsonToFormat((JSONObject) child, new JSONArray(), thisLocation, 1));
                }
            } else if (obj instanceof Boolean) {
                thisJson.put(TYPE, "布尔值");
            } else if (obj instanceof Number) {
                thisJson.put(TYPE, "数字");
            } else if (obj instanceof Date) {
                thisJson.put(TYPE, "时间");
            } else {
                thisJson.put(TYPE, "文本");
            }
            result.add(thisJson);
            // The sibling counter advances for every key, so the numbering has no gaps.
            index += 1;

        }
        return result;
    }

    @SuppressWarnings("resource")
    private JSONObject validConnection(RemoteServiceEntity entity, JSONObject json) {
        // The default Feign client is created without a custom SSL socket factory or hostname
        // verifier.
        Client.Default defaultClient = new Client.Default(null, null);
        RemoteServiceAddressEntity address = entity.getRemoteServiceAddress();
        // 只传入了ID的远程调用源，从已保存的数据中读取地址
        if (StringUtils.isBlank(address.getAddress())) {
            address = remoteServiceAddressRepository.findById(address.getId()).orElse(null);
            Validate.notNull(address, "未找到远程调用服务所属远程调用源,请检查！");
        }
        // The URL is built by plain concatenation with no separator added. For example, "base"
        // plus "/api/x" gives "base/api/x".
        String url = address.getAddress().concat(entity.getRequestURL()); // 远程调用地址
        Map<String, Collection<String>> headers = new HashMap<>();
        if (null != json.getJSONObject(HEAD_VALUE)) {
            JSONObject heads = json.getJSONObject(HEAD_VALUE);
            // Each header gets one value: the field's value converted to text.
            heads.keySet().forEach(key -> headers.put(key, Sets.newHashSet(heads.getString(key))));
        }
        if (null != json.getJSONObject(REQUEST_PARAM_VALUE)) {
            JSONObject requestParams = json.getJSONObject(REQUEST_PARAM_VALUE);
            // Keys and values are URL-encoded as UTF-8, so {"q":"a b"} becomes "q=a+b". A null
            // value is sent as the text "null". Pairs sit in a HashSet, so their order is not
            // kept. An empty object still appends a bare "?".
            Set<String> paramSet = new HashSet<>();
            for (String key : requestParams.keySet()) {
                paramSet.add(String.format("%s=%s", URLEncoder.encode(key, StandardCharsets.UTF_8),
                    URLEncoder.encode(String.valueOf(requestParams.getString(key)), StandardCharsets.UTF_8)));
            }
            String paraUrl = String.format("?%s", StringUtils.join(paramSet, "&"));
            url = url.concat(paraUrl); // 远程调用地址追加参数
        }
        byte[] body = null;
        try {
            // A body is sent only when RequestBodyValue converts to a JSON object. A value that
            // cannot convert is rethrown as a request-body conversion error.
            JSONObject bodyJson = json.getJSONObject(REQUEST_BODY_VALUE);

            if (null != bodyJson) {
                String bodyStr = bodyJson.toJSONString();
                body = bodyStr.getBytes(StandardCharsets.UTF_8);
            }
        } catch (Exception e) {
            throw new IllegalArgumentException("请求体执行转化时发生错误，请检查！", e);
        }
        // 18000 ms is used for both the connect timeout and the read timeout.
        Request.Options options = new Request.Options(18000, 18000);
        Request.HttpMethod httpMethod = Request.HttpMethod.valueOf(entity.getRequestMethod());
        Request request = Request.create(httpMethod, url, headers, body, Charset.defaultCharset());
        try {
            Response response = defaultClient.execute(request, options);
            // Any status other than exactly 200 fails, including other 2xx codes. The message
            // carries the status and the reason.
            Validate.isTrue(response.status() == HttpStatus.OK.value(),
                String.format("连接失败，返回编码：%s,原因：%s", response.status(), response.reason()));
            // The response body is read fully as UTF-8 and must parse as a JSON object. An
            // IOException is rethrown as IllegalArgumentException.
            String resultJson = IOUtils.toString(response.body().asInputStream(), StandardCharsets.UTF_8);
            return JSON.parseObject(resultJson);
        } catch (IOException e) {
            throw new IllegalArgumentException(e.getMessage(), e);
        }

    }

    /**
     * Produces the same descriptor shape and path numbering as jsonToFormat. A null source, such
     * as a null parse result, gives an empty array. Scalar types come from getReusltType.
     */
    private JSONArray resolveJson(JSONObject sourceJson, String location) {
        JSONArray resultJson = new JSONArray();
        if (sourceJson == null) {
            return resultJson;
        }
        Set<String> keys = sourceJson.keySet();
        if (!CollectionUtils.isEmpty(keys)) {
            int index = 1;
            for (String key : keys) {
                String newLocation = StringUtils.isEmpty(location) ? String.format("%s", index)
                    : String.format("%s-%s", location, index);
                JSONObject result = new JSONObject();
                result.put(KEY, newLocation);
                result.put(FIELD_NAME, key);
                result.put(DESC, "");
                result.put(NULLABLE, true);
                if (sourceJson.get(key) instanceof JSONObject) {
                    result.put(TYPE, OBJECT);
                    result.put(CONTENT, resolveJson(sourceJson.getJSONObject(key), newLocation));
                    resultJson.add(result);
                } else if (sourceJson.get(key) instanceof JSONArray) {
                    result.put(TYPE, OBJECT_ARRAY);
                    JSONArray arrayJson = sourceJson.getJSONArray(key);
                    // As in jsonToFormat, only the first element gives the content. An empty
                    // array, or one with a non-object first element, yields a descriptor with no
                    // content.
                    if (!arrayJson.isEmpty() && arrayJson.get(0) instanceof JSONObject) {
                        result.put(CONTENT,
                            resolveJson((JSONObject) (arrayJson.get(0)), newLocation));
                    }
                    resultJson.add(result);
                } else {
                    result.put(TYPE, this.getReusltType(sourceJson.get(key)));
                    resultJson.add(result);
                }
                index += 1;
            }
        }
        return resultJson;
    }

    /**
     * Maps a scalar value to its type label. Null and unknown types fall through to text. The
     * object and array branches are not reached from resolveJson, which handles those cases before
     * calling this method.
     */
    private String getReusltType(Object obj) {
        if (obj instanceof Number) {
            return "数字";
        }
        if (obj instanceof Date) {
            return "时间";
        }
        if (obj instanceof Boolean) {
            return "布尔值";
        }
        if (obj instanceof JSONObject) {
            return OBJECT;
        }
        if (obj instanceof JSONArray) {
            return OBJECT_ARRAY;
        }
        if (obj instanceof String) {
            return "文本";
        }
        return "文本";
    }

}
