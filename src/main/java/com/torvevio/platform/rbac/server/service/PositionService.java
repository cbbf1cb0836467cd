package com.torvevio.platform.rbac.server.service;

import com.torvevio.platform.rbac.server.vo.PositionVo;
import java.util.List;

/**
 * 岗位服务
 */
public interface PositionService {

  /**
   * 按编码查询岗位
   */
  PositionVo findByCode(String code);

  /**
   * 查询用户的全部岗位
   */
  List<PositionVo> findByUserId(String userId);

  /**
   * 查询用户的主岗位，没有时返回null
   */
  PositionVo findMainPositionByUserId(String userId);
}
