/*
 * Lifecycle hooks for the common app bundle. parseExtra copies the homePageConfig,
 * hornSharkConfig, hornNormalSharkConfig and launchRecord blocks of the bundle extra into the
 * static beans of CommonAppConstants. Other classes read these beans, such as AppLaunchMsgReceiver
 * with launchRecordBean. onStart registers the common, update and push message receivers and adds
 * the route fallback, and onStop undoes each step in the same order.
 */
package com.sankuai.saas.store.commonapp.bundle.app;

import android.support.annotation.NonNull;

import com.alibaba.fastjson.JSONObject;
import com.meituan.android.aurora.Aurora;
import com.sankuai.saas.framework.BundlePlatform;
import com.sankuai.saas.framework.bundle.BundleActivator;
import com.sankuai.saas.store.commonapp.bundle.app.inittask.CommonAppInitTask;
import com.sankuai.saas.store.commonapp.framework.route.ExRouteFallbackImpl;

public final class CommonAppActivator extends BundleActivator {

    @Override
    protected void parseExtra(@NonNull JSONObject extra) {
        // Each block is optional, and an absent block leaves its bean untouched. A key missing
        // inside a block sets that field to null, since fastjson getString returns null for it.
        if (extra.containsKey("homePageConfig")) {
            JSONObject homePageConfig = extra.getJSONObject("homePageConfig");
            CommonAppConstants.homePageBean.hornConfigFile = homePageConfig.getString("hornConfigFile");
            CommonAppConstants.homePageBean.defaultPageId = homePageConfig.getString("defaultPageId");
            CommonAppConstants.homePageBean.defaultPageUrl = homePageConfig.getString("defaultPageUrl");
        }

        if (extra.containsKey("hornSharkConfig")) {
            final JSONObject hornSharkConfig = extra.getJSONObject("hornSharkConfig");
            CommonAppConstants.hornSharkBean.configFile = hornSharkConfig.getString("configFile");
            CommonAppConstants.hornSharkBean.configKey = hornSharkConfig.getString("configKey");
        }

        if (extra.containsKey("hornNormalSharkConfig")) {
            final JSONObject hornNormalConfig = extra.getJSONObject("hornNormalSharkConfig");
            CommonAppConstants.hornSharkAltBean.configFile = hornNormalConfig.getString("configFile");
            CommonAppConstants.hornSharkAltBean.configKey = hornNormalConfig.getString("configKey");
        }

        // channel and cid gate the launch page-view report: if either is empty, no report is sent.
        if (extra.containsKey("launchRecord")) {
            final JSONObject launchRecordConfig = extra.getJSONObject("launchRecord");
            CommonAppConstants.launchRecordBean.channel = launchRecordConfig.getString("channel");
            CommonAppConstants.launchRecordBean.cid = launchRecordConfig.getString("cid");
        }

    }

    @Override
    protected void registerInitTask(Aurora aurora) {
        // Adds the bundle's init task, named COMMON_APP_INIT_TASK, to Aurora with -1 as the second
        // argument.
        aurora.addTask(new CommonAppInitTask("COMMON_APP_INIT_TASK"), -1);
    }

    @Override
    protected void onStart() {
        CommonAppMsgReceiver.getInstance().register();
        AppUpdateMsgReceiver.getInstance().register();
        AppPushMsgReceiver.getInstance().register();
        BundlePlatform.addRouteFallback(ExRouteFallbackImpl.INSTANCE);
    }

    @Override
    protected void onStop() {
        // Unregistering AppUpdateMsgReceiver also drops its activity reference.
        CommonAppMsgReceiver.getInstance().unregister();
        AppUpdateMsgReceiver.getInstance().unregister();
        AppPushMsgReceiver.getInstance().unregister();
        BundlePlatform.removeRouteFallback(ExRouteFallbackImpl.INSTANCE);
    }

    @Override
    protected String bundleFileName() {
        // Name of this bundle's configuration file, as given to the BundleActivator base.
        return "bundle_common-app_config.json";
    }
}
