/*
 * Wraps a native QUIC client, which is addressed by the long held in mQuicClientAddr, behind
 * synchronized Java methods. startConnecion creates the native client and must run before the
 * other instance methods. Until it succeeds, and again after closeConn, every instance guard
 * returns -1, false or null instead of reaching native code. The static members set global native
 * options, answer the 0-RTT query, turn on native logging and expose a key/value store kept in the
 * "mquic" CIPStorageCenter. Per-connection events go to the QuicEventCallback through
 * processQuicEvent, and global events go to MQuicSocketImpl.reportGlobalEvent.
 */
package com.sankuai.meituan.mquic;

import android.os.Process;

import com.meituan.android.cipstorage.CIPStorageCenter;

import dianping.com.nvlinker.NVLinker;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.HashMap;

/**
 * @brief mquic client for business layer
 */

public class MQuicAsyncClient {

    private static final String TAG = "MQuicAsyncClient";

    private static CIPStorageCenter mCipStorageCenter;
    
    public static native void nativeSetSwitch(int qlog_enabled, int pacing_enabled);

    /**
     * Event codes delivered as the first argument of onQuicEvent; MQuicSocketImpl reads param as
     * the stream id for READ_DATA, STREAM_CLOSED and STREAM_WRITABLE, and as 1 for accepted in
     * EARLY_DATA_ACCEPTED.
     */
    public interface QuicEventCallback {
        int CONN_ERROR = 100;
        int CONN_SUCCESS = 101;
        int CONN_CLOSED = 102;
        int READ_DATA = 103;
        int STREAM_CLOSED = 104;
        int STREAM_WRITABLE = 105;
        int LOG = 200;
        int CONN_MIGRATE = 106;
        int CUSTOM_REPORT = 201;
        int EARLY_DATA_ACCEPTED = 107;

        void onQuicEvent(int event, int param, byte[] data, int len);
    }

    private static final int QUIC_EVENT_CONN_ERROR = 100;
    private static final int QUIC_EVENT_CONN_SUCCESS = 101;
    private static final int QUIC_EVENT_CONN_CLOSED = 102;
    private static final int QUIC_EVENT_READ_DATA = 103;
    private static final int QUIC_EVENT_STREAM_CLOSED = 104;
    private static final int QUIC_EVENT_STREAM_WRITABLE = 105;
    private static final int QUIC_EVENT_CONN_MIGRATE = 106;
    private static final int QUIC_EVENT_LOG = 200;
    private static final int QUIC_EVENT_CUSTOM_REPORT = 201;
    private static final int QUIC_EVENT_EARLY_DATA_ACCEPTED = 107;

    private final QuicEventCallback mQuicEventCallback;
    /**
     * Zero means there is no usable native client; it is written only inside synchronized methods
     * and is volatile so unsynchronized readers see the latest value.
     */
    private volatile long mQuicClientAddr;
    /**
     * Stays -1 until processQuicEvent records the id of the first thread that delivers an event;
     * isQuicNativeThread compares against it.
     */
    private volatile long mTid = -1;
    private final Object mLock = new Object();

    public MQuicAsyncClient(QuicEventCallback cb) {
        mQuicEventCallback = cb;
    }

    public static native void nativeSetConfig(MQuicConfig cfg);

    private static native boolean nativeIs0rttCompliant();

    public static boolean is0rttCompliant() {
        return nativeIs0rttCompliant();
    }

    private native long nativeInitQuicClient();

    private static native void nativeInitLog(boolean on);

    static {
        if (QuicLogger.debugEnabled) {
            nativeInitLog(true);
        }
        mCipStorageCenter = CIPStorageCenter.instance(NVLinker.getContext(), "mquic");
    }

    private native void nativeStartConnect(long clientAddr, String serverIP, int port, byte[] earlyData);

    private native boolean nativeCanWrite(long clientAddr, long streamID);

    private native int nativeWriteRealData(long clientAddr, long streamID, byte[] buffer, int len, boolean fin);

    private native boolean nativeCanRead(long clientAddr, long streamID);

    private native int nativeReadData(long clientAddr, long streamID, byte[] buffer, int maxLen);

    private native byte[] nativeGetMquicMonitorData(long clientAddr, long key);

    private native byte[] nativeGetMquicHandshakeData(long clientAddr);

    private native byte[] nativeGetMquicHandshakeTrace(long clientAddr);

    private native long nativeCreateStream(long clientAddr);

    private native boolean nativeIsConnected(long clientAddr);

    private native void nativeCloseConn(long clientAddr);

    private native void nativeWriteData(long clientAddr, byte[] buffer,
                                        int len, boolean fin);

    /**
     * Each call replaces the stored address with a new native client; if creation returns 0 the
     * connect is skipped silently and later calls fail their zero-address guards.
     */
    public synchronized void startConnecion(String serverIP, int port, byte[] earlyData) {
        mQuicClientAddr = nativeInitQuicClient();
        if (mQuicClientAddr == 0) {
            return;
        }

        nativeStartConnect(mQuicClientAddr, serverIP, port, earlyData);
    }

    public synchronized boolean canWrite(long streamID) {
        if (mQuicClientAddr == 0) {
            return false;
        }

        return nativeCanWrite(mQuicClientAddr, streamID);
    }

    public synchronized int write(long streamID, byte[] buffer, int len, boolean fin) {
        if (mQuicClientAddr == 0) {
            return -1;
        }

        return nativeWriteRealData(mQuicClientAddr, streamID, buffer, len, fin);
    }

    public synchronized boolean canRead(int streamID) {
        if (mQuicClientAddr == 0) {
            return false;
        }

        return nativeCanRead(mQuicClientAddr, streamID);
    }

    public synchronized int read(int streamID, byte[] buffer, int maxLen) {
        if (mQuicClientAddr == 0) {
            return -1;
        }

        return nativeReadData(mQuicClientAddr, streamID, buffer, maxLen);
    }

    /**
     * Needs an array-backed buffer because it reads into buffer.array() from index 0 up to
     * capacity, ignoring the current position. On success the position is set to the byte count,
     * e.g. capacity 1024 and 300 bytes read gives position 300, so a flip exposes exactly the data
     * read.
     */
    public int read(int streamID, ByteBuffer buffer) {
        int maxLen = buffer.capacity();

        if (maxLen <= 0) {
            return -1;
        }

        int readLen = read(streamID, buffer.array(), maxLen);
        if (readLen > 0 && readLen <= maxLen) {
            ((Buffer) buffer).position(readLen);
        }

        return readLen;
    }

    private boolean isQuicNativeThread() {
        return Process.myTid() == mTid;
    }

    /**
     * On the recorded event thread the task runs inline without taking mLock; any other thread
     * runs it while holding mLock.
     */
    private void exeTask(Runnable runnable) {
        if (isQuicNativeThread()) {
            runnable.run();
        } else {
            synchronized (mLock) {
                runnable.run();
            }
        }
    }

    /**
     * Forwards global events to MQuicSocketImpl.reportGlobalEvent, which does the handling on a
     * background task.
     */
    private static void processQuicGlobalEvent(final int event, final int param, final byte[] data,
                                                         final int len, HashMap<String,String> keyValuePairs){

        MQuicSocketImpl.reportGlobalEvent(event, param, data, len, keyValuePairs);
    }

    /**
     * Captures the delivering thread id once and passes each event unchanged to the callback; with
     * a null callback events are dropped.
     */
    private void processQuicEvent(int event, int param, byte[] data, int len) {
        if (mTid == -1) {
            mTid = Process.myTid();
        }

        if (mQuicEventCallback != null) {
            mQuicEventCallback.onQuicEvent(event, param, data, len);
        }
    }

    /**
     * The address is zeroed before the native close, so any synchronized call made afterwards
     * fails its guard instead of using the closed client.
     */
    public synchronized void closeConn() {
        if (mQuicClientAddr == 0) {
            return;
        }

        long quicClient = mQuicClientAddr;
        mQuicClientAddr = 0;
        nativeCloseConn(quicClient);
    }

    public synchronized long createStream() {
        if (mQuicClientAddr == 0) {
            return -1;
        }

        return nativeCreateStream(mQuicClientAddr);
    }

    public synchronized boolean isConnected() {
        if (mQuicClientAddr == 0) {
            return false;
        }

        return nativeIsConnected(mQuicClientAddr);
    }

    public synchronized byte[] getMquicMonitorData(long key) {
        if (mQuicClientAddr == 0) {
            return null;
        }

        return nativeGetMquicMonitorData(mQuicClientAddr, key);
    }

    public synchronized byte[] getMquicHandshakeData() {
        if (mQuicClientAddr == 0) {
            return null;
        }

        return nativeGetMquicHandshakeData(mQuicClientAddr);
    }

    /**
     * These helpers share one static store; the read methods return null for a missing key.
     */
    public static boolean storageWriteString(String key, String value) {
        return mCipStorageCenter.setString(key, value);
    }

    public static String storageReadString(String key) {
        return mCipStorageCenter.getString(key, null);
    }

    public static boolean storageWriteData(String key, byte[] value) {
        return mCipStorageCenter.setBytes(key, value);
    }

    public static byte[] storageReadData(String key) {
        return mCipStorageCenter.getBytes(key, null);
    }

    public static boolean storageIsExist(String key) {
        return mCipStorageCenter.isExist(key);
    }

    public static boolean storageRemove(String key) {
        return mCipStorageCenter.remove(key);
    }

    public synchronized byte[] getMquicHandshakeTrace() {
        if (mQuicClientAddr == 0) {
            return null;
        }

        return nativeGetMquicHandshakeTrace(mQuicClientAddr);
    }
}
