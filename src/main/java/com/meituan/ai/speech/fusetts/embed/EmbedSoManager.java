/*
 * Loads the native library fuseembedtts in one of two ways and reports the outcome to an
 * EmbedSoLoadListener. The DynLoader path uses a copy that is already available, or else downloads
 * the library and loads it in the callback; the other path uses System.loadLibrary. Static flags
 * shared by all calls record whether each path was tried and whether the library is loaded, and
 * notifyListener reads soLoaded to choose onSuccess or onFailure. In debug builds a stored flag
 * can force the result to failure. On the download path the listener is called later from the
 * callback, not before load returns.
 */
package com.meituan.ai.speech.fusetts.embed;

import android.content.Context;

import com.meituan.ai.speech.fusetts.config.EnvironmentInfo;
import com.meituan.ai.speech.fusetts.constant.TTSConstants;
import com.meituan.ai.speech.fusetts.log.LocalLogger;
import com.meituan.android.cipstorage.CIPStorageCenter;
import com.meituan.android.loader.DynLoader;
import com.meituan.android.loader.DynLoaderDownloadCallBack;
import com.meituan.android.loader.DynParams;

import java.util.ArrayList;
import java.util.List;

public class EmbedSoManager {

    private static final String LOG_TAG = "EmbedSoManager";
    private static String libraryName = "fuseembedtts";
    /**
     * Shared result read by notifyListener and overwritten by whichever load path ran last.
     */
    private static boolean soLoaded = false;
    /**
     * Reset to soLoaded after each dynamic attempt, so only a successful load makes later calls
     * skip straight to notification; a failure lets the next call try again.
     */
    private static boolean dynLoadAttempted = false;
    /**
     * Unlike dynLoadAttempted, this stays true after a failed local load, so later calls only
     * repeat the earlier result.
     */
    private static boolean localLoadAttempted = false;

    /**
     * 检查是否需要测试embed加载失败（仅在debug环境下）
     */
    private static boolean isTestLoadErrorEnabled(Context context) {

        // Outside debug builds the stored test flag is ignored and a load is not forced to fail.
        if (!EnvironmentInfo.INSTANCE.isDebugEnabled()) {
            return false;
        }
        CIPStorageCenter storage = CIPStorageCenter.instance(context, TTSConstants.getSdkName());
        return storage.getBoolean("test_offline_so_load_error", false);
    }

    /**
     * SO 加载监听器
     */
    public interface EmbedSoLoadListener {
        /**
         * SO 加载成功
         */
        void onSuccess();

        /**
         * SO 加载失败
         *
         * @param error 错误信息
         */
        void onFailure(String error);
    }

    /**
     * 初始化 SO 库
     */
    public static void load(final Context context, boolean isDynLoad, final EmbedSoLoadListener listener) {
        if (isDynLoad) {

            // This branch covers a repeat call after a successful dynamic load, or a call while a
            // download is still pending, which sees soLoaded false and gets onFailure; no new load
            // is started.
            if (dynLoadAttempted) {
                LocalLogger.INSTANCE.debug(LOG_TAG, "LoadLibraryByDynLoader so already load:" + soLoaded);
                notifyListener(listener, "so已经加载");
            } else {
                // Set before the availability check so an overlapping call does not start a second
                // attempt; the outcome below overwrites it.
                dynLoadAttempted = true;
                LocalLogger.INSTANCE.debug(LOG_TAG, "LoadLibraryByDynLoader");

                if (DynLoader.available(context, libraryName, 1)) {
                    soLoaded = DynLoader.load(libraryName);
                    // 仅在debug环境下检查CIP配置
                    if (isTestLoadErrorEnabled(context)) {
                        soLoaded = false;
                    }
                    dynLoadAttempted = soLoaded;
                    LocalLogger.INSTANCE.debug(LOG_TAG, "DynLoader load 本地已存在:" + soLoaded);
                    notifyListener(listener, "DynLoader 加载失败");
                } else {
                    // The library is not available yet, so a download is requested for just this
                    // library and the load finishes in the callback.
                    List<String> eventNamesList = new ArrayList<>();
                    eventNamesList.add(libraryName);
                    DynParams params = new DynParams.DynParamsBuilder().setLibs(eventNamesList).build();

                    LocalLogger.INSTANCE.debug(LOG_TAG, "DynLoader start download so");
                    DynLoader.toggleDownload(new DynLoaderDownloadCallBack() {
                        @Override
                        public void onDynDownloadSuccess() {
                            soLoaded = DynLoader.load(getLibraryName());
                            // 仅在debug环境下检查CIP配置
                            if (isTestLoadErrorEnabled(context)) {
                                soLoaded = false;
                            }
                            dynLoadAttempted = soLoaded;
                            LocalLogger.INSTANCE.debug(LOG_TAG, "DynLoader download so success and load: " + soLoaded);
                            notifyListener(listener, "DynLoader 加载失败");
                        }

                        @Override
                        public void onDynDownloadFailure() {
                            soLoaded = false;
                            dynLoadAttempted = false; // 允许重试
                            LocalLogger.INSTANCE.debug(LOG_TAG, "DynLoader download so Failure ");
                            notifyListener(listener, "DynLoader 加载失败");
                        }
                    }, params, false);
                }
            }
        } else {

            if (localLoadAttempted) {
                LocalLogger.INSTANCE.debug(LOG_TAG, "load local so already load:" + soLoaded);
                notifyListener(listener, "local so 加载失败");
            } else {
                localLoadAttempted = true;
                soLoaded = loadLibraryLocal();
                // Repeats the isTestLoadErrorEnabled check inline; when the flag is set it reports
                // failure and returns before the log line.
                if (EnvironmentInfo.INSTANCE.isDebugEnabled()) {
                    CIPStorageCenter storage = CIPStorageCenter.instance(context, TTSConstants.getSdkName());
                    boolean testLoadError = storage.getBoolean("test_offline_so_load_error", false);
                    if (testLoadError) {
                        soLoaded = false;
                        notifyListener(listener, "local so  加载失败");
                        return;
                    }
                }
                LocalLogger.INSTANCE.debug(LOG_TAG, "load local so :" + soLoaded);
                notifyListener(listener, "local so  加载失败");
            }
        }

    }

    /**
     * The msg text reaches the listener only on failure, and onSuccess gets no argument, so a
     * listener cannot tell a fresh load from a repeated call.
     */
    private static void notifyListener(final EmbedSoLoadListener listener, String msg) {
        if (null == listener) {
            return;
        }
        if (soLoaded) {
            listener.onSuccess();
        } else {
            listener.onFailure(msg);
        }
    }

    private static boolean loadLibraryLocal() {
        LocalLogger.INSTANCE.debug(LOG_TAG, "loadLibraryLocal");
        try {
            System.loadLibrary(libraryName);
            return true;
        } catch (Exception | UnsatisfiedLinkError e) {
            e.printStackTrace();
            LocalLogger.INSTANCE.error(LOG_TAG, "[Failed]loadLibrary error=" + e.getMessage());
        }
        return false;
    }

    /**
     * Package-private accessor used by the anonymous download callback.
     */
    static String getLibraryName() {
        return libraryName;
    }
}
