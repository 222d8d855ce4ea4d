package com.meituan.sankuai.navisdk.shadow;

import com.meituan.sankuai.navisdk.shadow.plugin.PluginManager;
import com.meituan.sankuai.navisdk.shadow.proxy.LoganProxy;
import com.meituan.sankuai.navisdk.shadow.proxy.OneMapProxy;
import com.meituan.sankuai.navisdk.shadow.util.DialogUtil;

/**
 * Final step of this chain. It differs from the other chains in how navigation is opened, which
 * depends on the plugin version.
 */
class MtNaviManager$11$1$1$1 implements DialogUtil.EnterNaviCallBack {
    final MtNaviManager$11$1$1 outer;

    @Override
    public void onFail() {
        LoganProxy.w("Shadow-MtNavi-MtNaviManager start navi fail, reason:cal status", 3);
        if (outer.outer.outer.resultListener != null) {
            outer.outer.outer.resultListener.onFailure("check calculate status fail");
        }
    }

    @Override
    public void onSuccess() {
        if (outer.outer.outer.manager.isCalListenerRegister) {
            outer.outer.outer.manager.removeCalculateRouteListener(MtNaviManager.calculateRouteListener);
            outer.outer.outer.manager.isCalListenerRegister = false;
        }
        outer.outer.outer.manager.registerImplRenderFinishListener();
        // Plugins older than 0.42.129 always go through OneMapProxy. Newer ones try
        // mNaviCallbackImpl first.
        if (PluginManager.getInstance().isCurrentVersionOlderThan("0.42.129")) {
            OneMapProxy.openNaviUniMapOnPluginLoadedSuccess(outer.outer.outer.activity, outer.outer.outer.params, outer.outer.outer.resultListener);
        } else {
            // Any Throwable from openNavi, including Errors, is logged. The code then falls back
            // to OneMapProxy with the same arguments.
            try {
                outer.outer.outer.manager.mNaviCallbackImpl.openNavi(outer.outer.outer.activity, outer.outer.outer.params, outer.outer.outer.resultListener);
            } catch (Throwable ex) {
                LoganProxy.w("Shadow-MtNavi-MtNaviManagermtnavi 跳转导航页() fail " + ex.getMessage(), 3);
                OneMapProxy.openNaviUniMapOnPluginLoadedSuccess(outer.outer.outer.activity, outer.outer.outer.params, outer.outer.outer.resultListener);
            }
        }
        // This runs on every path, including after the fallback.
        outer.outer.outer.manager.mRouteData = null;
    }

    MtNaviManager$11$1$1$1(MtNaviManager$11$1$1 outer) {
        this.outer = outer;
    }
}
