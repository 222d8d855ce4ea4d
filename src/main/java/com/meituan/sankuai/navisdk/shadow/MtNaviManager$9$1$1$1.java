package com.meituan.sankuai.navisdk.shadow;

import com.meituan.sankuai.navisdk.shadow.api.INaviCallback;
import com.meituan.sankuai.navisdk.shadow.proxy.LoganProxy;
import com.meituan.sankuai.navisdk.shadow.util.DialogUtil;

/**
 * Final step of the for-result chain. It either reports failure or opens navigation for a result.
 */
class MtNaviManager$9$1$1$1 implements DialogUtil.EnterNaviCallBack {
    final MtNaviManager$9$1$1 outer;

    @Override
    public void onFail() {
        LoganProxy.w("Shadow-MtNavi-MtNaviManager start navi fail, reason:cal status", 3);
        if (outer.outer.outer.listener != null) {
            outer.outer.outer.listener.onFailure("check calculate status fail");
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
        // When targetActivity is set, it is used instead of activity. params, listener and extra
        // are passed either way.
        if (outer.outer.outer.targetActivity != null) {
            outer.outer.outer.manager.mNaviCallbackImpl.openNaviForResult(outer.outer.outer.targetActivity, outer.outer.outer.params, outer.outer.outer.listener, outer.outer.outer.extra);
        } else {
            INaviCallback callback = outer.outer.outer.manager.mNaviCallbackImpl;
            callback.openNaviForResult(outer.outer.outer.activity, outer.outer.outer.params, outer.outer.outer.listener, outer.outer.outer.extra);
        }
        // Cleared after either open call.
        outer.outer.outer.manager.mRouteData = null;
    }

    MtNaviManager$9$1$1$1(MtNaviManager$9$1$1 outer) {
        this.outer = outer;
    }
}
