package com.meituan.sankuai.navisdk.shadow;

import com.meituan.sankuai.navisdk.shadow.proxy.LoganProxy;
import com.meituan.sankuai.navisdk.shadow.util.DialogUtil;

/**
 * Third step of the for-result chain. Once the second-navi check passes, the calculate status is
 * checked.
 */
class MtNaviManager$9$1$1 implements DialogUtil.EnterNaviCallBack {
    final MtNaviManager$9$1 outer;

    MtNaviManager$9$1$1(MtNaviManager$9$1 outer) {
        this.outer = outer;
    }

    @Override
    public void onSuccess() {
        this.outer.outer.manager.checkCalculateStatus(this.outer.outer.activity, this.outer.outer.params.isSelectRouteToNavi, new MtNaviManager$9$1$1$1(this));
    }

    @Override
    public void onFail() {
        // A failure here ends the chain, and listener is told at most once.
        LoganProxy.w("Shadow-MtNavi-MtNaviManager start navi fail, reason:second navi", 3);
        if (this.outer.outer.listener != null) {
            this.outer.outer.listener.onFailure("check second navi fail");
        }
    }
}
