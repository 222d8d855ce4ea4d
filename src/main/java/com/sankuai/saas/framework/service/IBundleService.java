/*
 * Common service contract; every proxy built by ServiceManager.getService also implements it.
 */
package com.sankuai.saas.framework.service;

/**
 * 组件服务基类
 */
public interface IBundleService {

    void initIfNeedAndWait();
}
