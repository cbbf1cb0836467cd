package com.torvevio.platform.core.service;

import com.alibaba.fastjson.JSONObject;
import com.torvevio.platform.core.entity.OrdinaryFileEntity;
import com.torvevio.platform.core.entity.SystemThemeEntity;

import java.security.Principal;

import org.springframework.web.multipart.MultipartFile;

/**
 * Service for the system theme: uploading its logo, saving it from JSON, reading it back, and
 * exporting it to bytes or importing it from an uploaded file.
 */
public interface SystemThemeService {

	/**
	 * 上传系统的图标
	 * 
	 * @param file      图标文件
	 * @param principal 当前操作者
	 * @return 上传后生成的普通文件信息
	 */
	public OrdinaryFileEntity uploadLogo(MultipartFile file, Principal principal);

	/**
	 * 保存系统主题
	 * 
	 * @param theme     主题内容
	 * @param principal 当前操作者
	 * @return 保存的系统主题信息
	 */
	public SystemThemeEntity save(JSONObject theme, Principal principal);

	/**
	 * 查找当前的系统主题信息
	 * 
	 * @return 当前的系统主题信息
	 */
	public JSONObject findTheme();

	/**
	 * 导出系统主题内容为二进制数组
	 * 
	 * @return 导出的主题内容
	 */
	public byte[] export();

	/**
	 * 从文件中加载并导入主题信息
	 * 
	 * @param principal 当前操作者
	 * @param file      主题文件
	 * @return 导入后的系统主题信息
	 */
	SystemThemeEntity importTheme(Principal principal, MultipartFile file);
}
