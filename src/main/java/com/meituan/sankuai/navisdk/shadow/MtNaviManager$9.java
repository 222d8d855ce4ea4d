package com.meituan.sankuai.navisdk.shadow;

import android.app.Activity;

import androidx.fragment.app.Fragment;

import com.meituan.sankuai.navisdk.shadow.api.ApiClass;
import com.meituan.sankuai.navisdk.shadow.api.IActionResultListener;
import com.meituan.sankuai.navisdk.shadow.proxy.LoganProxy;
import com.meituan.sankuai.navisdk.shadow.util.DialogUtil;
import com.meituan.sankuai.navisdk.shadow.util.MtNaviManagerHelper;

/**
 * Holds the caller's arguments so that the nested callbacks can finish starting navigation.
 */
class MtNaviManager$9 implements DialogUtil.EnterNaviCallBack {
    final MtNaviManager this$0;
    final IActionResultListener val$listener;
    final Activity val$activity;
    final ApiClass.StartNaviParams val$params;
    final Fragment val$fragment;
    final int val$requestCode;

    @Override
    public void onSuccess() {
        // The privacy prompt runs only after the location check succeeds, so both checks must pass
        // before navigation starts.
        MtNaviManagerHelper.requestEnterNavi(this.val$activity, new MtNaviManager$9$1(this));
    }

    @Override
    public void onFail() {
        // This message names the location check, which tells a location failure apart from the
        // privacy failure logged in MtNaviManager$9$1.
        LoganProxy.w("Shadow-MtNavi-MtNaviManager start navi fail, reason:locate", 3);
        IActionResultListener listener = this.val$listener;
        // The listener may be null, in which case the failure is only logged.
        if (listener != null) {
            listener.onFailure("check locate permission fail");
        }

    }

    MtNaviManager$9(MtNaviManager this$0, Activity activity, ApiClass.StartNaviParams params, Fragment fragment, IActionResultListener listener, int requestCode) {
        this.this$0 = this$0;
        this.val$activity = activity;
        this.val$params = params;
        this.val$fragment = fragment;
        this.val$listener = listener;
        this.val$requestCode = requestCode;
    }
}
