// Stand-in for the privacy SDK's location-history monitor: told each new fix's coordinates.
package com.meituan.android.privacy.interfaces.monitor;

public interface LocationHistoryRecorder {
    void record(double latitude, double longitude);
}
