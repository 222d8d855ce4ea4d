// Stand-in for the privacy SDK's monitor registry: the recorders that the privacy engine installs.
package com.meituan.android.privacy.interfaces.monitor;

public class LogDelegateFactory {
    public static volatile LocationHistoryRecorder locationHistoryRecorder;
    public static volatile LogDelegate logDelegate;
}
