/*
 * Keeps a shared static flag in step with one custom broadcast: the "connection_state" extra, read
 * as text, sets it true for CONNECTED and false for CONNECTING, IDLE or DISCONNECTING.
 */
package com.sankuai.meituan.location.collector.provider;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.meituan.android.common.locate.util.LogUtils;

import java.io.Serializable;

public class ConnectivityReceiver extends BroadcastReceiver {
    private static final String connectivityAction = "com.meituan.android.common.locate.provider.ConnectivityReceiver";
    private static final String logPrefix = "ConnectivityReceiver ";
    /**
     * Starts false; any other state string leaves its last value unchanged.
     */
    public static boolean connected = false;

    @Override
    public void onReceive(Context context, Intent intent) {
        if (connectivityAction.equals(intent.getAction())) {
            Serializable state = intent.getSerializableExtra("connection_state");
            // A missing extra becomes an empty string, which matches no case and so leaves the
            // flag as it was.
            String stateS = state == null ? "" : state.toString();
            LogUtils.d(logPrefix + stateS.toString());
            if (stateS.equals("CONNECTING")) {
                // 正在连接
                LogUtils.d(logPrefix + "CONNECTING");
                connected = false;
            } else if (stateS.equals("CONNECTED")) {
                // 已连接
                LogUtils.d(logPrefix + "CONNECTED");
                connected = true;
            } else if (stateS.equals("IDLE")) {
                // 未连接
                int errcode = intent.getIntExtra("err", 0);
                LogUtils.d(logPrefix + "IDLE errorCode: " + errcode);
                connected = false;
            } else if (stateS.equals("DISCONNECTING")) {
                // 正在断开连接
                LogUtils.d(logPrefix + "DISCONNECTING");
                connected = false;
            }
        }
    }

}
