/*
 * Covers stored files and images. FileUpdateService writes each upload below fileRoot in a folder
 * built from the business name, the current day and a number, and records it as an
 * OrdinaryFileEntity. The tests read it back through the repository, the disk and the
 * /v1/nebula/images endpoints. whitePng supplies an all-white PNG, so an effect's result can be
 * judged by image size and by whether a pixel is still white after read decodes the response. An
 * expiry in days sets the effective date; updateEffective makes a file permanent again, and
 * FileServiceEffectiveTask removes expired rows together with their files.
 */
package com.torvevio.platform.app.misc;

import static org.hamcrest.Matchers.allOf;
import static org.hamcrest.Matchers.containsString;
import static org.hamcrest.Matchers.startsWith;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.header;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import com.torvevio.platform.app.AbstractPlatformTest;
import com.torvevio.platform.core.configuration.FileServiceEffectiveTask;
import com.torvevio.platform.core.entity.OrdinaryFileEntity;
import com.torvevio.platform.core.repository.file.OrdinaryFileRepository;
import com.torvevio.platform.core.service.image.FileUpdateService;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.mock.web.MockMultipartFile;
import org.springframework.web.multipart.MultipartFile;

/**
 * Files and images: upload (multipart, base64, expiry), view and download over /v1/nebula/images with
 * the special effects, and the expiry task.
 */
class FileImageTest extends AbstractPlatformTest {

  @Autowired
  private FileUpdateService fileUpdateService;
  @Autowired
  private OrdinaryFileRepository ordinaryFileRepository;
  @Autowired
  private FileServiceEffectiveTask fileServiceEffectiveTask;
  @Value("${nebula.file.fileRoot}")
  private String fileRoot;

  /**
   * The image is RGB without alpha and filled entirely white; PNG is lossless, so every decoded
   * pixel is exactly white unless an effect changed it.
   */
  static byte[] whitePng(int width, int height) throws Exception {
    BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
    Graphics2D graphics = image.createGraphics();
    graphics.setColor(Color.WHITE);
    graphics.fillRect(0, 0, width, height);
    graphics.dispose();
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    ImageIO.write(image, "png", out);
    return out.toByteArray();
  }

  /**
   * ImageIO.read returns null when no reader recognises the bytes, so a response that is not an
   * image fails at the following getWidth call.
   */
  private static BufferedImage read(byte[] bytes) throws Exception {
    return ImageIO.read(new ByteArrayInputStream(bytes));
  }

  @Test
  void uploadedImageIsViewedWithEffectsAndDownloaded() throws Exception {
    byte[] png = whitePng(200, 150);
    // Business folder demo, user admin and a null expiry, which the later assertion shows to mean
    // a permanent far-future effective date.
    List<OrdinaryFileEntity> saved = fileUpdateService.fileImageUpload("demo", "admin", null,
        new MultipartFile[] {new MockMultipartFile("file", "a.png", "image/png", png)});
    OrdinaryFileEntity file = saved.get(0);
    String day = new SimpleDateFormat("yyyyMMdd").format(new Date());
    // The relative location is the business folder, today's date as yyyyMMdd, and a single digit.
    assertTrue(file.getRelativeLocal().matches("/demo/" + day + "/[0-9]"), file.getRelativeLocal());
    // The stored name is a 36-character UUID form plus the original extension, so the uploaded
    // name a.png is not kept.
    assertTrue(file.getFileName().matches("[0-9a-f-]{36}\\.png"));
    assertEquals("3999-01-01", new SimpleDateFormat("yyyy-MM-dd").format(file.getEffectiveDate()));
    // The file lies at fileRoot plus the relative location, under the generated name.
    assertTrue(new File(fileRoot + file.getRelativeLocal(), file.getFileName()).isFile());
    assertEquals(file.getId(), ordinaryFileRepository.findByFileNameAndRelativeLocal(file.getFileName(), file.getRelativeLocal()).getId());

    // The image URL repeats the storage path after the endpoint prefix.
    String url = "/v1/nebula/images" + file.getRelativeLocal() + "/" + file.getFileName();
    // Without an effect the original bytes come back unchanged as image/png.
    mockMvc.perform(get(url).with(admin()))
        .andExpect(status().isOk())
        .andExpect(content().contentType("image/png"))
        .andExpect(content().bytes(png));

    // The special parameter names an effect followed by key=value options separated by |; width
    // and height crop to exactly 100 by 100.
    byte[] cut = mockMvc.perform(get(url).param("special", "cutimage|width=100|height=100").with(admin()))
        .andExpect(status().isOk()).andReturn().getResponse().getContentAsByteArray();
    assertEquals(100, read(cut).getWidth());
    assertEquals(100, read(cut).getHeight());

    // A ratio scales both sides: 200 by 150 times 0.5 gives 100 by 75.
    byte[] half = mockMvc.perform(get(url).param("special", "cutimage|ratio=0.5").with(admin()))
        .andReturn().getResponse().getContentAsByteArray();
    assertEquals(100, read(half).getWidth());
    assertEquals(75, read(half).getHeight());

    // "a#b" at the default font size 20 darkens a band of 2 * (20 + 2) = 44 rows; chained after a cut
    BufferedImage marked = read(mockMvc.perform(get(url)
            .param("special", "cutimage|width=180|height=120->markimage|markValue=a#b").with(admin()))
        .andReturn().getResponse().getContentAsByteArray());
    // The chain is joined by ->, so the marking runs on the 180 by 120 crop; the checked pixels
    // lie in the last column, x = 179, at rows 43 and 44 on either side of the band's edge.
    assertEquals(180, marked.getWidth());
    assertNotEquals(Color.WHITE.getRGB(), marked.getRGB(179, 43));
    assertEquals(Color.WHITE.getRGB(), marked.getRGB(179, 44));

    // The download path inserts /download before the storage path and answers an attachment named
    // after the stored file with the same bytes.
    mockMvc.perform(get("/v1/nebula/images/download" + file.getRelativeLocal() + "/" + file.getFileName()).with(admin()))
        .andExpect(status().isOk())
        .andExpect(header().string("Content-Disposition", allOf(startsWith("attachment"), containsString(file.getFileName()))))
        .andExpect(content().bytes(png));
  }

  @Test
  void unknownImagesAnswerEmptyAndUnknownEffectsAreRefused() throws Exception {
    // A missing file answers 200 with an empty body rather than an error, both for a full path and
    // for one without a business folder.
    mockMvc.perform(get("/v1/nebula/images/demo/20200101/1/missing.png").with(admin()))
        .andExpect(status().isOk())
        .andExpect(content().bytes(new byte[0]));
    mockMvc.perform(get("/v1/nebula/images/20200101/1/missing.png").with(admin()))
        .andExpect(status().isOk())
        .andExpect(content().bytes(new byte[0]));
    // A small real image gives a valid URL, so only the unknown effect name can cause the failure.
    OrdinaryFileEntity file = fileUpdateService.fileImageUpload("demo", "admin", null,
        new MultipartFile[] {new MockMultipartFile("file", "b.png", "image/png", whitePng(20, 20))}).get(0);
    String url = "/v1/nebula/images" + file.getRelativeLocal() + "/" + file.getFileName();
    // The unknown effect is not turned into an error status; the exception escapes perform itself.
    assertThrows(Exception.class, () -> mockMvc.perform(get(url).param("special", "blurimage|ratio=2").with(admin())));
  }

  @Test
  void base64UploadsTakeAnExpiryAndTheWhiteListIsEnforced() throws Exception {
    String content = Base64.getEncoder().encodeToString("hello".getBytes());
    long before = System.currentTimeMillis();
    // Names and base64 contents are parallel arrays; 7 is the expiry in days.
    OrdinaryFileEntity file = fileUpdateService.fileUpload("docs", "admin", 7, new String[] {"a.txt"}, new String[] {content}).get(0);
    // Seven days is 604,800,000 ms; the effective date must land within one minute of the time
    // taken before the upload plus that span.
    long sevenDays = 7L * 24 * 3600 * 1000;
    assertTrue(Math.abs(file.getEffectiveDate().getTime() - before - sevenDays) < 60_000);
    // The prefix field holds the extension without its dot.
    assertEquals("txt", file.getPrefix());

    // counts that do not match, a non-image extension for images, an extension outside the white list
    assertThrows(IllegalArgumentException.class, () -> fileUpdateService.fileUpload("docs", "admin", null,
        new String[] {"a.txt", "b.txt"}, new String[] {content}));
    // An image upload given a non-image extension.
    assertThrows(IllegalArgumentException.class, () -> fileUpdateService.fileImageUpload("docs", "admin", null,
        new String[] {"a.exe"}, new String[] {content}));
    // A multipart upload whose extension is outside the white list.
    assertThrows(IllegalArgumentException.class, () -> fileUpdateService.fileUpload("docs", "admin", null,
        new MultipartFile[] {new MockMultipartFile("file", "run.sh", "text/plain", "x".getBytes())}));
    // An expiry of zero days is refused, while the other calls pass null for no expiry.
    assertThrows(IllegalArgumentException.class, () -> fileUpdateService.fileUpload("docs", "admin", 0,
        new String[] {"a.txt"}, new String[] {content}));

    // updateEffective makes the file permanent again
    fileUpdateService.updateEffective(new String[] {file.getRelativeLocal() + "/" + file.getFileName()});
    // Re-reading the row shows the far-future date restored.
    assertEquals("3999-01-01", new SimpleDateFormat("yyyy-MM-dd")
        .format(ordinaryFileRepository.findById(file.getId()).get().getEffectiveDate()));
  }

  @Test
  void theExpiryTaskDeletesExpiredRowsAndFiles() throws Exception {
    String content = Base64.getEncoder().encodeToString("old".getBytes());
    // Both files get a one-day expiry; only the first then has its date set one second into the
    // past directly through the repository.
    OrdinaryFileEntity expired = fileUpdateService.fileUpload("docs", "admin", 1, new String[] {"old.txt"}, new String[] {content}).get(0);
    OrdinaryFileEntity kept = fileUpdateService.fileUpload("docs", "admin", 1, new String[] {"new.txt"}, new String[] {content}).get(0);
    expired.setEffectiveDate(new Date(System.currentTimeMillis() - 1000));
    ordinaryFileRepository.save(expired);
    File expiredFile = new File(fileRoot + expired.getRelativeLocal(), expired.getFileName());
    assertTrue(expiredFile.isFile());

    // Runs the expiry task at once instead of waiting for its schedule.
    fileServiceEffectiveTask.effectiveTask();

    // The expired row and its file are gone, while the kept file still has its row and its
    // original content on disk.
    assertFalse(ordinaryFileRepository.findById(expired.getId()).isPresent());
    assertFalse(expiredFile.exists());
    assertTrue(ordinaryFileRepository.findById(kept.getId()).isPresent());
    assertArrayEquals("old".getBytes(), java.nio.file.Files.readAllBytes(
        new File(fileRoot + kept.getRelativeLocal(), kept.getFileName()).toPath()));
  }
}
