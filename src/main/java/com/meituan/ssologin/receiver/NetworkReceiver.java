/*
 * Reacts to connectivity-change broadcasts by trying to obtain a device id when the shared AppInfo
 * still has none. It initializes the OneId handler and requests an id, and the callback stores
 * whatever arrives. The callback also reports 1.0 for a non-empty id and 0.0 for an empty one. Any
 * exception from the handler is logged rather than thrown.
 */
package com.meituan.ssologin.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.text.TextUtils;

import com.meituan.android.common.unionid.oneid.OneIdHandler;
import com.meituan.android.common.unionid.oneid.cache.IOneIdCallback;
import com.meituan.ssologin.entity.AppInfo;
import com.meituan.ssologin.utils.Utils;
import com.meituan.ssologin.utils.ssocat.SsoCatUtil;

public class NetworkReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(final Context context, Intent intent) {
        // Broadcasts with any other action are ignored.
        if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
            // Retry fetching the device id once the network is available
            if (TextUtils.isEmpty(AppInfo.getInstance().getDeviceId())) {
                try {
                    // Passes the application context rather than the receiver's context.
                    OneIdHandler handler = OneIdHandler.getInstance(context.getApplicationContext());
                    handler.init();
                    handler.getOneId(new IOneIdCallback() {
                        @Override
                        public void call(String oneid) {
                            Utils.logDebug(this, "onReceive  oneId : " + oneid);
                            // The metric records only success or failure: 0.0 for a null or empty
                            // id, 1.0 otherwise.
                            if (TextUtils.isEmpty(oneid)) {
                                SsoCatUtil.reportWithCommonParams("StartGetOneID", 0.0F);
                            } else {
                                SsoCatUtil.reportWithCommonParams("StartGetOneID", 1.0F);
                            }
                            // The id is stored even when it is null or empty.
                            AppInfo.getInstance().setDeviceId(oneid);
                        }
                    });
                } catch (Exception e) {
                    // Exceptions from getInstance, init or getOneId are logged here, so they do
                    // not escape onReceive.
                    Utils.logException(e);
                }
            }
        }
    }
}
