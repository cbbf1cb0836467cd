/*
 * Stores uploaded files, given either as multipart parts or as base64 strings, through
 * NebulaFileService and records each one as an OrdinaryFileEntity; it also looks up records,
 * extends their expiry and deletes them. Each public upload validates its input and loops over the
 * files; saveOrdinaryFile derives a lowercase suffix, a random UUID name and a relative path, and
 * the private fileUpload writes the bytes and builds an unsaved entity with its expiry date. All
 * entities of one call are persisted together by a single saveAll at the end. The image variants
 * check every suffix against a built-in list plus the configured whitePrefixs before delegating to
 * the plain uploads. Deletion removes the stored file before its record.
 */
package com.torvevio.platform.core.service.image;

import com.torvevio.platform.core.entity.OrdinaryFileEntity;
import com.torvevio.platform.core.repository.file.OrdinaryFileRepository;
import com.torvevio.platform.core.service.file.FileRelativeTemplate;
import com.torvevio.platform.core.service.file.NebulaFileService;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Optional;
import java.util.UUID;

import javax.transaction.Transactional;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.Validate;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;
import org.springframework.util.Base64Utils;
import org.springframework.web.multipart.MultipartFile;

/**
 * 文件上传服务
 * 
 *
 */
@Service("ImageUpdateServiceImpl")
public class FileUpdateServiceImpl implements FileUpdateService {

	private static final Logger LOGGER = LoggerFactory.getLogger(FileUpdateServiceImpl.class);
	
	@Value("${nebula.file.maxFileSize}")
	private Integer maxFileSize;

	/**
	 * Extra suffixes, compared ignoring case, that the image uploads accept besides the built-in
	 * png, gif, jpg, jpeg and bmp.
	 */
	@Value("${nebula.file.whitePrefixs}")
	private String[] whitePrefixs;
	@Autowired
	private NebulaFileService nebulaFileService;
	
	@Autowired
	private OrdinaryFileRepository ordinaryFileRepository;

	@Autowired
	private FileRelativeTemplate fileRelativeTemplate;

	@Override
	@Transactional
	public List<OrdinaryFileEntity> fileUpload(String subSysCode, String commitUser, Integer effectiveDate,
			MultipartFile[] files) {
		Validate.notNull(((files != null) && (files.length > 0)), "上传的文件信息至少有一个，请检查!!", new Object[0]);
		Validate.notBlank(commitUser, "附件的提交人必须传入，请检查!!", new Object[0]);

		List<OrdinaryFileEntity> ordinaryFileEntitys = new LinkedList<OrdinaryFileEntity>();
		// Each file's bytes are written to storage inside this loop; the records are only
		// persisted by the single saveAll after it.
		for (MultipartFile file : files) {
			byte[] fileContext = null;
			try {
				fileContext = file.getBytes();
			} catch (Exception e) {
				LOGGER.error(e.getMessage(),e);
				throw new IllegalArgumentException(e);
			}
			String originalFilename = file.getOriginalFilename();
			// lastIndexOf picks the final dot, so "a.tar.gz" yields the suffix "gz"; -1 means the
			// name has no dot.
			int prefixIndex = originalFilename.lastIndexOf('.');

			OrdinaryFileEntity result = saveOrdinaryFile(prefixIndex, originalFilename, subSysCode, effectiveDate, commitUser, fileContext);
			ordinaryFileEntitys.add(result);
		}
		ordinaryFileRepository.saveAll(ordinaryFileEntitys);
		return ordinaryFileEntitys;
	}

	/**
	 * 以随机UUID加小写后缀重命名文件并保存文件内容，返回尚未持久化的文件数据对象
	 */
	private OrdinaryFileEntity saveOrdinaryFile(int prefixIndex, String originalFilename, String subSysCode,
			Integer effectiveDate, String commitUser, byte[] fileContext) {
		String prefix = null;
		// Without a dot the suffix stays null.
		if (prefixIndex != -1) {
			prefix = originalFilename.substring(prefixIndex + 1);
			prefix = prefix.toLowerCase();
		}
		String renameImage = UUID.randomUUID().toString();

		String relativePath = fileRelativeTemplate.generatRelativePath(subSysCode, originalFilename);
		// StringUtils.join renders a null suffix as empty, so a name without a dot is stored as
		// the UUID followed by a bare dot.
		String fileRename = StringUtils.join(renameImage, ".", prefix);

		return fileUpload(relativePath, originalFilename, fileRename, prefix, effectiveDate, commitUser, fileContext);
	}

	@Override
	@Transactional
	public List<OrdinaryFileEntity> fileUpload(String subSysCode, String commitUser, Integer effectiveDate,
			String[] fileNanmes, String[] base64Contents) {

		Validate.notBlank(commitUser, "文件的提交人必须传入，请检查!!", new Object[0]);
		// The contents are checked first, so a call with neither array fails on the content
		// message; a null or empty name array falls through to the final throw.
		if ((base64Contents == null) || (base64Contents.length == 0)) {
			throw new IllegalArgumentException("错误的base64编码文件内容!!");
		}
		if ((fileNanmes != null) && (fileNanmes.length != 0)) {
			// Names and contents pair up by index, so both arrays must have the same length.
			Validate.isTrue(fileNanmes.length == base64Contents.length, "文件内容数量和文件名数量不匹配，请检查!!", new Object[0]);

			List<OrdinaryFileEntity> ordinaryFileEntitys = new LinkedList<OrdinaryFileEntity>();
			for (int index = 0; index < fileNanmes.length; ++index) {
				String originalFilename = fileNanmes[index];
				String base64Content = base64Contents[index];
				// Content that isn't valid base64 makes the decoder throw before anything for this
				// entry is stored.
				byte[] fileContext = Base64Utils.decodeFromString(base64Content);

				int prefixIndex = originalFilename.lastIndexOf('.');
				OrdinaryFileEntity result = saveOrdinaryFile(prefixIndex, originalFilename, subSysCode, effectiveDate, commitUser, fileContext);
				ordinaryFileEntitys.add(result);
			}
			ordinaryFileRepository.saveAll(ordinaryFileEntitys);
			return ordinaryFileEntitys;
		}
		throw new IllegalArgumentException("错误的文件名数量信息!!");
	}

	private OrdinaryFileEntity fileUpload(String relativePath, String originalFilename, String fileRename, String prefix,
			Integer effective, String creator, byte[] fileContext) {

		// Storage happens first; the expiry check below runs only after the file is already
		// written.
		nebulaFileService.saveFile(relativePath, originalFilename, fileRename, fileContext);

		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date effectiveDate = null;
		try {
			// 3999-01-01 is the far-future expiry used when no duration is given; updateEffective
			// writes the same date.
			effectiveDate = simpleDateFormat.parse("3999-01-01 00:00:00");
		} catch (ParseException e) {
			LOGGER.error(e.getMessage(), e);
			throw new IllegalArgumentException(e.getMessage());
		}
		// A duration counts whole days from now: 7 at noon gives noon seven days later, with
		// Calendar handling month and year rollover; 0 or a negative number fails.
		if (effective != null) {
			Validate.isTrue(effective > 0, "错误的有效期时长（单位“天”）, 请检查!!", new Object[0]);

			Calendar calendar = Calendar.getInstance();
			calendar.add(Calendar.DAY_OF_MONTH, effective);

			effectiveDate = calendar.getTime();
		}
		// The entity is returned unsaved; the public callers persist it together with the others.
		OrdinaryFileEntity result = new OrdinaryFileEntity();
		result.setCommitUser(creator);
		result.setRelativeLocal(relativePath);
		result.setFileName(fileRename);
		result.setEffectiveDate(effectiveDate);
		result.setCreateDate(new Date());
		result.setOriginalFileName(originalFilename);
		result.setPrefix(prefix);
		return result;
	}

	@Override
	@Transactional
	public List<OrdinaryFileEntity> fileImageUpload(String subsystem, String creator, Integer effective,
			MultipartFile[] files) {
		Validate.notNull((files != null) && (files.length > 0), "上传的图片文件信息至少有一个，请检查!!");
		Validate.notBlank(creator, "图片文件的提交人必须传入，请检查!!");

		// All suffixes are checked before any upload starts, so one bad name rejects the whole
		// batch with nothing stored.
		for (MultipartFile file : files) {
			String originalFilename = file.getOriginalFilename();
			String prefix = null;
			int prefixIndex = originalFilename.lastIndexOf('.');
			if (prefixIndex != -1) {
				prefix = originalFilename.substring(prefixIndex + 1);
				prefix = prefix.toLowerCase();
			}
			// A suffix passes if it equals one of the five built-in names, already lowercased, or
			// matches any whitePrefixs entry ignoring case; a missing or blank suffix always
			// fails.
			if ((StringUtils.isBlank(prefix) || (
					!StringUtils.equals(prefix, "png") && 
					!StringUtils.equals(prefix, "gif") && 
					!StringUtils.equals(prefix, "jpg") && 
					!StringUtils.equals(prefix, "jpeg") && 
					!StringUtils.equals(prefix, "bmp") && 
					!StringUtils.equalsAnyIgnoreCase(prefix, whitePrefixs)))) {
				throw new IllegalArgumentException("file prefix not be support it(bmp/jpg/png/gif/white prefixs)!");
			}
		}

		return fileUpload(subsystem, creator, effective, files);
	}

	@Override
	public List<OrdinaryFileEntity> fileImageUpload(String subsystem, String creator, Integer effective,
			String[] fileNanmes, String[] base64Contents) {
		Validate.notBlank(creator, "图片文件的提交人必须传入，请检查!!");
		if ((base64Contents == null) || (base64Contents.length == 0)) {
			throw new IllegalArgumentException("错误的base64编码文件内容!!");
		}
		if ((fileNanmes != null) && (fileNanmes.length != 0)) {
			Validate.isTrue(fileNanmes.length == base64Contents.length, "文件内容数量和文件名数量不匹配，请检查!!");
			for (int index = 0; index < fileNanmes.length; index++) {
				String originalFilename = fileNanmes[index];

				String prefix = null;
				int prefixIndex = originalFilename.lastIndexOf('.');
				if (prefixIndex != -1) {
					prefix = originalFilename.substring(prefixIndex + 1);
					prefix = prefix.toLowerCase();
				}
				if ((StringUtils.isBlank(prefix) || (
						!StringUtils.equals(prefix, "png") && 
						!StringUtils.equals(prefix, "gif") && 
						!StringUtils.equals(prefix, "jpg") && 
						!StringUtils.equals(prefix, "jpeg") && 
						!StringUtils.equals(prefix, "bmp") && 
						!StringUtils.equalsAnyIgnoreCase(prefix, whitePrefixs)))) {
					throw new IllegalArgumentException("file prefix not be support it(bmp/jpg/png/gif/white prefixs)!");
				}
			}
			// Only the names are validated here; the contents are decoded later by fileUpload.
			return fileUpload(subsystem, creator, effective, fileNanmes, base64Contents);
		}
		throw new IllegalArgumentException("错误的文件名数量信息!!");
	}

	@Override
	public List<OrdinaryFileEntity> findByEffectiveDate(Date currentDate) {
		// A null date yields an empty list instead of a query.
		if (currentDate == null) {
			return Collections.emptyList();
		}
		return ordinaryFileRepository.findByEffectiveDate(currentDate);
	}

	@Override
	@Transactional
	public void updateEffective(String[] fileReNames) {
		// Null or empty input does nothing.
		if ((fileReNames != null) && (fileReNames.length != 0)) {
			Date effectiveDate = null;
			SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			try {
				effectiveDate = simpleDateFormat.parse("3999-01-01 00:00:00");
			} catch (ParseException e) {
				LOGGER.error(e.getMessage(), e);
				throw new IllegalArgumentException(e.getMessage());
			}
			for (int index = 0; index < fileReNames.length; index++) {
				String fileReNameItem = fileReNames[index];
				// Each entry joins a relative path and stored name at the last '/': "a/b/x.png"
				// looks up name "x.png" in "a/b". An entry without '/' gives -1, and substring(0,
				// -1) throws.
				int targetIndex = fileReNameItem.lastIndexOf('/');
				String fileReName = fileReNameItem.substring(targetIndex + 1);
				String relativeLocal = fileReNameItem.substring(0, targetIndex);

				OrdinaryFileEntity currentOrdinaryFile = ordinaryFileRepository
						.findByFileNameAndRelativeLocal(fileReName, relativeLocal);
				// Entries with no matching record are skipped without error.
				if (currentOrdinaryFile != null) {
					currentOrdinaryFile.setEffectiveDate(effectiveDate);
					ordinaryFileRepository.save(currentOrdinaryFile);
				}
			}
		}
	}

	@Override
	@Transactional
	public void deleteFiles(String[] fileIds) {
		Validate.notNull(fileIds, "至少传入一个文件的数据库编号信息!!", new Object[0]);
		Validate.isTrue(fileIds.length > 0, "至少传入一个文件的数据库编号信息!!", new Object[0]);
		for (int index = 0; index < fileIds.length; index++) {
			String fileId = fileIds[index];
			// Unknown ids are skipped; for a found record the stored file is removed first, then
			// the record by its id.
			Optional<OrdinaryFileEntity> op= ordinaryFileRepository.findById(fileId);
			OrdinaryFileEntity currentOrdinaryFile = op.orElse(null);
			if (currentOrdinaryFile != null) {
				nebulaFileService.deleteFile(currentOrdinaryFile.getRelativeLocal(),
						currentOrdinaryFile.getOriginalFileName(), currentOrdinaryFile.getFileName());
				ordinaryFileRepository.deleteById(fileId);
			}
		}
	}

	@Override
	@Transactional
	public void deleteFile(String filePath, String fileName) {
		Validate.notNull(filePath, "文件路径不能为空");
		Validate.notBlank(fileName, "文件名称不能为空");
		OrdinaryFileEntity file = ordinaryFileRepository.findByFileNameAndRelativeLocal(fileName,
				StringUtils.trim(filePath));
		// Unlike deleteFiles, a missing record here is an error, and nothing is deleted.
		Validate.notNull(file, "删除的文件不存在");
		nebulaFileService.deleteFile(file.getRelativeLocal(), file.getOriginalFileName(), file.getFileName());
		ordinaryFileRepository.delete(file);
	}
}
