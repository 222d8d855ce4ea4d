/*
 * Exposes device capabilities to React Native JavaScript as the "device" native module: location
 * and notification permission checks and requests, system settings pages, keyboard and focus
 * control, physical key queries, fullscreen switching and a few app-level actions. Key listening
 * keeps state: startListenKeyEvent stores a KeyBoardMonitor under its JS key in a per-activity map
 * inside globalCallbacks and attaches keyDownListener to the activity. The listener forwards
 * matching key codes to JS as device events named by each monitor's key, and stopListenKeyEvent
 * removes entries and detaches the listener once an activity has none left. Every access to
 * globalCallbacks is synchronized on keyDownListener. Location requests chain Rx observables
 * through requestPermission and, from Android Q, the background request, turning failures into a
 * settings dialog plus a false result.
 */
package com.sankuai.saas.foundation.mrn.bridge;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Pair;
import android.util.SparseArray;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.core.app.NotificationManagerCompat;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.module.annotations.ReactModule;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.meituan.android.privacy.interfaces.IPermissionGuard;
import com.meituan.android.privacy.interfaces.Privacy;
import com.sankuai.saas.common.util.NetWorkUtils;
import com.sankuai.saas.common.util.SaContext;
import com.sankuai.saas.common.util.Utils;
import com.sankuai.saas.common.util.collection.CollectionUtils;
import com.sankuai.saas.common.util.log.SaLogger;
import com.sankuai.saas.common.util.ui.ActivityUtils;
import com.sankuai.saas.common.util.ui.DialogUtils;
import com.sankuai.saas.common.util.ui.SimpleOnKeyEventListener;
import com.sankuai.saas.foundation.appevent.AppEventService;
import com.sankuai.saas.foundation.appevent.callback.IOnKeyEventActivity;
import com.sankuai.saas.foundation.appevent.callback.OnKeyEventListener;
import com.sankuai.saas.foundation.log.CodeLogService;
import com.sankuai.saas.foundation.mrn.MRNService;
import com.sankuai.saas.foundation.mrn.util.SafeReadableMap;
import com.sankuai.saas.framework.BundlePlatform;
import com.sankuai.saas.framework.utils.Preconditions;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import rx.Emitter;
import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Actions;

/**
 * JavaScript reaches the bridge methods below through the name in MODULE_NAME.
 */
@ReactModule(name = DeviceMRNModule.MODULE_NAME)
public class DeviceMRNModule extends ReactContextBaseJavaModule {

    public static final String MODULE_NAME = "device";
    /**
     * One listener instance is shared by every activity that has monitors, and it is also the lock
     * for globalCallbacks, so its synchronized methods and the synchronized blocks elsewhere
     * exclude each other. onKeyDown and onKeyUp return true only when a monitor of that activity
     * watches the key code, so unwatched keys are left to the activity.
     */
    private final OnKeyEventListener keyDownListener = new SimpleOnKeyEventListener() {
        // getActivityCallbacks creates and stores an empty map for an activity with none, so this
        // check returns false for it but leaves an empty entry behind.
        private boolean shouldHandle(Activity activity, int keyCode) {
            Map<String, KeyBoardMonitor> monitors = getActivityCallbacks(activity);
            if (monitors.size() == 0) {
                return false;
            }
            for (KeyBoardMonitor monitor : monitors.values()) {
                if (monitor.keyCodes.contains(keyCode)) {
                    return true;
                }
            }
            return false;
        }

        @Override
        public synchronized void onKeyClick(Activity activity, int keyCode, KeyEvent event) {
            Map<String, KeyBoardMonitor> monitors = getActivityCallbacks(activity);
            Map<String, Object> params = new HashMap<>();
            params.put("keyCode", keyCode);
            params.put("keyEvent", "onKeyClick");
            for (KeyBoardMonitor monitor : monitors.values()) {
                if (monitor.keyCodes.contains(keyCode)) {
                    getReactApplicationContext()
                            .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                            .emit(monitor.key, Arguments.makeNativeMap(params));
                }
            }
        }

        @Override
        public synchronized boolean onKeyDown(Activity activity, int keyCode, KeyEvent event) {
            // The same true result both gates the emission and tells the activity the key down was
            // consumed.
            boolean ret = shouldHandle(activity, keyCode);
            if (ret) {
                Map<String, KeyBoardMonitor> monitors = getActivityCallbacks(activity);
                Map<String, Object> params = new HashMap<>();
                params.put("keyCode", keyCode);
                params.put("keyEvent", "onKeyDown");
                for (KeyBoardMonitor monitor : monitors.values()) {
                    if (monitor.keyCodes.contains(keyCode)) {
                        getReactApplicationContext()
                                .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                                .emit(monitor.key, Arguments.makeNativeMap(params));
                    }
                }
            }
            return ret;
        }

        @Override
        public synchronized boolean onKeyUp(Activity activity, int keyCode, KeyEvent event) {
            // Same flow as onKeyDown, with keyEvent set to "onKeyUp" in the payload.
            boolean ret = shouldHandle(activity, keyCode);
            if (ret) {
                Map<String, KeyBoardMonitor> monitors = getActivityCallbacks(activity);
                Map<String, Object> params = new HashMap<>();
                params.put("keyCode", keyCode);
                params.put("keyEvent", "onKeyUp");
                for (KeyBoardMonitor monitor : monitors.values()) {
                    if (monitor.keyCodes.contains(keyCode)) {
                        getReactApplicationContext()
                                .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                                .emit(monitor.key, Arguments.makeNativeMap(params));
                    }
                }
            }
            return ret;
        }
    };
    /**
     * Keys are activity.hashCode() values and each value maps a JS key string to its monitor.
     * Guarded by the keyDownListener lock; an entry is dropped only when stopListenKeyEvent
     * removes that activity's last key.
     */
    private final SparseArray<Map<String, KeyBoardMonitor>> globalCallbacks = new SparseArray<>();

    public DeviceMRNModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return MODULE_NAME;
    }

    @NonNull
    private Map<String, KeyBoardMonitor> getActivityCallbacks(@NonNull Activity activity) {
        synchronized (keyDownListener) {
            Map<String, KeyBoardMonitor> monitors = globalCallbacks.get(activity.hashCode());
            if (monitors == null) {
                monitors = new HashMap<>();
                globalCallbacks.put(activity.hashCode(), monitors);
            }
            return monitors;
        }
    }

    @ReactMethod
    public void hasFineLocationPermission(Promise promise) {
        try {
            // Resolves the boolean from AppEventService.checkPermission with the Android manifest
            // permission name; any exception, including one from looking up the service, rejects
            // the promise.
            promise.resolve(BundlePlatform.getService(AppEventService.class).checkPermission("android.permission.ACCESS_FINE_LOCATION"));
        } catch (Exception e) {
            promise.reject(e);
        }
    }

    @ReactMethod
    public void hasCoarseLocationPermission(Promise promise) {
        try {
            promise.resolve(BundlePlatform.getService(AppEventService.class).checkPermission("android.permission.ACCESS_COARSE_LOCATION"));
        } catch (Exception e) {
            promise.reject(e);
        }
    }

    @ReactMethod
    public void hasLocationOncePermission(Promise promise) {
        try {
            // Uses the privacy permission id instead of an Android permission name, so the answer
            // comes from checkPrivacyPermission.
            promise.resolve(BundlePlatform.getService(AppEventService.class).checkPrivacyPermission(Collections.singletonList(LOCATION_ONCE_PERMISSION_ID)));
        } catch (Exception e) {
            promise.reject(e);
        }
    }

    @ReactMethod
    public void hasLocationContinuousPermission(Promise promise) {
        try {
            promise.resolve(BundlePlatform.getService(AppEventService.class).checkPrivacyPermission(Collections.singletonList(LOCATION_CONTINUOUS_PERMISSION_ID)));
        } catch (Exception e) {
            promise.reject(e);
        }
    }

    @ReactMethod
    public void hasLocationPermission(Promise promise) {
        try {
            // Both privacy ids go in a single call; how the two results are combined is decided by
            // checkPrivacyPermission.
            promise.resolve(BundlePlatform.getService(AppEventService.class).checkPrivacyPermission(Arrays.asList(LOCATION_ONCE_PERMISSION_ID, LOCATION_CONTINUOUS_PERMISSION_ID)));

        } catch (Exception e) {
            promise.reject(e);
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.Q)
    @ReactMethod
    public void hasBackgroundLocationPermission(Promise promise) {
        try {
            // Android has a separate background location permission only from Q on, so older
            // releases fall back to the same check as hasLocationPermission.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                promise.resolve(BundlePlatform.getService(AppEventService.class).checkPermission("android.permission.ACCESS_BACKGROUND_LOCATION"));
            } else {
                promise.resolve(BundlePlatform.getService(AppEventService.class).checkPrivacyPermission(Arrays.asList(LOCATION_ONCE_PERMISSION_ID, LOCATION_CONTINUOUS_PERMISSION_ID)));
            }
        } catch (Exception e) {
            promise.reject(e);
        }
    }

    @ReactMethod
    public void requestFocusFromTouch(Promise promise) {
        // subscribeOn puts the whole chain, including the activity lookup, on the main thread. A
        // null activity or decor view is filtered out; doOnTerminate fires on completion and on
        // error, so the promise resolves with null whether or not focus was requested, and errors
        // are swallowed by the empty handlers.
        Observable.fromCallable(this::getCurrentActivity)
                .filter(Utils::isNotNull)
                .map(Activity::getWindow)
                .map(Window::getDecorView)
                .filter(Utils::isNotNull)
                .doOnNext(decorView -> {
                    // The decor view is made focusable first, since a view that cannot take focus
                    // ignores requestFocusFromTouch.
                    decorView.setFocusable(true);
                    decorView.requestFocusFromTouch();
                })
                .doOnTerminate(() -> promise.resolve(null))
                .subscribeOn(AndroidSchedulers.mainThread())
                .subscribe(Actions.empty(), Actions.empty());
    }

    /**
     * Label paired with the background permission name in the request made by
     * requestBackgroundLocationPermission().
     */
    private static final String LOG_REQUEST_FEATURE_BACKGROUND_PERMISSION = "后台定位申请权限";
    /**
     * Privacy permission ids passed to checkPrivacyPermission and to the permission guard, not
     * Android manifest permission names.
     */
    private static final String LOCATION_ONCE_PERMISSION_ID = "Locate.once";
    private static final String LOCATION_CONTINUOUS_PERMISSION_ID = "Locate.continuous";
    /**
     * Event and sub-event names given to reportEvent to record the outcome of the background
     * location request.
     */
    private static final String DEVICE_EVENT_LOCATION_PERMISSION_EVENT = "LOCATION_PERMISSION";
    private static final String DEVICE_EVENT_LOCATION_PERMISSION_SUCCESS = "BACKGROUND_SUCCESS";
    private static final String DEVICE_EVENT_LOCATION_PERMISSION_FAILED = "BACKGROUND_FAILED";

    @ReactMethod
    public void hasNotificationPermission(ReadableMap params, Promise promise) {
        // Runs synchronously on the calling thread, because no scheduler is set. App-wide
        // notifications off gives false. On O and later with a non-empty channelId whose channel
        // exists, the result is importance >= minImportance; for example IMPORTANCE_LOW (2)
        // against minImportance 3 gives false. A missing channel or id falls back to the app-wide
        // true, and any exception resolves false instead of rejecting.
        Observable.fromCallable(() -> NotificationManagerCompat.from(SaContext.getContext()).areNotificationsEnabled())
                .map(enabled -> {
                    if (!enabled) {
                        return false;
                    }
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O &&
                            params != null && params.hasKey("channelId")) {
                        String channelId = params.getString("channelId");

                        final NotificationManager systemManager = (NotificationManager) SaContext.getContext().getSystemService(Context.NOTIFICATION_SERVICE);
                        if (!TextUtils.isEmpty(channelId) && systemManager != null) {
                            NotificationChannel channel = systemManager.getNotificationChannel(channelId);
                            if (channel != null) {
                                // The default is IMPORTANCE_MIN, so a channel the user has
                                // blocked, which has IMPORTANCE_NONE, fails the check even with no
                                // minImportance given.
                                int minImportance = NotificationManager.IMPORTANCE_MIN;
                                if (params.hasKey("minImportance")) {
                                    minImportance = params.getInt("minImportance");
                                }
                                return channel.getImportance() >= minImportance;
                            }
                        }
                    }
                    return enabled;
                })
                .onErrorResumeNext(throwable -> Observable.just(false))
                .doOnNext(promise::resolve)
                .subscribe(Actions.empty(), Actions.empty());
    }

    @ReactMethod
    public void isLocationEnabled(Promise promise) {
        try {
            LocationManager locationManager = (LocationManager) SaContext.getContext().getSystemService(Context.LOCATION_SERVICE);
            // True if either the GPS or the network provider is on; a null manager throws inside
            // the try and rejects the promise.
            promise.resolve(locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                    || locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER));
        } catch (Exception e) {
            promise.reject(e);
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.Q)
    private Observable<Boolean> requestBackgroundLocationPermission() {
        // Wraps the callback-based AppEventService.requestPermission in an observable. The result
        // map is keyed by permission name and a missing entry counts as denied. The outcome is
        // logged before the single value is emitted and the stream completes, and BUFFER holds the
        // value if the callback fires before downstream asks for it.
        return Observable.create(emitter -> {
            BundlePlatform.getService(AppEventService.class).requestPermission(Collections.singletonList(Pair.create("android.permission.ACCESS_BACKGROUND_LOCATION", LOG_REQUEST_FEATURE_BACKGROUND_PERMISSION)), result -> {

                boolean hasPermission = Optional.ofNullable(result.get("android.permission.ACCESS_BACKGROUND_LOCATION"))
                        .orElse(PackageManager.PERMISSION_DENIED) == PackageManager.PERMISSION_GRANTED;
                if (hasPermission) {
                    reportEvent(DEVICE_EVENT_LOCATION_PERMISSION_EVENT, DEVICE_EVENT_LOCATION_PERMISSION_SUCCESS, "后台定位权限申请成功");
                } else {
                    reportEvent(DEVICE_EVENT_LOCATION_PERMISSION_EVENT, DEVICE_EVENT_LOCATION_PERMISSION_FAILED, "后台定位权限申请失败");
                }
                emitter.onNext(hasPermission);
                emitter.onCompleted();
            });
        }, Emitter.BackpressureMode.BUFFER);
    }

    private void reportEvent(String event, String sub, String msg) {
        // Builds one code-log message for the location scene from event, sub and msg, with fixed
        // type 0, level 2 and report value 1, and sends it.
        BundlePlatform.getService(CodeLogService.class)
                .obtainMessage()
                .setScene("location")
                .setModule("locator")
                .setModule(event)
                .setEvent(sub)
                .setTitle(msg)
                .setType(0)
                .setLevel(2)
                .setReportValue(1.f)
                .report();
    }

    /**
     * One JS registration: key is both the event name emitted to JS and the key in the activity's
     * map, and keyCodes are the Android key codes it watches. Equality and hash use key only, so
     * two monitors with the same key and different codes count as equal.
     */
    static private class KeyBoardMonitor {

        private String key;
        private final Set<Integer> keyCodes = new HashSet<>();

        private boolean isValid() {
            // A monitor needs a non-empty key and at least one key code; startListenKeyEvent
            // rejects any monitor that fails this.
            return !TextUtils.isEmpty(key) &&
                    CollectionUtils.isNotEmpty(keyCodes);
        }

        @Override
        public int hashCode() {
            return key == null ? 0 : key.hashCode();
        }

        @Override
        public boolean equals(Object obj) {
            if (obj == this) {
                return true;
            }
            if (obj instanceof KeyBoardMonitor) {
                return TextUtils.equals(key, ((KeyBoardMonitor) obj).key);
            }
            return false;
        }
    }

    private void showNoLocationPermissionDialog() {
        // Built on the current activity and shown only from failure handlers that have moved to
        // the main thread. The positive button opens this app's settings page and the negative one
        // just dismisses.
        AlertDialog alertDialog = new AlertDialog.Builder(getCurrentActivity())
                .setTitle("请开启定位权限")
                .setMessage("权限获取失败，请手动开启系统定位服务")
                .setPositiveButton("去开启", (di, i) -> openApplicationSettingPage())
                .setNegativeButton("取消", (di, i) -> DialogUtils.dismissDialog((Dialog) di))
                .create();
        DialogUtils.showDialog(alertDialog);
    }

    private void openApplicationSettingPage() {
        try {
            // The application context is used, so FLAG_ACTIVITY_NEW_TASK is required to start an
            // activity from it. NO_HISTORY keeps the settings page off the back stack once the
            // user leaves it. Any exception is logged and nothing else happens.
            Context context = getReactApplicationContext();
            Intent localIntent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            localIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            localIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
            localIntent.setData(Uri.parse("package:" + context.getPackageName()));
            // 判断是否能够跳转指定界面，如果不能就什么都不做
            if (localIntent.resolveActivity(context.getPackageManager()) != null) {
                context.startActivity(localIntent);
            }
        } catch (Exception e) {
            SaLogger.warnWithThrowable("DeviceMRNModule", "openApplicationSettingPage exception", e);
        }
    }

    @ReactMethod
    public void requestLocationContinuousPermission(Promise promise) {
        // The pair carries the privacy permission id and the business id given to the permission
        // guard. Success resolves true; denial or a missing activity arrives as an error, which
        // shows the settings dialog on the main thread and resolves false, so this method never
        // rejects.
        Observable.just(new Pair<>(LOCATION_CONTINUOUS_PERMISSION_ID, "<privacy-token-continuous>"))
                .flatMap(info -> requestPermission(info.first, info.second))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(promise::resolve, e -> {
                    showNoLocationPermissionDialog();
                    promise.resolve(false);
                });
    }

    @ReactMethod
    public void requestLocationOncePermission(Promise promise) {
        // Same flow as requestLocationContinuousPermission, for the one-time location permission.
        Observable.just(new Pair<>(LOCATION_ONCE_PERMISSION_ID, "<privacy-token-once>"))
                .flatMap(info -> requestPermission(info.first, info.second))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(promise::resolve, e -> {
                    showNoLocationPermissionDialog();
                    promise.resolve(false);
                });
    }

    @ReactMethod
    public void requestLocationPermission(Promise promise) {
        // just emits both pairs at once and flatMap subscribes to both requests without waiting
        // for the first to finish; the first error shows the settings dialog and resolves false.
        Observable.just(
                new Pair<>(LOCATION_ONCE_PERMISSION_ID, "<privacy-token-once>"),
                new Pair<>(LOCATION_CONTINUOUS_PERMISSION_ID, "<privacy-token-continuous>")
        ).flatMap(info -> requestPermission(info.first, info.second))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(promise::resolve, e -> {
                    showNoLocationPermissionDialog();
                    promise.resolve(false);
                });
    }

    @ReactMethod
    public void requestBackgroundLocationPermission(Promise promise) {
        try {
            // Checks only the continuous privacy permission. If it is missing, that permission is
            // requested first and, from Q on, the background request follows. If it is held, Q and
            // later go straight to the background request and older releases resolve true. An
            // exception in this synchronous part resolves false.
            boolean hasBackgroundLocationPermission = BundlePlatform.getService(AppEventService.class)
                    .checkPrivacyPermission(Collections.singletonList(LOCATION_CONTINUOUS_PERMISSION_ID));
            if (!hasBackgroundLocationPermission) {
                Observable.just(new Pair<>(LOCATION_CONTINUOUS_PERMISSION_ID, "<privacy-token-continuous>"))
                        .flatMap(info -> requestPermission(info.first, info.second))
                        .flatMap(isSuccess -> {
                            // requestPermission emits only true and reports denial as an error, so
                            // the branch is chosen by SDK level: Q and later add the background
                            // request, older releases pass true through.
                            if (isSuccess && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                                return requestBackgroundLocationPermission();
                            } else {
                                return Observable.just(isSuccess);
                            }
                        })
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(promise::resolve, e -> {
                            showNoLocationPermissionDialog();
                            promise.resolve(false);
                        });
            } else {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    // This path stays on the thread that delivers the permission callback and
                    // shows no dialog; failure just resolves false.
                    requestBackgroundLocationPermission()
                            .subscribe(promise::resolve, e -> promise.resolve(false));
                } else {
                    promise.resolve(true);
                }
            }
        } catch (Exception e) {
            promise.resolve(false);
        }
    }

    @ReactMethod
    public void enablePlayBackgroundRemind(ReadableMap map, Promise promise) {
        try {
            SafeReadableMap safeReadableMap = new SafeReadableMap(map);
            // A missing or unreadable "enable" value defaults to false, which is then forwarded to
            // enableBackgroundAlarm.
            boolean enable = safeReadableMap.getBoolean("enable", false);
            BundlePlatform.getService(AppEventService.class).enableBackgroundAlarm(enable);
            promise.resolve(true);
        } catch (Exception e) {
            promise.reject(e);
        }
    }

    private Observable<Boolean> requestPermission(String permissionId, String bid) {
        // Asks the privacy permission guard on the current activity. A callback value greater than
        // 0 counts as granted and emits true; 0 or less, a missing activity or a missing guard
        // becomes an error, which every caller turns into false.
        return Observable.create(emitter -> {
            Activity activity = getCurrentActivity();
            IPermissionGuard permissionGuard = Privacy.createPermissionGuard();
            if (activity == null || permissionGuard == null) {
                emitter.onError(new Exception("获取定位权限失败"));
            } else {
                permissionGuard.requestPermission(activity, permissionId, bid, (s, i) -> {
                    if (i > 0) {
                        emitter.onNext(true);
                    } else {
                        emitter.onError(new Exception("获取定位权限失败"));
                    }
                });
            }
        }, Emitter.BackpressureMode.BUFFER);
    }

    @ReactMethod
    public void startListenKeyEvent(ReadableMap params, Promise promise) {
        // zip pairs the parsed monitor with the current activity's callback map. Both sources run
        // synchronously on the calling thread, and any failed precondition ends the chain in
        // doOnError, which rejects with code "-1".
        Observable.zip(
                Observable.fromCallable(() -> {
                    Preconditions.requireNonNullWithMessage(params, "the params shouldn't be null");
                    Preconditions.requireNonNullWithMessage(promise, "the promise callback shouldn't be null");
                    //解析
                    KeyBoardMonitor monitor = parseKeyBoardMonitor(params);
                    // A missing key or an empty keyCodes array fails here and rejects the
                    // registration.
                    Preconditions.checkStateWithMessage(monitor.isValid(), "the keyboard monitor is illegal, the keyboard monitor is " + monitor);
                    return monitor;
                }),

                Observable.fromCallable(() -> {
                    Activity activity = getCurrentActivity();
                    Preconditions.requireNonNull(activity);
                    // A destroyed or finishing activity is refused, so no monitor is attached to a
                    // page that is going away.
                    Preconditions.checkState(!activity.isDestroyed() && !activity.isFinishing());
                    return activity;
                })
                        .map(DeviceMRNModule.this::getActivityCallbacks),

                (monitor, activityCallbacks) -> {
                    // The duplicate check and the put share the listener's lock, so a key event
                    // never sees a half-updated map. Registering the same key twice for one
                    // activity rejects rather than replacing the first monitor.
                    synchronized (keyDownListener) {
                        //此处用于检查是否有重复的key
                        Preconditions.checkStateWithMessage(
                                !activityCallbacks.containsKey(monitor.key),
                                "the KeyEvent callback of " + monitor.key + " has been register, plz check");
                        activityCallbacks.put(monitor.key, monitor);
                    }

                    // The listener is attached only when the activity implements
                    // IOnKeyEventActivity; otherwise the monitor is stored but no key events reach
                    // it.
                    Activity activity = getCurrentActivity();
                    if (activity instanceof IOnKeyEventActivity) {
                        ((IOnKeyEventActivity) activity).addOnKeyEventListener(keyDownListener);
                    }
                    return true;
                })
                .doOnNext(result -> {
                    // Kept for symmetry with the precondition above; a null promise has already
                    // failed the chain by this point.
                    if (promise != null) {
                        promise.resolve(null);
                    }
                })
                .doOnError(throwable -> {
                    if (promise != null) {
                        promise.reject("-1", "register keyboard KeyEvent listener fail", throwable);
                    }
                })
                .subscribe(Actions.empty(), Actions.empty());
    }

    @ReactMethod
    public void stopListenKeyEvent(ReadableMap params, @Nullable Promise promise) {
        // Validation requires params to hold a non-empty "key"; anything else rejects with code
        // "-1" when a promise is given.
        Observable.fromCallable(() -> {
                    Preconditions.requireNonNull(params);
                    Preconditions.checkStateWithMessage(params.hasKey("key"), "the KeyEvent callback key shouldn't be empty");
                    String key = params.getString("key");
                    Preconditions.requireNonEmptyWithMessage(key, "the KeyEvent callback key shouldn't be empty");
                    return key;
                })
                .doOnNext(key -> {
                    // Removing a key that was never registered is not an error:
                    // getActivityCallbacks creates an empty map, the size check sees 0, and the
                    // entry is dropped again at once. When the last key goes, the activity's entry
                    // is removed and the listener detached.
                    Activity activity = getCurrentActivity();
                    Preconditions.requireNonNull(activity);
                    synchronized (keyDownListener) {
                        Map<String, KeyBoardMonitor> callbacks = getActivityCallbacks(activity);
                        callbacks.remove(key);
                        if (callbacks.size() == 0) {
                            globalCallbacks.remove(activity.hashCode());

                            if (activity instanceof IOnKeyEventActivity) {
                                ((IOnKeyEventActivity) activity).removeOnKeyEventListener(keyDownListener);
                            }
                        }
                    }
                })
                .subscribe(result -> {
                    if (promise != null) {
                        promise.resolve(null);
                    }
                }, error -> {
                    if (promise != null) {
                        promise.reject("-1", "unregister keyboard listener fail", error);
                    }
                });

    }

    @ReactMethod
    public void deleteCache() {
        // Delegates to MRNService.clearCache and gives JS no result.
        BundlePlatform.getService(MRNService.class).clearCache();
    }

    @ReactMethod
    public void enableLocation(Promise promise) {
        try {
            // Opens the system location settings from the application context, which needs
            // FLAG_ACTIVITY_NEW_TASK. Resolves true once the page is started, not once the user
            // turns location on; a missing settings activity throws and rejects.
            Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            getReactApplicationContext().startActivity(intent);
            promise.resolve(true);
        } catch (Exception e) {
            promise.reject(e);
        }
    }

    @ReactMethod
    public void hideKeyboard() {
        // Hides the soft keyboard for whichever view holds focus; this does nothing when there is
        // no activity, no focused view or the input method is not active.
        InputMethodManager imm = (InputMethodManager) getReactApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        Activity activity = getCurrentActivity();
        if (imm != null && imm.isActive() && activity != null) {
            View inputView = activity.getCurrentFocus();
            if (inputView != null) {
                imm.hideSoftInputFromWindow(inputView.getWindowToken(), 0);
            }
        }
    }

    @ReactMethod
    public void getApn(Promise promise) {
        // Resolves whatever NetWorkUtils returns; no try block, so a failure there is not turned
        // into a rejection.
        promise.resolve(NetWorkUtils.getApnExtraInfo(SaContext.getContext()));
    }

    @ReactMethod
    public void isIotCard(Promise promise) {
        // Resolves the NetWorkUtils check for the current network, with no error handling here.
        promise.resolve(NetWorkUtils.isM2mNetwork(SaContext.getContext()));
    }

    @ReactMethod
    public void hasPhysicalKey(ReadableMap params, Promise promise) {
        try {
            SafeReadableMap safeParams = new SafeReadableMap(params);
            // -1 marks a missing keyCode, since it is not an Android key code. deviceHasKey asks
            // whether any attached input device reports the key.
            int keyCode = safeParams.getInt("keyCode", -1);
            
            if (keyCode == -1) {
                promise.reject("-1", "keyCode is required");
                return;
            }
            
            boolean hasKey = KeyCharacterMap.deviceHasKey(keyCode);
            promise.resolve(hasKey);
        } catch (Exception e) {
            SaLogger.warnWithThrowable("DeviceMRNModule", "hasPhysicalKey exception", e);
            promise.reject("-1", "检查物理按键支持失败: " + e.getMessage());
        }
    }

    @ReactMethod
    public void hasPhysicalKeys(ReadableArray keyCodes, Promise promise) {
        try {
            // Null or empty input rejects. Results are keyed by the decimal key code because React
            // Native maps take string keys, so duplicates collapse: [4, 24, 4] gives the two
            // entries "4" and "24".
            if (keyCodes == null || keyCodes.size() == 0) {
                promise.reject("-1", "keyCodes is required");
                return;
            }
            
            Map<String, Object> result = new HashMap<>();
            for (int i = 0; i < keyCodes.size(); i++) {
                int keyCode = keyCodes.getInt(i);
                boolean hasKey = KeyCharacterMap.deviceHasKey(keyCode);
                result.put(String.valueOf(keyCode), hasKey);
            }
            
            promise.resolve(Arguments.makeNativeMap(result));
        } catch (Exception e) {
            SaLogger.warnWithThrowable("DeviceMRNModule", "hasPhysicalKeys exception", e);
            promise.reject("-1", "批量检查物理按键支持失败: " + e.getMessage());
        }
    }

    @ReactMethod
    public void openNotificationSettings(Promise promise) {
        try {
            // Both branches use the same settings action; O and later pass the package in
            // EXTRA_APP_PACKAGE, older releases pass "app_package" and "app_uid" extras. The
            // promise resolves with null once the page is started.
            final Context context = SaContext.getContext();
            Intent intent = new Intent();
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
                intent.putExtra(Settings.EXTRA_APP_PACKAGE, context.getPackageName());

            } else {
                intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
                intent.putExtra("app_package", context.getPackageName());
                intent.putExtra("app_uid", context.getApplicationInfo().uid);
            }
            context.startActivity(intent);
            promise.resolve(null);
        } catch (Exception e) {
            SaLogger.warnWithThrowable("DeviceMRNModule", "openNotificationSettings exception", e);
            promise.reject("-1", e.getLocalizedMessage());
        }
    }

    @ReactMethod
    public void getMrnApp(Promise promise) {
        // Resolves the app key held by SaContext; a null promise is skipped.
        if (promise != null) {
            promise.resolve(SaContext.getAppKey());
        }
    }

    @ReactMethod
    public void setFullscreen(ReadableMap params, Promise promise) {
        // The activity is read on the calling thread and a null one fails with the message;
        // observeOn then moves the window changes to the main thread. A missing "fullscreen" value
        // defaults to false and so exits immersive mode, and errors reject with code "-1".
        Observable.fromCallable(this::getCurrentActivity)
                .doOnNext(element -> Preconditions.requireNonNullWithMessage(element, "页面不存在"))
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext(element -> {
                    SafeReadableMap safeReadableMap = new SafeReadableMap(params);
                    boolean fullscreen = safeReadableMap.getBoolean("fullscreen", false);
                    if (fullscreen) {
                        ActivityUtils.enterImmersiveMode(element);
                    } else {
                        ActivityUtils.exitImmersiveMode(element);
                    }
                })
                .doOnNext(result -> promise.resolve(null))
                .doOnError(throwable -> promise.reject("-1", throwable.getMessage()))
                .subscribe(Actions.empty(), Actions.empty());
    }

    @ReactMethod
    public void killApp() {
        // Delegates to AppEventService.killApp and sends nothing back to JS.
        BundlePlatform.getService(AppEventService.class).killApp();
    }

    private static KeyBoardMonitor parseKeyBoardMonitor(ReadableMap params) {
        // A null keyCodes array counts as no codes, and repeated codes collapse in the set:
        // {"key": "scan", "keyCodes": [139, 139, 4]} gives key "scan" and codes {139, 4}. A null
        // key is left for isValid to reject.
        KeyBoardMonitor monitor = new KeyBoardMonitor();
        monitor.key = params.getString("key");
        ReadableArray array = params.getArray("keyCodes");
        int size = array == null ? 0 : array.size();
        for (int i = 0; i < size; i++) {
            monitor.keyCodes.add(array.getInt(i));
        }
        return monitor;
    }
}
