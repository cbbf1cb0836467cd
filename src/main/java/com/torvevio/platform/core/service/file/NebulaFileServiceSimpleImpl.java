/*
 * Stores, deletes and reads files on local disk beneath a configured root folder. Each operation
 * joins the root, an optional relative folder and a stored file name into one path. Before
 * touching the disk it checks the relative folder's characters, rejects any '..', and verifies
 * through canonical paths that the final file still lies inside that folder. Saving also enforces
 * a size limit in megabytes and an extension whitelist, creating missing folders as needed.
 * Content is copied in 200 KB chunks, and I/O errors surface as IllegalArgumentException.
 */
package com.torvevio.platform.core.service.file;

import com.google.common.collect.Sets;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.Validate;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;

/**
 * 标准版文件服务
 *
 */
public class NebulaFileServiceSimpleImpl implements NebulaFileService {

    private static final Logger LOGGER = LoggerFactory.getLogger(NebulaFileServiceSimpleImpl.class);
    /**
     * The root prefixed to every path, the upload limit in megabytes and the allowed extensions
     * are all injected from nebula.file properties.
     */
    @Value(value = "${nebula.file.fileRoot}")
    private String fileRoot;
    @Value(value = "${nebula.file.maxFileSize}")
    private Integer maxFileSize;
    @Value(value = "${nebula.file.whitePrefixs}")
    private String[] whitePrefixs;


    @Override
    public void saveFile(String relativePath, String fileName, String fileRename, byte[] fileContext) {
        //1.保存文件之前进行初始验证操作。首先是文件的大小是否超出了规定值，该校验需要前台Controller也进行校验
        //2.其次是文件的名字前缀，需要判断是否是指定的几个名字前缀中的某一个，不可以传递类似于Exe、bat、tar等特定指令类型的文件。该校验
        //需要前台Controller也进行校验
        long fileSize = fileContext.length;
        //3.判断文件夹路径，是不是带有不规则字符的路径，比如../这种类型的路径是不能访问一下的更高层共有文件夹，需要检查路径格式
        LOGGER.debug("====fiel Upload====originalFilename:{},fileSize:{}", fileName, fileSize);
        // The limit is strict and in bytes: with maxFileSize 5 the content must be under 5 * 1024
        // * 1024 = 5,242,880 bytes.
        Validate.isTrue(fileSize < maxFileSize * 1024 * 1024, "image file should be less than %dMB!", maxFileSize);
        if (!StringUtils.isBlank(relativePath)) {
            // A non-blank folder must start with one '/' followed by characters from the class of
            // letters, digits, '_', '/' and '.', and the next check rejects '..' outright; a blank
            // folder means files sit directly under the root.
            Validate.matchesPattern(relativePath, "/{1}[a-z|A-Z|0-9|_|/|\\.]+", "relativePath must begin with chartset '/' or relativePath noncompliance !!");
            Validate.isTrue(!StringUtils.contains(relativePath, ".."), "relativePath must begin with chartset '/' or relativePath noncompliance !!");
        }

        //验证白名单。需要从application中提前配置的允许操作的文件前缀去进行相应验证，超出这个范围的文件，是不允许进行操作的，为了避免如exe／bat等文件的上传
        int nodeIndex = StringUtils.lastIndexOf(fileName, ".");
        // Takes the text after the last dot, compared case-insensitively later: "report.PDF"
        // yields "PDF"; a name with no dot yields the whole name, since lastIndexOf gives -1.
        String filePrefix = StringUtils.substring(fileName, nodeIndex + 1, fileName.length());
        Set<String> whitePrefixSet = Sets.newHashSet(this.whitePrefixs);
        // txt is always allowed, whatever the configuration lists.
        whitePrefixSet.add("txt");
        Validate.isTrue(whitePrefixSet.stream()
                        .anyMatch(item -> StringUtils.equalsAnyIgnoreCase(item, filePrefix))
                , "file prefix[%s] is not allow", fileName);

        //2.判断文件夹是否存在。
        String absoluteDirPath = StringUtils.join(new String[]{this.fileRoot, relativePath});
        // A null relative folder is joined as empty, so the directory is the root itself; missing
        // folders are created, and failure to create them aborts the save.
        File absoluteDirPathFile = new File(absoluteDirPath);
        if (!absoluteDirPathFile.exists()) {
            Validate.isTrue(absoluteDirPathFile.mkdirs(), "无法创建指定的文件夹，因为没有操作权限[%s]，请检查文件存储的操作目录的权限!", absoluteDirPath);
        }
        //3.使用输出流的形式，写入到文件之中
        String fullPath = StringUtils.join(new String[]{absoluteDirPath, "/", fileRename});
        // Checked before the output stream opens, so a stored name like "../x" that escapes the
        // folder is refused before any file is created or overwritten.
        this.validateInsideDir(absoluteDirPath, new File(fullPath));
        try (FileOutputStream fileOut = new FileOutputStream(new File(fullPath));
             ByteArrayInputStream byteIn = new ByteArrayInputStream(fileContext);) {
            int maxLen = 200 * 1024;
            byte[] readContext = new byte[maxLen];
            int realen;
            while ((realen = byteIn.read(readContext, 0, maxLen)) != -1) {
                fileOut.write(readContext, 0, realen);
            }
        } catch (IllegalStateException | IOException ex) {
            // Only the message of the I/O error is kept; the cause is not chained.
            throw new IllegalArgumentException(ex.getMessage());
        }
    }


    @Override
    public void deleteFile(String relativePath, String fileName, String fileRename) {
        if (!StringUtils.isBlank(relativePath)) {
            Validate.matchesPattern(relativePath, "/{1}[a-z|A-Z|0-9|_|/|\\.]+", "relativePath must begin with chartset '/' or relativePath noncompliance !!");
            Validate.isTrue(!StringUtils.contains(relativePath, ".."), "relativePath must begin with chartset '/' or relativePath noncompliance !!");
        }
        String absoluteDirPath = StringUtils.join(new String[]{this.fileRoot, relativePath});
        String fullPath = StringUtils.join(new String[]{absoluteDirPath, "/", fileRename});
        File fullPathFile = new File(fullPath);
        this.validateInsideDir(absoluteDirPath, fullPathFile);
        // A missing file is ignored, while an existing one that cannot be deleted fails the call.
        if (fullPathFile.exists()) {
            Validate.isTrue(fullPathFile.delete(), "无法删除文件，因为没有操作权限[%s]，请检查文件存储的操作目录的权限", fullPath);
        }
    }

    @Override
    public byte[] readFileContent(String relativePath, String fileRename) {
        if (!StringUtils.isBlank(relativePath)) {
            Validate.matchesPattern(relativePath, "/{1}[a-z|A-Z|0-9|_|/|\\.]+", "relativePath must begin with chartset '/' or relativePath noncompliance !!");
            Validate.isTrue(!StringUtils.contains(relativePath, ".."), "relativePath must begin with chartset '/' or relativePath noncompliance !!");
        }
        String absoluteDirPath = StringUtils.join(new String[]{this.fileRoot, relativePath});
        String fullPath = StringUtils.join(new String[]{absoluteDirPath, "/", fileRename});
        File fullPathFile = new File(fullPath);
        this.validateInsideDir(absoluteDirPath, fullPathFile);
        // Missing paths and directories both yield an empty array rather than an error, so callers
        // cannot tell them from an empty file.
        if (!fullPathFile.exists()) {
            return new byte[]{};
        } else if (!fullPathFile.isFile()) {
            return new byte[]{};
        }
        byte[] fileContents = null;
        try (FileInputStream ois = new FileInputStream(fullPathFile);
             ByteArrayOutputStream out = new ByteArrayOutputStream();) {
            int maxLen = 200 * 1024;
            byte[] readContext = new byte[maxLen];
            int realen;
            while ((realen = ois.read(readContext, 0, maxLen)) != -1) {
                out.write(readContext, 0, realen);
            }
            fileContents = out.toByteArray();
        } catch (Exception ex) {
            // Unlike saveFile, the original exception is kept as the cause.
            throw new IllegalArgumentException(ex);
        }
        return fileContents;
    }

    private void validateInsideDir(String absoluteDirPath, File file) {
        try {
            String dirPath = new File(absoluteDirPath).getCanonicalPath();
            // The trailing separator stops a sibling such as /data/files2 from passing as inside
            // /data/files by shared prefix; canonical paths also resolve '..' and symbolic links
            // in the stored name.
            String prefix = dirPath.endsWith(File.separator) ? dirPath : dirPath + File.separator;
            Validate.isTrue(file.getCanonicalPath().startsWith(prefix), "fileRename noncompliance !!");
        } catch (IOException ex) {
            throw new IllegalArgumentException(ex.getMessage());
        }
    }
}
