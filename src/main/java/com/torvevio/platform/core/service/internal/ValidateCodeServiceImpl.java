/*
 * Sends numeric SMS verification codes. A 60-second send key per mark is claimed with
 * SET-if-absent. A random digit code is then stored in Redis under mark and purpose with the
 * caller's TTL and handed to SmsService.
 */
package com.torvevio.platform.core.service.internal;

import com.torvevio.platform.core.service.SmsService;
import com.torvevio.platform.rbac.server.service.vcode.ValidateCodeService;
import com.torvevio.platform.rbac.server.service.vcode.ValidateCodeType;

import java.security.SecureRandom;
import java.util.Random;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang3.Validate;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.redis.core.StringRedisTemplate;
import org.springframework.stereotype.Service;

/**
 * 短信验证码服务：同一标记60秒内只能发送一次（无论手机号），验证码按标记和用途保存在redis中直到过期（新的发送会覆盖它），
 * 并通过短信通道发送到手机
 */
@Service("validateCodeService")
public class ValidateCodeServiceImpl implements ValidateCodeService {

    @Autowired
    private StringRedisTemplate stringRedisTemplate;

    @Autowired
    private SmsService smsService;

    /**
     * 发送间隔的key前缀
     */
    private static final String SEND_KEY_PREFIX = "nebula:validateCode:send:";

    /**
     * 验证码的key前缀
     */
    private static final String CODE_KEY_PREFIX = "nebula:validateCode:code:";

    private static final long SEND_INTERVAL_SECONDS = 60;

    private static final String NUMERICAL_CHARS = "0123456789";

    private final Random random = new SecureRandom();

    @Override
    public void send(String phone, String mark, String purpose, int length, ValidateCodeType type, int expireMillis) {
        Validate.notBlank(phone, "接收验证码的手机号必须传入!!");
        // The send key is claimed before the code is generated or sent, so a later failure still
        // blocks another send for this mark for 60 seconds; a second call inside that window gets
        // an IllegalArgumentException from Validate.isTrue.
        Boolean first = this.stringRedisTemplate.opsForValue().setIfAbsent(SEND_KEY_PREFIX + mark, phone,
                SEND_INTERVAL_SECONDS, TimeUnit.SECONDS);
        Validate.isTrue(Boolean.TRUE.equals(first), "同一会话60秒内只能发送一次验证码，请稍后再试!!");
        StringBuilder code = new StringBuilder();
        // Each digit is drawn uniformly from 0-9 by SecureRandom, e.g. length 6 gives one of 10^6
        // codes; a length of 0 or less gives an empty code.
        for (int index = 0; index < length; index++) {
            code.append(NUMERICAL_CHARS.charAt(this.random.nextInt(NUMERICAL_CHARS.length())));
        }
        // The key is prefix + mark + ':' + purpose, so codes for different purposes of one mark
        // coexist, and a new send for the same pair replaces both the old code and its TTL.
        this.stringRedisTemplate.opsForValue().set(CODE_KEY_PREFIX + mark + ":" + purpose, code.toString(), expireMillis,
                TimeUnit.MILLISECONDS);
        this.smsService.sendValidateCode(phone, code.toString());
    }
}
