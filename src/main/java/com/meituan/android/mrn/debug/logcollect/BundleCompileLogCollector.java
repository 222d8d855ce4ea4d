/*
 * Collects the bundle compiler logs once by downloading them from the debug server's HTTP host
 * into the collector's output file. The host comes from BundleDebugServerHostManager at the moment
 * of collection.
 */
package com.meituan.android.mrn.debug.logcollect;

import android.content.Context;

import com.meituan.android.mrn.debug.BundleDebugServerHostManager;
import com.meituan.android.mrn.utils.NetworkUtils;

import java.io.File;
import java.io.IOException;

public class BundleCompileLogCollector extends OneTimeCollector {

    public final static String COMPILER_LOGS_FILE_NAME = "compiler-logs.zip";
    public final static String COMPILER_ENV_DIR_NAME = "compiler-env";

    public BundleCompileLogCollector(Context context, File logFile) {
        super(context, logFile);
    }

    @Override
    protected void collectOnce() {
        String host = BundleDebugServerHostManager.instance.getDebugHttpHost();
        String url = String.format("http://%s/download/compiler-logs", host);
        try {
            // An IOException is passed to handleError and not rethrown, so a failed download does
            // not stop the caller.
            NetworkUtils.download(url, this.getOutputFile());
        } catch (IOException e) {
            this.handleError(e);
        }
    }
}
