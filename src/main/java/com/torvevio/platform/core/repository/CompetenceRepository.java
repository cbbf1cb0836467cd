package com.torvevio.platform.core.repository;

import com.torvevio.platform.core.entity.CompetenceEntity;
import com.torvevio.platform.core.repository.internal.CompetenceRepositoryCustom;

import java.util.List;
import java.util.Set;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.JpaSpecificationExecutor;
import org.springframework.data.jpa.repository.Modifying;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;
import org.springframework.stereotype.Repository;

@Repository("CompetenceRepository")
public interface CompetenceRepository extends JpaRepository<CompetenceEntity, String>, JpaSpecificationExecutor<CompetenceEntity>,
    CompetenceRepositoryCustom {
  /**
   * 功能绑定.
   *
   * @param roleId 角色Id
   * @param competenceId 功能ID
   */
  @Modifying
  @Query(value = "insert into engine_role_competence_mapping(role_id,competence_id) values (:roleId,:competenceId)", nativeQuery = true)
  void bindCompetence(@Param("roleId") String roleId, @Param("competenceId") String competenceId);

  /**
   * 功能解除绑定.
   *
   * @param roleId 角色ID
   * @param competenceId 权限ID
   */
  @Modifying
  @Query(value = "delete from engine_role_competence_mapping where role_id = :roleId and competence_id = :competenceId", nativeQuery = true)
  void unbindCompetence(@Param("roleId") String roleId, @Param("competenceId") String competenceId);

  /**
   * 通过视图区域获取到功能集合.
   *
   * @param viewItem 视图区
   * @return 功能集合
   */
  @Query(value = "from CompetenceEntity ce left join fetch ce.parent cep where ce.viewItem = :viewItem  order by ce.sortIndex ")
  List<CompetenceEntity> findByViewItem(@Param("viewItem") Integer viewItem);

  /**
   * 通过视图区域和状态获取功能集合.
   *
   * @param viewItem 视图区
   * @param tstatus 状态
   * @return 集合
   */
  @Query(value = "from CompetenceEntity ce left join fetch ce.parent cep where ce.viewItem = :viewItem and ce.tstatus = :tstatus order by ce.sortIndex")
  List<CompetenceEntity> findByViewItemAndStatus(
      @Param("viewItem") Integer viewItem, @Param("tstatus") Integer tstatus);

  /**
   * 通过路径和状态获取功能集合.
   *
   * @param resource 路径
   * @param tstatus 状态
   * @return 集合
   */
  List<CompetenceEntity> findByResourceAndTstatus(String resource, Integer tstatus);

  /**
   * 通过路径获取集合.
   *
   * @param resource 路径
   * @return 集合
   */
  List<CompetenceEntity> findByResource(String resource);

  /**
   * 通过命名获取集合.
   *
   * @param comment 命名
   * @return 集合
   */
  List<CompetenceEntity> findByComment(String comment);

  /**
   * 通过视图类型、角色名称状态获取集合.
   *
   * @param viewItem 视图类型
   * @param roleNames 角色名称
   * @param status 状态
   * @return 集合
   */
  @Query(value = "select distinct c from CompetenceEntity c left join fetch c.parent p left join fetch c.roles r where r.roleName in (:roleNames) and c.viewItem = :viewItem and c.tstatus = :status order by c.sortIndex")
  List<CompetenceEntity> findByViewItemAndRoleNamesAndStatus(
      @Param("viewItem") Integer viewItem, @Param("roleNames") String[] roleNames, @Param("status") Integer status);

  /**
   * 通过视图类型、角色名称获取集合.
   *
   * @param viewItem 视图类型
   * @param roleNames 角色名称
   * @return 集合
   */
  @Query(value = "select distinct c from CompetenceEntity c left join fetch c.parent p left join fetch c.roles r where r.roleName in (:roleNames) and c.viewItem = :viewItem order by c.sortIndex")
  List<CompetenceEntity> findByViewItemAndRoleNames(
      @Param("viewItem") Integer viewItem, @Param("roleNames") String[] roleNames);

  /**
   * 通过父类别获取集合.
   *
   * @param parentId 父ID
   * @return 集合
   */
  @Query(value = "from CompetenceEntity c where c.parent.id = :parentId order by c.sortIndex")
  List<CompetenceEntity> findByParentId(@Param("parentId") String parentId);

  /**
   * 通过角色id获取Id的绑定数量.
   *
   * @param roleId 角色ID
   * @param competenceId ID
   * @return 绑定数量
   */
  @Query(value = "select count(*) from engine_role_competence_mapping where role_id = :roleId and competence_id = :competenceId", nativeQuery = true)
  Integer countByRoleIdAndCompetenceId(@Param("roleId") String roleId, @Param("competenceId") String competenceId);

  /**
   * 通过名称和视图类型获取数量.
   *
   * @param comment 命名
   * @param viewItem 视图类型
   * @return 数量
   */
  @Query(value = "select count(*) from  CompetenceEntity c where c.viewItem = :viewItem and c.comment = :comment")
  long countByCommentAndViewItem(@Param("comment") String comment, @Param("viewItem") Integer viewItem);

  /**
   * 通过名称和视图类型获取数量.
   *
   * @param id 主键ID
   * @param comment 命名
   * @param viewItem 视图类型
   * @return 数量
   */
  @Query(value = "select count(*) from  CompetenceEntity c where c.viewItem = :viewItem and c.comment = :comment and c.id <> :id")
  long countByCommentAndViewItemExceptId(
      @Param("id") String id, @Param("comment") String comment, @Param("viewItem") Integer viewItem);

  /**
   * 通过命名、视图类型、父ID获取权限信息.
   *
   * @param comment 命名
   * @param viewItem 类型
   * @param parentId 父ID
   * @return 权限信息
   */
  @Query(value = "select c from CompetenceEntity c inner join c.parent cp where c.comment = :comment and c.viewItem = :viewItem and cp.id = :parentId")
  CompetenceEntity findByCommentAndViewItemAndParent(
      @Param("comment") String comment, @Param("viewItem") int viewItem, @Param("parentId") String parentId);

  /**
   * 通过命名、视图类型获取功能权限.
   *
   * @param comment 命名
   * @param viewItem 浏览类型
   * @return 权限信息
   */
  @Query(value = "select c from CompetenceEntity c where c.comment = :comment and c.viewItem = :viewItem and c.parent = null")
  CompetenceEntity findByCommentAndViewItemAndNullParent(@Param("comment") String comment, @Param("viewItem") int viewItem);

  /**
   * 通过按钮id获取按钮权限集合.
   *
   * @param buttonId 按钮id
   * @return 按钮权限集合
   */
  @Query(value = "select c from CompetenceEntity c inner join c.buttons b where b.id = :buttonId ")
  Set<CompetenceEntity> findByButtonId(@Param("buttonId") String buttonId);

  /**
   * 通过路径和类型获取功能权限.
   *
   * @param resource 路径
   * @param methods 类型
   * @return 功能权限
   */
  CompetenceEntity findByResourceAndMethods(String resource, String methods);

  /**
   * 通过路径获取数量.
   *
   * @param resource 路径
   * @return 数量
   */
  @Query(value = "select count(*) from CompetenceEntity c where c.resource = :resource")
  long countByResource(@Param("resource") String resource);
}
