package com.meituan.sankuai.navisdk.shadow;

import com.meituan.sankuai.navisdk.shadow.proxy.LoganProxy;
import com.meituan.sankuai.navisdk.shadow.util.DialogUtil;

/**
 * Continues with callback only after the current navi activity has been destroyed. Failure is
 * passed straight through.
 */
class MtNaviManager$12 implements DialogUtil.EnterNaviCallBack {
    final MtNaviManager manager;
    final boolean setRouteData;
    final DialogUtil.EnterNaviCallBack callback;

    MtNaviManager$12(MtNaviManager manager, boolean setRouteData, DialogUtil.EnterNaviCallBack enterNaviCallBack) {
        this.manager = manager;
        this.setRouteData = setRouteData;
        this.callback = enterNaviCallBack;
    }

    @Override
    public void onSuccess() {
        // Success proceeds only through destroyListener. Clearing it makes each registered
        // listener fire at most once.
        if (this.manager.destroyListener != null) {
            LoganProxy.w("Shadow-MtNavi-MtNaviManager destroyNaviActivity", 3);
            this.manager.destroyListener.onDestroy(new MtNaviManager$12$1(this));
            this.manager.destroyListener = null;
        }
    }

    @Override
    public void onFail() {
        this.callback.onFail();
    }
}
