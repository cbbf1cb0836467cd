/*
 * Runs a system theme through a full round trip with SystemThemeService. It uploads a logo image,
 * saves a theme JSON that points at it and reads the theme back, then exports it to a zip and
 * imports that zip again. A random UUID in the color field marks this run's theme, so each later
 * read can be matched to it. The export is unpacked in memory and checked for exactly a logo and a
 * theme.json. After the import, the logo that the theme points to is read through
 * NebulaFileService and compared byte for byte with the upload.
 */
package com.torvevio.platform.app.misc;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alibaba.fastjson.JSONObject;
import com.torvevio.platform.app.AbstractPlatformTest;
import com.torvevio.platform.core.entity.OrdinaryFileEntity;
import com.torvevio.platform.core.entity.SystemThemeEntity;
import com.torvevio.platform.core.service.SystemThemeService;
import com.torvevio.platform.core.service.file.NebulaFileService;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.security.Principal;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.mock.web.MockMultipartFile;

/**
 * System themes through SystemThemeService: logo upload, save, find, export to a zip and import back.
 */
class SystemThemeTest extends AbstractPlatformTest {

  @Autowired
  private SystemThemeService systemThemeService;
  @Autowired
  private NebulaFileService nebulaFileService;

  @Test
  void saveFindExportAndImportATheme() throws Exception {
    Principal admin = () -> "admin";
    // These bytes are kept so that the exported logo and the reimported one can both be compared
    // with them.
    byte[] logo = FileImageTest.whitePng(16, 16);
    OrdinaryFileEntity logoFile = systemThemeService.uploadLogo(new MockMultipartFile("file", "logo.png", "image/png", logo), admin);
    assertTrue(logoFile.getRelativeLocal().startsWith("/logo/"));

    String mark = UUID.randomUUID().toString();
    JSONObject theme = new JSONObject();
    theme.put("theme", new JSONObject());
    theme.put("color", mark);
    // The logo reference is the stored folder and file name joined by a slash, the same form that
    // is split at its last slash after the import.
    theme.put("logo", logoFile.getRelativeLocal() + "/" + logoFile.getFileName());
    SystemThemeEntity saved = systemThemeService.save(theme, admin);
    // findTheme returns the saved fields at the top level and the stored theme file's name and
    // folder under theme, which is why both levels are checked.
    JSONObject found = systemThemeService.findTheme();
    assertEquals(mark, found.getString("color"));
    assertEquals(saved.getFileName(), found.getJSONObject("theme").getString("fileName"));
    assertEquals(saved.getRelativeLocal(), found.getJSONObject("theme").getString("relativeLocal"));
    assertTrue(saved.getRelativeLocal().startsWith("/theme/"));

    byte[] zip = systemThemeService.export();
    // Maps each entry name to its full contents; readAllBytes on a ZipInputStream reads only up to
    // the end of the current entry.
    Map<String, byte[]> entries = new HashMap<>();
    try (ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(zip))) {
      for (ZipEntry entry = in.getNextEntry(); entry != null; entry = in.getNextEntry()) {
        entries.put(entry.getName(), in.readAllBytes());
      }
    }
    // Exactly two entries are expected: the logo under its original name, and theme.json.
    assertEquals(2, entries.size());
    assertArrayEquals(logo, entries.get("logo.png"));
    // The theme.json bytes are decoded as UTF-8 before parsing, and the color mark proves that
    // this run's theme was exported.
    assertEquals(mark, JSONObject.parseObject(new String(entries.get("theme.json"), "UTF-8")).getString("color"));

    // the importer copies the upload to a file named after the multipart part name
    String partName = new File(System.getProperty("java.io.tmpdir"), "theme-" + mark + ".zip").getPath();
    // The part name is a full temp path that contains the mark, so each run writes a different
    // file, which is deleted at the end.
    SystemThemeEntity imported = systemThemeService.importTheme(admin, new MockMultipartFile(partName, "theme.zip", "application/zip", zip));
    // Import is expected to update the existing theme record, keeping its id, while storing a new
    // theme file and a new copy of the logo, so file names and the logo path change.
    assertEquals(saved.getId(), imported.getId());
    assertNotEquals(saved.getFileName(), imported.getFileName());
    JSONObject reloaded = systemThemeService.findTheme();
    assertEquals(mark, reloaded.getString("color"));
    String newLogo = reloaded.getString("logo");
    assertNotEquals(theme.getString("logo"), newLogo);
    int slash = newLogo.lastIndexOf('/');
    // Splitting at the last slash turns the reference back into folder and file name; for example,
    // /logo/x/a.png gives /logo/x and a.png.
    assertArrayEquals(logo, nebulaFileService.readFileContent(newLogo.substring(0, slash), newLogo.substring(slash + 1)));
    // The result of delete is ignored; this only removes the copy the importer wrote.
    new File(partName).delete();
  }
}
