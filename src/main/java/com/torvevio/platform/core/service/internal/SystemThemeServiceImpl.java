/*
 * Keeps one system theme per application name: the theme JSON is stored as a file through
 * NebulaFileService, and a SystemThemeEntity row records its folder and file name. save and
 * importTheme write the file and then create or update that row, and findTheme reads the row and
 * parses the file back. export packs the theme file, plus any logo, system icon and home
 * background images it references, into a zip. importTheme reads that same zip layout, saves each
 * image under a fresh name, rewrites the image paths in the JSON and stores it as a new theme
 * file. Rows are looked up through findByProjectName, and each caller rejects more than one
 * matching row.
 */
package com.torvevio.platform.core.service.internal;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.torvevio.platform.core.common.PlatformContext;
import com.torvevio.platform.core.entity.OrdinaryFileEntity;
import com.torvevio.platform.core.entity.SystemThemeEntity;
import com.torvevio.platform.core.repository.SystemThemeRepository;
import com.torvevio.platform.core.service.SystemThemeService;
import com.torvevio.platform.core.service.file.FileRelativeTemplate;
import com.torvevio.platform.core.service.file.NebulaFileService;
import com.torvevio.platform.core.service.image.FileUpdateService;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.Principal;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import javax.transaction.Transactional;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.Validate;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;
import org.springframework.web.multipart.MultipartFile;

/**
 * 系统主题相关Service实现类
 *
 */
@Service("SystemThemeServiceImpl")
public class SystemThemeServiceImpl implements SystemThemeService {

    @Value("${nebula.file.fileRoot}")
    private String fileRoot;

    private static final Logger LOGGER = LoggerFactory.getLogger(SystemThemeServiceImpl.class);

    /**
     * 默认的主题文件原始名称：theme.json
     */
    private static final String THEME_FILE_NAME = "theme.json";
    /**
     * map映射中，文件名称的key
     */
    private static final String MESS_FIELD_NAME = "fileName";
    /**
     * map映射中，相对路径的key
     */
    private static final String MESS_RELATIVE_LOCAL = "relativeLocal";

    /**
     * 主题字段：theme
     */
    private static final String MESS_THEME = "theme";

    /**
     * Placeholder path that handleTheme treats as "no image", so no zip entry is written for it.
     */
    private static final String UNDEFINED = "undefined/undefined";

    /**
     * 文件更新Service，用于系统主题数据中logo图片的上传
     */
    @Autowired
    private FileUpdateService fileUpdateService;

    /**
     * 文件Service
     */
    @Autowired
    private NebulaFileService nebulaFileService;

    /**
     * 主题相关持久层依赖
     */
    @Autowired
    private SystemThemeRepository systemThemeRepository;

    /**
     * Supplies the relative folders that importTheme uses for re-saved images.
     */
    @Autowired
    private FileRelativeTemplate fileRelativeTemplate;

    /**
     * Its app name scopes every theme lookup and is stored as the entity's project name.
     */
    @Autowired
    private PlatformContext platformContext;

    /**
     * Checks the caller and the file, then stores the image through fileUpdateService under the
     * "logo" label with the caller's account; the first returned entity is the result.
     */
    @Override
    @Transactional
    public OrdinaryFileEntity uploadLogo(MultipartFile file, Principal principal) {
        String account = this.validatePrincipal(principal);
        Validate.notNull(file, "logo图片数据不能为空，请检查!!");
        // The single file is wrapped in a one-element array, so at most one entity is expected
        // back and only index 0 is read.
        List<OrdinaryFileEntity> logos = this.fileUpdateService.fileImageUpload("logo", account, null, new MultipartFile[]{file});
        Validate.notEmpty(logos, "logo文件上传失败，请检查!!");
        Validate.isTrue(!logos.isEmpty(), "logo文件上传失败，请检查!!");
        return logos.get(0);
    }

    /**
     * Fills in a missing folder or file name inside the nested "theme" object, writes the whole
     * JSON to storage, then updates the app's single theme row or creates it if there is none.
     */
    @Override
    @Transactional
    public SystemThemeEntity save(JSONObject theme, Principal principal) {
        String account = this.validatePrincipal(principal);
        Validate.notEmpty(theme, "系统主题数据不能为空，请检查!!");

        // resolveThemePath also ensures theme holds a nested "theme" object, so the getJSONObject
        // calls below return that object rather than null.
        Map<String, String> themePath = this.resolveThemePath(theme);
        String folderName = new SimpleDateFormat("yyyyMMdd").format(new Date());
        String relativePath = themePath.get(MESS_RELATIVE_LOCAL);
        // Default folder is "/theme/" plus today's date as yyyyMMdd. It is written back into the
        // nested object, so the stored JSON records its own location and a later save reuses it.
        if (StringUtils.isBlank(relativePath)) {
            relativePath = "/theme/" + folderName;
            JSONObject themePathObject = theme.getJSONObject(MESS_THEME);
            themePathObject.put(MESS_RELATIVE_LOCAL, relativePath);
        }
        String renameFile = themePath.get(MESS_FIELD_NAME);
        // With no stored name a new random UUID with ".json" is used, so each first save creates a
        // distinct file.
        if (StringUtils.isBlank(renameFile)) {
            renameFile = UUID.randomUUID().toString() + ".json";
            JSONObject themePathObject = theme.getJSONObject(MESS_THEME);
            themePathObject.put(MESS_FIELD_NAME, renameFile);
        }
        // Rejects any ".." segment. For example, "/theme/../x" splits into "", "theme", "..", "x"
        // and fails, while "/theme/abc" passes.
        this.validatePathSegments(relativePath, "主题文件的相对路径不合法，请检查!!");
        // The file name must be a bare name with no separators; together with the next check this
        // keeps it inside relativePath.
        Validate.isTrue(!StringUtils.containsAny(renameFile, '/', '\\'), "主题文件名称不合法，请检查!!");
        this.validatePathSegments(renameFile, "主题文件名称不合法，请检查!!");

        String projectName = this.platformContext.getAppName();
        List<SystemThemeEntity> themes = this.findByProjectName(projectName);
        // Zero or one existing rows are accepted; two or more throw IllegalArgumentException
        // before any file is written.
        Validate.isTrue(themes == null || themes.size() <= 1, "系统主题信息有多条，请检查!!");
        SystemThemeEntity entity;
        Date now = new Date();
        // Update path: the existing row keeps its commit user, create time and project name, and
        // only the update fields and file location change.
        if (themes != null && !themes.isEmpty()) {
            entity = themes.get(0);
            Validate.notNull(entity, "根据主题信息，未能查询到主题相关信息，请检查!!");
            entity.setUpdateTime(now);
            entity.setUpdateUser(account);
            entity.setFileName(renameFile);
            entity.setOriginalName(THEME_FILE_NAME);
            entity.setRelativeLocal(relativePath);
            this.saveThemeFile(renameFile, relativePath, theme);
        } else {
            // Insert path: the file is written first, then a new row gets both users set to the
            // caller and both times set to the same instant.
            this.saveThemeFile(renameFile, relativePath, theme);
            // 保存系统主题信息
            entity = new SystemThemeEntity();
            entity.setCommitUser(account);
            entity.setUpdateUser(account);
            entity.setCreateTime(now);
            entity.setUpdateTime(now);
            entity.setProjectName(projectName);
            entity.setFileName(renameFile);
            entity.setOriginalName(THEME_FILE_NAME);
            entity.setRelativeLocal(relativePath);
        }
        // Both paths end here, so the row always reflects the file location just written.
        this.systemThemeRepository.save(entity);
        return entity;
    }

    /**
     * A blank app name is looked up through findByBlankProjectName instead of being passed as a
     * value.
     */
    private List<SystemThemeEntity> findByProjectName(String projectName) {
        if (StringUtils.isNotBlank(projectName)) {
            return this.systemThemeRepository.findByProjectName(projectName);
        }
        return this.systemThemeRepository.findByBlankProjectName();
    }

    /**
     * Returns null when the app has no theme row or the stored file is empty. Otherwise it decodes
     * the file as UTF-8 and parses it into a JSONObject.
     */
    @Override
    public JSONObject findTheme() {
        String projectName = this.platformContext.getAppName();
        List<SystemThemeEntity> themes = this.findByProjectName(projectName);
        if (CollectionUtils.isEmpty(themes)) {
            return null;
        }
        Validate.isTrue(themes.size() <= 1, "系统主题信息有多条，请检查!!");
        SystemThemeEntity theme = themes.get(0);
        // The row holds only the location; the theme content itself lives in the file store.
        byte[] content = this.nebulaFileService.readFileContent(theme.getRelativeLocal(), theme.getFileName());
        if (ArrayUtils.isEmpty(content)) {
            LOGGER.warn("未能发现系统主题信息数据，请检查!!");
            return null;
        }
        String jsonStr = new String(content, StandardCharsets.UTF_8);
        return JSON.parseObject(jsonStr);
    }

    /**
     * Splits on both '/' and '\' and throws with the given message if any segment is exactly "..".
     * A null path is accepted without checks.
     */
    private void validatePathSegments(String path, String message) {
        if (path == null) {
            return;
        }
        for (String segment : path.split("[/\\\\]")) {
            Validate.isTrue(!"..".equals(segment), message);
        }
    }

    /**
     * Returns the principal's name as the account. A null principal or a blank name makes Validate
     * throw.
     */
    private String validatePrincipal(Principal principal) {
        Validate.notNull(principal, "未能获取到用户信息，请检查!!");
        String account = principal.getName();
        Validate.notBlank(account, "未能获取到用户账户信息，请检查!!");
        return account;
    }

    /**
     * Returns a map with the nested object's "fileName" and "relativeLocal" values, which may be
     * null, or an empty map when "theme" is absent or empty. In that case an empty "theme" object
     * is put into the input, which save relies on.
     */
    private Map<String, String> resolveThemePath(JSONObject theme) {
        Validate.notNull(theme, "系统主题数据不能为空，请检查!!");
        Map<String, String> themePathMap = new HashMap<>();
        JSONObject themeJson = theme.getJSONObject(MESS_THEME);
        if (themeJson == null || themeJson.size() == 0) {
            theme.put(MESS_THEME, new JSONObject());
            return themePathMap;
        }
        String relativeLocal = themeJson.getString(MESS_RELATIVE_LOCAL);
        String fileName = themeJson.getString(MESS_FIELD_NAME);
        themePathMap.put(MESS_FIELD_NAME, fileName);
        themePathMap.put(MESS_RELATIVE_LOCAL, relativeLocal);
        return themePathMap;
    }

    /**
     * Serializes the whole outer JSON, not just the nested "theme" object, as UTF-8. It is stored
     * as renameFile under relativePath, with "theme.json" as the original name.
     */
    private void saveThemeFile(String renameFile, String relativePath, JSONObject theme) {
        Validate.notEmpty(theme, "传入的主题json数据不能为空，请检查!!");
        byte[] content;
        try {
            content = theme.toJSONString().getBytes("utf-8");
        } catch (Exception e) {
            throw new IllegalArgumentException("系统主题数据转码失败，请重试!");
        }
        this.nebulaFileService.saveFile(relativePath, THEME_FILE_NAME, renameFile, content);
    }

    /**
     * Requires exactly one theme row for the app and builds the zip fully in memory, returning its
     * bytes.
     */
    @Override
    public byte[] export() {
        List<SystemThemeEntity> themes = this.findByProjectName(this.platformContext.getAppName());
        Validate.isTrue(themes.size() == 1, "获取系统主题信息出错，请检查!!");
        SystemThemeEntity theme = themes.get(0);
        byte[] returnByte;
        try (ByteArrayOutputStream fullZipOutputStream = new ByteArrayOutputStream()) {
            try (ZipOutputStream zipOutputStream = new ZipOutputStream(fullZipOutputStream)) {
                this.handleTheme(zipOutputStream, theme);
                // finish writes the zip's closing records, so it must run before toByteArray or
                // the bytes would not form a complete archive.
                zipOutputStream.finish();
                returnByte = fullZipOutputStream.toByteArray();
            }
        } catch (IOException e) {
            throw new IllegalArgumentException(e.getMessage());
        }
        return returnByte;
    }

    /**
     * Reads the theme file and, for each image path found in it, adds that image under a fixed
     * entry name, then adds the theme file itself.
     */
    private void handleTheme(ZipOutputStream zipf, SystemThemeEntity theme) {
        Validate.notNull(theme, "主题信息不能为空，请检查");
        String fileName = theme.getFileName();
        Validate.notBlank(fileName, "未找到主题的文件名，请检查");
        String relativeLocal = theme.getRelativeLocal();
        Validate.notBlank(relativeLocal, "未找到主题的相对路径，请检查");
        byte[] themeByte = this.nebulaFileService.readFileContent(relativeLocal, fileName);
        Validate.isTrue(themeByte != null && themeByte.length != 0, "theme.json文件内容不能为空");
        String jsonStr = new String(themeByte, StandardCharsets.UTF_8);
        // Each key is read from the top level of the JSON. Its value is a "folder/name" path
        // string such as "/logo/abc/x.png", which splits into folder "/logo/abc" and name "x.png".
        Object logo = JSON.parseObject(jsonStr).get("logo");
        Object systemIcon = JSON.parseObject(jsonStr).get("system_icon");
        Object homeBackground = JSON.parseObject(jsonStr).get("homeBackground");
        String logoFileName;
        String logoRelativeLocal;
        String systemIconFileName;
        String systemIconRelativeLocal;
        String homeBackgroundFileName;
        String homeBackgroundRelativeLocal;
        try {
            // An image is skipped when its key is missing, blank or equal to UNDEFINED. A present
            // path whose file is empty throws instead of being skipped.
            if (logo != null && StringUtils.isNotBlank(logo.toString()) && !UNDEFINED.equals(logo)) {
                // 处理logo图标
                logoRelativeLocal = getRelativeLocal(logo.toString());
                logoFileName = getFileName(logo.toString());
                byte[] logoByte = this.nebulaFileService.readFileContent(logoRelativeLocal, logoFileName);
                Validate.isTrue(logoByte != null && logoByte.length != 0, "logo文件内容不能为空");
                // The entry names logo.png, system_icon.png and homeBackground.png are the same
                // names importTheme looks up.
                writeZipFile(zipf, "logo.png", logoByte);
            }
            if (systemIcon != null && StringUtils.isNotBlank(systemIcon.toString()) && !UNDEFINED.equals(systemIcon)) {
                // 处理系统图标
                systemIconRelativeLocal = getRelativeLocal(systemIcon.toString());
                systemIconFileName = getFileName(systemIcon.toString());
                byte[] systemIconByte = this.nebulaFileService.readFileContent(systemIconRelativeLocal, systemIconFileName);
                Validate.isTrue(systemIconByte != null && systemIconByte.length != 0, "icon文件内容不能为空");
                writeZipFile(zipf, "system_icon.png", systemIconByte);
            }
            if (homeBackground != null && StringUtils.isNotBlank(homeBackground.toString()) && !UNDEFINED.equals(homeBackground)) {
                // 处理首页背景图
                homeBackgroundRelativeLocal = getRelativeLocal(homeBackground.toString());
                homeBackgroundFileName = getFileName(homeBackground.toString());
                byte[] homeBackgroundByte = this.nebulaFileService.readFileContent(homeBackgroundRelativeLocal, homeBackgroundFileName);
                Validate.isTrue(homeBackgroundByte != null && homeBackgroundByte.length != 0, "homeBackground文件内容不能为空");
                writeZipFile(zipf, "homeBackground.png", homeBackgroundByte);
            }
            // The theme entry is always written, with the stored bytes unchanged, so its image
            // paths still point at this system's files.
            writeZipFile(zipf, THEME_FILE_NAME, themeByte);
        } catch (IOException e) {
            LOGGER.error(e.getMessage(), e);
            throw new IllegalArgumentException(e.getMessage());
        }
    }

    /**
     * 从带有后缀名的路径中获取文件名称
     *
     * @param str 字符串
     * @return 返回文件名称
     */
    private String getFileName(String str) {
        Validate.notBlank(str, "文件字符串不能为空");
        // Takes everything after the last '/'; a string with no '/' is returned whole.
        String fileName = str.substring(str.lastIndexOf("/") + 1);
        this.validatePathSegments(fileName, "文件名称不合法，请检查");
        return fileName;
    }

    /**
     * 从带有后缀名称的路径中获取相对路径
     *
     * @param str 字符串
     * @return 返回文件相对路径
     */
    private String getRelativeLocal(String str) {
        Validate.notBlank(str, "文件字符串不能为空");
        // Takes everything before the last '/', so the string must contain one; "/a/b.png" gives
        // "/a".
        String relativeLocal = str.substring(0, str.lastIndexOf("/"));
        this.validatePathSegments(relativeLocal, "文件相对路径不合法，请检查");
        return relativeLocal;
    }

    /**
     * 将文件写入zip输出流
     *
     * @param zipf        zip输出流
     * @param zipFileName zip中的文件名称
     * @param bosBytes    zip中的文件二进制数据
     * @throws IOException IO异常
     */
    private void writeZipFile(ZipOutputStream zipf, String zipFileName, byte[] bosBytes) throws IOException {
        // putNextEntry closes any previous entry, and finish in export closes the last one. Bytes
        // are copied in chunks of up to 9060, so 20000 bytes go out as 9060, 9060 and 1880.
        ZipEntry zipEntry = new ZipEntry(zipFileName);
        zipf.putNextEntry(zipEntry);
        int maxLen = 9060;
        byte[] fileContents = new byte[maxLen];
        int realLen;
        try (ByteArrayInputStream bis = new ByteArrayInputStream(bosBytes)) {
            while ((realLen = bis.read(fileContents, 0, maxLen)) != -1) {
                zipf.write(fileContents, 0, realLen);
            }
        }
    }

    /**
     * Accepts the zip that export produces. Images found in it are saved first, and the theme row
     * is written only when theme.json is present; otherwise the result is null even though the
     * images were stored.
     */
    @Override
    public SystemThemeEntity importTheme(Principal currentUser, MultipartFile file) {
        Validate.notNull(file, "上传文件不能为空！");
        Validate.notNull(currentUser, "当前登录信息不能为空！");
        SystemThemeEntity themeEntity = null;
        try {
            String relativeLocal;
            String fileName;
            String originalName;
            // The upload is copied to a local file named after the multipart part name, because
            // ZipFile needs a File to open.
            File tempFile = new File(file.getName());
            FileUtils.copyInputStreamToFile(file.getInputStream(), tempFile);
            try (ZipFile zipFile = new ZipFile(tempFile)) {
                ZipEntry theme = zipFile.getEntry(THEME_FILE_NAME);
                ZipEntry logo = zipFile.getEntry("logo.png");
                ZipEntry icon = zipFile.getEntry("system_icon.png");
                ZipEntry homeBackground = zipFile.getEntry("homeBackground.png");
                String folderName = new SimpleDateFormat("yyyyMMdd").format(new Date());
                String logoStr = "";
                // The image is stored under a generated folder with a random UUID ".png" name, and
                // logoStr keeps "folder/name" for the JSON rewrite. The icon and background blocks
                // below follow the same steps.
                if (logo != null) {
                    byte[] bytes = zipEntryToByte(zipFile, logo);
                    String logoRelativePath = this.fileRelativeTemplate.generatRelativePath("logo", null);
                    String logoName = UUID.randomUUID().toString() + ".png";
                    logoStr = logoRelativePath + "/" + logoName;
                    this.nebulaFileService.saveFile(logoRelativePath, "logo.png", logoName, bytes);
                }
                String iconStr = "";
                if (icon != null) {
                    byte[] bytes = zipEntryToByte(zipFile, icon);
                    String iconRelativePath = this.fileRelativeTemplate.generatRelativePath("system_icon", null);
                    String iconName = UUID.randomUUID().toString() + ".png";
                    iconStr = iconRelativePath + "/" + iconName;
                    this.nebulaFileService.saveFile(iconRelativePath, "system_icon.png", iconName, bytes);
                }
                String homeBackgroundStr = "";
                if (homeBackground != null) {
                    byte[] bytes = zipEntryToByte(zipFile, homeBackground);
                    String homeBackgroundRelativePath = this.fileRelativeTemplate.generatRelativePath("homeBackground", null);
                    String homeBackgroundName = UUID.randomUUID().toString() + ".png";
                    homeBackgroundStr = homeBackgroundRelativePath + "/" + homeBackgroundName;
                    this.nebulaFileService.saveFile(homeBackgroundRelativePath, "homeBackground.png", homeBackgroundName, bytes);
                }
                JSONObject object;
                if (theme != null) {
                    byte[] bytes = zipEntryToByte(zipFile, theme);
                    String jsonStr = new String(bytes, StandardCharsets.UTF_8);
                    JSONObject jsonObject = JSON.parseObject(jsonStr);
                    // Only images present in the zip replace the matching top-level paths; the
                    // other paths stay as they were in the imported JSON.
                    if (StringUtils.isNotBlank(logoStr)) {
                        jsonObject.put("logo", logoStr);
                    }
                    if (StringUtils.isNotBlank(iconStr)) {
                        jsonObject.put("system_icon", iconStr);
                    }
                    if (StringUtils.isNotBlank(homeBackgroundStr)) {
                        jsonObject.put("homeBackground", homeBackgroundStr);
                    }
                    // The theme always gets a new dated folder and a new UUID name here, even when
                    // a row already exists.
                    relativeLocal = "/theme/" + folderName;
                    fileName = UUID.randomUUID().toString() + ".json";
                    originalName = THEME_FILE_NAME;
                    // fastjson returns a JSONObject value itself from toJSON, so these puts land
                    // inside jsonObject before it is serialized. The saved file therefore records
                    // its own new location.
                    object = (JSONObject) JSON.toJSON(jsonObject.get(MESS_THEME));
                    object.put(MESS_FIELD_NAME, fileName);
                    object.put(MESS_RELATIVE_LOCAL, relativeLocal);
                    byte[] rbytes = jsonObject.toString().getBytes(StandardCharsets.UTF_8);
                    this.nebulaFileService.saveFile(relativeLocal, originalName, fileName, rbytes);
                    String projectName = this.platformContext.getAppName();
                    List<SystemThemeEntity> themes = this.findByProjectName(projectName);
                    Validate.isTrue(themes.size() <= 1, "获取系统主题信息出错，请检查!!");
                    // An existing row keeps its creator and create time. A new row gets the
                    // project name, commit user and create time; both cases then get the new
                    // location and update fields.
                    if (themes.size() == 1) {
                        themeEntity = themes.get(0);
                    } else {
                        themeEntity = new SystemThemeEntity();
                        themeEntity.setProjectName(projectName);
                        themeEntity.setCommitUser(currentUser.getName());
                        themeEntity.setCreateTime(new Date());
                    }
                    themeEntity.setFileName(fileName);
                    themeEntity.setOriginalName(originalName);
                    themeEntity.setRelativeLocal(relativeLocal);
                    themeEntity.setUpdateTime(new Date());
                    themeEntity.setUpdateUser(currentUser.getName());
                    this.systemThemeRepository.save(themeEntity);
                }
            }
        } catch (IOException e) {
            LOGGER.error(e.getMessage(), e);
            throw new IllegalArgumentException(e.getMessage());
        }
        return themeEntity;
    }

    /**
     * Reads the entry's stream in 4096-byte chunks until read returns -1 and returns the collected
     * bytes.
     */
    private byte[] zipEntryToByte(ZipFile zipFile, ZipEntry zipEntry) throws IOException {
        InputStream is = zipFile.getInputStream(zipEntry);
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n = 0;
        while (-1 != (n = is.read(buffer))) {
            output.write(buffer, 0, n);
        }
        return output.toByteArray();
    }
}
