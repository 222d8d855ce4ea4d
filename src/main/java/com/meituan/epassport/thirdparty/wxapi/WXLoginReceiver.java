/*
 * Turns a "weixinlogin" broadcast into IWXRegisterReceiver calls: a successful result with a
 * non-empty code goes to onCodeReceived, and a successful result without one goes to
 * onNoCodeReceived.
 */
package com.meituan.epassport.thirdparty.wxapi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.tencent.mm.opensdk.modelbase.BaseResp;

public class WXLoginReceiver extends BroadcastReceiver {
    private IWXRegisterReceiver callback;

    @Override
    public void onReceive(Context context, Intent intent) {
        // Intents without a result extra are ignored entirely.
        if (intent.hasExtra("result")) {
            // -2 applies only when the extra is not an int; any result other than ERR_OK produces
            // no callback.
            int resultCode = intent.getIntExtra("result", -2); // 当result不为0时，出现错误
            String code = intent.getStringExtra("code");

            if (resultCode == BaseResp.ErrCode.ERR_OK) {
                // setCallback must have run before a broadcast arrives, since callback is used
                // without a null check.
                if (TextUtils.isEmpty(code)) {
                    callback.onNoCodeReceived();
                } else {
                    callback.onCodeReceived(code);
                }
            }
        }
    }

    public void setCallback(IWXRegisterReceiver callback) {
        this.callback = callback;
    }
}
