package com.torvevio.platform.core.service.image;

import com.torvevio.platform.core.entity.OrdinaryFileEntity;

import java.util.Date;
import java.util.List;

import org.springframework.web.multipart.MultipartFile;

/**
 * * 文件上传服务类
 * 
 *
 */
public interface FileUpdateService {
	
	/**
	 * 普通文件上传<br/>
	 * 
	 * 系统根据子系统码，多个文件对象及附件过期时长导入文件，相对路径根据相对路径规则生成，
	 * 文件以随机UUID加后缀重命名<br/>
	 * 
	 * @param subSysCode
	 *          : 提交子系统码
	 * @param commitUser
	 *          : 文件的提交人
	 * @param effectiveDate
	 *          : 传入有效期时长（单位“天”）
	 * @param files
	 *          : 上传的文件对象数组
	 * @return List<OrdinaryFileEntity>
	 * 									上传文件对象集合，包含文件系统内上传后的文件信息
	 */
	public List<OrdinaryFileEntity> fileUpload(String subSysCode, 
			String commitUser, Integer effectiveDate, MultipartFile[] files);
	
	/**
	 * 普通文件上传<br/>
	 * 
	 * 系统根据子系统码，多个文件名及base64编码的文件内容和附件过期时长导入文件，相对路径根据相对路径规则生成，
	 * 文件以随机UUID加后缀重命名<br/>
	 * 
	 * @param subSysCode
	 *          : 提交子系统码
	 * @param commitUser
	 *          : 文件的提交人
	 * @param effectiveDate
	 *          : 传入有效期时长（单位“天”）
	 * @param fileNames
	 *          : 上传文件名
	 * @param base64Contents
	 *          : 上传的base64编码的文件内容
	 * @return List<OrdinaryFileEntity>
	 * 									上传文件对象集合，包含文件系统内上传后的文件信息
	 */
	public List<OrdinaryFileEntity> fileUpload(String subSysCode, 
			String commitUser, Integer effectiveDate, String[] fileNames, String[] base64Contents);
	
	/**
	 * 图片文件上传服务，根据文件类型是否为图片，进行控制
	 * 调用 fileUpload 方法完成文件上传
	 * 
	 * @param subsystem : 子系统CODE
	 * @param creator
	 *          : 需传入创建者
	 * @param effective
	 *          : 传入有效期时长（单位“天”）
	 * @param files
	 *          : 上传文件
	 * @return
	 */
	public List<OrdinaryFileEntity> fileImageUpload(String subsystem, 
			String creator, Integer effective, MultipartFile[] files);

	/**
	 * 图片文件上传服务，根据文件类型是否为图片，进行控制
	 * 调用 fileUpload 方法完成文件上传
	 * 
	 * @param subsystem : 子系统CODE
	 * @param creator
	 *          : 需传入创建者
	 * @param effective
	 *          : 传入有效期时长（单位“天”）
	 * @param fileNanmes
	 *          : 上传文件名
	 * @param base64Contents
	 *          : 上传的base64编码的文件内容
	 * @return
	 */
	public List<OrdinaryFileEntity> fileImageUpload(String subsystem, 
			String creator, Integer effective, String[] fileNanmes, String[] base64Contents);
	
	/**
	 * 根据过期日期查找文件数据对象集合
	 * 
	 * @param currentDate
	 *          : 传入当前时间
	 * @return List<OrdinaryFileEntity>
	 * 				数据对象结果集
	 */
	public List<OrdinaryFileEntity> findByEffectiveDate(Date currentDate);

	/**
	 * 
	 * 修改文件的有效期（修改的有效期为 effectiveDate 字段）
	 * 
	 * 把文件修改为永久有效
	 * 
	 */
	public void updateEffective(String[] fileReNames);

	/**
	 * 通過傳入id刪除文件<br/>
	 * 
	 * 功能流程：<br/>
	 * 
	 * 1. 判断参数是否有效，并检查参数是否为空<br/>
	 * 2. 根据数据库编号查询存在的记录<br/>
	 * 3. 执行所有文件的删除操作<br/>
	 * 
	 * @param fileIds 要删除的数据库编号
	 */
	public void deleteFiles(String[] fileIds);

	/**
	 * 根据文件相对路径与文件名称删除文件
	 * 
	 * 功能流程：<br/>
	 * 
	 * 1. 根据文件名与相对路径，查询文件是否存在，并检查文件是否存在<br/>
	 * 2. 执行文件删除操作<br/>
	 * 
	 * @param relativeLocal
	 *          : 文件存储的相对路径
	 * @param fileName
	 *          : 存储在文件系统中的文件名
	 */
	public void deleteFile(String relativeLocal, String fileName);

}
