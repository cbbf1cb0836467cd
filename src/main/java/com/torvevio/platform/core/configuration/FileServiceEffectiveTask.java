/*
 * Scheduled job that removes stored files by effective date. It asks FileUpdateService for the
 * files matching the current time, gathers their ids, and passes them all to deleteFiles in a
 * single call. @EnableScheduling on this class switches on processing of the @Scheduled
 * annotation.
 */
package com.torvevio.platform.core.configuration;

import com.torvevio.platform.core.entity.OrdinaryFileEntity;
import com.torvevio.platform.core.entity.UuidEntity;
import com.torvevio.platform.core.service.image.FileUpdateService;

import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Configuration;
import org.springframework.scheduling.annotation.EnableScheduling;
import org.springframework.scheduling.annotation.Scheduled;

/**
 * <p>描述: 文件生效任务</p>
 * <p>
 */

@Configuration
@EnableScheduling
public class FileServiceEffectiveTask {

    @Autowired
    private FileUpdateService fileUpdateService;

    /**
     * 每天凌晨零点三十分定时生效，删除到期的文件
     */
    @Scheduled(cron = "* 30 0 * * ?")
    public void effectiveTask() {
        // One timestamp is taken per run and used for the lookup.
        Date currentDate = new Date();
        List<OrdinaryFileEntity> oldFiles = fileUpdateService.findByEffectiveDate(currentDate);
        // A null or empty result ends the run here, so deleteFiles is never called with an empty
        // array.
        if (oldFiles == null || oldFiles.isEmpty()) {
            return;
        }

        // Only the ids are needed for deletion. For example, three matched entities become a
        // three-element String array.
        List<String> oldFileIds = oldFiles.stream().map(UuidEntity::getId).collect(Collectors.toList());

        fileUpdateService.deleteFiles(oldFileIds.toArray(new String[0]));
    }
}
