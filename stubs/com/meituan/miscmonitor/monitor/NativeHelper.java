// Stand-in for the misc monitor's JNI bridge to its native IO/socket hooks (library metrics_monitor, absent here:
// the plugins call these only after the library loaded).
package com.meituan.miscmonitor.monitor;

import com.meituan.miscmonitor.protocol.EpollEntity;
import com.meituan.miscmonitor.protocol.IOGroupByPath;
import com.meituan.miscmonitor.protocol.IOMeta;
import com.meituan.miscmonitor.protocol.SockEntity;

import java.util.ArrayList;

public class NativeHelper {

    public static native ArrayList<IOMeta> getLongestOpened(int topCount);

    public static native ArrayList<IOGroupByPath> getMaxTimesOpened(int topCount);

    public static native ArrayList<EpollEntity> getOpenedEpoll(int topCount);

    public static native ArrayList<SockEntity> getOpenedSocket(int topCount);

    public static native void nativeSetSockConfig(int[] config);

    public static native void startSockMonitor();

    static native void startIOMonitor(int openDurationThreshold, int openTimesThreshold, int maxRecordCount, int sampleRate);
}
