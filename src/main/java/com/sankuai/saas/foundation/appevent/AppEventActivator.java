/*
 * Bundle activator for app events: it registers AppEventServiceImpl as the AppEventService, hooks
 * the lifecycle monitor into the Application while the bundle is started, starts the privacy
 * permission tips, and queues the privacy init task. Priority 20 is handed to the bundle
 * framework.
 */
package com.sankuai.saas.foundation.appevent;

import android.app.Application;

import androidx.annotation.Keep;

import com.meituan.android.aurora.Aurora;
import com.sankuai.saas.common.util.SaContext;
import com.sankuai.saas.foundation.appevent.inittask.PrivacyInitTask;
import com.sankuai.saas.foundation.appevent.permission.PrivacyPermissionCheckHelper;
import com.sankuai.saas.framework.BundlePlatform;
import com.sankuai.saas.framework.bundle.BundleActivator;

@Keep
public final class AppEventActivator extends BundleActivator {

    /**
     * The same monitor instance is registered in onStart and unregistered in onStop, so the
     * platform can match and remove it.
     */
    private final Application.ActivityLifecycleCallbacks lifecycleCallback;

    public AppEventActivator() {
        this.lifecycleCallback = new ActivityLifecycleMonitor();
    }

    @Override
    protected void registerBundleService() {
        BundlePlatform.registerService(AppEventService.class, new AppEventServiceImpl());
    }

    @Override
    protected void unRegisterBundleService() {
        BundlePlatform.removeService(AppEventService.class);
    }

    @Override
    protected void onStart() {
        // The context is cast to Application, so SaContext must hold the application context here.
        Application app = (Application) SaContext.getContext();
        app.registerActivityLifecycleCallbacks(lifecycleCallback);
        //隐私权限引导服务初始化
        PrivacyPermissionCheckHelper.instance().initPrivacyPermissionTips();
    }

    @Override
    protected void onStop() {
        Application app = (Application) SaContext.getContext();
        app.unregisterActivityLifecycleCallbacks(lifecycleCallback);
    }

    @Override
    protected void registerInitTask(Aurora aurora) {
        // The task is added through Aurora.getInstance() rather than the passed aurora argument.
        Aurora.getInstance().addTask(new PrivacyInitTask("PRIVACY_INIT_TASK"), -1);
    }

    @Override
    public int priority() {
        return 20;
    }
}
