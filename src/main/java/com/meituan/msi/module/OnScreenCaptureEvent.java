/*
 * Watches the external images MediaStore collection and sends "onUserCaptureScreen" through the
 * dispatcher when a change looks like a new screenshot taken while the activity is at least
 * started. initialize first clears any earlier registration. It then builds a privacy-wrapped
 * resolver and a ScreenshotObserver, registers the observer, and hooks application foreground and
 * background callbacks that re-register and unregister it. The observer filters changes by
 * foreground state, storage permission and a grayscale switch, throttles them by whole seconds,
 * and drops a repeated screenshot name.
 */
package com.meituan.msi.module;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.TextUtils;

import androidx.lifecycle.Lifecycle;

import com.meituan.android.aurora.ActivitySwitchCallbacks;
import com.meituan.android.aurora.AuroraApplication;
import com.meituan.android.privacy.interfaces.MtContentResolver;
import com.meituan.android.privacy.interfaces.Privacy;
import com.meituan.msi.ApiPortalGlobalEnv;
import com.meituan.msi.bean.MsiContext;
import com.meituan.msi.context.IActivityContext;
import com.meituan.msi.dispather.IMsiDispatcher;
import com.meituan.msi.log.ApiLog;
import com.meituan.msi.util.MsiGrayscaleConfig;
import com.meituan.msi.util.MsiHornConfig;

import java.lang.ref.WeakReference;
import java.util.concurrent.atomic.AtomicBoolean;

public class OnScreenCaptureEvent implements ApiModule {
    private static final String SCREEN_CAPTURE_GRAYSCALE_KEY = "new_screen_capture";
    private ScreenshotObserver screenshotObserver = null;

    // 时序控制变量,避免监听截图多次调用，只在从后台切换到前台之后监听截图事件，多余的事件不触发
    private AtomicBoolean observerRegistered = new AtomicBoolean(false);

    private ActivitySwitchCallbacks switchCallbacks;
    private Application application;
    private IActivityContext activityContext;

    private Context context;

    private IMsiDispatcher dispatcher;

    private MtContentResolver contentResolver;

    /**
     * queryScreenInfo fills only name and time; time holds DATE_MODIFIED, which MediaStore stores
     * in seconds.
     */
    public static class ScreenInfo {
        public String name;
        public long time;
        public String identifier;
        public String path;
        public String tag;
        public long dateModified;
        public String mimeType;
        public String bucketName;

        @Override
        public String toString() {
            return "ScreenInfo{" +
                    "name='" + name + '\'' +
                    ", time=" + time +
                    '}';
        }
    }

    /**
     * Holds the module only weakly, so a registered observer does not keep the module reachable;
     * once the module is collected, onChange returns early.
     */
    private static class ScreenshotObserver extends ContentObserver {

        final WeakReference<OnScreenCaptureEvent> eventRef;

        /**
         * Both fields are shared by the filtering paths. lastEventTime is in whole seconds from
         * currentTimeMillis()/1000, and lastScreenName is the key of the last screenshot reported.
         */
        private volatile long lastEventTime;
        private volatile String lastScreenName;

        public ScreenshotObserver(Handler handler, OnScreenCaptureEvent event) {
            super(handler);
            this.eventRef = new WeakReference<>(event);
        }

        /**
         * Accepts a change only when the queried row has a non-empty name that ScreenCaptureHelp
         * treats as a screenshot and that differs from the last accepted name, which it then
         * records.
         */
        private boolean isNewScreenshot(Uri uri) {

            ScreenInfo screenInfo = queryScreenInfo(uri);
            if (screenInfo == null) {
                return false;
            }

            if (TextUtils.isEmpty(screenInfo.name)) {
                return false;
            }
            //判断截屏文件名是否为截屏文件
            if (!ScreenCaptureHelp.isScreenshotName(screenInfo.name)) {
                return false;
            }

            //避免重复
            if (screenInfo.name.equals(lastScreenName)) {
                return false;
            }

            lastScreenName = screenInfo.name;
            return true;
        }

        @SuppressLint("Range")
        private ScreenInfo queryScreenInfo(Uri uri) {
            // Builds its own resolver from the global context rather than using the module's
            // field, and returns null if Privacy returns none.
            MtContentResolver mtContentResolver = Privacy.createContentResolver(
                    ApiPortalGlobalEnv.getContext(),
                    "msi_default_buzId");
            if (mtContentResolver == null) {
                return null;
            }
            ScreenInfo screenInfo = new ScreenInfo();
            Cursor cursor = null;

            try {
                // Sorted newest modified first; only the first row is read (LIMIT in the sort
                // string throws from Android R on).
                cursor = mtContentResolver.query(uri, null, null, null, "date_modified DESC");

                if (cursor == null) {
                    return null;
                }

                // Reads DISPLAY_NAME and DATE_MODIFIED from the first (newest) row. Any exception
                // from the query or from these reads is logged and gives a null result, and the
                // cursor is closed on every path.
                cursor.moveToFirst();
                @SuppressLint("Range") String name = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DISPLAY_NAME));
                @SuppressLint("Range") long date = cursor.getLong(cursor.getColumnIndex(MediaStore.Images.Media.DATE_MODIFIED));
                screenInfo.name = name;
                screenInfo.time = date;

            } catch (Throwable e) {
                ApiLog.log("resolver query error");
                screenInfo = null;
            } finally {
                if (cursor != null) {
                    try {
                        cursor.close();
                    } catch (Throwable e) {
                        ApiLog.log("cursor close error");
                    }
                }
            }
            return screenInfo;
        }

        /**
         * 处理获取到的截屏事件的Uri
         *
         * @param uri
         * @param event
         */
        private void handleUri(Uri uri, OnScreenCaptureEvent event) {
            // Throttle in seconds. With lastEventTime 100 and now 101, the gap of 1 is below 2, so
            // the change is dropped. On OPPO Android R the limit is 1, so the same change passes.
            if (System.currentTimeMillis() / 1000 - lastEventTime < (ScreenCaptureHelp.isOppoAndroidR() ? 1 : 2)) {
                // 大于2秒才执行
                // OPPO 特殊处理，取1秒
                return;
            }

            // The time is recorded before the URI and name checks, so a change rejected below
            // still restarts the throttle window.
            lastEventTime = System.currentTimeMillis() / 1000;

            String mediaImagePath = MediaStore.Images.Media.EXTERNAL_CONTENT_URI.getPath();
            if (uri.getPath() == null || TextUtils.isEmpty(mediaImagePath) || TextUtils.isEmpty(uri.getPath()) || !uri.getPath().startsWith(mediaImagePath)) {
                return;
            }

            ScreenInfo screenInfo = ScreenCaptureHelp.queryLatestScreenshot(uri, event, lastEventTime);
            String finalScreenName;
            // The dedupe key is the identifier on brands that ScreenCaptureHelp marks as special,
            // and otherwise a path built from the screen info.
            if (ScreenCaptureHelp.isSpecialBrand()) {
                finalScreenName = screenInfo.identifier;
            } else {
                // 组装成path对应得情况
                finalScreenName = ScreenCaptureHelp.buildPathWithName(screenInfo);
            }

            // A key equal to the last one reported means the same screenshot was seen again, so no
            // event is sent.
            if (TextUtils.equals(lastScreenName, finalScreenName)) {
                return;
            }

            lastScreenName = finalScreenName;

            if (event != null) {
                event.notifyScreenCaptured();
            }
        }

        @Override
        public void onChange(boolean selfChange, Uri uri) {
            super.onChange(selfChange, uri);

            OnScreenCaptureEvent event = eventRef.get();

            long now = System.currentTimeMillis() / 1000;
            if (event == null || uri == null) {
                return;
            }

            // 限制只在前台时才监听截屏
            if (!event.isForeground()) {
                return;
            }

            // With both permission and grayscale on, the change goes to handleUri. With grayscale
            // off, it takes the time-only path whatever the permission. With no permission and
            // grayscale on, nothing is sent.
            if (ScreenCaptureHelp.hasStoragePermission(event.context) && MsiGrayscaleConfig.isEnabled(SCREEN_CAPTURE_GRAYSCALE_KEY)) {
                // 有存储权限且命中灰度时，通过查询截屏信息精确判断
                handleUri(uri, event);
            } else if (ScreenCaptureHelp.hasStoragePermission(event.context) || !MsiGrayscaleConfig.isEnabled(SCREEN_CAPTURE_GRAYSCALE_KEY)) {
                // 仅按时间间隔去重，不查询截屏信息
                if (now - this.lastEventTime <= 1) {
                    return;
                }

                this.lastEventTime = now;

                //此url当前无法判断具体是哪个截屏
                if (uri.equals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI)) {
                    return;
                }

                event.notifyScreenCaptured();
            }
        }
    }

    // 注册监听
    /**
     * Off while the remote config blacklists this event (its ServiceLoader key).
     */
    boolean isEnabled() {
        return !MsiHornConfig.getConfig().isBlackListed("onScreenCapture");
    }

    /**
     * getAndSet registers only once until unregisterObserver clears the flag. The flag is set even
     * when the resolver or observer is missing, and such a call still counts as registered.
     */
    private void registerObserver() {
        if (!observerRegistered.getAndSet(true)) {
            if (contentResolver != null && screenshotObserver != null) {
                contentResolver.registerContentObserver(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, true, screenshotObserver);
            }
        }
    }

    // 反注册监听
    private void unregisterObserver() {
        // Acts only if the flag was set, so repeated background callbacks or release calls do
        // nothing.
        if (observerRegistered.getAndSet(false)) {
            if (contentResolver != null && screenshotObserver != null) {
                contentResolver.unregisterContentObserver(screenshotObserver);
            }
        }
    }

    // 注册 application 监听
    private void registerLifecycleCallbacks() {
        if (switchCallbacks == null) {
            switchCallbacks = new ActivitySwitchCallbacks() {

                @Override
                public void onForeground() {
                    // 后台切换到前台，触发这个回调事件
                    registerObserver();
                }

                @Override
                public void onBackground() {
                    // 前台切换到后台，触发这个回调事件
                    unregisterObserver();
                }

            };
        }

        // If AuroraApplication gives no instance, the callbacks are not registered and foreground
        // switches never re-register the observer.
        if (application == null) {
            application = AuroraApplication.getInstance();
        }

        if (application != null) {
            application.registerActivityLifecycleCallbacks(switchCallbacks);
        }
    }

    // 移除 application 监听
    private void unregisterLifecycleCallbacks() {
        if (application != null && switchCallbacks != null) {
            application.unregisterActivityLifecycleCallbacks(switchCallbacks);
        }
    }

    @Override
    public void initialize(Context context, IMsiDispatcher dispatcher) {
        this.dispatcher = dispatcher;
        this.context = context;

        // 执行反注册，避免重复注册
        release(context);
        // The release call just above has unregistered any earlier observer and callbacks with the
        // old resolver, so initializing again does not leave two registrations.
        contentResolver = Privacy.createContentResolver(context,
                "msi_default_buzId");

        // No handler is given, so onChange runs on the thread that delivers the notification
        // rather than on a looper.
        screenshotObserver = new ScreenshotObserver(null, this);
        registerObserver();

        registerLifecycleCallbacks();
    }

    @Override
    public void release(Context context) {
        // Unregistering comes before the fields are nulled, because it needs the current resolver,
        // observer and application.
        unregisterObserver();
        unregisterLifecycleCallbacks();
        contentResolver = null;
        screenshotObserver = null;
        application = null;
        switchCallbacks = null;
    }

    public boolean isForeground() {
        // A lifecycle state of STARTED or RESUMED counts as foreground. Before setMsiContext runs,
        // or with a null state, this returns false.
        if (activityContext == null) return false;
        Lifecycle.State state = activityContext.getLifecycleState();
        if (state == null) {
            return false;
        } else if (state.isAtLeast(Lifecycle.State.STARTED)) {
            return true;
        } else {
            ApiLog.log("screen captured but mini program is not in foreground");
            return false;
        }
    }

    private void notifyScreenCaptured() {
        // Uses the dispatcher saved in initialize, so it must run after initialize.
        dispatcher.sendSimpleEvent("onUserCaptureScreen", ""); // 事件无参数，传非null的空字符串
    }

    @Override
    public void setMsiContext(MsiContext msiContext) {
        this.activityContext = msiContext.getActivityContext();
    }

}
