package com.torvevio.platform.core.service.file;

/**
 * Implementations return a relative path that must start with '/'.
 */
public interface FileRelativeTemplate {
	
	/**
	 * 根据子系统，获取当前需要输出的相对路径
	 * 
	 * @param subSystem
	 *            子系统标识
	 * @return 相对路径，该相对路径必须从【/】开始
	 */
	public String generatRelativePath(String subSystem, String originalFilename);
}
