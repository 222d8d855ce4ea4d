/*
 * Makes sure the native navigation engine library is present, downloading it through
 * DynloaderProxy when it is missing, and reports the outcome to an optional listener and as
 * statistics. loadSo first sets up the app context and NaviRaptor reporting and ignores any error
 * there. It then checks availability; if the library is missing it requests a download of the
 * naviengine key and, when the download completes, checks availability again before reporting.
 * reportSuccess and reportFailure log a statistic and then call the listener when one is given.
 * The second engine key can be checked here but is not downloaded.
 */
package com.meituan.sankuai.navisdk.infrastructure;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.meituan.sankuai.navisdk.infrastructure.log.statistic.Statistic;
import com.meituan.sankuai.navisdk.infrastructure.report.NaviRaptor;
import com.meituan.sankuai.navisdk.init.InitManager;
import com.meituan.sankuai.navisdk.shadow.api.IActionResultListener;
import com.meituan.sankuai.navisdk.shadow.proxy.AppProxy;
import com.meituan.sankuai.navisdk.shadow.proxy.DynloaderProxy;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class NaviSoLoader {

    private static final String NAVI_ENGINE_NAME = "naviengine";

    private static final String NAVI_ENGINE2_NAME = "naviengine2";

    private static final String TAG = NaviSoLoader.class.getSimpleName();

    /**
     * Logs the failure statistic and forwards info to the listener with "DOWNLOAD_SO fail"
     * prepended and no separator; for example, "DynDownloadFailure" arrives as "DOWNLOAD_SO
     * failDynDownloadFailure".
     */
    private static void reportFailure(IActionResultListener callback, String info) {
        HashMap<String, String> tagMap = new HashMap<>();
        tagMap.put("errorMsg", info);
        Statistic.ofString("mt_navi_download_so", "0f")
                .logWithLevel("mtnavi_" + TAG, 2);
        if (callback != null) {
            callback.onFailure("DOWNLOAD_SO fail" + info);
        }
    }

    private static void reportSuccess(IActionResultListener callback) {
        Statistic.ofString("mt_navi_download_so", "1f")
                .logWithLevel("mtnavi_" + TAG, 2);
        if (callback != null) {
            callback.onSuccess();
        }
    }

    /**
     * 动态加载navi-engine
     */
    public static void loadSo(@NonNull Context context, int from, @Nullable IActionResultListener callback) {
        try {
            // The app context is set only when none exists, so one set earlier is kept.
            if (AppProxy.getContext() == null) {
                AppProxy.setContext(context.getApplicationContext());
            }
            // A failure while initializing reporting is ignored, so the library check below still
            // runs.
            NaviRaptor.getInstance().init(context, from, new InitManager());
        } catch (Throwable ignored) {
        }
        try {
            if (isNaviEngineAvailable(context)) {
                // When the engine is already present, success and its statistic are reported only
                // if a listener was given.
                if (callback != null) {
                    reportSuccess(callback);

                }

            } else {
                final List<String> downloadKeys = new ArrayList<>();
                downloadKeys.add(NAVI_ENGINE_NAME);
                final long startTime = System.currentTimeMillis();
                // The download callback is built on each download attempt, so it reports to this
                // call's listener and start time.
                DynloaderProxy.DynLoaderDownloadCallBack downloadCallback = new DynloaderProxy.DynLoaderDownloadCallBack() {
                    @Override
                    public void onDynDownloadSuccess() {
                        HashMap<String, String> map = new HashMap<>();
                        map.put("res", "1");

                        // Reports the download time in milliseconds, measured from the start of
                        // this loadSo call, tagged res=1.
                        NaviRaptor.getInstance().reportFloat("mt_navi_download_so_cost",
                                (float) (System.currentTimeMillis() - startTime),
                                map,
                                "");

                        // A completed download is followed by a fresh availability check, and a
                        // library that is still missing is reported as a failure.
                        if (isNaviEngineAvailable(context)) {
                            reportSuccess(callback);
                        } else {
                            reportFailure(callback, "navi engine so 不可获取");
                        }
                    }

                    @Override
                    public void onDynDownloadFailure() {
                        HashMap<String, String> map = new HashMap<>();
                        map.put("res", "0");
                        map.put("errorMsg", "DynDownloadFailure");
                        NaviRaptor.getInstance().reportFloat("mt_navi_download_so_cost",
                                (float) (System.currentTimeMillis() - startTime),
                                map,
                                "");
                        reportFailure(callback, "DynDownloadFailure");
                    }
                };
                // A false return means the download request could not be made, so the failure is
                // reported here straight away.
                if (!DynloaderProxy.toggleDownload(downloadCallback, downloadKeys, true)) {
                    reportFailure(callback, "iDynLoader is null");
                }
            }
        } catch (Throwable e) {
            // Any throwable from the check or the download request is turned into a failure that
            // carries its message.
            reportFailure(callback, "throwable:" + e.getMessage());
        }
    }

    public static boolean isNaviEngine2Available(Context context) {
        // Checks the naviengine2 key with the same second argument used for the main engine; the
        // context parameter is not used by either check.
        return DynloaderProxy.available(NAVI_ENGINE2_NAME, 1);
    }

    public static boolean isNaviEngineAvailable(Context context) {
        return DynloaderProxy.available(NAVI_ENGINE_NAME, 1);
    }

}
