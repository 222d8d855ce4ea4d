/*
 * Copies logcat lines tagged ReactNativeJS, the tag React Native uses for JavaScript console
 * output, into the collector's output file. onCreate starts the read on a single-thread executor.
 * The listener's shouldStop answer follows isCancelled, and onDestroy shuts the executor down.
 */
package com.meituan.android.mrn.debug.logcollect;

import android.content.Context;

import com.meituan.android.mrn.utils.LogUtils;
import com.sankuai.android.jarvis.Jarvis;

import java.io.File;
import java.util.concurrent.ExecutorService;

/**
 * 收集JS的输出
 */
public class JSLogCollector extends BaseLogCollector {
    /**
     * name is the key LogCollectorConfigManager maps to this collector; fileName is the file
     * created for it in the output directory.
     */
    public static final String name = "js";
    public static final String fileName = "js.log";

    private ExecutorService executor = null;

    public JSLogCollector(Context context, File outFile){
        super(context, outFile);
    }

    @Override
    protected void onCreate() {
        super.onCreate();

        // The read runs on its own thread, so onCreate returns without waiting for it.
        executor = Jarvis.newSingleThreadExecutor("reportLog");
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // Without an output file the collector pauses itself and reads nothing.
                if (getOutputFile() == null) {
                    pause();
                    return;
                }
                LogUtils.getLogCat("ReactNativeJS", null, getOutputFile(),
                        new LogUtils.GetLogCatListener() {
                            @Override
                            public void onComplete() {
                            }

                            @Override
                            public boolean shouldStop(String line) {
                                // Finishing the session makes isCancelled false, which ends
                                // the read loop.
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

        // shutdown accepts no new tasks but does not interrupt the running read, which ends only
        // through the listener.
        if (executor != null)
            executor.shutdown();
    }
}
