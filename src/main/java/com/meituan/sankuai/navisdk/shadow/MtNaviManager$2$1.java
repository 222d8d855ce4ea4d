package com.meituan.sankuai.navisdk.shadow;

import android.content.Context;

import com.meituan.sankuai.navisdk.shadow.api.IActionResultListener;
import com.meituan.sankuai.navisdk.shadow.constant.MtNaviDynDataHolder;
import com.meituan.sankuai.navisdk.shadow.plugin.PluginManager;
import com.meituan.sankuai.navisdk.shadow.proxy.LoganProxy;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Handles the result of loading the plugin. Success and failure both report the elapsed time.
 */
class MtNaviManager$2$1 extends IActionResultListener {
    final MtNaviManager$2 outer;

    MtNaviManager$2$1(MtNaviManager$2 outer) {
        this.outer = outer;
    }

    @Override
    public void onSuccess() {
        // Init runs on mHandler, not on the thread that delivered the load result.
        this.outer.manager.mHandler.post(() -> MtNaviManager$2$1.this.initNaviAndReport(this.outer.context, this.outer.startTime));
    }

    private void initNaviAndReport(Context context, long startTime) {
        try {
            // Any Exception from init or reporting is counted as a load failure in the "init"
            // stage.
            this.outer.manager.initNaviWhenPluginReady(context, MtNaviDynDataHolder.infoProviderForNaviInit);
            long cur = System.currentTimeMillis();
            List<Float> value = new ArrayList<>();
            // Milliseconds since startTime as a float. For example, a start of 1000 and a current
            // time of 1450 give 450.0.
            value.add(Float.valueOf((float) (cur - startTime)));
            Map<String, String> tags = new HashMap<>();
            // Records whether the plugin was downloaded from remote.
            tags.put("isDownloadRemote", String.valueOf(PluginManager.getInstance().isDownloadFromRemote()));
            PluginManager.getInstance().report("mt_navi_bundle_load_success", value, tags, null);
        } catch (Exception ex) {
            LoganProxy.w("Shadow-MtNavi-MtNaviManager initNaviWhenPluginReady() fail:" + ex.getMessage(), 3);
            long cur2 = System.currentTimeMillis();
            List<Float> value2 = new ArrayList<>();
            value2.add(Float.valueOf((float) (cur2 - startTime)));
            PluginManager.getInstance().reportError("mt_navi_bundle_load_fail", ex.getMessage(), "init", value2);
        }
    }

    @Override
    public void onFailure(String msg) {
        long cur = System.currentTimeMillis();
        List<Float> value = new ArrayList<>();
        value.add(Float.valueOf((float) (cur - this.outer.startTime)));
        // The stage "loadPlugin" separates this failure from "download" and "init".
        PluginManager.getInstance().reportError("mt_navi_bundle_load_fail", msg, "loadPlugin", value);
    }
}
