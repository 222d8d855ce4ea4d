// Stand-in for the bundled WebView engine's manager: the system WebView is the engine here. Its
// update check runs the SDK's own check stream, which fetches the engine package from the delivery
// loader.
package com.meituan.mtwebkit.internal;

import android.content.pm.PackageInfo;
import android.webkit.WebView;

import com.meituan.met.mercury.load.bean.ResourceNameVersion;
import com.meituan.met.mercury.load.core.DDLoaderManager;
import com.meituan.mtwebkit.internal.update.tasks.CheckUpdateReportTask;

import java.util.Collections;

public final class MTWebViewManager {
    private MTWebViewManager() {
    }

    /** Told a value once the engine has it. */
    public interface LoadedCallback<T> {
        void onLoaded(T value);
    }

    /**
     * Whether a WebView engine is installed and can be used: the system WebView package.
     */
    public static boolean isWebViewReady() {
        try {
            return WebView.getCurrentWebViewPackage() != null;
        } catch (Throwable e) {
            return false;
        }
    }

    /**
     * The package of the WebView in use: the system WebView's; null when there is none.
     */
    public static PackageInfo getWebViewPackageInfo() {
        try {
            return WebView.getCurrentWebViewPackage();
        } catch (Throwable e) {
            return null;
        }
    }

    /**
     * How the engine's init went: 1 when a WebView engine is ready, 0 when not.
     */
    public static int getInitStatus() {
        return isWebViewReady() ? 1 : 0;
    }

    /**
     * How far the downloaded engine's preload got: 0, as there is no downloaded engine to preload.
     */
    public static int getPreloadStage() {
        return 0;
    }

    /**
     * Whether a downloaded engine package is on the device and ready to load: never, as the system
     * WebView is the engine here.
     */
    public static boolean isLocalPackageAvailable() {
        return false;
    }

    /**
     * Runs one update check and its report (the SDK's task stream); the callback, if any, is told
     * whether it completed.
     */
    public static void runUpdateCheck(int preloadType, LoadedCallback<Boolean> callback) {
        boolean completed;
        try {
            completed = new CheckUpdateReportTask().getResult();
        } catch (Exception e) {
            LogUtil.log("MTWebViewManager", "update check failed: " + e.getCause());
            completed = false;
        }
        if (callback != null) {
            callback.onLoaded(completed);
        }
    }

    /**
     * Drops the package of the other architecture from the delivery loader's store.
     */
    public static void deleteOtherArchPackage() {
        String other = AndroidReflectHelper.is64Bit() ? "mtwebview_32" : "mtwebview_64";
        DDLoaderManager.getLoader("mtwebview").releaseResources(
                Collections.singletonList(new ResourceNameVersion(other, null)));
    }
}
