package com.meituan.sankuai.navisdk.shadow;

import com.meituan.sankuai.navisdk.shadow.proxy.LoganProxy;
import com.meituan.sankuai.navisdk.shadow.util.DialogUtil;

/**
 * Final step of the start-navi chain. It runs after the calculate-status check and either reports
 * failure or opens navigation.
 */
class MtNaviManager$10$1$1$1 implements DialogUtil.EnterNaviCallBack {
    final MtNaviManager$10$1$1 outer;

    @Override
    public void onFail() {
        LoganProxy.w("Shadow-MtNavi-MtNaviManager start navi fail, reason:cal status", 3);
        if (outer.outer.outer.resultListener != null) {
            outer.outer.outer.resultListener.onFailure("check calculate status fail");
        }
    }

    @Override
    public void onSuccess() {
        // The flag is cleared along with the removal, so the shared listener is never removed
        // twice.
        if (outer.outer.outer.manager.isCalListenerRegister) {
            outer.outer.outer.manager.removeCalculateRouteListener(MtNaviManager.calculateRouteListener);
            outer.outer.outer.manager.isCalListenerRegister = false;
        }
        outer.outer.outer.manager.registerImplRenderFinishListener();
        outer.outer.outer.manager.mNaviCallbackImpl.openNavi(outer.outer.outer.activity, outer.outer.outer.params, outer.outer.outer.resultListener);
        // Route data is dropped once openNavi has been called.
        outer.outer.outer.manager.mRouteData = null;
    }

    MtNaviManager$10$1$1$1(MtNaviManager$10$1$1 outer) {
        this.outer = outer;
    }
}
