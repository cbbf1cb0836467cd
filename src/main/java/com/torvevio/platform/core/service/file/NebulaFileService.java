package com.torvevio.platform.core.service.file;

/**
 * Files are located by a relative folder plus the renamed file name. The original fileName does
 * not decide where content is stored.
 */
public interface NebulaFileService {

    /**
     * 将指定的文件保存到某个文件夹的某个文件名称下
     *
     * @param relativePath 指定某个文件夹
     * @param fileName     原始文件名称
     * @param fileRename   重命名后的文件名称
     * @param fileContext  文件内容
     */
    void saveFile(String relativePath, String fileName, String fileRename, byte[] fileContext);

    /**
     * 删除某个文件
     *
     * @param relativePath 指定某个文件夹
     * @param fileName     原始文件名称
     * @param fileRename   重命名后的文件名称
     */
    void deleteFile(String relativePath, String fileName, String fileRename);

    /**
     * 从文件读取内容
     *
     * @param relativePath 指定某个文件夹
     * @param fileRename   重命名后的文件名称
     */
    byte[] readFileContent(String relativePath, String fileRename);
}
