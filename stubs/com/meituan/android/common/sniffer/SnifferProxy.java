// Stand-in for the platform's business-health reporter ("sniffer"), a report server: results go to the device log.
package com.meituan.android.common.sniffer;

import android.util.Log;

public final class SnifferProxy {
    private static final String TAG = "Sniffer";
    private static final SnifferProxy INSTANCE = new SnifferProxy();

    private SnifferProxy() {
    }

    public static SnifferProxy getInstance() {
        return INSTANCE;
    }

    public void reportSuccess(String business, String module, String type) {
        Log.d(TAG, "success " + business + "/" + module + "/" + type);
    }

    public void reportFailure(String business, String module, String type) {
        Log.w(TAG, "failure " + business + "/" + module + "/" + type);
    }

    public void reportFailureWithLog(String business, String module, String type, String log) {
        Log.w(TAG, "failure " + business + "/" + module + "/" + type + ": " + log);
    }
}
