package com.meituan.sankuai.navisdk.shadow;

import com.meituan.sankuai.navisdk.shadow.proxy.LoganProxy;
import com.meituan.sankuai.navisdk.shadow.util.DialogUtil;
import com.meituan.sankuai.navisdk.shadow.util.MtNaviManagerHelper;

/**
 * Second step of transferToNaviMSC. Failure is only logged, and no listener is told.
 */
class MtNaviManager$22$1 implements DialogUtil.EnterNaviCallBack {
    final MtNaviManager$22 outer;

    @Override
    public void onSuccess() {
        // Acceptance is stored before the transfer, so it stays set even if the transfer fails.
        MtNaviManagerHelper.setAcceptPrivacyAgreement();
        this.outer.manager.transferToNaviMSCInternal(this.outer.activity, this.outer.source, this.outer.params, this.outer.tag, this.outer.extras, this.outer.flag);
    }

    MtNaviManager$22$1(MtNaviManager$22 outer) {
        this.outer = outer;
    }

    @Override
    public void onFail() {
        LoganProxy.w("Light-MtNavi-MtNaviManager transferToNaviMSC fail, reason:privacy, engine mode:" + this.outer.params.engineMode, 3);
    }
}
