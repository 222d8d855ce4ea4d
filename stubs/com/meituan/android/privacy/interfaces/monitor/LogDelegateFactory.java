// Stand-in for the privacy SDK's monitor registry: the recorder that the privacy engine installs (none here).
package com.meituan.android.privacy.interfaces.monitor;

public class LogDelegateFactory {
    public static volatile LocationHistoryRecorder locationHistoryRecorder;
}
