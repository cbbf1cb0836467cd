package com.torvevio.platform.core.service.image;

import com.torvevio.platform.core.entity.OrdinaryFileEntity;

import java.io.IOException;

/**
 * 文件查看服务类
 * 
 *
 */
public interface FileViewService {
	
	/**
	 * 图片获取
	 * 
	 * @param relativeLocal : 图片相对路径
	 * @param fileName : 图片名称（fileName必须为完整字符串）
	 * @param width : 目标生成图片的宽
	 * @param height : 目标生成图片的高
	 * @return
	 * @throws IOException
	 */
	public byte[] imageQuery(String relativeLocal, String fileName, String width, String height) throws IOException;
	
	/**
	 * 文件获取
	 * 
	 * @param relativeLocal
	 * 						: 文件相对路径
	 * @param fileName
	 * 						: 文件名称（fileName必须为完整字符串）
	 * @return
	 * @throws IOException
	 */
	public byte[] fileQuery(String relativeLocal, String fileName) throws IOException;
	
	/**
	 * 根据文件名称和相对路径查找文件
	 * @param fileName
	 * @param relativeLocal
	 * @return
	 */
	public OrdinaryFileEntity findByFileNameAndRelativeLocal(String fileName, String relativeLocal);
}
