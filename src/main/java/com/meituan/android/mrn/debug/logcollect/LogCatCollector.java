/*
 * Copies the app's logcat output, with no tag filter argument, into the collector's output file on
 * a dedicated single-thread executor. It follows the same lifecycle as JSLogCollector: onCreate
 * starts the read, the listener follows isCancelled, and onDestroy shuts the executor down.
 */
package com.meituan.android.mrn.debug.logcollect;

import android.content.Context;

import com.meituan.android.mrn.utils.LogUtils;
import com.sankuai.android.jarvis.Jarvis;

import java.io.File;
import java.util.concurrent.ExecutorService;

/**
 * 收集Native logcat
 */
public class LogCatCollector extends BaseLogCollector {
    /**
     * The native key selects this collector in LogCollectorConfigManager, which creates native.log
     * in the output directory.
     */
    public static final String name = "native";
    public static final String fileName = "native.log";

    private ExecutorService executor = null;

    public LogCatCollector(Context context, File outFile){
        super(context, outFile);
    }

    @Override
    protected void onCreate() {
        super.onCreate();

        // Running the read on its own thread keeps onCreate from blocking on logcat.
        executor = Jarvis.newSingleThreadExecutor("reportLog");
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // With no output file the collector pauses itself instead of reading.
                if (getOutputFile() == null) {
                    pause();
                    return;
                }
                // This is the same call as in JSLogCollector but with null in place of the
                // ReactNativeJS tag.
                LogUtils.getLogCat(null, null, getOutputFile(),
                        new LogUtils.GetLogCatListener() {
                            @Override
                            public void onComplete() {
                            }

                            @Override
                            public boolean shouldStop(String s) {
                                // Finishing the session is the only stop condition; line
                                // content is ignored.
                                return !isCancelled();
                            }

                            @Override
                            public void onError(Throwable throwable) {
                                handleError(throwable);
                            }
                        }
                );
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // shutdown does not interrupt the running read; it stops only through shouldStop.
        if (executor != null)
            executor.shutdown();
    }
}
