/*
 * Gives callers the shared NetWorkRequestFactory singleton typed as WorkRequestFactory, the only
 * factory this provider returns.
 */
package com.sankuai.saas.foundation.offline.framework.worker;

/**
 * 工作请求工厂提供者类，提供获取WorkRequestFactory实例的入口
 */
public final class WorkRequestFactoryProvider {
    /**
     * 获取网络请求的WorkRequest工厂实例
     *
     * @return WorkRequestFactory工厂实例
     */
    public static WorkRequestFactory getWorkRequestFactory() {
        return WorkRequestFactory.NetWorkRequestFactory.getInstance();
    }
}
