package com.meituan.sankuai.navisdk.shadow;

import android.content.Context;

import com.meituan.sankuai.navisdk.shadow.api.IActionResultListener;
import com.meituan.sankuai.navisdk.shadow.plugin.PluginManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Handles the download result. On success the plugin is loaded. startTime is kept so that every
 * stage reports the time from the same start.
 */
class MtNaviManager$2 extends IActionResultListener {
    final MtNaviManager manager;
    final Context context;
    final long startTime;

    MtNaviManager$2(MtNaviManager manager, Context context, long startTime) {
        this.manager = manager;
        this.context = context;
        this.startTime = startTime;
    }

    @Override
    public void onSuccess() {
        // This uses manager.getContext(). The captured context is used only later, for init.
        PluginManager.getInstance().loadPlugin(this.manager.getContext(), new MtNaviManager$2$1(this));
    }

    @Override
    public void onFailure(String msg) {
        long cur = System.currentTimeMillis();
        List<Float> value = new ArrayList<>();
        value.add(Float.valueOf((float) (cur - this.startTime)));
        // Download failure, reported with the milliseconds elapsed since startTime.
        PluginManager.getInstance().reportError("mt_navi_bundle_load_fail", msg, "download", value);
    }
}
