/*
 * Builds a relative storage folder path from an optional subsystem, the current date and a random
 * bucket digit; the original file name is not used.
 */
package com.torvevio.platform.core.service.file;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Random;

import org.apache.commons.lang3.StringUtils;

public class DefaultFileRelativeTemplate implements FileRelativeTemplate{

	/**
	 * 当前提供的生产相对路径的默认方式为：使用【三级文件夹】的方式，先按当前日期确定文件夹名，然后随机出一个指定范围内的拼接目录文件夹，最终输出文件夹
	 * /[subSystem]/yyyyMMdd(当前系统日期)/0-9随机数
	 */
	@Override
	public String generatRelativePath(String subSystem, String originalFilename) {
		//1.按当前日期确定文件夹名
		Date nowDate = new Date();
		SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
		String folderName = format.format(nowDate);
		//2.随机出一个指定范围内的拼接目录文件夹
		String relativePath;
		// A blank subsystem drops its segment: "sales" gives /sales/<yyyyMMdd>/7, blank gives
		// /<yyyyMMdd>/7; nextInt(100) % 10 picks the bucket digit from 0 to 9.
		if(!StringUtils.isBlank(subSystem)){
			relativePath = StringUtils.join(new Serializable[]{
					"/", subSystem, "/", folderName, "/", (new Random().nextInt(100) % 10)
			});
		}else{
			relativePath = StringUtils.join(new Serializable[]{
					"/", folderName, "/", (new Random().nextInt(100) % 10)
			});
		}
		return relativePath;
	}
}
