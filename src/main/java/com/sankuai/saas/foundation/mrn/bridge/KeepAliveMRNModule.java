/*
 * Bridges foreground-duration statistics and battery-optimization settings to JavaScript under the
 * name keepalive. The duration queries read values kept in WeaklyConfigService under
 * duration_statistics_yesterday and duration_statistics_detail and filter them here. The
 * battery-optimization methods act only on API 23 (M) and above; on older releases they resolve at
 * once, with true for the status query. Those methods run short RxJava chains: doOnError rejects
 * with code "-1", doOnCompleted or doOnNext resolves, and the empty subscribe actions absorb the
 * error after it has been reported.
 */
package com.sankuai.saas.foundation.mrn.bridge;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.PowerManager;
import android.provider.Settings;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.module.annotations.ReactModule;
import com.meituan.android.time.SntpClock;
import com.sankuai.saas.common.util.DateUtils;
import com.sankuai.saas.common.util.SaContext;
import com.sankuai.saas.foundation.log.monitor.model.DurationData;
import com.sankuai.saas.foundation.storage.WeaklyConfigService;
import com.sankuai.saas.framework.BundlePlatform;
import com.sankuai.saas.framework.utils.Preconditions;

import java.util.List;

import rx.Observable;
import rx.functions.Actions;

/**
 * 保活Module
 */
@ReactModule(name = KeepAliveMRNModule.MODULE_NAME)
public class KeepAliveMRNModule extends ReactContextBaseJavaModule {
    static final String MODULE_NAME = "keepalive";

    public KeepAliveMRNModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return MODULE_NAME;
    }

    /**
     * 查询昨天前台时间
     */
    @ReactMethod
    public void getYesterdayDuration(Promise promise) {
        // The stored record is reported only when its date string equals yesterday, computed from
        // SntpClock in yyyy-MM-dd form. A missing record and a record for another day both resolve
        // 0.
        DurationData durationData = BundlePlatform.getService(WeaklyConfigService.class).getObject("duration_statistics_yesterday", DurationData.class);
        if (durationData != null) {
            String yesterdayDateString = DateUtils.getYesterdayString(SntpClock.currentTimeMillis(), "yyyy-MM-dd");
            if (yesterdayDateString.equals(durationData.date)) {
                promise.resolve(Double.valueOf(durationData.duration));
            }
          else {
                promise.resolve(0);
            }
        }else {
            promise.resolve(0);
        }
    }

    /**
     * 查询某时间区间内，是否记录了前台运行时间
     */
    @ReactMethod
    public void getDurationTimestamps(ReadableMap options, Promise promise) {
        try {
            // JavaScript numbers arrive as doubles and are truncated to long before the
            // comparisons.
            final long startTimestamp = (long) options.getDouble("startTimestamp");
            final long endTimestamp = (long) options.getDouble("endTimestamp");
            // The stored list is read with the raw List type; a missing list resolves an empty
            // array rather than rejecting.
            List<Long> resultTimestamps = BundlePlatform.getService(WeaklyConfigService.class).getObject("duration_statistics_detail", List.class);
            final WritableArray result = Arguments.createArray();
            if (resultTimestamps == null) {
                promise.resolve(result);
                return;
            }
            for (Long timestamp : resultTimestamps) {
                // Both bounds are inclusive and null entries are skipped. With start 100 and end
                // 200, entries 100 and 200 are kept and 201 is dropped. Matches are pushed as
                // doubles in stored order.
                if (timestamp != null && timestamp >= startTimestamp && timestamp <= endTimestamp) {
                    result.pushDouble(timestamp);
                }
            }
            promise.resolve(result);
        }catch (Exception e){
            // Any exception, such as one from reading the options or the stored list, becomes a
            // rejection with code ERROR and its message.
            promise.reject("ERROR", "Failed to get duration timestamps: " + e.getMessage());
        }
    }

    /**
     * 跳转忽略电池优化设置页
     */
    @ReactMethod
    public void jumpToIgnoringBatteryOptimizations(final Promise promise) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Observable.fromCallable(Intent::new)
                    .doOnNext(intent -> {
                        intent.setAction(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS);
                    })
                    .doOnNext(intent -> {
                        // Without a current Activity the application context is used, and Android
                        // requires FLAG_ACTIVITY_NEW_TASK to start an activity from a context that
                        // is not an Activity.
                        Context context = getCurrentActivity() == null ? SaContext.getContext() : getCurrentActivity();
                        if (!(context instanceof Activity)) {
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        }
                        // If starting fails, for example because no activity handles the action,
                        // the error reaches doOnError. Otherwise fromCallable completes after its
                        // single item and doOnCompleted resolves null.
                        context.startActivity(intent);
                    })
                    .doOnError(err -> {
                        //跳转失败
                        promise.reject("-1", err.getMessage());
                    })
                    .doOnCompleted(() -> {
                        //跳转成功
                        promise.resolve(null);
                    })
                    .subscribe(Actions.empty(), Actions.empty());
        }else {
            promise.resolve(null);
        }
    }

    /**
     * 判断是否忽略电池优化
     */
    @ReactMethod
    public void isIgnoringBatteryOptimizations(final ReadableMap options, final Promise promise) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // The PowerManager is fetched inside the chain, so a failed lookup is rejected through
            // doOnError with the check's message.
            Observable.fromCallable(() -> (PowerManager) SaContext.getContext().getSystemService(Context.POWER_SERVICE))
                    .doOnNext(powerManager -> Preconditions.requireNonNullWithMessage(powerManager, "电源服务获取失败"))
                    .map(powerManager -> powerManager.isIgnoringBatteryOptimizations(options.hasKey("packageName") ? options.getString("packageName") : SaContext.getContext().getPackageName()))
                    .doOnNext(promise::resolve)
                    .doOnError(err -> {
                        promise.reject("-1", err.getMessage());
                    })
                    .subscribe(Actions.empty(), Actions.empty());
        } else {
            //直接忽略电池优化
            promise.resolve(true);
        }
    }

    /**
     * 申请忽略电池优化
     */
    @ReactMethod
    public void requestIgnoringBatteryOptimizations(final ReadableMap options, final Promise promise) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Observable.fromCallable(Intent::new)
                    .doOnNext(intent -> {
                        intent.setAction(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
                    })
                    .doOnNext(intent -> {
                        // The request action needs a package: URI naming the app to exempt, taken
                        // from packageName or from the app's own package.
                        intent.setData(Uri.parse("package:" + (options.hasKey("packageName") ? options.getString("packageName") : SaContext.getContext().getPackageName())));
                    })
                    .doOnNext(intent -> {
                        Context context = getCurrentActivity() == null ? SaContext.getContext() : getCurrentActivity();
                        if (!(context instanceof Activity)) {
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        }
                        // Same context and flag rule as jumpToIgnoringBatteryOptimizations.
                        // Resolving null only means the system screen was launched, not that the
                        // exemption was granted.
                        context.startActivity(intent);
                    })
                    .doOnError(err -> {
                        //跳转失败
                        promise.reject("-1", err.getMessage());
                    })
                    .doOnCompleted(() -> {
                        //跳转成功
                        promise.resolve(null);
                    })
                    .subscribe(Actions.empty(), Actions.empty());
        } else {
            promise.resolve(null);
        }
    }
}
