package com.torvevio.platform.core.service.image;

import com.torvevio.platform.core.entity.OrdinaryFileEntity;
import com.torvevio.platform.core.repository.file.OrdinaryFileRepository;
import com.torvevio.platform.core.service.file.NebulaFileService;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import javax.imageio.ImageIO;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.Validate;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 文件查看服务：读取文件，图片可按 special 特效处理后输出。
 * <p>
 * ImageFileController 按 (目录, 不含扩展名的文件名, 扩展名, special) 调用 imageQuery。
 * special 由多个步骤以“->”连接，每个步骤为“名称|k=v|k=v”，例如：
 * cutimage|width=100|height=100->markimage|markValue=a#b|fontSize=24。
 * 支持的步骤：cutimage（ratio，或 width 与 height）、markimage（markValue，fontSize 缺省为 20）。
 */
@Service("FileViewServiceImpl")
public class FileViewServiceImpl implements FileViewService {

	@Autowired
	private NebulaFileService nebulaFileService;

	@Autowired
	private OrdinaryFileRepository ordinaryFileRepository;

	@Override
	public byte[] imageQuery(String relativeLocal, String fileName, String prefix, String special) throws IOException {
		byte[] content = this.nebulaFileService.readFileContent(relativeLocal, StringUtils.join(fileName, ".", prefix));
		// 文件不存在时返回null
		if (ArrayUtils.isEmpty(content)) {
			return null;
		}
		if (StringUtils.isBlank(special)) {
			return content;
		}
		ImageHandler handler = this.buildHandlers(special);
		BufferedImage srcImage = ImageIO.read(new ByteArrayInputStream(content));
		Validate.notNull(srcImage, "文件[%s.%s]不是可以处理的图片!!", fileName, prefix);
		BufferedImage result = handler.dispose(srcImage);
		try (ByteArrayOutputStream out = new ByteArrayOutputStream()) {
			Validate.isTrue(ImageIO.write(result, prefix, out), "不支持输出[%s]格式的图片!!", prefix);
			return out.toByteArray();
		}
	}

	/**
	 * 从后往前构建处理链，返回第一个步骤的处理器
	 */
	private ImageHandler buildHandlers(String special) {
		String[] steps = StringUtils.splitByWholeSeparator(special, "->");
		ImageHandler next = null;
		for (int index = steps.length - 1; index >= 0; index--) {
			String[] parts = StringUtils.split(steps[index], '|');
			Validate.isTrue(parts.length > 0, "错误的图片特效[%s]!!", special);
			String name = StringUtils.trim(parts[0]);
			String ratio = null;
			String width = null;
			String height = null;
			String markValue = null;
			String fontSize = null;
			for (int partIndex = 1; partIndex < parts.length; partIndex++) {
				String key = StringUtils.trim(StringUtils.substringBefore(parts[partIndex], "="));
				String value = StringUtils.substringAfter(parts[partIndex], "=");
				if ("ratio".equals(key)) {
					ratio = value;
				} else if ("width".equals(key)) {
					width = value;
				} else if ("height".equals(key)) {
					height = value;
				} else if ("markValue".equals(key)) {
					markValue = value;
				} else if ("fontSize".equals(key)) {
					fontSize = value;
				}
			}
			try {
				if ("cutimage".equals(name)) {
					if (ratio != null) {
						next = new CutImageHandler(next, Float.parseFloat(ratio));
					} else {
						Validate.isTrue(width != null && height != null, "cutimage需要ratio或者width和height!!");
						next = new CutImageHandler(next, Integer.parseInt(width), Integer.parseInt(height));
					}
				} else if ("markimage".equals(name)) {
					Validate.notEmpty(markValue, "markimage需要markValue!!");
					next = new MarkStringImageHandler(next, markValue, fontSize == null ? 20 : Integer.parseInt(fontSize));
				} else {
					throw new IllegalArgumentException("不支持的图片特效[" + name + "]!!");
				}
			} catch (NumberFormatException e) {
				throw new IllegalArgumentException("错误的图片特效参数[" + steps[index] + "]!!");
			}
		}
		return next;
	}

	@Override
	public byte[] fileQuery(String relativeLocal, String fileName) throws IOException {
		return this.nebulaFileService.readFileContent(relativeLocal, fileName);
	}

	@Override
	public OrdinaryFileEntity findByFileNameAndRelativeLocal(String fileName, String relativeLocal) {
		return this.ordinaryFileRepository.findByFileNameAndRelativeLocal(fileName, relativeLocal);
	}
}
