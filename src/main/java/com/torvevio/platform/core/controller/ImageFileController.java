/*
 * Serves stored images over HTTP GET, either shown inline or sent as a download. Each of the four
 * handlers rebuilds a folder path from the URL segments and passes it to
 * FileViewService.imageQuery with the file's base name, extension and the optional effect chain in
 * "special". It then writes the returned bytes through one of BaseController's writeResponseFile
 * overloads. Routes with and without a subsystem segment share the same steps. A null result ends
 * the handler with nothing written.
 */
package com.torvevio.platform.core.controller;

import com.torvevio.platform.core.service.image.FileViewService;

import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RestController;

/**
 * All routes sit under /v1/nebula/images, and the injected FileViewService is the only state the
 * handlers share.
 */
@RestController
@RequestMapping(value = {"/v1/nebula/images" })
public class ImageFileController extends BaseController {
	/**
	 * 文件视图服务
	 */
	@Autowired
	private FileViewService imageViewService;

	// Handles view paths with a subsystem segment, such as /sys/a/b/pic.jpg, which binds
	// subsystem=sys, folder=a, randomfolder=b, imageFile=pic and prefix=jpg. Path variables bind
	// by name, so the parameter order here can differ from the URL order. The "special" parameter
	// has no binding annotation, so Spring fills it from the query string, and it is null when the
	// query string leaves it out.
	@ApiOperation(value = "该方法可浏览一张指定的图片，当您上传一张图片并成功后，图片服务系统会向您返回一个图片在服务端存储的路径（例如:xxxxx/yyyy.jpg）<br>"
			+ "接下来您可以拼凑一个完整的图片访问路径，访问这张图片（无权限要求的情况下），例如:" + "http://localhost:5555/imageServer/v1/images/xxxxx/yyyy.jpg<br>", notes = ""
					+ "请注意http://localhost:5555/imageServer/v1/nebula/images/相对路径 为图片上传/下载操作的的固定写法，而这样访问只能访问原始图片<br><br>"
					+ "但实际情况是，往往我们需要访问的是加了水印，或者指定了某个缩放分辨率的图片，所以往往需要在访问图片时做动态处理。目前图片服务支持以下图片特效：<br>"
					+ "1、按照固定比例（例如0.3）对图片进行等比例缩放<br>"
					+ "2、指定一个固定分辨率（例如300*300）对图片进行等比例缩放<br>"
					+ "3、从图片中心位置，按照一个比例或者像素范围，截取图片的一个区块<br>"
					+ "4、在图片左上方，为图片增加多行文本（黄色字体）<br>"

					+ "<br><br>图片服务还支持以上多种特效功能复合使用，例如：<br>"

					+ "<br>zoomimage|width=300|height=300->markimage|markValue=wwwsamplesiteexample.222：首先按照指定的分辨率缩放图片，然后在图片的左上方增加文字“wwwsamplesiteexample.222”"
					+ "<br>"

					+ "<br>zoomimage|ratio=0.1->markimage|fontSize=24|markValue=www.sample-site.example#这是第二行中文：首先按照指定的比例缩放图片，然后增加两行水印（“www.sample-site.example”和“这是第二行中文”）"
					+ "<br>(<b>注意，以上两个示例在正式使用时，需要使用http encode进行编码处理！</b>)"
					+ "<br>完整的访问示例如下：<br>"
					+ "http://localhost:5555/imageServer/v1/nebula/images/xxxx/0/yyy.jpg?special=zoomimage%7cratio%3d0.3-%3emarkimage%7cmarkValue%3dwww.sample-site.example%23%e8%bf%99%e6%98%af%e7%ac%ac%e4%ba%8c%e8%a1%8c%e4%b8%ad%e6%96%87"

					+ "<br>"
					+ "<br>以下列举了目前图片服务支持的特效功能<br>:"
					+ "1、按照固定比例（例如0.1）对图片进行等比例缩放<br>" + "zoomimage|ratio=0.1<br>"
					+ "2、按照固定分辨率（例如100*100）对图片进行等比例缩放（注意，是等比例缩放，不是对图片进行拉伸处理）<br>" + "zoomimage|width=300|height=300<br>"
					+ "3、从图片中心位置，按照一个比例或者像素范围，截取图片的一个区块：<br>"
					+ "cutimage|ratio=0.1或者cutimage|width=200|height=200<br>"
					+ "4、在图片左上方，为图片增加多行文本（黄色字体）：<br>"
					+ "markimage|markValue=www.sample-site.example#这是第二行中文<br>")
	@RequestMapping(path = {
			"/{subsystem}/{folder}/{randomfolder}/{imageFile}.{prefix}" }, method = {
					RequestMethod.GET }, params = {})
	public void imageQuery(HttpServletResponse response,
			@PathVariable("subsystem") String subsystem,
			@PathVariable("randomfolder") String randomfolder,
			@PathVariable("folder") String folder, 
			@PathVariable("imageFile") String imageFile,
			@PathVariable("prefix") String prefix, 
			@ApiParam(name = "special", value = "按照规范设定的图片访问特效", required = false) String special) throws IOException {
		// For the example above this yields "/sys/a/b": a leading slash and no trailing one. The
		// file name and extension go to the service as separate arguments.
		String originFolder = StringUtils.join(new String[] { "/", subsystem, "/", folder, "/", randomfolder });
		byte[] buffer = this.imageViewService.imageQuery(originFolder, imageFile, prefix, special);
		// On null the handler writes nothing, so the client gets neither image bytes nor an error
		// status set by this method.
		if (buffer == null) {
			return;
		}
		// 1 表示以内联方式输出
		this.writeResponseFile(response, 1, buffer);
	}


	// Same as the subsystem variant but for three-segment paths such as /a/b/pic.png. Only the
	// number of segments tells the two view routes apart.
	@ApiOperation(value = "该方法可浏览一张指定的图片，当您上传一张图片并成功后，图片服务系统会向您返回一个图片在服务端存储的路径（例如:xxxxx/yyyy.jpg）<br>"
			+ "接下来您可以拼凑一个完整的图片访问路径，访问这张图片（无权限要求的情况下），例如:" + "http://localhost:5555/imageServer/v1/images/xxxxx/yyyy.jpg<br>", notes = ""
					+ "请注意http://localhost:5555/imageServer/v1/nebula/images/相对路径 为图片上传/下载操作的的固定写法，而这样访问只能访问原始图片<br><br>"
					+ "但实际情况是，往往我们需要访问的是加了水印，或者指定了某个缩放分辨率的图片，所以往往需要在访问图片时做动态处理。目前图片服务支持以下图片特效：<br>"
					+ "1、按照固定比例（例如0.3）对图片进行等比例缩放<br>"
					+ "2、指定一个固定分辨率（例如300*300）对图片进行等比例缩放<br>"
					+ "3、从图片中心位置，按照一个比例或者像素范围，截取图片的一个区块<br>"
					+ "4、在图片左上方，为图片增加多行文本（黄色字体）<br>"

					+ "<br><br>图片服务还支持以上多种特效功能复合使用，例如：<br>"

					+ "<br>zoomimage|width=300|height=300->markimage|markValue=wwwsamplesiteexample.222：首先按照指定的分辨率缩放图片，然后在图片的左上方增加文字“wwwsamplesiteexample.222”"
					+ "<br>"

					+ "<br>zoomimage|ratio=0.1->markimage|fontSize=24|markValue=www.sample-site.example#这是第二行中文：首先按照指定的比例缩放图片，然后增加两行水印（“www.sample-site.example”和“这是第二行中文”）"
					+ "<br>(<b>注意，以上两个示例在正式使用时，需要使用http encode进行编码处理！</b>)"
					+ "<br>完整的访问示例如下：<br>"
					+ "http://localhost:5555/imageServer/v1/images/xxxx/0/yyy.jpg?special=zoomimage%7cratio%3d0.3-%3emarkimage%7cmarkValue%3dwww.sample-site.example%23%e8%bf%99%e6%98%af%e7%ac%ac%e4%ba%8c%e8%a1%8c%e4%b8%ad%e6%96%87"

					+ "<br>"
					+ "<br>以下列举了目前图片服务支持的特效功能<br>:"
					+ "1、按照固定比例（例如0.1）对图片进行等比例缩放<br>" + "zoomimage|ratio=0.1<br>"
					+ "2、按照固定分辨率（例如100*100）对图片进行等比例缩放（注意，是等比例缩放，不是对图片进行拉伸处理）<br>" + "zoomimage|width=300|height=300<br>"
					+ "3、从图片中心位置，按照一个比例或者像素范围，截取图片的一个区块：<br>"
					+ "cutimage|ratio=0.1或者cutimage|width=200|height=200<br>"
					+ "4、在图片左上方，为图片增加多行文本（黄色字体）：<br>"
					+ "markimage|markValue=www.sample-site.example#这是第二行中文<br>")
	@RequestMapping(path = {
			"/{folder}/{randomfolder}/{imageFile}.{prefix}" }, method = {
					RequestMethod.GET }, params = {})
	public void imageQuery(HttpServletResponse response,
			@PathVariable("folder") String folder,
			@PathVariable("randomfolder") String randomfolder, 
			@PathVariable("imageFile") String imageFile,
			@PathVariable("prefix") String prefix, 
			@ApiParam(name = "special", value = "按照规范设定的图片访问特效", required = false) String special) throws IOException {
		// For /a/b/pic.png this gives "/a/b", one level shallower than the subsystem form.
		String originFolder = StringUtils.join(new String[] { "/", folder, "/", randomfolder });
		byte[] buffer = this.imageViewService.imageQuery(originFolder, imageFile, prefix, special);
		if (buffer == null) {
			return;
		}
		// 1 表示以内联方式输出
		this.writeResponseFile(response, 1, buffer);
	}

	// Download route with a subsystem segment. It fetches the same bytes as the view route,
	// effects included, but sends them with a file name instead of the inline flag.
	@ApiOperation(value = "根据图片编号下载图片，支持传入图片特效")
	@RequestMapping(path = {
			"/download/{subsystem}/{folder}/{randomfolder}/{imageFile}.{prefix}" }, method = {
					RequestMethod.GET }, params = {})
	public void downloadImage(
			HttpServletRequest request,
			HttpServletResponse response, 
			@PathVariable("subsystem") String subsystem,
			@PathVariable("randomfolder") String randomfolder,
			@PathVariable("folder") String folder,
			@PathVariable("imageFile") String imageFile, 
			@PathVariable("prefix") String prefix,
			@ApiParam(name = "special", value = "按照规范设定的图片访问特效", required = false) String special)throws IOException {
		String originFolder = StringUtils.join(new String[] { "/", subsystem, "/", folder, "/", randomfolder });
		// The "special" chain is applied here just as for viewing, so the downloaded file can
		// differ from the stored original.
		byte[] buffer = this.imageViewService.imageQuery(originFolder, imageFile, prefix, special);
		if (buffer == null) {
			return;
		}
		// Rebuilds "pic.jpg" from imageFile=pic and prefix=jpg, because the URL pattern splits the
		// name at the dot.
		String fileName = StringUtils.join(new String[] { imageFile, ".", prefix });
		// This overload also takes the request and the file name, whereas the view handlers pass
		// the flag 1.
		this.writeResponseFile(request, response, buffer, fileName);
	}

	// A path such as /download/a/b/c.jpg also fits the subsystem view route, with subsystem
	// "download". Spring ranks the pattern with fewer variables as more specific, so this handler
	// receives the request.
	@ApiOperation(value = "根据图片编号下载图片，支持传入图片特效")
	@RequestMapping(path = {
			"/download/{folder}/{randomfolder}/{imageFile}.{prefix}" }, method = {
					RequestMethod.GET }, params = {})
	public void downloadImage(
			HttpServletRequest request,
			HttpServletResponse response, 
			@PathVariable("randomfolder") String randomfolder,
			@PathVariable("folder") String folder, 
			@PathVariable("imageFile") String imageFile,
			@PathVariable("prefix") String prefix, 
			@ApiParam(name = "special", value = "按照规范设定的图片访问特效", required = false) String special) throws IOException {
		// For /download/a/b/c.jpg this yields "/a/b". The literal "download" segment plays no part
		// in the folder path.
		String originFolder = StringUtils.join(new String[] { "/", folder, "/", randomfolder });
		byte[] buffer = this.imageViewService.imageQuery(originFolder, imageFile, prefix, special);
		if (buffer == null) {
			return;
		}
		String fileName = StringUtils.join(new String[] { imageFile, ".", prefix });
		// The name sent is the requested one, even when effects changed the image content.
		this.writeResponseFile(request, response, buffer, fileName);
	}
}
