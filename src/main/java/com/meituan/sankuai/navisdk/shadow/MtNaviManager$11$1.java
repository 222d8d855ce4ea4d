package com.meituan.sankuai.navisdk.shadow;

import com.meituan.sankuai.navisdk.shadow.proxy.LoganProxy;
import com.meituan.sankuai.navisdk.shadow.util.DialogUtil;
import com.meituan.sankuai.navisdk.shadow.util.MtNaviManagerHelper;

/**
 * Second step, which handles the result of the privacy check from requestEnterNavi.
 */
class MtNaviManager$11$1 implements DialogUtil.EnterNaviCallBack {
    final MtNaviManager$11 outer;

    MtNaviManager$11$1(MtNaviManager$11 outer) {
        this.outer = outer;
    }

    @Override
    public void onSuccess() {
        // Acceptance is stored before the later checks, so it stays set even if they fail.
        MtNaviManagerHelper.setAcceptPrivacyAgreement();
        // params.endPoint must be non-null here.
        this.outer.manager.checkSecondNavi(this.outer.activity, this.outer.params.endPoint.mPointName, this.outer.params.isSelectRouteToNavi, new MtNaviManager$11$1$1(this));
    }

    @Override
    public void onFail() {
        LoganProxy.w("Shadow-MtNavi-MtNaviManager start navi fail, reason:privacy, engine mode:" + this.outer.params.engineMode, 3);
        if (this.outer.resultListener != null) {
            this.outer.resultListener.onFailure("check privacy fail");
        }
    }
}
