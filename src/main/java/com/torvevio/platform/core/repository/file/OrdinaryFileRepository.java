/*
 * Spring Data JPA repository for OrdinaryFileEntity with String ids. The finders are derived from
 * method names, except two: deleteById replaces the inherited delete with a native SQL statement
 * on engine_file that removes the row without loading the entity, and the expiry lookup uses JPQL,
 * comparing effectiveDate strictly below the given date.
 */
package com.torvevio.platform.core.repository.file;

import com.torvevio.platform.core.entity.OrdinaryFileEntity;

import java.util.Date;
import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.JpaSpecificationExecutor;
import org.springframework.data.jpa.repository.Modifying;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;
import org.springframework.stereotype.Repository;

@Repository("im2OrdinaryFileRepository")
public interface OrdinaryFileRepository extends JpaRepository<OrdinaryFileEntity, String>, JpaSpecificationExecutor<OrdinaryFileEntity> {
	 /**
     * 获取当前时间之前的所有文件
     *
     * @param date 基准
     * @return 文件实体
     */
    List<OrdinaryFileEntity> findByCreateDateBeforeOrderByCreateDateAsc(Date date);

    /**
     * 根据文件名称和相对地址获取文件信息
     *
     * @param fileName      文件名称
     * @param relativeLocal 相对地址
     * @return 文件实体
     */
    OrdinaryFileEntity findByFileNameAndRelativeLocal(String fileName, String relativeLocal);

    /**
     * 根据文件id删除文件，这里使用原生sql直接进行文件的删除。
     *
     * @param fileId 文件id
     */
    @Override
    @Modifying
    @Query(value = "delete from engine_file where id = :fileId ", nativeQuery = true)
    void deleteById(@Param("fileId") String fileId);

    /**
     * 查询过期的附件集合
     *
     * @param currentDate 当前时间
     * @return 有效期早于当前时间的文件实体
     */
    @Query("from OrdinaryFileEntity ofe where ofe.effectiveDate < :currentDate")
    List<OrdinaryFileEntity> findByEffectiveDate(@Param("currentDate") Date currentDate);
}
