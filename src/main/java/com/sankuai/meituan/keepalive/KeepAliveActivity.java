package com.sankuai.meituan.keepalive;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Keep;
import android.support.v4.content.LocalBroadcastManager;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.Window;
import android.view.WindowManager;

@Keep
public class KeepAliveActivity extends Activity {

    /**
     * 5 * 60 * 1000 = 300000 ms, which is five minutes.
     */
    private static final long MIN_START_LOCK_TIME_INTERVAL = 5 * 60 * 1000L;
    private static final String FINISH_ACTION = "com.sankuai.meituan.ACTION_EXIT_KEEP_ALIVE_ACTIVITY";

    private LocalBroadcastManager mBroadcastManager;

    protected BroadcastReceiver mExitBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            KeepAliveUtils.logMessage("onReceive ACTION_EXIT_KEEP_ALIVE_ACTIVITY");
            finish();
        }
    };

    public static void start(final Context context) {
        if (context == null) {
            return;
        }
        // The component is built from the caller's package name, so it only resolves inside this
        // app's package.
        final ComponentName keepAliveCN = new ComponentName(context.getPackageName(), KeepAliveActivity.class.getName());

        final Intent intent = new Intent();
        intent.setComponent(keepAliveCN);
        // NEW_TASK is needed because the context may be a receiver or application context rather
        // than an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        try {
            context.startActivity(intent);
        } catch (Exception e) {
            final PackageManager packageManager = context.getPackageManager();
            // An enableState of -1 in the log means no PackageManager was available.
            int enableState = packageManager == null ? -1 : packageManager.getComponentEnabledSetting(keepAliveCN);
            KeepAliveUtils.logMessage("start KeepAliveActivity error:" + e.toString()
                    + " enableState:" + enableState
                    + " pkg:" + context.getPackageName());

            // 这里尝试主动重置Activity的启用状态
            if (packageManager != null) {
                // Re-enabling with DONT_KILL_APP keeps the current process alive. The start below
                // is the only retry.
                packageManager.setComponentEnabledSetting(keepAliveCN, PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
            }
            try {
                // 再尝试一次，防止enable属性后可以打开了
                context.startActivity(intent);
                KeepAliveUtils.logMessage("start KeepAliveActivity success again");
            } catch (Exception e2) {
                KeepAliveUtils.logMessage("start KeepAliveActivity fail again");
            }
        }
    }

    /**
     * Returns the receiver so the caller can unregister it later. Registration errors are
     * swallowed, so the returned receiver may not actually be registered.
     */
    public static ScreenBroadcastReceiver registerScreenBroadcastReceiver(final Context context) {
        KeepAliveUtils.logMessage("registerScreenBroadcastReceiver");
        final ScreenBroadcastReceiver broadcastReceiver = new ScreenBroadcastReceiver();
        final IntentFilter screenActionIntentFilter = new IntentFilter();
        screenActionIntentFilter.addAction(Intent.ACTION_SCREEN_OFF);
        screenActionIntentFilter.addAction(Intent.ACTION_SCREEN_ON);
        screenActionIntentFilter.addAction(Intent.ACTION_USER_PRESENT);
        safeRegisterBroadcastReceiver(context, broadcastReceiver, screenActionIntentFilter);
        return broadcastReceiver;
    }


    public static class ScreenBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            final String action = intent.getAction();
            KeepAliveUtils.logMessage("onReceive :" + action);
            switch (action) {
                case Intent.ACTION_USER_PRESENT:
                    // 解锁后关闭保活界面
                    startFinish(context);
                    break;

                // 关屏时打开保活界面
                case Intent.ACTION_SCREEN_OFF:
                    start(context);
                    break;

                // 亮屏后关闭保活界面
                case Intent.ACTION_SCREEN_ON:
                    startFinish(context);
                    break;
            }
        }
    }

    public static void safeRegisterBroadcastReceiver(final Context context, BroadcastReceiver receiver, final IntentFilter intentFilter) {
        try {
            // Registered on the application context so it is not tied to any activity's lifetime.
            // Exceptions are dropped.
            context.getApplicationContext().registerReceiver(receiver, intentFilter);
        } catch (Exception e) {
        }
    }

    public static void safeUnRegisterBroadcastReceiver(final Context context, BroadcastReceiver receiver) {
        try {
            // Unregistering a receiver that was never registered throws IllegalArgumentException,
            // which is swallowed here.
            context.getApplicationContext().unregisterReceiver(receiver);
        } catch (Exception e) {
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Window window = getWindow();
        // The window sits at the top-left corner with 0×0 size, so nothing visible covers the
        // screen.
        window.setGravity(Gravity.LEFT | Gravity.TOP);
        final WindowManager.LayoutParams wl = window.getAttributes();
        wl.x = 0;
        wl.y = 0;
        wl.height = 0;
        wl.width = 0;
        window.setAttributes(wl);

        try {
            mBroadcastManager = LocalBroadcastManager.getInstance(this);
            // If the finish receiver cannot be registered, the activity closes at once, because
            // startFinish could never reach it.
            mBroadcastManager.registerReceiver(mExitBroadcastReceiver, new IntentFilter(FINISH_ACTION));
        } catch (Exception exception) {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            // mBroadcastManager is null if onCreate failed before getInstance. The resulting
            // exception is swallowed.
            mBroadcastManager.unregisterReceiver(mExitBroadcastReceiver);
        } catch (Exception exception) {
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The first touch-down closes the activity. Returning false means no event is delivered to
        // views.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            finish();
        }
        return false;
    }

    public static void startFinish(final Context context) {
        try {
            LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(context);
            Intent intent = new Intent(FINISH_ACTION);
            broadcastManager.sendBroadcast(intent);
        } catch (Exception exception) {
            KeepAliveUtils.logError(exception);
        }
    }

    @Override
    public void finish() {
        // Skips a second finish and any finish after destruction. isDestroyed exists only from API
        // 17.
        if (!isFinishing() && (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1 || !isDestroyed())) {
            super.finish();
        }
    }
}
