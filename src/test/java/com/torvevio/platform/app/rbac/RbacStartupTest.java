/*
 * Checks the state start-up leaves in the database, and that running two init processes again
 * changes nothing. The first test looks up one framework endpoint among the stored competences,
 * then reruns the endpoint process and compares the competence count before and after. The second
 * test reads the organization-type dictionary inside a transaction and checks the seeded roles,
 * the administrator's ADMIN binding and the RBAC setting. It then expects doProcess of the RBAC
 * init process to return false.
 */
package com.torvevio.platform.app.rbac;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.torvevio.platform.core.entity.CompetenceEntity;
import com.torvevio.platform.core.entity.DictEntity;
import com.torvevio.platform.core.repository.CompetenceRepository;
import com.torvevio.platform.core.repository.DictRepository;
import com.torvevio.platform.core.repository.RoleRepository;
import com.torvevio.platform.core.repository.UserRepository;
import com.torvevio.platform.core.service.init.InitProcessService;
import com.torvevio.platform.core.service.security.RbacSettingService;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.transaction.PlatformTransactionManager;
import org.springframework.transaction.support.TransactionTemplate;

/**
 * What start-up leaves behind: the framework endpoints as API competences (a rerun adds none),
 * the organization-type dictionary and the RBAC seed.
 */
class RbacStartupTest extends RbacTestSupport {

  @Autowired
  @Qualifier("frameworkEndpointProcess")
  private InitProcessService frameworkEndpointProcess;
  @Autowired
  @Qualifier("rbacInitProcess")
  private InitProcessService rbacInitProcess;
  @Autowired
  private CompetenceRepository competenceRepository;
  @Autowired
  private DictRepository dictRepository;
  @Autowired
  private RoleRepository roleRepository;
  @Autowired
  private UserRepository userRepository;
  @Autowired
  private RbacSettingService rbacSettingService;
  @Autowired
  private PlatformTransactionManager transactionManager;

  @Test
  void registersTheFrameworkEndpointsAsApiCompetencesOnce() {
    // viewItem 0 marks an API entry rather than a menu, as createCompetence in RbacTestSupport
    // documents, and extractUri is expected at 1 for this endpoint.
    CompetenceEntity endpoint = competenceRepository.findByResourceAndMethods("/v1/nebula/roles/find/{roleId}", "GET");
    assertNotNull(endpoint);
    assertEquals(0, endpoint.getViewItem());
    assertEquals(1, endpoint.getExtractUri());
    // The count is taken before the rerun and compared after it, so any endpoint stored a second
    // time would fail the test.
    long count = competenceRepository.count();
    frameworkEndpointProcess.init();
    assertEquals(count, competenceRepository.count());
  }

  @Test
  void leavesTheOrganizationTypesAndTheRbacSeed() {
    // The item collection is read through getDictItemEntities, so the lookup and the size check
    // run inside one transaction that keeps the collection reachable while it is counted.
    new TransactionTemplate(transactionManager).executeWithoutResult(status -> {
      DictEntity orgType = dictRepository.findByDictCode("orgType");
      assertEquals(2, orgType.getDictItemEntities().size());
    });
    assertNotNull(roleRepository.findByRoleName("BASEROLE"));
    // The roles are fetched by the administrator account's id, so this confirms that the seed
    // bound ADMIN to that user.
    assertTrue(roleRepository.findByUserId(userRepository.findByAccount("admin").getId()).stream()
        .anyMatch(role -> role.getRoleName().equals("ADMIN")));
    assertEquals(2, rbacSettingService.findRbacSetting().getOrgPositionRelation());
    assertFalse(rbacInitProcess.doProcess());
  }
}
