/*
 * Reads a stored file through NebulaFileService and, for images, can run it through a chain of
 * ImageHandler steps built from the special string. imageQuery reads the bytes, decodes them with
 * ImageIO, passes the image to the head of the chain and re-encodes it in the format named by the
 * extension. buildHandlers assembles that chain from back to front, so each handler holds its
 * successor. fileQuery and the entity lookup only delegate.
 */
package com.torvevio.platform.core.service.image;

import com.torvevio.platform.core.entity.OrdinaryFileEntity;
import com.torvevio.platform.core.repository.file.OrdinaryFileRepository;
import com.torvevio.platform.core.service.file.NebulaFileService;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.ImageIO;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;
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
		// The stored name is rebuilt from its parts, e.g. ("logo", "png") reads "logo.png".
		byte[] content = this.nebulaFileService.readFileContent(relativeLocal, StringUtils.join(fileName, ".", prefix));
		// 文件不存在时返回null
		if (ArrayUtils.isEmpty(content)) {
			// Null and zero-length content are both treated as a missing file.
			return null;
		}
		if (StringUtils.isBlank(special)) {
			return content;
		}
		// Steps run in the order they are written in special, because buildHandlers returns the
		// handler for the first step.
		BufferedImage result = this.buildHandlers(special).dispose(ImageIO.read(new ByteArrayInputStream(content)));
		try (ByteArrayOutputStream out = new ByteArrayOutputStream()) {
			// The extension doubles as the ImageIO format name; if no writer exists for it, write
			// returns false and an empty array is returned.
			ImageIO.write(result, prefix, out);
			return out.toByteArray();
		}
	}

	/**
	 * 从后往前构建处理链，返回第一个步骤的处理器
	 */
	private ImageHandler buildHandlers(String special) {
		// E.g. "cutimage|ratio=0.5->markimage|markValue=x" splits into two steps.
		String[] steps = StringUtils.splitByWholeSeparator(special, "->");
		ImageHandler next = null;
		// Walking from the last step to the first lets each new handler wrap the one built before
		// it. In the example, MarkStringImageHandler is built first with a null successor, and
		// CutImageHandler then wraps it.
		for (int index = steps.length - 1; index >= 0; index--) {
			String[] parts = StringUtils.split(steps[index], '|');
			Map<String, String> params = new HashMap<>();
			for (int partIndex = 1; partIndex < parts.length; partIndex++) {
				// A part without "=" maps its whole text to an empty value, and a repeated key
				// keeps its last value.
				params.put(StringUtils.substringBefore(parts[partIndex], "="), StringUtils.substringAfter(parts[partIndex], "="));
			}
			// ratio takes precedence when it is given together with width and height.
			if ("cutimage".equals(parts[0]) && params.containsKey("ratio")) {
				next = new CutImageHandler(next, Float.parseFloat(params.get("ratio")));
			} else if ("cutimage".equals(parts[0])) {
				// A missing width or height makes parseInt throw NumberFormatException.
				next = new CutImageHandler(next, Integer.parseInt(params.get("width")), Integer.parseInt(params.get("height")));
			} else if ("markimage".equals(parts[0])) {
				next = new MarkStringImageHandler(next, params.get("markValue"), Integer.parseInt(params.getOrDefault("fontSize", "20")));
			} else {
				throw new IllegalArgumentException("不支持的图片特效[" + parts[0] + "]!!");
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
