/*
 * Ties the boot bundle's start and stop to its message receivers and route fallback. The
 * common-app receiver, the update receiver and the route fallback are registered only in the main
 * process, while the push receiver is registered in every process. onStop undoes the same set with
 * the same process split, and registerInitTask hands the common app init task to Aurora.
 */
package com.sankuai.saas.foundation.boot;

import com.meituan.android.aurora.Aurora;
import com.sankuai.saas.common.util.Utils;
import com.sankuai.saas.foundation.boot.app.AppPushMsgReceiver;
import com.sankuai.saas.foundation.boot.app.AppUpdateMsgReceiver;
import com.sankuai.saas.foundation.boot.app.CommonAppMsgReceiver;
import com.sankuai.saas.foundation.boot.framework.route.ExRouteFallbackImpl;
import com.sankuai.saas.foundation.boot.inittask.CommonAppInitTask;
import com.sankuai.saas.framework.BundlePlatform;
import com.sankuai.saas.framework.bundle.BundleActivator;

public final class BootAppActivator extends BundleActivator {

    @Override
    protected void onStart() {
        if (Utils.isMainProcess()) {
            CommonAppMsgReceiver.getInstance().register();
            AppUpdateMsgReceiver.getInstance().register();
            BundlePlatform.addRouteFallback(ExRouteFallbackImpl.INSTANCE);
        }
        // Sits outside the main-process check, so push messages are received in any process this
        // bundle starts in.
        AppPushMsgReceiver.getInstance().register();
    }

    @Override
    protected void onStop() {
        if (Utils.isMainProcess()) {
            CommonAppMsgReceiver.getInstance().unregister();
            AppUpdateMsgReceiver.getInstance().unregister();
            BundlePlatform.removeRouteFallback(ExRouteFallbackImpl.INSTANCE);
        }
        AppPushMsgReceiver.getInstance().unregister();
    }

    @Override
    protected void registerInitTask(Aurora aurora) {
        aurora.addTask(new CommonAppInitTask("COMMON_APP_INIT_TASK"), -1);
    }

}
