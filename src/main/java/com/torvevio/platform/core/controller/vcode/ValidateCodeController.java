/*
 * Exposes a POST endpoint that asks ValidateCodeService to send a 6-character NUMERICAL code to
 * one phone number. The session id is the code's marker and "login" is its purpose label. The code
 * never appears in the HTTP reply: success returns the inherited plain result, and any runtime
 * exception is turned into an error result by buildHttpResultForException.
 */
package com.torvevio.platform.core.controller.vcode;

import com.torvevio.platform.core.controller.BaseController;
import com.torvevio.platform.core.controller.model.ResponseModel;
import com.torvevio.platform.rbac.server.service.vcode.ValidateCodeService;
import com.torvevio.platform.rbac.server.service.vcode.ValidateCodeType;

import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 * 验证码生成与发送接口
 */
@RestController
@RequestMapping("/v1/nebula/validateCodes")
public class ValidateCodeController extends BaseController {

    @Autowired
    private ValidateCodeService validateCodeService;

    /**
     * phoneNumber is a required request parameter, so Spring rejects a request without it before
     * this method runs.
     */
    @ApiOperation(value = "使用业务系统定义的信息发送途径，将生成的验证码发送出去（一次发送一个手机号），但不会通过本次http请求返回给请求者", notes = "指定的请求回话在60秒内只能发送一次验证码发送申请——无论手机号如何变；另外，生成的验证码从它生成点开始计算，它的有效期为五分钟，除非被主动覆盖！！")
    @PostMapping("")
    public ResponseModel send(HttpServletRequest request,
            @RequestParam(name = "phoneNumber") @ApiParam(name = "phoneNumber", value = "接收验证码的手机号") String phoneNumber) {
        try {
            HttpSession session = request.getSession();
            String userid = session.getId();
            // The last argument is in milliseconds: 5 * 1000 * 60 = 300000, which is five minutes.
            this.validateCodeService.send(phoneNumber, userid /* 作为当前验证码的标记 */, "login", 6, ValidateCodeType.NUMERICAL, 5 * 1000 * 60 /* 单位毫秒，5分钟有效期 */);
            return buildHttpResult();
        } catch (RuntimeException e) {
            return buildHttpResultForException(e);
        }
    }
}
