/*
 * Adapts MQuicAsyncClient to the SocketKitDelegate interface and also acts as its
 * QuicEventCallback. A connect call creates the native client. Each outgoing buffer opens a new
 * stream, and bytes that do not fit are kept in pendingWriteData until a STREAM_WRITABLE event
 * drains them. READ_DATA events append chunks to per-stream queues in pendingReadData, and the
 * delegate read method consumes those queues. When MQuicConfig.switchSocketCb is set, read-side
 * events run on one single-thread executor and writable events on another, which keeps each kind
 * in arrival order. Connection-phase timestamps are merged into the cached handshake trace.
 */
package com.sankuai.meituan.mquic;

import android.os.Build;
import android.os.Process;
import android.util.Log;

import com.dianping.monitor.impl.MetricMonitorService;
import com.dianping.nvtunnelkit.core.ExecutorTask;
import com.dianping.nvtunnelkit.ext.Monitor;
import com.dianping.nvtunnelkit.kit.SocketKitDelegate;
import com.dianping.nvtunnelkit.utils.NetworkUtils;
import com.dianping.nvtunnelkit.utils.Utils;
import com.sankuai.android.jarvis.Jarvis;
import com.sankuai.meituan.mquic.MQuicAsyncClient.QuicEventCallback;

import dianping.com.nvlinker.NVLinker;

import java.io.IOException;
import java.net.ConnectException;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.ThreadFactory;

import org.json.JSONObject;

public class MQuicSocketImpl implements SocketKitDelegate, QuicEventCallback {

    private static final String TAG = "MQuicSocketImpl";
    /**
     * A CONN_ERROR whose param equals this value makes onQuicEvent call
     * MQuicManager.setQuicVersionOk(false).
     */
    private static final int VERSION_ERROR_CODE = -229;

    // 底层mquic协议实现
    private volatile MQuicAsyncClient mQuicClient;
    
    // 回调用于通知数据层事件通知
    private volatile Callback callback;

    // 用于存储流传输缓冲
    private ConcurrentHashMap<Integer, LinkedList<byte[]>> pendingReadData
            = new ConcurrentHashMap<>();

    /**
     * Unsent tail of each stream's buffer, keyed by stream id; a(ByteBuffer) and
     * drainPendingWrites both lock on this map so they never interleave on a stream.
     */
    private ConcurrentHashMap<Long, byte[]> pendingWriteData = new ConcurrentHashMap<>();
    // 当前quic链接唯一标识
    private String connectionId = null;
    /**
     * Keys a01 (connect entered), a02 (address resolved) and a03 (connection succeeded) map to
     * wall-clock milliseconds and are copied into the handshake trace.
     */
    private ConcurrentHashMap<String, Long> timestamps = new ConcurrentHashMap<>();
    /**
     * Built once by d() from the native trace and then returned as cached, without re-reading
     * native data.
     */
    private volatile JSONObject handshakeTrace;

    private ExecutorService readExecutor;
    private ExecutorService writeExecutor;

    /**
     * Executors exist only when switchSocketCb is true; otherwise they stay null and onQuicEvent
     * runs every handler on the thread that delivered the event. Each worker thread raises itself
     * to foreground priority before running its task.
     */
    public MQuicSocketImpl() {

        if (MQuicConfig.switchSocketCb) {
            ThreadFactory threadFactory = new ThreadFactory() {
                @Override
                public Thread newThread(final Runnable runnable) {
                    return new Thread(null, new Runnable() {
                        @Override
                        public void run() {
                            Process.setThreadPriority(Process.THREAD_PRIORITY_FOREGROUND);
                            runnable.run();
                        }
                    });
                }
            };

            readExecutor = Jarvis.newSingleThreadExecutor("mquic_read", threadFactory,
                    "tunnel_kit_mquic_socket_read", 60);
            writeExecutor = Jarvis.newSingleThreadExecutor("mquic_write", threadFactory,
                    "tunnel_kit_mquic_socket_write", 60);
        }
    }

    /**
     * Stores the callback that onQuicEvent and enqueueReadData notify about connection state and
     * readable streams.
     */
    @Override
    public void a(Callback callback) {
        this.callback = callback;
    }

    @Override
    public void a(long id, SocketAddress address) throws IOException {
        a(id, address, null);
    }

    /**
     * Only an InetSocketAddress starts a connection; any other address returns without creating a
     * client. The early data is the whole backing array of initializeData, regardless of its
     * position and limit.
     */
    @Override
    public void a(long id, SocketAddress address, ByteBuffer initializeData)
            throws IOException {
        if (QuicLogger.debugEnabled) {
            Log.d(TAG, "quic connect");
        }

        timestamps.put("a01", System.currentTimeMillis());

        if (address instanceof InetSocketAddress) {
            String serverIP = Utils.a(address);
            int port = ((InetSocketAddress) address).getPort();

            timestamps.put("a02", System.currentTimeMillis());

            mQuicClient = new MQuicAsyncClient(this);

            byte[] bData = null;
            if (initializeData != null) {
                bData = initializeData.array();
            }

            mQuicClient.startConnecion(serverIP, port, bData);
        }
    }

    /**
     * Opens a new stream for every call and writes the buffer's whole backing array with fin set.
     * While the stream stays writable, the unwritten tail is copied out and written again.
     * Example: 10 bytes with 4 accepted leaves a 6-byte tail; if canWrite is false that tail is
     * stored. The stream id, narrowed to int, is the value callers later pass to the read method.
     */
    @Override
    public int a(ByteBuffer buffer) throws IOException {
        if (null == mQuicClient) {
            // reportWriteError always throws, so none of the code below runs with a null client.
            reportWriteError("quic write error with null quic client");
        }

        long streamId = mQuicClient.createStream();

        if (streamId < 0) {
            reportWriteError("quic write error with invalid streamId");
        }

        byte[] bData = buffer.array();
        byte[] tmpData;
        int allLen = bData.length;
        int realWriteLen = 0;
        int remainLen;

        synchronized (pendingWriteData) {
        while (true) {
            int writeLen = mQuicClient.write(streamId, bData, bData.length, true);

            if (writeLen < 0) {
                reportWriteError("quic write error with except len");
            }

            realWriteLen += writeLen;
            remainLen = allLen - realWriteLen;
            tmpData = new byte[remainLen];
            System.arraycopy(bData, writeLen, tmpData, 0, remainLen);

            // 假如还能写那么放入数据后继续递归写,已经写满尝试写稍后在固定位置写入数据
            if (mQuicClient.canWrite(streamId) && remainLen > 0) {
                bData = tmpData;
            } else {
                break;
            }
        }

        // Leftover bytes wait here until STREAM_WRITABLE for this stream calls drainPendingWrites.
        if (remainLen > 0) {
            if (QuicLogger.debugEnabled) {
                QuicLogger.debug(TAG, "store buff with streamId " + streamId);
            }
            pendingWriteData.put(streamId, tmpData);
        }
        }

        return (int) streamId;
    }

    /**
     * Sends a count metric carrying the reason and then throws an IOException with the same text.
     */
    private void reportWriteError(String log) throws IOException {
        MetricMonitorService metricMonitorService = new MetricMonitorService(390, NVLinker.getContext(),
                NVLinker.getUnionID());
        metricMonitorService.a("reason", log);
        metricMonitorService.a("MQUIC_WRITE_ERROR", new ArrayList<>(Collections.nCopies(1, 1f))).a();

        throw new IOException(log);
    }

    /**
     * Resends the stored tail with the same loop as a(ByteBuffer). A negative write result breaks
     * before bData is replaced and realWriteLen is still 0, so the stored bytes stay unchanged for
     * the next writable event. Example: 6 stored and 6 written leaves a remainder of 0, and the
     * entry is removed.
     */
    private void drainPendingWrites(long streamID) {
        if (pendingWriteData == null) {
            return;
        }
        synchronized (pendingWriteData) {
        if (!pendingWriteData.containsKey(streamID)) {
            return;
        }

        if (QuicLogger.debugEnabled) {
            QuicLogger.debug(TAG, "do stream writable " + streamID);
        }

        byte[] bData = pendingWriteData.get(streamID);
        int totol = bData.length;
        int realWriteLen = 0;
        byte[] tmpData;
        while (true) {
            int writeLen = mQuicClient.write(streamID, bData, bData.length, true);

            if (writeLen < 0) {
                break;
            }

            realWriteLen += writeLen;
            int remainLen = totol - realWriteLen;
            tmpData = new byte[remainLen];
            System.arraycopy(bData, writeLen, tmpData, 0, remainLen);

            // 假如还能写那么放入数据后继续递归写,已经写满尝试写稍后在固定位置写入数据
            if (mQuicClient.canWrite(streamID) && remainLen > 0) {
                bData = tmpData;
            } else {
                bData = tmpData;
                break;
            }
        }

        if (totol - realWriteLen > 0) {
            pendingWriteData.replace(streamID, bData);
        } else {
            pendingWriteData.remove(streamID);
        }
        }
    }

    /**
     * Consumes at most one queued chunk per call. If the chunk fits in buffer.remaining() it is
     * put whole. Otherwise the first remaining() bytes are put and the rest goes back to the head
     * of the queue: a 10-byte chunk with 4 bytes of room returns 4 and leaves 6 at the head. It
     * returns -1 when there is no client, no data or no room. Synchronizing on this matches
     * enqueueReadData.
     */
    @Override
    public synchronized int a(ByteBuffer buffer, int streamId) throws IOException {
        if (mQuicClient == null) {
            return -1;
        }

        if (pendingReadData == null) {
            return -1;
        }

        int len = -1;

        try {
            LinkedList<byte[]> queue = pendingReadData.get(streamId);

            if (queue == null || queue.size() <= 0) {
                return -1;
            }

            int bufferCapacity = buffer.capacity();
            int remainSpace = buffer.remaining();

            if (bufferCapacity <= 0 || remainSpace <= 0) {
                return -1;
            }

            byte[] tmp = queue.get(0);

            // buff 可以容纳当前拿出的数据, 全部消费之
            if (remainSpace >= tmp.length) {
                buffer.put(tmp);
                queue.removeFirst();

                len = tmp.length;

                if (QuicLogger.debugEnabled) {
                    QuicLogger
                            .debug(TAG, String.format("QUIC_EVENT_READ_DATA consume all  %d", len));
                }
            } else {
                // buff 不足以容纳当前拿出的数据, 部分平均消费之
                byte[] prev = new byte[remainSpace];
                System.arraycopy(tmp, 0, prev, 0, remainSpace);
                buffer.put(prev);

                byte[] post = new byte[tmp.length - remainSpace];
                System.arraycopy(tmp, remainSpace, post, 0, tmp.length - remainSpace);

                queue.removeFirst();
                queue.addFirst(post);

                len = remainSpace;

                if (QuicLogger.debugEnabled) {
                    QuicLogger.debug(TAG,
                            String.format("QUIC_EVENT_READ_DATA consume splice %d, retain %d ",
                                    remainSpace, (tmp.length - remainSpace)));
                }
            }

            pendingReadData.replace(streamId, queue);
        } catch (Exception e) {
            QuicLogger.info(TAG, "quic read exception");
        }

        return len;
    }

    /**
     * After a() closes the connection this turns false, because isConnected returns false once the
     * native address is zeroed.
     */
    @Override
    public boolean b() {
        return mQuicClient != null && mQuicClient.isConnected();
    }

    /**
     * Passes the stream id to the callback only while that stream still has buffered chunks.
     */
    @Override
    public void a(int streamId) {
        final LinkedList<byte[]> queue = pendingReadData.get(streamId);

        if (queue == null || queue.size() <= 0) {
            return;
        }

        callback.a(streamId);
    }

    /**
     * On a one-byte result the byte goes to Monitor as a value and null is returned, just as for a
     * missing client; longer results are decoded with the platform charset.
     */
    @Override
    public String b(int key) {
        if (null == mQuicClient) {
            return null;
        }

        byte[] data = mQuicClient.getMquicMonitorData(key);
        if (null == data) {
            return null;
        }

        if (data.length == 1) { // 底层返回错误码
            Monitor.a().pv4(0, "mquic_waterfull_error", 0,
                    5, data[0], 10,
                    10, 0, "", "", 100);
            return null;
        } else {
            return new String(data);
        }
    }

    @Override
    public String c() {
        if (null == mQuicClient) {
            return null;
        }

        byte[] data = mQuicClient.getMquicHandshakeData();
        if (null == data) {
            return null;
        }

        // Same one-byte convention as b(int), reported under a separate monitor key.
        if (data.length == 1) { // 底层返回错误码
            Monitor.a().pv4(0, "mquic_handshake_error", 0,
                    5, data[0], 10, 10, 0,
                    "", "", 100);
            return null;
        } else {
            return new String(data);
        }
    }

    /**
     * An empty or null native trace returns null and the fetch is retried on the next call. After
     * one successful parse, the same object is returned even if timestamps change later. Any parse
     * or JSON failure yields null.
     */
    @Override
    public JSONObject d() {
        if (null == mQuicClient) {
            return null;
        }

        try {
            if (null == handshakeTrace) {
                byte[] data = mQuicClient.getMquicHandshakeTrace();

                if (null == data || 0 == data.length) {
                    return null;
                } else {
                    handshakeTrace = new JSONObject(new String(data));

                    for (Map.Entry<String, Long> entry : timestamps.entrySet()) {
                        handshakeTrace.put(entry.getKey(), entry.getValue());
                    }
                }
            }
            return handshakeTrace;
        } catch (Throwable t) {
            t.printStackTrace();
            return null;
        }
    }

    /**
     * Chunks arriving while the callback or client is missing are discarded. The data array is
     * queued whole; len is used only for logging. The append runs under the same lock as the read
     * method, and the callback is notified after the lock is released.
     */
    private void enqueueReadData(final int streamId, final byte[] data, final int len) {
        if (callback == null || mQuicClient == null || pendingReadData == null) {
            return;
        }

        if (QuicLogger.debugEnabled) {
            QuicLogger.debug(TAG, "QUIC_EVENT_READ_DATA processRead " + len);
        }

        synchronized (this) {
            LinkedList<byte[]> queue = pendingReadData.get(streamId);

            if (queue == null) {
                queue = new LinkedList<>();
            }

            queue.add(data);
            pendingReadData.put(streamId, queue);
        }

        callback.a(streamId);
    }

    /**
     * Closes the native connection but keeps the MQuicAsyncClient reference, whose guards then
     * make its calls fail.
     */
    @Override
    public void a() throws IOException {
        QuicLogger.info(TAG, "java -> close, cid: " + connectionId);

        if (mQuicClient != null) {
            mQuicClient.closeConn();
        }
    }

    /**
     * Work runs on an ExecutorTask task instead of the calling thread. LOG writes data as text.
     * CUSTOM_REPORT sends a metric whose name is data as text, with the given key/value pairs plus
     * device fields. Every failure in CUSTOM_REPORT is swallowed.
     */
    public static void reportGlobalEvent(
            final int event, final int param, final byte[] data,
            final int len, final HashMap<String, String> keyValuePairs) {

        class Runner implements Runnable {

            @Override
            public void run() {
                switch (event) {
                    case QuicEventCallback.LOG:
                        QuicLogger.info(TAG, new String(data));
                        return;
                    case QuicEventCallback.CUSTOM_REPORT:
                        try {
                            MetricMonitorService metricMonitorService = new MetricMonitorService(390, NVLinker.getContext(),
                                    NVLinker.getUnionID());
                            for (Map.Entry<String, String> keyValuePair:keyValuePairs.entrySet()) {
                                metricMonitorService.a(keyValuePair.getKey(), keyValuePair.getValue());
                            }

                            String manufacturer = Build.MANUFACTURER;
                            String os = String.valueOf(Build.VERSION.SDK_INT);
                            metricMonitorService.a("manufacturer", manufacturer);
                            metricMonitorService.a("os", os);
                            metricMonitorService.a("network_status", String.valueOf(NetworkUtils.a()));

                            metricMonitorService.a(new String(data), new ArrayList<>(Collections.nCopies(1, 1f))).a();
                        } catch (Throwable e) {
                        }

                        return;
                    default:
                        QuicLogger.debug(TAG, "QUIC_EVENT_OTHER>>>" + event);
                        return;
                }
            }
        }

        ExecutorTask.a().a(new Runner());
    }

    /**
     * Connection events are handled on the calling thread; READ_DATA and STREAM_CLOSED go to
     * readExecutor and STREAM_WRITABLE to writeExecutor when those exist. Because READ_DATA and
     * STREAM_CLOSED share one single-thread executor, a close never runs before chunks delivered
     * ahead of it are queued.
     */
    @Override
    public void onQuicEvent(final int event, final int param, final byte[] data, final int len) {
        switch (event) {
            case QuicEventCallback.CONN_ERROR: {
                QuicLogger.debug(TAG, "QUIC_EVENT_CONN_ERROR " + event);

                if (callback != null) {
                    callback.a(new ConnectException("quic connect err."));
                }

                if (param == VERSION_ERROR_CODE) {
                    MQuicManager.setQuicVersionOk(false);
                }

                // data is parsed as a decimal integer for the monitor call; a non-numeric value
                // skips the report without affecting the callback already made.
                try {
                    Monitor.a().pv4(0, "mquic_connect", 0,
                            5, param, 10, 10,
                            Integer.parseInt(new String(data)), "", "", 100);
                } catch (Exception e) {
                }

                break;
            }
            case QuicEventCallback.CONN_SUCCESS: {
                try {
                    timestamps.put("a03", System.currentTimeMillis());
                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {
                    // The payload of a success event is taken as the connection id, which close
                    // logging also uses.
                    connectionId = new String(data);
                } catch (Exception e) {

                }

                if (callback != null) {
                    callback.a(connectionId);
                }

                Runnable run = new Runnable() {
                    @Override
                    public void run() {
                        try {
                            QuicLogger.info(TAG, "quic connect success dcid " + connectionId);
                            Monitor.a().pv4(0, "mquic_connect", 0,
                                    5, 200, 10, 10, param, "", "",
                                    100);
                        } catch (Exception ignore) {
                        }
                    }
                };

                ExecutorTask.a().a(run);

                break;
            }
            case QuicEventCallback.CONN_CLOSED: {
                if (callback != null) {
                    callback.a(new ConnectException("quic connect closed."));
                }

                try {
                    QuicLogger.info(TAG, "quic connect closed dcid " + new String(data));
                    Monitor.a().pv4(0, "mquic_closed", 0,
                            5, param, 10, 10, 10, "", "",
                            100);
                } catch (Exception e) {
                }

                break;
            }
            case QuicEventCallback.READ_DATA: {
                Runnable runnable = new Runnable() {
                    @Override
                    public void run() {
                        enqueueReadData(param, data, len);

                        if (QuicLogger.debugEnabled) {
                            QuicLogger.trace("###pkg### read-> streamID: " + param);
                            QuicLogger.debug(TAG, "QUIC_EVENT_READ_DATA " + event + ", param: " + param);
                        }
                    }
                };

                if (MQuicConfig.switchSocketCb && readExecutor != null) {
                    readExecutor.execute(runnable);
                } else {
                    runnable.run();
                }

                break;
            }
            case QuicEventCallback.STREAM_CLOSED: {
                Runnable runnable = new Runnable() {
                    @Override
                    public void run() {
                        if (QuicLogger.debugEnabled) {
                            QuicLogger.debug(TAG, "QUIC_EVENT_STREAM_CLOSED " + event
                                    + " stream_id " + param);
                        }

                        // Only an empty queue is removed; a queue that still holds unread chunks
                        // stays so the read method can drain it after the stream closes.
                        final LinkedList<byte[]> queue = pendingReadData.get(param);

                        if (queue != null && queue.size() == 0) {
                            pendingReadData.remove(param);
                            if (QuicLogger.debugEnabled) {
                                QuicLogger.debug(TAG, String
                                        .format("QUIC_EVENT_READ_DATA free key  %d", param));
                            }
                        }

                        if (QuicLogger.debugEnabled) {
                            QuicLogger.debug(TAG, String
                                    .format("QUIC_EVENT_READ_DATA active key  %d",
                                            pendingReadData.size()));
                        }
                    }
                };

                if (MQuicConfig.switchSocketCb && readExecutor != null) {
                    readExecutor.execute(runnable);
                } else {
                    runnable.run();
                }

                break;
            }
            case QuicEventCallback.STREAM_WRITABLE: {
                Runnable runnable = new Runnable() {
                    @Override
                    public void run() {
                        // param carries the stream id whose stored tail should be resent.
                        drainPendingWrites(param);

                        if (QuicLogger.debugEnabled) {
                            QuicLogger.debug(TAG,
                                    "QUIC_EVENT_STREAM_WRITABLE " + event + " stream_id " + param);
                        }
                    }
                };

                if (MQuicConfig.switchSocketCb && writeExecutor != null) {
                    writeExecutor.execute(runnable);
                } else {
                    runnable.run();
                }

                break;
            }
            case QuicEventCallback.EARLY_DATA_ACCEPTED: {
                if (QuicLogger.debugEnabled) {
                    QuicLogger.debug(TAG,
                            "Early data QUIC_EVENT_EARLY_DATA_ACCEPTED " + event + " accepted "
                                    + param);
                }

                if (callback != null) {
                    // A param of 1 is reported as accepted early data; any other value is reported
                    // as rejected.
                    callback.a(param == 1);
                }

                break;
            }
            default:
                QuicLogger.debug(TAG, "QUIC_EVENT_OTHER>>>" + event);

                break;
        }
    }
}
