/*
 * Declares three ObjectBox store configurations when the bundle starts and hands that same list to
 * the storage service it registers, along with three configuration and database services. Removal
 * covers the same four service types that registration adds.
 */
package com.sankuai.saas.foundation.storage;

import androidx.annotation.Keep;

import com.sankuai.saas.foundation.storage.bean.BoxStoreBean;
import com.sankuai.saas.framework.BundlePlatform;
import com.sankuai.saas.framework.bundle.BundleActivator;

import java.util.ArrayList;
import java.util.List;

/**
 * SaaS 本地存储模块启动器
 * <p>
 * 本模块提供了如下能力
 * <ul>
 * <li>通过 {@link StorageService} 可以获取 {@link #beans} 中配置的 {@link io.objectbox.BoxStore}</li>
 * <li>注册 {@link WeaklyConfigService}、{@link CacheConfigService} 与 {@link DBService}</li>
 * </ul>
 */
@Keep
public final class StorageActivator extends BundleActivator {

    /**
     * The storage service gets this same list instance, not a copy, so the beans added here are
     * the only names its getBoxStore can resolve.
     */
    private final List<BoxStoreBean> beans = new ArrayList<>();

    @Override
    protected void onStart() {
        // All three beans share one model class name and differ only in store name and port. The
        // storage service uses that port for ObjectBrowser in beta main-process builds, and
        // resolves a name to the first bean that matches.
        BoxStoreBean storeBean = new BoxStoreBean(
                "com.sankuai.saas.foundation.MyObjectBox", "storage", 8090);
        beans.add(storeBean);
        BoxStoreBean pushBean = new BoxStoreBean(
                "com.sankuai.saas.foundation.MyObjectBox", "push", 8091);
        beans.add(pushBean);
        BoxStoreBean pushBeanV2 = new BoxStoreBean(
                "com.sankuai.saas.foundation.MyObjectBox", "pushV2", 8092);
        beans.add(pushBeanV2);
    }

    @Override
    protected void registerBundleService() {
        BundlePlatform.registerService(StorageService.class, new StorageServiceImpl(beans));
        BundlePlatform.registerService(WeaklyConfigService.class, new WeaklyConfigServiceImpl());
        BundlePlatform.registerService(CacheConfigService.class, new CacheConfigServiceImpl());
        BundlePlatform.registerService(DBService.class, new DBServiceImpl());
    }

    @Override
    protected void unRegisterBundleService() {
        BundlePlatform.removeService(StorageService.class);
        BundlePlatform.removeService(WeaklyConfigService.class);
        BundlePlatform.removeService(CacheConfigService.class);
        BundlePlatform.removeService(DBService.class);
    }

    @Override
    public int priority() {
        return 50;
    }

}
