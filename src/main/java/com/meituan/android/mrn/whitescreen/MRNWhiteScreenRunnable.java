/*
 * Performs the white-screen check posted by the checker and reports to Babel on one channel under
 * three tags: page views, cancelled checks and check results. run stops silently when the bundle
 * is skipped or the activity is gone, reports a cancel when the root view cannot be captured, and
 * reports a white screen directly when rendering has not completed or the view has no size.
 * Otherwise it picks a screenshot implementation from remote config and the SDK level, and the
 * capture callback judges the bitmap by whether it is one colour. Every report starts from the
 * same shared parameters.
 */
package com.meituan.android.mrn.whitescreen;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Build;
import android.text.TextUtils;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import com.meituan.android.common.babel.Babel;
import com.meituan.android.common.kitefly.Log;
import com.meituan.android.common.weaver.impl.blank.MRNDrawScreenshot;
import com.meituan.android.common.weaver.impl.blank.MRNPixelCopyScreenshot;
import com.meituan.android.common.weaver.impl.blank.Screenshot;
import com.meituan.android.mrn.config.MRNErrorType;
import com.meituan.android.mrn.config.horn.MRNWhiteScreenHornConfig;
import com.meituan.android.mrn.debug.Environments;
import com.meituan.android.mrn.engine.MRNBundle;
import com.meituan.android.mrn.router.MRNURL;
import com.meituan.android.mrn.whitescreen.screenshot.MSCScreenshot;
import com.meituan.android.mrn.whitescreen.screenshot.WhiteScreenUtil;

import java.util.HashMap;
import java.util.Map;

class MRNWhiteScreenRunnable implements Runnable {

    private final MRNWhiteScreenChecker checker;

    MRNWhiteScreenRunnable(MRNWhiteScreenChecker checker) {
        super();
        this.checker = checker;
    }


    private Screenshot screenshot;
    /**
     * run sets startTime on entry and screenshotTime when capture returns; costTime is their
     * difference, and volatile makes the writes visible to reportCount whichever thread calls it.
     */
    private volatile long startTime;
    private volatile long screenshotTime;

    /**
     * Replaced by the parameters of each report of any kind, so it holds only the most recent one.
     */
    Map<String, Object> reportParams;

    public static final String REPORT_CHANNEL = "prism-report-mrn";

    public static final String PAGE_WHITE_SCREEN_COUNT = "mrn.page.white.screen.count";
    public static final String PAGE_CANCEL_COUNT = "mrn.page.white.screen.cancel.count";

    public static final String PAGE_VIEW_COUNT = "mrn.white.screen.page.view.count";

    private void fillParams(Map<String, Object> params) {
        if (params == null)
            return;
        MRNBundle bundle = checker.getBundle();
        if (bundle != null) {
            params.put("bundleName", bundle.name);
            params.put("bundleVersion", bundle.version);
        }

        MRNURL url = checker.getUrl();
        if (url != null) {
            params.put("componentName", url.getComponentName());
        }

        MRNErrorType errorType = checker.getErrorType();
        if (errorType != null) {
            params.put("errorCode", errorType.getErrorCode());
        }

        params.put("isOnline", Environments.isOnline() ? 1 : 0);
        // isRemote is 1 only when the network type equals "net" ignoring case; null or any other
        // value gives 0.
        params.put("isRemote", "net".equalsIgnoreCase(checker.getNetworkType()) ? 1 : 0);
        params.put("ctype", checker.getContainerName());
    }

    private void reportCancel(String reason) {
        // Cancel reports are sent only when remote config enables them.
        if (!MRNWhiteScreenHornConfig.isCancelReportEnabled()) {
            return;
        }
        Map<String, Object> paramsMap = new HashMap<>();
        fillParams(paramsMap);
        if (!TextUtils.isEmpty(reason)) {
            paramsMap.put("reason", reason);
        }

        Babel.reportImmediately(new Log.Builder("")
                .tag(PAGE_CANCEL_COUNT)
                .optional(paramsMap)
                .reportChannel(REPORT_CHANNEL)
                .lv4LocalStatus(true)
                .build());
        reportParams = paramsMap;
    }

    private void reportWhiteScreen(boolean hasFirstRender, String reason) {
        // Uses checkType -1 and no drawing cache because these paths end before any screenshot is
        // taken.
        reportCount(-1, false, hasFirstRender, true, reason);
    }

    private void reportCount(int checkType, boolean useDrawingCache, boolean hasFirstRender, boolean isWhiteScreen, String reason) {
        // White-screen results are always sent; normal results only when config enables them.
        if (!isWhiteScreen && !MRNWhiteScreenHornConfig.isNormalReportEnabled()) {
            return;
        }
        if (checker == null)
            return;
        // When the result arrives before run has stored screenshotTime, as on the early paths or a
        // callback during capture, the time is taken now; e.g. start 1000 and result at 1250 give
        // costTime 250.
        if (screenshotTime <= 0) {
            screenshotTime = System.currentTimeMillis();
        }
        long time = screenshotTime - startTime;
        Map<String, Object> paramsMap = new HashMap<>();
        fillParams(paramsMap);
        paramsMap.put("checkType", checkType);
        paramsMap.put("useDrawingCache", useDrawingCache);
        paramsMap.put("hasFirstRender", hasFirstRender ? 1 : 0);
        paramsMap.put("isWhiteScreen", isWhiteScreen ? 1 : 0);
        paramsMap.put("hasExecutedJSBundle", checker.isJsExecuted() ? 1 : 0);
        ViewGroup rootView = checker.getRootView();
        if (rootView != null) {
            paramsMap.put("rootViewChildCount", rootView.getChildCount());
        }
        paramsMap.put("costTime", time);
        if (!TextUtils.isEmpty(reason)) {
            paramsMap.put("reason", reason);
        }
        Babel.reportImmediately(new Log.Builder("")
                .tag(PAGE_WHITE_SCREEN_COUNT)
                .optional(paramsMap)
                .reportChannel(REPORT_CHANNEL)
                .lv4LocalStatus(true)
                .build());


        reportParams = paramsMap;
    }

    public void destroyScreenshot() {
        if (screenshot != null) {
            screenshot.destroy();
        }
    }

    public void reportViewCount() {
        HashMap<String, Object> paramsMap = new HashMap<>();
        fillParams(paramsMap);
        Log log = new Log.Builder("")
                .tag(PAGE_VIEW_COUNT)
                .optional(paramsMap)
                .reportChannel(REPORT_CHANNEL)
                .lv4LocalStatus(true)
                .build();
        if (MRNWhiteScreenHornConfig.isPageViewReportImmediate()) {
            Babel.reportImmediately(log);
        } else {
            Babel.report(log);
        }
        reportParams = paramsMap;
    }

    @Override
    public void run() {
        startTime = System.currentTimeMillis();
        screenshotTime = 0;
        if (checker == null) {
            return;
        }

        MRNBundle bundle = checker.getBundle();
        // Falls back to the bundle name in the URL when no bundle was attached, so this path needs
        // attach to have supplied a URL.
        String bundleName = bundle == null ? checker.getUrl().getBundleName() : bundle.name;
        if (MRNWhiteScreenHornConfig.shouldSkipBundle(bundleName)) {
            return;
        }

        Activity activity = checker.getActivity();
        // A missing or finishing activity ends the check with no report at all.
        if (activity == null || activity.isFinishing()) {
            return;
        }

        final ViewGroup rootView = checker.getRootView();
        if (rootView == null) {
            reportCancel("viewNull");
            return;
        }

        if (!rootView.isAttachedToWindow()) {
            reportCancel("viewNoAttach");
            return;
        }
        if (!rootView.isShown()) {
            reportCancel("viewNoShown");
            return;
        }

        // Only a root view that is attached and shown gets here; an unfinished render then counts
        // as a white screen with hasFirstRender 0.
        if (!checker.isRenderCompleted()) {
            reportWhiteScreen(false, "noRender");
            return;
        }

        final int viewWidth = rootView.getWidth();
        final int viewHeight = rootView.getHeight();

        if (viewWidth <= 0 || viewHeight <= 0) {
            reportWhiteScreen(true, "viewWhIs0");
            return;
        }

        final int checkType = MRNWhiteScreenHornConfig.getCheckType();
        final boolean useDrawingCache = MRNWhiteScreenHornConfig.isUseDrawingCache();
        float cacheQuality = MRNWhiteScreenHornConfig.getCacheQuality();
        // Non-positive quality from config is replaced with 2.0.
        if (cacheQuality <= 0) {
            cacheQuality = 2.0f;
        }

        // 2: PixelCopy 截图，3: 绘制 View 截图，其余使用 MSCScreenshot
        if (checkType == 3) {
            screenshot = new MRNDrawScreenshot();
        } else if (checkType == 2) {
            // PixelCopy of a window needs API 26; below that, type 2 uses MSCScreenshot when the
            // drawing cache is enabled and the draw screenshot otherwise.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                screenshot = new MRNPixelCopyScreenshot();
            } else if (useDrawingCache) {
                screenshot = new MSCScreenshot(true, cacheQuality);
            } else {
                screenshot = new MRNDrawScreenshot();
            }
        } else {
            screenshot = new MSCScreenshot(useDrawingCache, cacheQuality);
        }
        screenshot.capture(activity.getWindow(), rootView, new Screenshot.ScreenshotDoneListener() {
            @Override
            public void onScreenshotDone(int resultCode, @Nullable Bitmap bitmap) {
                boolean realUsedDrawingCache = false;
                // The drawing-cache flag is reported only for MSCScreenshot, the only
                // implementation given that flag.
                if (screenshot instanceof MSCScreenshot) {
                    realUsedDrawingCache = useDrawingCache;
                }
                if (bitmap == null || bitmap.getWidth() <= 0 || bitmap.getHeight() <= 0) {
                    // The reason carries the result code, e.g. a null bitmap with code 1 gives
                    // "bitmapNull_1".
                    reportCancel((bitmap == null ? "bitmapNull" : "bitmapSizeIs0") + "_" + resultCode);
                    return;
                }
                // A bitmap that is a single colour counts as a white screen; any other bitmap is
                // reported as a normal result.
                boolean isWhiteScreen = WhiteScreenUtil.isSingleColor(bitmap);
                reportCount(checkType, realUsedDrawingCache, true, isWhiteScreen, null);
            }
        });
        // Marks when capture returned, so a callback arriving later measures costTime up to this
        // point rather than up to its own arrival.
        screenshotTime = System.currentTimeMillis();
    }
}
