package com.torvevio.platform.rbac.server.service;

/**
 * 用户服务的适配器，具体的用户服务实现继承它
 */
public abstract class AbstractUserServiceAdapter implements UserService {

}
