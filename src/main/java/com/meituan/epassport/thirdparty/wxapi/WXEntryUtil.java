/*
 * Packages a login code or an SDK login response into a local broadcast with action "weixinlogin"
 * and the extras "code" and "result", for WXLoginReceiver to consume. Both methods send through
 * LocalBroadcastManager, so only receivers registered with it in the same process see the intent.
 */
package com.meituan.epassport.thirdparty.wxapi;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

public class WXEntryUtil {

    /**
     * 发送微信登陆信息到WXLoginReceiver
     *
     * @param context
     * @param code
     */
    public static void sendLoginCode(Context context, String code) {
        // A null or empty code sends nothing, so no receiver hears of this attempt.
        if (TextUtils.isEmpty(code)) {
            return;
        }
        Intent intent = new Intent();
        intent.setAction("weixinlogin");
        intent.putExtra("code", code);
        // Marks the broadcast as successful, the only result WXLoginReceiver acts on.
        intent.putExtra("result", BaseResp.ErrCode.ERR_OK);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /**
     * 对微信的登陆response 进行判断并发送到WXLoginReceiver
     *
     * @param context
     * @param response
     */
    public static void sendLoginResponse(Context context, BaseResp response) {
        // Any errCode other than ERR_OK is dropped without a broadcast.
        if (response.errCode == BaseResp.ErrCode.ERR_OK) {
            Intent intent = new Intent();
            intent.setAction("weixinlogin");
            // Only SendAuth.Resp carries a code; other response types broadcast without a code
            // extra, which the receiver routes to onNoCodeReceived.
            if (response instanceof SendAuth.Resp) {
                String code = ((SendAuth.Resp) response).code;
                intent.putExtra("code", code);
            }
            intent.putExtra("result", response.errCode);
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        }
    }
}
