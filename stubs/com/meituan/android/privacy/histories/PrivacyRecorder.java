// Stand-in for the privacy SDK's usage-history recorder, the log delegate the privacy engine installs (no history store here).
package com.meituan.android.privacy.histories;

import android.content.Context;

import com.meituan.android.privacy.interfaces.monitor.LogDelegate;

public final class PrivacyRecorder implements LogDelegate {
    private static volatile PrivacyRecorder instance;

    private PrivacyRecorder() {
    }

    public static PrivacyRecorder getInstance(Context context) {
        if (instance == null) {
            synchronized (PrivacyRecorder.class) {
                if (instance == null) {
                    instance = new PrivacyRecorder();
                }
            }
        }
        return instance;
    }
}
