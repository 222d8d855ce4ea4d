/*
 * Tracks Android Doze state, both deep idle and light idle, and publishes it to the rest of the
 * module. The singleton reads both flags once on creation; after register, system broadcasts keep
 * them updated. Each change is posted as a KeepAliveIdleMsg on scheduler 2 and reported through
 * CodeLogger. Light idle has no public API, so it is read through reflection on PowerManager and
 * falls back to false when that lookup fails. ResidentService reads isFuzzyIdle to pick its
 * notification text.
 */
package com.sankuai.saas.foundation.keepalive.manager;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.PowerManager;
import android.text.TextUtils;

import com.sankuai.saas.common.util.SaContext;
import com.sankuai.saas.common.util.log.CodeLogger;
import com.sankuai.saas.common.util.log.SaLogger;
import com.sankuai.saas.common.util.scheduler.HandlerSchedulers;
import com.sankuai.saas.foundation.keepalive.message.KeepAliveIdleMsg;

import java.lang.reflect.Method;

import org.greenrobot.eventbus.EventBus;

public class IdleManager {

    // 该广播是隐藏的，无法通过PowerManager显式获得
    private static final String ACTION_LIGHT_DEVICE_IDLE_MODE_CHANGED = "android.os.action.LIGHT_DEVICE_IDLE_MODE_CHANGED";
    private PowerManager powerManager;
    private final EventBus eventBus = EventBus.getDefault();
    /**
     * Prevents registering or unregistering the receiver twice.
     */
    private volatile boolean hasRegister = false;
    /**
     * Null if the reflection in init failed; readLightIdle then always returns false.
     */
    private Method methodIsLightMode;

    /**
     * Called from the constructor; each lookup is skipped if its field is already set.
     */
    private void init() {
        if (powerManager == null) {
            powerManager = (PowerManager) SaContext.getContext().getSystemService(Context.POWER_SERVICE);
        }
        if (methodIsLightMode == null) {
            try {
                @SuppressLint("PrivateApi")
                Class<?> mPowerClass = Class.forName("android.os.PowerManager");
                // The hidden method is found by name; any failure is only logged.
                methodIsLightMode = mPowerClass.getDeclaredMethod("isLightDeviceIdleMode");
            } catch (Exception e) {
                SaLogger.errorWithThrowable("IdleManager", "init exception", e);
            }
        }
    }

    private final BroadcastReceiver idleReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Each action refreshes only its own flag and leaves the other at its last read value.
            if (TextUtils.equals(action, ACTION_LIGHT_DEVICE_IDLE_MODE_CHANGED)) {
                onLightIdleModeChanged();
            } else if (TextUtils.equals(action, PowerManager.ACTION_DEVICE_IDLE_MODE_CHANGED)) {
                onIdleModeChanged();
            }
        }
    };

    /**
     * Written by the receiver on the main thread and read by callers on other threads, hence
     * volatile.
     */
    private volatile boolean lightIdle;
    private volatile boolean idle;

    private void onIdleModeChanged() {
        idle = readIdle();
        notifyMessage();
        report("idleChanged");
    }

    private void onLightIdleModeChanged() {
        lightIdle = readLightIdle();
        notifyMessage();
        report("lightIdleChanged");
    }

    private boolean readIdle() {
        // Doze and isDeviceIdleMode exist only from API 23, so older devices always report not
        // idle.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (powerManager != null) {
                try {
                    return powerManager.isDeviceIdleMode();
                } catch (Exception e) {
                    SaLogger.errorWithThrowable("IdleManager", "readIdle exception", e);
                }
            }
        }
        return false;
    }

    private boolean readLightIdle() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (powerManager != null && methodIsLightMode != null) {
                try {
                    // A null result would fail to unbox inside the try, so it also yields false.
                    return (Boolean) methodIsLightMode.invoke(powerManager);
                } catch (Exception e) {
                    SaLogger.errorWithThrowable("IdleManager", "readLightIdle exception", e);
                }
            }
        }
        return false;
    }

    private void report(String event) {
        CodeLogger.obtainMessage().setScene("keepalive")
                .setModule("deviceIdle")
                .setEvent(event)
                .setTitle("【保活模块】 设备闲置状态变化: deviceIdle = " + idle + " , lightIdle = " + lightIdle)
                .setLevel(0)
                .setType(0)
                .putValue("lightIdle", lightIdle)
                .putValue("idle", idle)
                .report();
    }

    public void register() {
        // Both idle broadcasts need API 23, so older devices never register and keep the values
        // read at construction.
        if (!hasRegister && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            IntentFilter filter = new IntentFilter();
            filter.addAction(PowerManager.ACTION_DEVICE_IDLE_MODE_CHANGED);
            filter.addAction(ACTION_LIGHT_DEVICE_IDLE_MODE_CHANGED);
            SaContext.getContext().registerReceiver(idleReceiver, filter);
            hasRegister = true;
        }
    }

    public void unregister() {
        if (hasRegister) {
            SaContext.getContext().unregisterReceiver(idleReceiver);
            hasRegister = false;
        }
    }

    /**
     * The constructor posts the initial state at once, so subscribers registered by the time
     * scheduler 2 runs it get a first message before any broadcast.
     */
    private IdleManager() {
        init();
        // 初始化时获取一次状态
        lightIdle = readLightIdle();
        idle = readIdle();
        // 发布消息
        notifyMessage();
    }

    private static class InnerHolder {
        private static final IdleManager INSTANCE = new IdleManager();
    }

    public static IdleManager getInstance() {
        return InnerHolder.INSTANCE;
    }

    private void notifyMessage() {
        // The lambda reads both fields when it runs, not when it is posted, so two quick changes
        // can deliver the same values twice.
        HandlerSchedulers.getInstance().post(2, () -> eventBus.post(new KeepAliveIdleMsg(lightIdle, idle)));
    }

    /**
     * @return true: 处于轻度或深度闲置状态 ; false: 清醒状态
     */
    public boolean isFuzzyIdle() {
        // Example: lightIdle true and idle false gives true; only both false counts as awake.
        return lightIdle || idle;
    }

    public boolean isIdle() {
        return idle;
    }

    public boolean isLightIdle() {
        return lightIdle;
    }
}
