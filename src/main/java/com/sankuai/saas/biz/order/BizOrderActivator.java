/*
 * Bundle activator for the order module: it registers an OrderServiceImpl as the platform's
 * OrderService and removes it again on unregister. On start, and only in the main process, it
 * loads the polling settings and, 5 seconds later, sends one boot log report, logging any error
 * that report raises.
 */
package com.sankuai.saas.biz.order;

import com.sankuai.saas.biz.order.services.OrderServiceImpl;
import com.sankuai.saas.common.util.Utils;
import com.sankuai.saas.common.util.log.SaLogger;
import com.sankuai.saas.framework.BundlePlatform;
import com.sankuai.saas.framework.bundle.BundleActivator;

import java.util.concurrent.TimeUnit;

import rx.Observable;

public class BizOrderActivator extends BundleActivator {
    private static final String TAG = "BizOrderActivator";

    @Override
    protected void registerBundleService() {
        BundlePlatform.registerService(OrderService.class, new OrderServiceImpl());
    }

    @Override
    protected void unRegisterBundleService() {
        BundlePlatform.removeService(OrderService.class);
    }

    /**
     * The timer's tick value is ignored; the parameter exists only to fit the subscribe callback.
     */
    private static void uploadAppInfo(Long aLong) {
        com.sankuai.saas.biz.order.utils.Utils.reportBootLog();
    }

    private static void logUploadAppInfoError(Throwable throwable) {
        SaLogger.debugWithThrowable(TAG, "uploadAppInfo error", throwable);
    }

    @Override
    protected void onStart() {
        super.onStart();

        if (Utils.isMainProcess()) {
            BizOrderConfig.getInstance().loadHornConfig();

            Observable.timer(5000, TimeUnit.MILLISECONDS)
                    .subscribe(BizOrderActivator::uploadAppInfo, BizOrderActivator::logUploadAppInfoError);

        }

    }
}
