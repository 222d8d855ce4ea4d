package com.meituan.sankuai.navisdk.shadow;

import android.app.Activity;

import com.meituan.sankuai.navisdk.shadow.api.ApiClass;
import com.meituan.sankuai.navisdk.shadow.api.IActionResultListener;
import com.meituan.sankuai.navisdk.shadow.proxy.LoganProxy;
import com.meituan.sankuai.navisdk.shadow.util.DialogUtil;
import com.meituan.sankuai.navisdk.shadow.util.MtNaviManagerHelper;

/**
 * Runs once the enter-navi prompt in MtNaviManager$9 has succeeded, and carries on the start-navi
 * sequence from there.
 */
class MtNaviManager$9$1 implements DialogUtil.EnterNaviCallBack {
    final MtNaviManager$9 this$1;

    @Override
    public void onSuccess() {
        // Acceptance is recorded before the second-navi check starts.
        MtNaviManagerHelper.setAcceptPrivacyAgreement();
        MtNaviManager manager = this.this$1.this$0;
        Activity activity = this.this$1.val$activity;
        ApiClass.StartNaviParams params = this.this$1.val$params;
        // endPoint must be non-null here. A node built with the two-argument constructor passes a
        // null name.
        String pointName = params.endPoint.mPointName;
        manager.checkSecondNavi(activity, pointName, params.isSelectRouteToNavi, new MtNaviManager$9$1$1(this));
    }

    @Override
    public void onFail() {
        LoganProxy.w("Shadow-MtNavi-MtNaviManager start navi fail, reason:privacy, engine mode:" + this.this$1.val$params.engineMode, 3);
        IActionResultListener listener = this.this$1.val$listener;
        // The listener is optional. With a null listener the failure is only logged.
        if (listener != null) {
            listener.onFailure("check privacy fail");
        }
    }

    MtNaviManager$9$1(MtNaviManager$9 this$1) {
        this.this$1 = this$1;
    }
}
