/*
 * Listens for clock and time-zone change broadcasts and forwards them to
 * AppClock.notifyTimeChanged, which clears the offset and may resync once AppClock is initialized.
 */
package com.meituan.banma.matrix.wifi.time;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import com.meituan.banma.base.common.log.LogUtils;

public class TimeChangeReceiver extends BroadcastReceiver {

    public static final String TAG = "TimeChangeReceiver";
    public static final String ACTION_TIMEZONE_CHANGED = "android.intent.action.TIMEZONE_CHANGED";
    public static final String ACTION_TIME_SET = "android.intent.action.TIME_SET";
    /*
     * android 时间修改时会接收到多个广播，这边做下防抖，
     * 距上次响应超过500毫秒才做响应
     */
    public static long lastChangeTime= 0;


    public TimeChangeReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        LogUtils.logDebug(TAG, "******On time change*****");
        if (ACTION_TIMEZONE_CHANGED.equals(intent.getAction())
                || ACTION_TIME_SET.equals(intent.getAction())) {
            // Skips an event within 500 ms of the last handled one: with the last at 10,000, an
            // event at 10,300 is ignored and one at 10,600 is handled. A lastChangeTime above the
            // current ticks is treated as stale, and that event is handled.
            if(SystemClock.elapsedRealtime()-lastChangeTime<=500 && lastChangeTime <= SystemClock.elapsedRealtime()){
                LogUtils.logError(TAG,"******Last change is less than 0.5s ignore this change*****");
                return;
            }
            lastChangeTime = SystemClock.elapsedRealtime();
            AppClock.notifyTimeChanged();
        }
    }
}
