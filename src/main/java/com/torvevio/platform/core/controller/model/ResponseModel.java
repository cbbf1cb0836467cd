/*
 * Holds the response for every endpoint: all five values are set in the constructor and exposed
 * only through getters, with no setters.
 */
package com.torvevio.platform.core.controller.model;

/**
 * 接口统一返回的数据模型
 */
public class ResponseModel {

	/** 返回时间 */
	private Long timestamp;

	/** 返回的数据 */
	private Object data;

	/** 是否成功 */
	private Boolean success;

	/** 错误信息 */
	private String errorMsg;

	/** 返回码 */
	private ResponseCode responseCode;

	/**
	 * BaseController pairs success true with E0, and success false with E601 plus an error
	 * message.
	 */
	public ResponseModel(Long timestamp, Object data, Boolean success, String errorMsg, ResponseCode responseCode) {
		this.timestamp = timestamp;
		this.data = data;
		this.success = success;
		this.errorMsg = errorMsg;
		this.responseCode = responseCode;
	}

	public Long getTimestamp() {
		return timestamp;
	}

	public Object getData() {
		return data;
	}

	public Boolean getSuccess() {
		return success;
	}

	public String getErrorMsg() {
		return errorMsg;
	}

	public ResponseCode getResponseCode() {
		return responseCode;
	}
}
