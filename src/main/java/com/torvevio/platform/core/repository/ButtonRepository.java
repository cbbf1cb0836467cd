package com.torvevio.platform.core.repository;

import com.torvevio.platform.core.entity.ButtonEntity;

import java.util.Set;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.JpaSpecificationExecutor;
import org.springframework.data.jpa.repository.Modifying;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;
import org.springframework.stereotype.Repository;

@Repository("ButtonRepository")
public interface ButtonRepository extends JpaRepository<ButtonEntity, String>, JpaSpecificationExecutor<ButtonEntity> {

  /**
   * 通过按钮编码获取按钮.
   *
   * @param code 按钮编码
   * @return 按钮
   */
  ButtonEntity findByCode(String code);

  /**
   * 删除功能权限和按钮的关联.
   *
   * @param buttonId 按钮id
   * @param competenceId 功能权限id
   */
  @Modifying
  @Query(value = "delete from engine_button_competence_mapping where button_id = :buttonId and competence_id = :competenceId", nativeQuery = true)
  void unbindCompetence(@Param("buttonId") String buttonId, @Param("competenceId") String competenceId);

  /**
   * 维护功能权限和按钮的关联.
   *
   * @param buttonId 按钮id
   * @param competenceId 功能权限id
   */
  @Modifying
  @Query(value = "insert into engine_button_competence_mapping(button_id,competence_id) values (:buttonId,:competenceId)", nativeQuery = true)
  void bindCompetence(@Param("buttonId") String buttonId, @Param("competenceId") String competenceId);

  /**
   * 判断是否存在该绑定关系.
   *
   * @param buttonId 按钮id
   * @param competenceId 功能权限id
   * @return 个数
   */
  @Query(value = "select count(*) from engine_button_competence_mapping where button_id = :buttonId and competence_id = :competenceId", nativeQuery = true)
  long countByCompetenceIdAndButtonId(@Param("buttonId") String buttonId, @Param("competenceId") String competenceId);

  /**
   * 查询按钮和按钮功能以及绑定的角色.
   *
   * @param id 按钮id
   * @return 按钮
   */
  @Query(value = "select b from ButtonEntity b inner join fetch b.competence c left join fetch b.competences cs left join fetch b.roles r where b.id = :id")
  ButtonEntity findDateilsById(@Param("id") String id);

  /**
   * 通过code判断数量.
   *
   * @param code CODE
   * @return 数量
   */
  @Query(value = "select count(*) from ButtonEntity b where b.code = :code")
  long countByCode(@Param("code") String code);

  /**
   * 通过角色id获取到列表.
   *
   * @param roleId 角色id
   * @return 列表
   */
  @Query(value = "select distinct b from ButtonEntity b inner join b.roles r where r.id = :roleId")
  Set<ButtonEntity> findByRoleId(@Param("roleId") String roleId);

  /**
   * 排除id，通过code判断数量.
   *
   * @param code CODE
   * @param id 主键Id
   * @return 数量
   */
  @Query(value = "select count(*) from ButtonEntity b where b.code = :code and b.id <> :id")
  long countByCodeWithoutId(@Param("code") String code, @Param("id") String id);

  /**
   * 通过功能权限id获取列表.
   *
   * @param competenceId 功能权限id
   * @return 列表
   */
  @Query(value = "select b from ButtonEntity b inner join b.competence c where c.id = :competenceId order by b.createTime desc")
  Set<ButtonEntity> findByCompetenceId(@Param("competenceId") String competenceId);

  /**
   * 通过角色code获取按钮列表.
   *
   * @param roleCode 角色code
   * @return 按钮列表
   */
  @Query(value = "select b from ButtonEntity b inner join b.roles r where r.roleCode = :roleCode order by b.createTime desc")
  Set<ButtonEntity> findByRoleCode(@Param("roleCode") String roleCode);

  /**
   * 通过id判断是否存在角色.
   *
   * @param id 主键ID
   * @return 存在数量
   */
  @Query(value = "select count(*) from ButtonEntity b inner join b.roles where b.id = :id")
  long countRoleById(@Param("id") String id);

  /**
   * 通过id判断是否存在功能权限.
   *
   * @param id 主键ID
   * @return 存在数量
   */
  @Query(value = "select count(*) from ButtonEntity b inner join b.competences where b.id = :id")
  long countCompetenceById(@Param("id") String id);

  /**
   * 删除关联的功能权限.
   *
   * @param id 主键ID
   */
  @Modifying
  @Query(value = "delete from engine_button_competence_mapping where button_id = :id", nativeQuery = true)
  void unbindCompetenceById(@Param("id") String id);

  /**
   * 删除关联的角色.
   *
   * @param id 主键ID
   */
  @Modifying
  @Query(value = "delete from engine_role_button_mapping where button_id = :id", nativeQuery = true)
  void unbindRoleById(@Param("id") String id);
}
