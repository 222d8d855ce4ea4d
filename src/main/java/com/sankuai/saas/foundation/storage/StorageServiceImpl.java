/*
 * Lazily builds ObjectBox stores from a fixed list of bean configurations and caches them by name.
 * getBoxStore reads the concurrent cache first. On a miss it finds the bean with that name and
 * builds it under a lock, re-checking the cache so racing callers produce one store per name.
 * initAll runs the same build path over every configured bean. A name with no bean, or a bean
 * whose builder comes back null, is never cached, so the caller gets null and a later call tries
 * again.
 */
package com.sankuai.saas.foundation.storage;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.sankuai.saas.common.util.SaContext;
import com.sankuai.saas.common.util.Utils;
import com.sankuai.saas.common.util.collection.CollectionUtils;
import com.sankuai.saas.common.util.log.SaLogger;
import com.sankuai.saas.foundation.log.CodeLogService;
import com.sankuai.saas.foundation.storage.bean.BoxStoreBean;
import com.sankuai.saas.foundation.storage.utils.ClzUtils;
import com.sankuai.saas.foundation.storage.utils.Constants;
import com.sankuai.saas.framework.BundlePlatform;
import com.sankuai.saas.framework.annotation.Service;
import com.sankuai.saas.framework.service.ABundleService;
import com.sankuai.saas.framework.utils.Preconditions;

import io.objectbox.BoxStore;
import io.objectbox.BoxStoreBuilder;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

@Service(service = StorageService.class)
final class StorageServiceImpl extends ABundleService implements StorageService {
    private static final String TAG = "StorageService";

    /**
     * Makes the check-then-build in loadBoxStore(List) atomic. The concurrent map by itself would
     * not stop two threads from building the same store.
     */
    private final Lock lock = new ReentrantLock();
    private final Map<String, BoxStore> boxStoreMap = new ConcurrentHashMap<>();

    private final List<BoxStoreBean> beans;

    StorageServiceImpl(List<BoxStoreBean> beans) {
        this.beans = beans;
    }

    /**
     * Linear scan that returns the first bean whose name equals the argument, or null.
     * TextUtils.equals also treats two nulls as equal.
     */
    private BoxStoreBean findOutBoxStoreBean(String name) {
        for (BoxStoreBean bean : beans) {
            if (TextUtils.equals(bean.getName(), name)) {
                return bean;
            }
        }
        return null;
    }

    private void loadBoxStore(String name) {
        loadBoxStore(findOutBoxStoreBean(name));
    }

    @Override
    public <T> T getBoxStore(@NonNull String name) {
        // Rejects an empty name before the map lookup, so only real names reach the cache and the
        // bean scan.
        Preconditions.requireNonEmptyWithMessage(name, "plz input legal object box name");
        BoxStore boxStore = boxStoreMap.get(name);
        if (boxStore == null) {
            loadBoxStore(name);
            boxStore = boxStoreMap.get(name);
        }
        // Unchecked cast: the caller chooses T, so a wrong type only fails where the caller uses
        // the result. The result is null for an unknown name or a store that could not be built.
        return (T) boxStore;
    }

    private void loadBoxStore(@Nullable BoxStoreBean bean) {
        if (bean == null) {
            return;
        }
        loadBoxStore(Collections.singletonList(bean));
    }

    private void loadBoxStore(List<BoxStoreBean> beans) {
        if (CollectionUtils.isEmpty(beans)) {
            // 不存在需要加载 BoxStore 直接返回
            return;
        }

        try {
            // The lock is held across the whole loop. A caller that was waiting here then finds
            // the store already in the map at the re-check and skips it rather than building a
            // second one.
            lock.lock();
            for (BoxStoreBean bean : beans) {
                // already loaded, skip this bean
                if (boxStoreMap.get(bean.getName()) != null) {
                    continue;
                }

                BoxStoreBuilder builder = ClzUtils.generateBoxBuilder(bean);
                // A bean that yields no builder is skipped without caching anything, so every
                // later getBoxStore for that name repeats the attempt.
                if (builder == null) {
                    continue;
                }

                // The reader limit is MAX_TRANSACTION_MULTIPLE times 128; for example, a multiple
                // of 2 would allow 256 concurrent readers.
                builder
                        .name(bean.getName())
                        .androidContext(SaContext.getContext())
                        .maxReaders(Constants.MAX_TRANSACTION_MULTIPLE * 128)
                        .queryAttempts(Constants.MAX_QUERY_TIMES)
                        // 读事务失败时上报
                        .failedReadTxAttemptCallback((error, e) -> {
                            // The log service is looked up each time a read transaction fails, and
                            // the lambda captures this loop's bean so the report names the right
                            // store.
                            CodeLogService service = BundlePlatform.getService(CodeLogService.class);
                            service.report(service.obtainMessage()
                                    .setScene("storage")
                                    .setModule("read_transact_fail")
                                    .setEvent("read" + bean.getName() + " transact fail")
                                    .putValue("name", bean.getName())
                                    .setThrowable(e));
                        });

                // 输出打印信息
                if (TextUtils.equals(SaContext.getParam("showStorage"), "1")) {
                    builder.debugFlags(3).debugRelations();
                }

                // If build throws, the exception leaves the loop and the finally block still
                // releases the lock, so later beans in an initAll pass are not built.
                BoxStore boxStore = builder.build();

                // 仅在 Beta 包的主进程中启动查看工具
                if (SaContext.isBeta() && Utils.isMainProcess()) {
                    // 按 bean 配置的端口启动 ObjectBrowser
                    try {
                        // A browser start failure is caught and only logged, so the store below is
                        // still cached.
                        String startStatus = boxStore.startObjectBrowser(bean.getPort());
                        SaLogger.debug(TAG, "ObjectBrowser started: " + bean.getName() + " --> " + startStatus);
                    } catch (Exception exception) {
                        SaLogger.debugWithThrowable(TAG, "ObjectBrowser start fail, name = " + bean.getName()
                                + ", port = " + bean.getPort(), exception);
                    }
                }
                // The store is published only after it is fully configured, so lock-free readers
                // in getBoxStore never see a partial entry.
                boxStoreMap.put(bean.getName(), boxStore);
            }
        } finally {
            lock.unlock();
        }

    }

    /**
     * Eagerly builds every configured store; getBoxStore works without calling this and builds on
     * demand.
     */
    void initAll() {
        loadBoxStore(beans);
    }

}
