/*
 * Tracks one React page's lifecycle to decide when a delayed white-screen check runs on the UI
 * thread. attach stores the page context, start marks the checker started and posts the check, and
 * onFirstRender reposts it after reporting a page view. Each scheduling first removes any pending
 * check, so only the latest delay counts, and onPause or onDestroy remove it and release its
 * screenshot. The runnable reads this state back through the getters and flags.
 */
package com.meituan.android.mrn.whitescreen;

import android.app.Activity;

import com.facebook.react.ReactRootView;
import com.meituan.android.mrn.config.MRNErrorType;
import com.meituan.android.mrn.config.horn.MRNWhiteScreenHornConfig;
import com.meituan.android.mrn.container.MRNContainerType;
import com.meituan.android.mrn.engine.MRNBundle;
import com.meituan.android.mrn.router.MRNURL;
import com.meituan.android.mrn.utils.UIThreadUtil;

import java.lang.ref.WeakReference;

public class MRNWhiteScreenChecker {

    public static final String TAG = "MRNWhiteScreenChecker";

    private boolean renderCompleted = false;

    private boolean started = false;

    // JS 是否已经执行
    private boolean jsExecuted = false;

    /**
     * Held weakly so a pending check does not keep a closed page's view or activity alive; the
     * getters return null once they are collected.
     */
    private WeakReference<ReactRootView> rootViewRef;

    private WeakReference<Activity> activityRef;

    private MRNWhiteScreenRunnable whiteScreenRunnable;

    private MRNBundle bundle;

    private MRNURL url;

    private MRNContainerType containerType;

    private String networkType;

    private MRNErrorType errorType;

    private void cancelCheck() {
        if (whiteScreenRunnable != null) {
            // The runnable is kept, so a later scheduleCheck reuses it; nothing happens if no
            // check was ever scheduled.
            UIThreadUtil.removeOnUiThread(whiteScreenRunnable);
            whiteScreenRunnable.destroyScreenshot();
        }
    }

    public void start(boolean jsExecuted) {
        started = true;
        this.jsExecuted = jsExecuted;
        scheduleCheck(false);
    }

    public Activity getActivity() {
        if (activityRef != null) {
            return activityRef.get();
        }
        return null;
    }

    public ReactRootView getRootView() {
        if (rootViewRef != null) {
            return rootViewRef.get();
        }
        return null;
    }

    public void attach(Activity activity, MRNBundle bundle, MRNURL url, ReactRootView rootView, MRNContainerType containerType) {
        this.bundle = bundle;
        this.url = url;
        this.rootViewRef = new WeakReference<>(rootView);
        this.activityRef = new WeakReference<>(activity);
        this.containerType = containerType;
    }

    public void scheduleCheck(boolean firstRender) {
        if (!MRNWhiteScreenHornConfig.isEnabled())
            return;
        // One runnable is created lazily and reused, which is what lets removeOnUiThread find and
        // drop an earlier posting of it.
        if (whiteScreenRunnable == null) {
            whiteScreenRunnable = new MRNWhiteScreenRunnable(this);
        }
        // The page view is counted on first render even before start, but the check itself is
        // posted only after start; with the config disabled neither happens.
        if (firstRender) {
            whiteScreenRunnable.reportViewCount();
        }
        if (!started) {
            return;
        }
        long delay = MRNWhiteScreenHornConfig.getCheckDelay();
        // Removing first makes a repeat call restart the delay instead of queuing a second check:
        // with delay D, start followed by first render runs one check D after the first render.
        UIThreadUtil.removeOnUiThread(whiteScreenRunnable);
        UIThreadUtil.runOnUiThread(whiteScreenRunnable, delay);
    }

    public MRNErrorType getErrorType() {
        return errorType;
    }

    public MRNBundle getBundle() {
        return bundle;
    }

    public String getContainerName() {
        // Falls back to the literal "unknown" when attach was not called or got a null type.
        return containerType == null ? "unknown" : containerType.getTypeName();
    }

    public MRNURL getUrl() {
        return url;
    }

    public String getNetworkType() {
        return networkType;
    }

    public boolean isJsExecuted() {
        return jsExecuted;
    }

    public boolean isRenderCompleted() {
        return renderCompleted;
    }

    public void onPause() {
        cancelCheck();
    }

    public void onDestroy() {
        cancelCheck();
    }

    public void onFirstRender() {
        scheduleCheck(true);
    }

    public void setErrorType(MRNErrorType errorType) {
        this.errorType = errorType;
    }

    public void markRenderCompleted() {
        renderCompleted = true;
    }

    public void setNetworkType(String networkType) {
        this.networkType = networkType;
    }
}
