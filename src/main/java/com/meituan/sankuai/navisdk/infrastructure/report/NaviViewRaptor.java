/*
 * Measures, over one page session, how much of the elapsed time the page spent in the foreground
 * and how much with the screen on, and logs both ratios with permille values. resetStats starts
 * the session clock. markForegroundStart and markForegroundEnd add closed foreground intervals to
 * one list, and the screen broadcast receiver, through markScreenOff and markScreenOn, adds
 * screen-off intervals to another. report closes any open interval and computes each ratio against
 * the time since the last reset. The fields are plain, with no locking.
 */
package com.meituan.sankuai.navisdk.infrastructure.report;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.annotation.NonNull;

import com.meituan.sankuai.navisdk.infrastructure.log.statistic.Statistic;
import com.meituan.sankuai.navisdk.utils.ListUtils;
import com.meituan.sankuai.navisdk.utils.NaviLog;
import com.meituan.sankuai.navisdk.utils.TypeUtil;

import java.util.ArrayList;
import java.util.List;

public class NaviViewRaptor {
    private static final String TAG = NaviViewRaptor.class.getSimpleName();
    private final List<Long> foregroundDurations = new ArrayList<>();
    private long startTime;
    /**
     * Long.MAX_VALUE means no interval is open. Ending an interval from this value gives a
     * negative duration, which is skipped.
     */
    private long foregroundStart = Long.MAX_VALUE;
    /**
     * Holds screen-off intervals: markScreenOn adds the time elapsed since the screen went off.
     */
    private final List<Long> screenOnDurations = new ArrayList<>();
    private long screenOffStart = Long.MAX_VALUE;
    @NonNull
    private final BroadcastReceiver screenReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                return;
            }
            String action = intent.getAction();
            if (action == null) {
                return;
            }
            if (action.equals(Intent.ACTION_SCREEN_ON)) {
                markScreenOn();
            } else if (action.equals(Intent.ACTION_SCREEN_OFF)) {
                markScreenOff();
            }
        }
    };

    /**
     * 页面亮屏时间占页面总使用时间的比例
     */
    private void reportScreenOnRatio() {
        // Closes an off interval that is still open at report time, so it is counted.
        markScreenOn();
        long totalTime = System.currentTimeMillis() - startTime;
        long offScreenDuration = 0L;
        for (int i = 0; i < ListUtils.listSize(screenOnDurations); i++) {
            Long offScreen = ListUtils.getListElement(screenOnDurations, i);
            if (offScreen != null) {
                offScreenDuration += offScreen.longValue();
            }
        }
        // Example: 600000 ms total with 150000 ms off gives 0.75, sent as 750. A zero total makes
        // the float division give NaN or infinity rather than throw. resetStats clears these
        // entries, so only off time since the last reset counts.
        float offScreenPercent = 1f - (float) offScreenDuration / (float) totalTime;
        if (NaviLog.isLogEnabled()) {
            NaviLog.debugLog("亮屏使用率:" + offScreenPercent);
        }

        Statistic.ofString("mt_navi_navi_view_screen_on", "screenOnPercent:"  + offScreenPercent + " changeRaptorDigit:" + toPermille(offScreenPercent))
                .logWithLevel("mtnavi_" + TAG, 2);
    }

    /**
     * 页面前台使用时间占页面总使用时间的比例
     */
    private void reportForegroundRatio() {
        markForegroundEnd();
        // startTime is 0 until resetStats runs, so reporting before a reset measures against the
        // epoch. Example: 450000 ms in the foreground out of 600000 ms total gives 0.75, logged as
        // 750.
        long totalTime = System.currentTimeMillis() - startTime;
        long foregroundDuration = 0L;
        for (int i = 0; i < ListUtils.listSize(foregroundDurations); i++) {
            Long fg = ListUtils.getListElement(foregroundDurations, i);
            if (fg != null) {
                foregroundDuration += fg.longValue();
            }
        }
        float foregroundPercent = (float) foregroundDuration / (float) totalTime;
        if (NaviLog.isLogEnabled()) {
            NaviLog.debugLog("前台使用率:" + foregroundPercent);
        }

        Statistic.ofString("mt_navi_navi_view_foreground", "foregroundPercent:"  + foregroundPercent + " changeRaptorDigit:" + toPermille(foregroundPercent))
                .logWithLevel("mtnavi_" + TAG, 2);
    }

    public void registerScreenReceiver(Context context) {
        ContextWrapper naviView = TypeUtil.castOrNull(context, ContextWrapper.class);
        if (naviView == null) {
            return;
        }
        // The one receiver is registered twice, once per action, each time with its own filter.
        naviView.registerReceiver(screenReceiver, new IntentFilter(Intent.ACTION_SCREEN_ON));
        naviView.registerReceiver(screenReceiver, new IntentFilter(Intent.ACTION_SCREEN_OFF));
    }

    public void unregisterScreenReceiver(Context context) {
        // Only an Activity context is unregistered; any other context returns without
        // unregistering.
        Activity naviViewActivity = TypeUtil.castOrNull(context, Activity.class);
        if (naviViewActivity == null) {
            return;
        }
        naviViewActivity.unregisterReceiver(screenReceiver);
    }

    public void markScreenOn() {
        // With no open off interval, the difference is negative and nothing is added.
        long duration = System.currentTimeMillis() - screenOffStart;
        if (duration > 0L) {
            screenOnDurations.add(duration);
        }
        screenOffStart = Long.MAX_VALUE;
    }

    public void markScreenOff() {
        screenOffStart = System.currentTimeMillis();
    }

    public void markForegroundStart() {
        foregroundStart = System.currentTimeMillis();
    }

    public void markForegroundEnd() {
        // Same rule as markScreenOn: an end without a matching start adds nothing.
        long duration = System.currentTimeMillis() - foregroundStart;
        if (duration > 0L) {
            foregroundDurations.add(duration);
        }
        foregroundStart = Long.MAX_VALUE;
    }

    public void resetStats() {
        foregroundDurations.clear();
        screenOnDurations.clear();
        // Restarts the total-time baseline; screen-off entries are cleared too.
        startTime = System.currentTimeMillis();
        // Each reset also triggers NaviCallbackRaptor's route-track report.
        NaviCallbackRaptor.reportCurrentRouteTrack();
    }

    public void report(boolean isActiveFinish) {
        // Each ratio reads the clock separately and first closes its own open interval.
        reportForegroundRatio();
        reportScreenOnRatio();
    }

    /**
     * 换算成千分比
     */
    private float toPermille(float ratio) {
        // Example: 0.75 becomes 750.
        return ratio * 1000f;
    }
}
