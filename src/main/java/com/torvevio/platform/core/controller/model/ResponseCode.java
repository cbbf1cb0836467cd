package com.torvevio.platform.core.controller.model;

import com.fasterxml.jackson.annotation.JsonValue;

import java.util.HashMap;
import java.util.Map;

/**
 * 接口错误码说明
 */
public enum ResponseCode {
	/** 返回码,0表示成功 */
	E0("0"),
	/** 验证码错误 */
	E301("301"),
	/** 登录Token过期 */
	E302("302"),
	/** 登录Token无效 */
	E303("303"),
	/** 黑名单 */
	E304("304"),
	/** 错误的时间戳 */
	E401("401"),
	/** 非法平台 */
	E402("402"),
	/** 非法签名 */
	E403("403"),
	/** 无效的商家 */
	E404("404"),
	/** 无效的用户 */
	E405("405"),
	/** 过期的授权 */
	E406("406"),
	/** 非法的验证码 */
	E407("407"),
	/** 发送短信失败 */
	E501("501"),
	/** 网络链接错误 */
	E502("502"),
	/** 用户账号或密码错误 */
	E503("503"),
	/** 用户账号被锁定 */
	E504("504"),
    /** app账号或密码错误 */
    E408("408"),
    /** 用户被锁定，无法访问 */
    E409("409"),
	/** 参数缺失 */
	E600("600"),
	/** 参数无效 */
	E601("601"),
	/** 参数过长 */
	E602("602"),
	/** 无效的时间范围或开始时间大于结束时间 */
	E603("603"),
	/** 活动名称已经存在 */
	E604("604"),
	/** 员工工号已经存在 */
	E606("606"),
	/** 微信图文类型需要填写公众号url；图片类型需要填写图片*/
	E610("610"),
	/** 员工输入手机号无效 */
	E622("622"),
	/** 找不到店铺 */
	E700("700"),
	/** 参与人数或名额已满 */
	E702("702"),
	/** 活动已下线，或活动不存在 */
	E703("703"),
	/** 访问过期 */
	E704("704");
	
	private String code;
	/**
	 * Keyed by constant and valued by toString(), which returns the code. For example, E601 maps
	 * to "601".
	 */
	private static final Map<ResponseCode, String> codeByConstant = new HashMap<ResponseCode, String>(); 

	static { // Map each enum constant to its code
		// The map is filled here because enum constructors cannot use static fields. By this point
		// every constant and the map already exist.
		for (ResponseCode responseCode : values()) {
			codeByConstant.put(responseCode, responseCode.toString());
		}
	} 
	 
	/**
	 * 构造函数
	 * 
	 * @param code
	 *            错误码
	 */
	private ResponseCode(String code) {
		this.code = code;
	}
	
	
	@JsonValue
	public String getCode() {
		return code;
	}
	
	public static String fromString(ResponseCode symbol) {
		// Every constant is in the map, so this returns null only for a null argument.
		return codeByConstant.get(symbol);
	}
	
	 
	/**
	 * 
	 * @return the code of this constant.
	 */
	@Override
	public String toString() { 
		return code; 
	}
}
