/*
 * Persists, as a JPA entity on table engine_remote_service, how one remote service is called: its
 * unique code and type, an optional linked address entity, the relative request URL and HTTP
 * method, the accept and content type header values, the name and relative path of its JSON file,
 * and an enable flag. The class holds only fields with getter and setter pairs. The setters check
 * nothing, so the nullable=false and unique constraints are enforced by the database at insert or
 * flush, not when a setter runs.
 */
package com.torvevio.platform.core.entity;

import com.torvevio.platform.saturn.engine.annotation.SaturnColumn;

import io.swagger.annotations.ApiModelProperty;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

/**
 * 远端服务源实体
 */
@Entity
@Table(name = "engine_remote_service")
@org.hibernate.annotations.Table(appliesTo = "engine_remote_service", comment = "远端服务源")
public class RemoteServiceEntity extends UuidEntity {

	/**
	 * Fixed serialization version; changing it makes previously serialized instances fail to
	 * deserialize.
	 */
	private static final long serialVersionUID = 18161764564290358L;

	/**
	 * 远端服务源的业务号（唯一编号）
	 */
	@ApiModelProperty(name = "code", value = "远端服务源业务号，唯一编号", required = true)
	@Column(name = "code", nullable = false, unique = true, columnDefinition = "varchar(255) COMMENT '远端服务源业务号，唯一编号'")
	@SaturnColumn(description = "远端服务源业务号，唯一编号")
	private String code;

	/**
	 * 远端服务源类型: 0:自定义HTTP调用地址   1:client形式的spring cloud   2: 非client形式的spring cloud
	 */
	@ApiModelProperty(name = "remoteServiceType", value = "远端服务源类型，0:自定义HTTP调用地址; 1:client形式的spring cloud; 2: 非client形式的spring cloud", required = true)
	@Column(name = "remote_service_type", nullable = false, columnDefinition = "int(11) COMMENT '远端服务源类型，0:自定义HTTP调用地址; 1:client形式的spring cloud; 2: 非client形式的spring cloud'")
	@SaturnColumn(description = "远端服务源类型，0:自定义HTTP调用地址; 1:client形式的spring cloud; 2: 非client形式的spring cloud")
	private Integer remoteServiceType;

	/**
	 * 所选择的远端调用源地址
	 */
	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumn(name = "remote_service_address_id", columnDefinition = "varchar(255) COMMENT '所选择的远端调用源地址'")
	@SaturnColumn(description = "所选择的远端调用源地址")
	private RemoteServiceAddressEntity remoteServiceAddress;

	/**
	 * 服务地址   相对地址
	 */
	@ApiModelProperty(name = "requestURL", value = "服务地址，相对地址", required = true)
	@Column(name = "request_url", nullable = false, columnDefinition = "varchar(255) COMMENT '服务地址，相对地址'")
	@SaturnColumn(description = "服务地址，相对地址")
	private String requestURL;
	
	/**
	 * 远端服务描述
	 */
	@ApiModelProperty(name = "remoteServiceDesc", value = "远端服务描述")
	@Column(name = "remote_service_desc", columnDefinition = "varchar(255) COMMENT '远端服务描述'")
	@SaturnColumn(description = "远端服务描述")
	private String remoteServiceDesc;
	
	/**
	 * 调用方式，可选择POST,GET,PATCH等
	 */
	@ApiModelProperty(name = "requestMethod", value = "调用方式，可选择POST,GET,PATCH等", required = true)
	@Column(name = "request_method", nullable = false, length = 10, columnDefinition = "varchar(10) COMMENT '调用方式，可选择POST,GET,PATCH等'")
	@SaturnColumn(description = "调用方式，可选择POST,GET,PATCH等")
	private String requestMethod;

	/**
	 * 接受的回应内容类型，目前只有application/json
	 */
	@ApiModelProperty(name = "requestAccept", value = "接受的回应内容类型，目前只有application/json", required = true)
	@Column(name = "request_accept", nullable = false, length = 50, columnDefinition = "varchar(50) COMMENT '接受的回应内容类型，目前只有application/json'")
	@SaturnColumn(description = "接受的回应内容类型，目前只有application/json")
	private String requestAccept = "application/json";

	/**
	 * 接受内容类型设定，目前只有一种：application/json;charset=UTF-8
	 */
	@ApiModelProperty(name = "acceptContentType", value = "接受内容类型设定，目前只有一种：application/json;charset=UTF-8", required = true)
	@Column(name = "accept_content_type", nullable = false, length = 50, columnDefinition = "varchar(50) COMMENT '接受内容类型设定，目前只有一种：application/json;charset=UTF-8'")
	@SaturnColumn(description = "接受内容类型设定，目前只有一种：application/json;charset=UTF-8")
	private String acceptContentType = "application/json;charset=UTF-8";

	/***
	 * 重命名后的文件名（包括后缀）
	 */
	@ApiModelProperty(name = "jsonName", value = "重命名后的文件名（包括后缀）", required = true)
	@Column(name = "json_name", nullable = false, columnDefinition = "varchar(255) COMMENT '重命名后的文件名（包括后缀）'")
	@SaturnColumn(description = "重命名后的文件名（包括后缀）")
	private String jsonName;

	/**
	 * json文件的相对路径（包括已被重命名的，保证唯一性的完整文件名）
	 */
	@ApiModelProperty(name = "jsonRelativePath", value = "json文件的相对路径（包括已被重命名的，保证唯一性的完整文件名）", required = true)
	@Column(name = "json_relative_path", nullable = false, columnDefinition = "varchar(255) COMMENT 'json文件的相对路径（包括已被重命名的，保证唯一性的完整文件名'")
	@SaturnColumn(description = "文件的相对路径")
	private String jsonRelativePath;
	
	/**
	 * 启用状态，1:启用，0：禁用
	 */
	@ApiModelProperty(name = "remoteServiceStatus", value = "启用状态,1:启用，0：禁用")
	@Column(name = "remote_service_status", columnDefinition = "int(11) COMMENT '启用状态,1:启用，0：禁用'")
	@SaturnColumn(description = "启用状态,1:启用，0：禁用")
	private Integer remoteServiceStatus;

	/**
	 * The code column is unique, so saving two entities with the same code fails in the database
	 * rather than here.
	 */
	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	/**
	 * Stored as a non-null int whose meaning is given by the column comment: 0 custom HTTP
	 * address, 1 client-style spring cloud, 2 non-client spring cloud; the setter does not reject
	 * any other value.
	 */
	public Integer getRemoteServiceType() {
		return remoteServiceType;
	}

	public void setRemoteServiceType(Integer remoteServiceType) {
		this.remoteServiceType = remoteServiceType;
	}

	/**
	 * The association is fetched lazily, so this may return an uninitialized proxy whose fields
	 * load on first access inside an open persistence session; the join column has no
	 * nullable=false, so null is allowed.
	 */
	public RemoteServiceAddressEntity getRemoteServiceAddress() {
		return remoteServiceAddress;
	}

	public void setRemoteServiceAddress(RemoteServiceAddressEntity remoteServiceAddress) {
		this.remoteServiceAddress = remoteServiceAddress;
	}

	/**
	 * Required column of up to 255 characters; a null value here fails only when the entity is
	 * saved.
	 */
	public String getRequestURL() {
		return requestURL;
	}

	public void setRequestURL(String requestURL) {
		this.requestURL = requestURL;
	}

	public String getRequestMethod() {
		return requestMethod;
	}

	/**
	 * The column allows at most 10 characters, so a longer method name fails at save; case is not
	 * normalised here.
	 */
	public void setRequestMethod(String requestMethod) {
		this.requestMethod = requestMethod;
	}

	/**
	 * Defaults to application/json when never set, and the column is non-null with a 50-character
	 * limit.
	 */
	public String getRequestAccept() {
		return requestAccept;
	}

	public void setRequestAccept(String requestAccept) {
		this.requestAccept = requestAccept;
	}

	/**
	 * Defaults to application/json;charset=UTF-8; setting null overrides that default and then
	 * fails the non-null column at save.
	 */
	public String getAcceptContentType() {
		return acceptContentType;
	}

	public void setAcceptContentType(String acceptContentType) {
		this.acceptContentType = acceptContentType;
	}

	public String getJsonName() {
		return jsonName;
	}

	/**
	 * Both jsonName and jsonRelativePath are required 255-character columns; per the field comment
	 * the relative path contains this renamed file name, so the two should be changed together.
	 */
	public void setJsonName(String jsonName) {
		this.jsonName = jsonName;
	}

	public String getJsonRelativePath() {
		return jsonRelativePath;
	}

	public void setJsonRelativePath(String jsonRelativePath) {
		this.jsonRelativePath = jsonRelativePath;
	}

	public String getRemoteServiceDesc() {
		return remoteServiceDesc;
	}

	public void setRemoteServiceDesc(String remoteServiceDesc) {
		this.remoteServiceDesc = remoteServiceDesc;
	}

	public Integer getRemoteServiceStatus() {
		return remoteServiceStatus;
	}

	/**
	 * Unlike the other scalar columns, status is nullable, so null is stored as is and means
	 * neither enabled (1) nor disabled (0).
	 */
	public void setRemoteServiceStatus(Integer remoteServiceStatus) {
		this.remoteServiceStatus = remoteServiceStatus;
	}

}
