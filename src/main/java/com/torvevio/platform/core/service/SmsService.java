package com.torvevio.platform.core.service;

/**
 * 短信发送通道（业务系统之外的短信服务），验证码通过它发送到手机
 */
public interface SmsService {

	/**
	 * 将验证码发送到指定的手机号
	 *
	 * @param phone 手机号
	 * @param code 验证码
	 */
	void sendValidateCode(String phone, String code);
}
