package com.meituan.sankuai.navisdk.shadow;

import com.meituan.sankuai.navisdk.shadow.proxy.LoganProxy;
import com.meituan.sankuai.navisdk.shadow.util.DialogUtil;

/**
 * Third step. Once the second-navi check passes, the calculate status is checked before navigation
 * opens.
 */
class MtNaviManager$11$1$1 implements DialogUtil.EnterNaviCallBack {
    final MtNaviManager$11$1 outer;

    MtNaviManager$11$1$1(MtNaviManager$11$1 outer) {
        this.outer = outer;
    }

    @Override
    public void onSuccess() {
        this.outer.outer.manager.checkCalculateStatus(this.outer.outer.activity, this.outer.outer.params.isSelectRouteToNavi, new MtNaviManager$11$1$1$1(this));
    }

    @Override
    public void onFail() {
        // A failure here ends the chain, and resultListener is told at most once.
        LoganProxy.w("Shadow-MtNavi-MtNaviManager start navi fail, reason:second navi", 3);
        if (this.outer.outer.resultListener != null) {
            this.outer.outer.resultListener.onFailure("check second navi fail");
        }
    }
}
