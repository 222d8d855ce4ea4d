/*
 * Makes a native library available and loaded through DynLoader and reports each outcome to a
 * CallBack as a status code. Once DynLoader finishes initializing, the library is loaded directly
 * if it is already present, or downloaded first and then loaded. A failed load on either path
 * starts a chain of delayed retries on one scheduled thread, and a shared static attempt counter
 * feeds into the reported status. A failed download is reported once and is not retried.
 */
package com.meituan.mquic.base.util;

import com.meituan.android.loader.DynLoader;
import com.meituan.android.loader.DynLoaderDownloadCallBack;
import com.meituan.android.loader.DynLoaderInitListener;
import com.meituan.android.loader.DynParams;
import com.sankuai.android.jarvis.Jarvis;

import java.util.ArrayList;
import java.util.List;
import java.util.TimerTask;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class SoUtil {
    /**
     * Counts retry attempts across every library and caller; nothing here resets it, so a later
     * failure chain continues from the current count.
     */
    private static final AtomicInteger soLoadTimes = new AtomicInteger(0);
    /**
     * Retries run on this one thread rather than on the DynLoader callback thread.
     */
    private static final ScheduledExecutorService retryExecutor = Jarvis.newSingleThreadScheduledExecutor("MquicFailLoadRetry");
    private static final String dynLoaderTag = "DynLoader";

    /**
     * 动态库加载回调
     *
     * status:
     * 1-dynloader中已有动态库将其加载
     * 2-dynloader没有可用动态库，下载动态库并加载
     * 3-下载动态库失败
     * 10+重试次数-1后重新加载
     * 20+重试次数-2后重新加载
     */
    public interface CallBack {
        void onSuccess(int status);

        void onFailure(int status);
    }

    /**
     * Only the registration itself is synchronized; the listener runs later, when DynLoader
     * reports that init has finished. It is registered under the key mquic, and libName is used
     * only for availability, loading and download.
     */
    public static synchronized void registerInitListener(String libName, CallBack callBack) {
        NetMonitorLog.logDebug(dynLoaderTag, "registerInitListener start");
        DynLoader.registerInitListener("mquic", new DynLoaderInitListener() {
            @Override
            public void onInitFinished() {
                NetMonitorLog.logDebug(dynLoaderTag, "registerInitListener finish");

                // Status 1 covers loading a library that is already present; a failed load here
                // starts retries whose statuses are 10 plus the attempt count.
                boolean isAvailable = DynLoader.available(libName, 1);
                if (isAvailable) {
                    if (DynLoader.load(libName)) {
                        callBack.onSuccess(1);
                        NetMonitorLog.logDebug(dynLoaderTag, "加载 lib" + libName + ".so SUCCESS ");
                    } else {
                        callBack.onFailure(1);
                        NetMonitorLog.logDebug(dynLoaderTag, "加载 lib" + libName + ".so failed");
                        loadFailRetry(libName, callBack, 10);
                    }
                } else {
                    NetMonitorLog.logDebug(dynLoaderTag, "准备下载..");
                    List<String> retList = new ArrayList<String>();
                    retList.add(libName);
                    DynParams dynParams = new DynParams.DynParamsBuilder(). //获取builder对象
                            setLibs(retList). //设置模块列表
                            build();

                    DynLoader.toggleDownload(new DynLoaderDownloadCallBack() {
                        @Override
                        public void onDynDownloadFailure() {
                            //如果下载失败
                            callBack.onFailure(3);
                            NetMonitorLog.logDebug(dynLoaderTag, "下载 ERROR");
                        }

                        @Override
                        public void onDynDownloadSuccess() {
                            //如果下载成功么，不代表已经加载完成了
                            NetMonitorLog.logDebug(dynLoaderTag, "toggleDownload 下载 SUCCESS");
                            // A successful download still needs a load; status 2 covers this path,
                            // and its retries report 20 plus the attempt count.
                            if (DynLoader.load(libName)) {
                                callBack.onSuccess(2);
                                NetMonitorLog.logDebug(dynLoaderTag, "toggleDownload 加载 lib" + libName + ".so SUCCESS ");
                            } else {
                                callBack.onFailure(2);
                                NetMonitorLog.logDebug(dynLoaderTag, "toggleDownload 加载 lib" + libName + ".so failed");
                                loadFailRetry(libName, callBack, 20);
                            }
                        }
                    }, dynParams, false);
                }
            }
        });
    }

    /**
     * 动态库加载失败的重试,最多失败3次
     */
    static void loadFailRetry(String libName, CallBack callBack, int callBackStatus) {
        // The counter rises before each attempt is scheduled, so starting from zero the first
        // retry reports the base plus 1, for example 11 after a status-1 failure.
        soLoadTimes.incrementAndGet();
        retryExecutor.schedule(new TimerTask() {
            @Override
            public void run() {
                if (DynLoader.load(libName)) {
                    NetMonitorLog.logDebug(dynLoaderTag, "加载 lib" + libName + ".so SUCCESS from loadFailRetry, soLoadTimes: " + soLoadTimes.get());
                    callBack.onSuccess(callBackStatus + soLoadTimes.get());
                } else {
                    // A failure is reported and retried only while the count is at most 3.
                    // Starting from zero, that allows attempts 1 to 4, and a failure on the fourth
                    // is neither reported nor retried.
                    if (soLoadTimes.get() <= 3) {
                        NetMonitorLog.logDebug(dynLoaderTag, "加载 lib" + libName + ".so failed from loadFailRetry, soLoadTimes: " + soLoadTimes.get());
                        callBack.onFailure(callBackStatus + soLoadTimes.get());
                        loadFailRetry(libName, callBack, callBackStatus);
                    }
                }
            }
        }, 5000, TimeUnit.MILLISECONDS);
    }
}
