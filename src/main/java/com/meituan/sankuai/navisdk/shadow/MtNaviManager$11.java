package com.meituan.sankuai.navisdk.shadow;

import android.app.Activity;

import com.meituan.sankuai.navisdk.shadow.api.ApiClass;
import com.meituan.sankuai.navisdk.shadow.api.IActionResultListener;
import com.meituan.sankuai.navisdk.shadow.proxy.LoganProxy;
import com.meituan.sankuai.navisdk.shadow.util.DialogUtil;
import com.meituan.sankuai.navisdk.shadow.util.MtNaviManagerHelper;

/**
 * First step, following the locate-permission check. The order is locate, privacy, second navi,
 * calculate status, then a version-dependent open. Any failure stops the chain and is reported
 * once to resultListener, if one is set.
 */
class MtNaviManager$11 implements DialogUtil.EnterNaviCallBack {
    final MtNaviManager manager;
    final Activity activity;
    final ApiClass.StartNaviParams params;
    final IActionResultListener resultListener;

    MtNaviManager$11(MtNaviManager manager, Activity activity, ApiClass.StartNaviParams startNaviParams, IActionResultListener iActionResultListener) {
        this.manager = manager;
        this.activity = activity;
        this.params = startNaviParams;
        this.resultListener = iActionResultListener;
    }

    @Override
    public void onSuccess() {
        MtNaviManagerHelper.requestEnterNavi(this.activity, new MtNaviManager$11$1(this));
    }

    @Override
    public void onFail() {
        LoganProxy.w("Shadow-MtNavi-MtNaviManager start navi fail, reason:locate", 3);
        if (this.resultListener != null) {
            this.resultListener.onFailure("check locate permission fail");
        }
    }
}
