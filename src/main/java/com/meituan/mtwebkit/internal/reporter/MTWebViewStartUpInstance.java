/*
 * Collects timing and state for one MTWebView startup in a lazily created singleton, then reports
 * it once. Callers chain mark methods to stamp the init, prepare and run phases with
 * SystemClock.elapsedRealtime, a monotonic clock. reportAndReset drops the singleton and clears
 * the first-launch flag. It then hands the gathered info to the reporter manager once the
 * environment is ready, so the next getInstance starts a fresh record.
 */
package com.meituan.mtwebkit.internal.reporter;

import android.content.pm.PackageInfo;
import android.os.SystemClock;

import com.meituan.mtwebkit.MTValueCallback;
import com.meituan.mtwebkit.internal.LogUtil;
import com.meituan.mtwebkit.internal.MTWebViewActivityLifeCycleMonitor;
import com.meituan.mtwebkit.internal.MTWebViewFromLocalStorageContext;
import com.meituan.mtwebkit.internal.MTWebViewManager;
import com.meituan.mtwebkit.internal.env.IMTWebViewEnvInfo;
import com.meituan.mtwebkit.internal.env.MTWebViewEnvInstance;
import com.meituan.mtwebkit.internal.preload.MTWebViewPreloadInstance;

public class MTWebViewStartUpInstance {
    private final static String TAG = "MTWebViewStartUpInstance";
    /**
     * Volatile so the double-checked read in getInstance sees a fully built object.
     */
    private static volatile MTWebViewStartUpInstance instance;
    /**
     * True until the first reportAndReset, so only the first startup record is flagged as first.
     */
    private static volatile boolean isFirstLaunch = true;

    private MTWebViewStartUpInstance() {

    }

    /**
     * Double-checked locking on the class monitor, the same lock reportAndReset and isInitialized
     * use.
     */
    public static MTWebViewStartUpInstance getInstance() {
        if (instance == null) {
            synchronized (MTWebViewStartUpInstance.class) {
                if (instance == null) {
                    instance = new MTWebViewStartUpInstance();
                }
            }
        }
        return instance;
    }

    /**
     * Owned by this instance until reportAndReset nulls it. Mark calls made after that throw
     * NullPointerException.
     */
    private MTWebViewReporterManager.MTWebViewStartUpLogInfo logInfo = new MTWebViewReporterManager.MTWebViewStartUpLogInfo();

    public MTWebViewStartUpInstance markLocalStorage() {
        // Stores the local storage state together with the time it was read.
        logInfo.localStorageState = MTWebViewFromLocalStorageContext.getLocalStorageState();
        logInfo.localStorageTime = SystemClock.elapsedRealtime();
        return this;
    }

    public MTWebViewStartUpInstance markInitFinished(String businessName) {
        logInfo.initEndTime = SystemClock.elapsedRealtime();
        PackageInfo webviewPackageInfo = MTWebViewManager.getWebViewPackageInfo();
        // The WebView version code is recorded only when package info is available; otherwise it
        // keeps its default.
        if (webviewPackageInfo != null) {
            logInfo.webViewVersionCode = webviewPackageInfo.versionCode;
        }
        logInfo.status = MTWebViewManager.getInitStatus();
        logInfo.businessName = businessName;
        LogUtil.log(TAG, "MTWebView完成初始化, status: " + logInfo.status + ", businessName: " + logInfo.businessName);
        return this;
    }

    public MTWebViewStartUpInstance markInitStart() {
        logInfo.initStartTime = SystemClock.elapsedRealtime();
        // Captures whether this is the first startup before reportAndReset clears the flag.
        logInfo.firstFlag = isFirstLaunch;
        logInfo.isPreload = MTWebViewPreloadInstance.getInstance().isPreloadDone();
        logInfo.preloadState = MTWebViewPreloadInstance.getInstance().getStateFlags();
        logInfo.lifecycleState = MTWebViewActivityLifeCycleMonitor.getInstance().getLifecycleState();
        LogUtil.log(TAG, "MTWebView开始初始化, firstFlag: " + isFirstLaunch + ", isPreload: " + logInfo.isPreload);
        return this;
    }

    public void reportAndReset() {
        synchronized (MTWebViewStartUpInstance.class) {
            // Clearing both under the lock means a later getInstance builds a new record marked as
            // not first.
            isFirstLaunch = false;
            instance = null;
        }
        // The record is copied to a local so the deferred callback still reports it after the
        // field is nulled below.
        final MTWebViewReporterManager.MTWebViewStartUpLogInfo logInfo = this.logInfo;
        MTWebViewEnvInstance.getInstance().whenEnvReady(new MTValueCallback<IMTWebViewEnvInfo>() {
            @Override
            public void onReceiveValue(IMTWebViewEnvInfo value) {
                // Runs whenever the environment becomes ready, possibly after this method has
                // returned.
                MTWebViewReporterManager.reportStartUp(value, logInfo);
            }
        });
        this.logInfo = null;

    }

    /**
     * Static synchronized, so it locks the class and agrees with the reset in reportAndReset.
     */
    public synchronized static boolean isInitialized() {
        return instance != null;
    }

    public MTWebViewStartUpInstance markPrepareStart() {
        logInfo.prepareStartTime = SystemClock.elapsedRealtime();
        return this;
    }

    public MTWebViewStartUpInstance markPrepareEnd() {
        // Prepare duration is prepareEndTime minus prepareStartTime; for example, 1200 and 1450
        // give 250 ms.
        logInfo.prepareEndTime = SystemClock.elapsedRealtime();
        return this;
    }

    public MTWebViewStartUpInstance markRunStart() {
        logInfo.runStartTime = SystemClock.elapsedRealtime();
        return this;
    }

    public MTWebViewStartUpInstance markRunEnd() {
        logInfo.runEndTime = SystemClock.elapsedRealtime();
        return this;
    }


}
