/*
 * Unregisters a BroadcastReceiver without crashing when the receiver was never registered or was
 * already removed.
 */
package com.meituan.msi.util;

import android.content.BroadcastReceiver;
import android.content.Context;

import com.meituan.msi.log.ApiLog;

public class BroadcastUtils {

    /**
     * 显式关闭广播
     *
     * @param context Activity，MsiContext中，或Application
     * @param receiver 广播
     */
    public static void unregisterReceiverSafely(Context context, BroadcastReceiver receiver) {
        if (context == null) {
            return;
        }
        // Android throws IllegalArgumentException for an unknown receiver. Here it is printed and
        // logged instead, and a null context makes the call a silent no-op.
        try {
            context.unregisterReceiver(receiver);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            ApiLog.logError(Utils.getExceptionMessage("broadcast", e));
        }
    }

}
