/*
 * Base for controllers. It wraps results in a ResponseModel with a timestamp, success flag and
 * ResponseCode, writes byte contents to the servlet response, and reads the caller through
 * SecurityUtils. buildHttpResultW sends data through copyByWhiteList, which walks pages, arrays
 * and collections recursively. Each remaining object is handed to the toolkit service along with
 * its unproxied class.
 */
package com.torvevio.platform.core.controller;

import com.alibaba.fastjson.JSON;
import com.torvevio.platform.core.controller.model.ResponseCode;
import com.torvevio.platform.core.controller.model.ResponseModel;
import com.torvevio.platform.core.service.NebulaToolkitService;
import com.torvevio.platform.core.util.SecurityUtils;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.security.Principal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.hibernate.Hibernate;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageImpl;
import org.springframework.http.ContentDisposition;
import org.springframework.http.HttpHeaders;
import org.springframework.http.MediaType;

/**
 * 所有控制器的父类，提供统一的返回数据模型构造方法
 */
public abstract class BaseController {

    /**
     * Field injection means only controllers created as Spring beans get this service. Here it is
     * used only by copyByWhiteList.
     */
    @Autowired
    protected NebulaToolkitService nebulaToolkitService;

    /**
     * 构造一个成功的、没有数据的返回
     */
    protected ResponseModel buildHttpResult() {
        // Success responses carry ResponseCode.E0 and no error message.
        return new ResponseModel(System.currentTimeMillis(), null, true, null, ResponseCode.E0);
    }

    /**
     * 构造一个成功的返回，数据原样返回
     */
    protected ResponseModel buildHttpResult(Object data) {
        return new ResponseModel(System.currentTimeMillis(), data, true, null, ResponseCode.E0);
    }

    /**
     * 构造一个成功的返回，对象（集合、分页中的每个对象）只保留一般属性和白名单中指定的关联属性（可以是"a.b"形式的多级属性）
     */
    protected ResponseModel buildHttpResultW(Object data, String... properties) {
        return this.buildHttpResult(this.copyByWhiteList(data, properties));
    }

    /**
     * 构造一个错误的返回
     */
    protected ResponseModel buildHttpResultForException(Exception e) {
        // Errors use E601 with the exception's message, which can be null when the exception was
        // created without one.
        return new ResponseModel(System.currentTimeMillis(), null, false, e.getMessage(), ResponseCode.E601);
    }

    /**
     * 获取当前登录者
     */
    protected Principal getPrincipal() {
        return SecurityUtils.getPrincipal();
    }

    /**
     * 获取当前登录者的账号
     */
    protected String getPrincipalAccount() {
        // The principal's name is used as the account.
        return this.getPrincipal().getName();
    }

    /**
     * 向响应中写入文件内容，type为1 表示以内联方式输出png格式图片，其它值以二进制流输出
     */
    protected void writeResponseFile(HttpServletResponse response, int type, byte[] contents) {
        // Only type 1 selects image/png; any other int selects octet-stream. The length comes from
        // contents, which must therefore be non-null.
        response.setContentType(type == 1 ? MediaType.IMAGE_PNG_VALUE : MediaType.APPLICATION_OCTET_STREAM_VALUE);
        response.setContentLength(contents.length);
        this.write(response, contents);
    }

    /**
     * 以附件方式向响应中写入文件内容
     */
    protected void writeResponseFile(HttpServletRequest request, HttpServletResponse response, byte[] contents, String fileName) {
        response.setContentType(MediaType.APPLICATION_OCTET_STREAM_VALUE);
        // Passing UTF-8 makes Spring write a non-ASCII file name in its encoded filename* form, so
        // such names reach the browser intact.
        response.setHeader(HttpHeaders.CONTENT_DISPOSITION,
                ContentDisposition.attachment().filename(fileName, StandardCharsets.UTF_8).build().toString());
        response.setContentLength(contents.length);
        this.write(response, contents);
    }

    private void write(HttpServletResponse response, byte[] contents) {
        try {
            // An IOException is wrapped in UncheckedIOException, so controller methods need no
            // throws clause.
            response.getOutputStream().write(contents);
            response.getOutputStream().flush();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private Object copyByWhiteList(Object data, String... properties) {
        // JSON objects and Maps are returned as they are, with no whitelist filtering.
        if (data == null || data instanceof JSON || data instanceof Map) {
            return data;
        }
        if (data instanceof Page) {
            Page<?> page = (Page<?>) data;
            // The page is rebuilt around the filtered content with the original pageable and
            // total, so the pagination metadata does not change.
            return new PageImpl<>((List<?>) this.copyByWhiteList(page.getContent(), properties), page.getPageable(), page.getTotalElements());
        }
        // && binds tighter than ||. Simple value types and java.* classes pass through unchanged,
        // except Iterables. For example, a String is returned as is, while a java.util.ArrayList
        // goes on to be iterated.
        if (BeanUtils.isSimpleValueType(data.getClass()) || data.getClass().getName().startsWith("java.")
                && !(data instanceof Iterable)) {
            return data;
        }
        if (data instanceof Object[]) {
            // toArray without a generator yields Object[], so a String[] comes back as Object[].
            return Arrays.stream((Object[]) data).map(item -> this.copyByWhiteList(item, properties)).toArray();
        }
        if (data instanceof Iterable) {
            // A Set becomes a LinkedHashSet, which keeps iteration order. Every other Iterable
            // becomes an ArrayList.
            Collection<Object> results = data instanceof Set ? new LinkedHashSet<>() : new ArrayList<>();
            for (Object item : (Iterable<?>) data) {
                results.add(this.copyByWhiteList(item, properties));
            }
            return results;
        }
        // Hibernate.getClass unwraps a lazy proxy to the real entity class, so the copy uses the
        // entity's declared properties.
        return this.nebulaToolkitService.copyObjectByWhiteList(data, Hibernate.getClass(data), LinkedHashSet.class,
                ArrayList.class, properties);
    }
}
