/*
 * Serves a POST endpoint that makes an image check code for the caller's HTTP session and writes
 * its bytes straight into the response. Width and height fall back to 150 and 50 pixels when
 * missing or not positive. The session id is passed to CheckCodeService together with a fixed
 * length of 4, and the returned bytes go to the inherited writeResponseFile with format flag 1.
 * Runtime failures are only logged, so no error body or status is set by this method.
 */
package com.torvevio.platform.core.controller.vcode;

import com.torvevio.platform.core.controller.BaseController;
import com.torvevio.platform.rbac.server.service.ccode.CheckCodeService;

import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 * 校验码生成接口
 */
@RestController
@RequestMapping("/v1/nebula/checkCodes")
public class CheckCodeController extends BaseController {

    @Autowired
    private CheckCodeService checkCodeService;

    private static final Logger LOGGER = LoggerFactory.getLogger(CheckCodeController.class);

    @ApiOperation(value = "为当前指定用户标识的登录操作，生成一个新的校验码，并将校验码图片进行返回（png格式）", notes = "校验码充最后一次调用该方法生成开始计算有5分钟超时时间")
    @PostMapping("")
    public void generate(HttpServletRequest request, HttpServletResponse response,
            @RequestParam(name = "width", required = false) @ApiParam(name = "width", required = false, value = "验证码图片的宽度（单位像素）") Integer width,
            @RequestParam(name = "height", required = false) @ApiParam(name = "height", required = false, value = "验证码图片的高度（单位像素）") Integer height) {
        // The default of 150 is kept unless width is positive: width=0 or width=-20 gives 150,
        // while width=200 gives 200; height works the same way with a default of 50.
        int currentWidth = 150;
        if (width != null && width > 0) {
            currentWidth = width.intValue();
        }
        int currentHeight = 50;
        if (height != null && height > 0) {
            currentHeight = height.intValue();
        }
        try {
            // getSession() creates a session when the request has none, so a first-time caller
            // still gets an id for the code to be generated against.
            HttpSession session = request.getSession();
            String userid = session.getId();
            LOGGER.info("当前session id = {}",userid);
            byte[] contents = this.checkCodeService.generate(userid, 4 /* 验证码固定定义为4位 */, currentWidth, currentHeight);
            writeResponseFile(response, 1 /* png格式 */, contents);
        } catch (RuntimeException e) {
            // The exception is swallowed after logging, so the method returns normally with
            // whatever the response already holds.
            LOGGER.error(e.getMessage(), e);
        }
    }
}
