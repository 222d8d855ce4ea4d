/*
 * Adapts an asynchronous QUIC client to the tunnel kit socket interface. Connecting through e or j
 * creates an MQuicAsyncClientV2 that reports back through onEvent. Each write opens a new stream
 * and returns its id, and received data is queued per stream until the caller pulls it with a.
 * Bytes the client cannot take at once wait in pendingWrites until a stream-writable event flushes
 * them. When MQuicConfig.switchSocketCb is set at construction, read, writable and stream-closed
 * events run on two single-thread executors instead of the event thread. Connect timestamps are
 * merged into the handshake JSON returned by d.
 */
package com.sankuai.meituan.mquic;

import android.os.Build;
import android.util.Log;

import com.dianping.monitor.impl.MetricMonitorService;
import com.dianping.nvtunnelkit.core.ExecutorTask;
import com.dianping.nvtunnelkit.ext.Monitor;
import com.dianping.nvtunnelkit.kit.SocketKitDelegate;
import com.dianping.nvtunnelkit.utils.NetworkUtils;
import com.dianping.nvtunnelkit.utils.Utils;
import com.sankuai.android.jarvis.Jarvis;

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

public class MQuicSocketImplCid implements SocketKitDelegate, MQuicAsyncClientV2.QuicEventCallback {

    /**
     * Set through i; reads are dropped and connect notifications skipped while it is null.
     */
    private volatile SocketKitDelegate.Callback callback;
    private volatile MQuicAsyncClientV2 quicClient;
    /**
     * Per-stream FIFO of received chunks, keyed by stream id; add, consume and remove happen under
     * the lock on this.
     */
    private ConcurrentHashMap<Integer, LinkedList<byte[]>> pendingReads = new ConcurrentHashMap<>();
    /**
     * Unsent remainder of each stream's write, keyed by stream id; both write and
     * flushPendingWrite lock on this map itself.
     */
    private ConcurrentHashMap<Long, byte[]> pendingWrites = new ConcurrentHashMap<>();
    private static final String TAG = "MQuicSocketImplCid";
    /**
     * A connection-error param equal to this value marks the QUIC version as not usable through
     * MQuicManager.
     */
    private static final int QUIC_VERSION_ERROR = -229;
    /**
     * Filled from the payload of the connection-created event and used only for logging and
     * callback.f.
     */
    private String connectionId = null;
    /**
     * Wall-clock millis under keys a01 and a02 (set during connect) and a03 (connection created),
     * copied into the handshake JSON the first time it is built.
     */
    private ConcurrentHashMap<String, Long> timestamps = new ConcurrentHashMap<>();

    /**
     * Runs its work in a runnable handed to ExecutorTask. Event 200 logs data as text; event 201
     * reports a metric named by data with value 1.0, carrying the given tags plus manufacturer,
     * SDK level and network status. Any Throwable in 201, including a null tags map, is swallowed.
     */
    public static void reportEvent(final int event, final int param, final byte[] data, final int len, final HashMap<String, String> tags) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                switch (event) {
                    case 200: // debug log
                        QuicLogger.error(TAG, new String(data));
                        break;
                    case 201: // metric report
                        try {
                            // 创建 MetricMonitorService
                            MetricMonitorService mms = new MetricMonitorService(390, NVLinker.getContext(), NVLinker.getUnionID());
                            // 添加 tags
                            for (Map.Entry<String, String> entry : tags.entrySet()) {
                                mms.g(entry.getKey(), entry.getValue());
                            }
                            // 获取手机厂商
                            String model = Build.MANUFACTURER;
                            // 获取系统版本号
                            String sdkInt = String.valueOf(Build.VERSION.SDK_INT);
                            mms.g("manufacturer", model);
                            mms.g("os", sdkInt);
                            mms.g("network_status", String.valueOf(NetworkUtils.f()));
                            // 上报
                            mms.d(new String(data),
                                    new ArrayList<>(Collections.nCopies(1, 1.0f))).a();
                        } catch (Throwable e) {
                        }
                        break;
                    default:
                        QuicLogger.debug(TAG, "QUIC_EVENT_OTHER>>>" + event);
                        break;
                }
            }
        };
        ExecutorTask.b().d(runnable);
    }

    private ExecutorService readExecutor;
    private ExecutorService writeExecutor;

    public MQuicSocketImplCid() {
        // Executors exist only if the switch is on when this object is built; if it is turned on
        // later, onEvent sees null executors and runs the handlers inline.
        if (MQuicConfig.switchSocketCb) {
            // socket callbacks run on dedicated foreground-priority threads
            ThreadFactory threadFactory = new ThreadFactory() {
                @Override
                public Thread newThread(final Runnable r) {
                    // Each worker sets foreground priority on itself before running its task.
                    return new Thread(null, new Runnable() {
                        @Override
                        public void run() {
                            android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_FOREGROUND);
                            r.run();
                        }
                    });
                }
            };
            // One thread per direction keeps the events of that direction in arrival order.
            readExecutor = Jarvis.newSingleThreadExecutor("mquic_read", threadFactory, "tunnel_kit_mquic_socket_read", 60L);
            writeExecutor = Jarvis.newSingleThreadExecutor("mquic_write", threadFactory, "tunnel_kit_mquic_socket_write", 60L);
        }
    }

    /**
     * Called on a stream-writable event to push the bytes write could not send; a stream with no
     * stored remainder returns at once.
     */
    private void flushPendingWrite(final long streamID) {
        if (pendingWrites == null) {
            return;
        }
        // Same lock as write, so a flush cannot run while write is still storing the remainder for
        // its new stream.
        synchronized (pendingWrites) {
        if (!pendingWrites.containsKey(streamID)) {
            return;
        }

        if (QuicLogger.enabled) {
            QuicLogger.debug(TAG, "do stream writable " + streamID);
        }

        byte[] bytes = pendingWrites.get(streamID);
        int totalLen = bytes.length;
        int sumNumWritten = 0;

        // Writes, drops the accepted prefix and repeats while the client still reports the stream
        // writable and bytes remain; a negative return stops the loop and keeps the remainder.
        while (true) {
            int tempNumWritten = quicClient.write(streamID, bytes, bytes.length, true);
            if (tempNumWritten < 0) {
                break;
            }

            sumNumWritten += tempNumWritten;

            // Example: 1000 bytes stored, write accepts 600, so cutLen is 400 and bytes becomes
            // the last 400; if canWrite is now false the loop ends with 400 left.
            int cutLen = totalLen - sumNumWritten;
            byte[] cutByte = new byte[cutLen];
            System.arraycopy(bytes, tempNumWritten, cutByte, 0, cutLen);
            bytes = cutByte;

            if (!(!quicClient.canWrite(streamID) || cutLen <= 0)) {
                continue;
            }
            break;
        }

        // The remainder is stored back, or the entry is removed once everything is sent so later
        // writable events for the stream return early.
        if (totalLen - sumNumWritten > 0) {
            pendingWrites.replace(streamID, bytes);
        } else {
            pendingWrites.remove(streamID);
        }
        }
    }

    /**
     * Appends a received chunk (the array itself, not a copy) to its stream's queue, then signals
     * callback.d. Nothing is queued while callback or quicClient is null.
     */
    private void enqueueRead(final int streamID, byte[] data, final int len) {
        if (callback == null || quicClient == null || pendingReads == null) {
            return;
        }
        if (QuicLogger.enabled) {
            QuicLogger.debug(TAG, "QUIC_EVENT_READ_DATA processRead " + len);
        }
        // Locks on this, the same lock as a and the stream-closed handler, so a chunk is never
        // added while the queue is being consumed or removed.
        synchronized (this) {
        LinkedList<byte[]> pending = pendingReads
                .get(streamID);
        if (pending == null) {
            pending = new LinkedList<>();
        }
        pending.add(data);
        pendingReads.put(streamID, pending);
        }
        // Signalled after the lock is released.
        callback.d(streamID);
    }

    /**
     * Reports a MQUIC_WRITE_ERROR metric tagged with the reason and then always throws, so a call
     * here never returns to the caller.
     */
    private void failWrite(String reason) throws IOException {
        // 创建 MetricMonitorService
        MetricMonitorService mms = new MetricMonitorService(390, NVLinker.getContext(), NVLinker.getUnionID());
        mms.g("reason", reason);
        // 上报
        mms.d("MQUIC_WRITE_ERROR",
                new ArrayList<>(Collections.nCopies(1, 1.0f))).a();
        throw new IOException(reason);
    }

    /**
     * Moves at most one queued chunk into bytes per call and returns the count copied, or -1 when
     * there is no client, nothing is queued, or the buffer has no room. Example: remaining 100 and
     * a 250-byte head chunk puts 100 bytes, leaves a 150-byte chunk at the head and returns 100.
     */
    @Override
    public synchronized int a(ByteBuffer bytes, int streamID) throws IOException {
        LinkedList<byte[]> pending;
        int consumedLen = -1;
        byte[] data;
        if (quicClient == null) {
            return consumedLen;
        }
        if (pendingReads == null) {
            return consumedLen;
        }

        try {
            pending = pendingReads.get(streamID);
            if (pending != null && pending.size() > 0) {
                int capacity = bytes.capacity();
                int ret = bytes.remaining();
                if (capacity <= 0 || ret <= 0) {
                    return consumedLen;
                }
                data = pending.get(0);
                // The head chunk does not fit, so the first ret bytes are copied and the head is
                // replaced by the rest, keeping stream order for the next call.
                if (ret < data.length) {
                    byte[] outBuffer = new byte[ret];
                    System.arraycopy(data, 0, outBuffer, 0, ret);
                    bytes.put(outBuffer);
                    outBuffer = new byte[data.length - ret];
                    System.arraycopy(data, ret, outBuffer, 0, data.length - ret);
                    pending.removeFirst();
                    pending.addFirst(outBuffer);
                    consumedLen = ret;
                    if (QuicLogger.enabled) {
                        QuicLogger.debug(TAG,
                                String.format("QUIC_EVENT_READ_DATA consume splice %d, retain %d ",
                                        consumedLen, data.length - consumedLen));
                    }
                } else {
                    bytes.put(data);
                    pending.removeFirst();
                    consumedLen = data.length;
                    if (QuicLogger.enabled) {
                        QuicLogger.debug(TAG, String.format("QUIC_EVENT_READ_DATA consume all  %d", consumedLen));
                    }
                }

                // replace only stores the list while the key is still present; it does not re-add
                // a queue that was removed.
                pendingReads.replace(streamID, pending);
            }
        } catch (Exception e) {
            // An exception is logged and the value set so far is returned.
            QuicLogger.error(TAG, "quic read exception");
        }
        return consumedLen;
    }

    /**
     * Dispatches the client's event codes: 101 created, 100 error, 102 closed, 107 early data, 103
     * read, 105 writable, 104 stream closed. For the stream events param is the stream id.
     */
    @Override
    public void onEvent(final int event, final int param, final byte[] data, final int len) {
        switch (event) {
            case 101: // connection created
                try {
                    timestamps.put("a03", System.currentTimeMillis());
                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {
                    // The payload is the connection id, decoded with the platform default charset.
                    connectionId = new String(data);
                } catch (Exception e) {
                }

                if (callback != null) {
                    callback.f(connectionId);
                }
                // Logging and the connect metric, carrying param, are deferred to ExecutorTask.
                Runnable runnable = new Runnable() {
                    @Override
                    public void run() {
                        try {
                            QuicLogger.error(TAG, "quic connect success dcid " + connectionId);
                            Monitor.b().pv4(0L, "mquic_connect", 0,
                                    5,
                                    200, 10,
                                    10, param, "", "",
                                    100);
                        } catch (Exception e) {
                        }
                    }
                };
                ExecutorTask.b().d(runnable);
                break;
            // The callback gets a ConnectException. The payload is parsed as an integer for the
            // metric; if parsing fails the metric is not sent.
            case 100: // connection error
                QuicLogger.debug(TAG, "QUIC_EVENT_CONN_ERROR " + event);
                if (callback != null) {
                    callback.b(new ConnectException("quic connect err."));
                }

                if (param == QUIC_VERSION_ERROR) {
                    MQuicManager.setQuicVersionOk(false);
                }

                try {
                    String s = new String(data);
                    int index = Integer.parseInt(s);
                    Monitor.b().pv4(0L, "mquic_connect", 0,
                            5,
                            param, 10,
                            10, index, "", "",
                            100);
                } catch (Exception e) {

                }
                break;
            // The callback gets a ConnectException here too, then the close is logged and reported
            // with param as the code.
            case 102: // connection closed
                if (callback != null) {
                    callback.b(new ConnectException("quic connect closed."));
                }

                try {
                    QuicLogger.error(TAG, "quic connect closed dcid " + new String(data));
                    Monitor.b().pv4(0L, "mquic_closed", 0,
                            5,
                            param, 10,
                            10, 10, "", "",
                            100);
                } catch (Exception e) {

                }
                break;
            case 107: // early data accepted
                if (QuicLogger.enabled) {
                    QuicLogger.debug(TAG, "Early data QUIC_EVENT_EARLY_DATA_ACCEPTED " + event + " accepted " + param);
                }
                if (callback != null) {
                    // Only a param of 1 counts as accepted.
                    callback.c(param == 1);
                }
                break;
            case 103: // read data
                Runnable runnableRead = new Runnable() {
                    @Override
                    public void run() {
                        enqueueRead(param, data, len);
                        if (QuicLogger.enabled) {
                            QuicLogger.info("###pkg### read-> streamID: " + param);
                            QuicLogger.debug(TAG, "QUIC_EVENT_READ_DATA " + event + ", param: " + param);
                        }
                    }
                };
                // Uses the read executor when it exists and the switch is on; otherwise the chunk
                // is queued on the calling thread.
                if (MQuicConfig.switchSocketCb && readExecutor != null) {
                    readExecutor.execute(runnableRead);
                } else {
                    runnableRead.run();
                }
                break;
            case 105: // stream writable
                Runnable runnableWrite = new Runnable() {
                    @Override
                    public void run() {
                        flushPendingWrite(param);
                        if (QuicLogger.enabled) {
                            QuicLogger.debug(TAG, "QUIC_EVENT_STREAM_WRITABLE " + event + " stream_id " + param);
                        }
                    }
                };
                // Flushes on the write executor, or inline on the calling thread when that
                // executor is absent.
                if (MQuicConfig.switchSocketCb && writeExecutor != null) {
                    writeExecutor.execute(runnableWrite);
                } else {
                    runnableWrite.run();
                }
                break;
            // The queue is removed only when empty; a stream closed with data still queued keeps
            // its entry so a can drain it.
            case 104: // stream closed
                Runnable runnableClosed = new Runnable() {
                    @Override
                    public void run() {
                        if (QuicLogger.enabled) {
                            QuicLogger.debug(TAG, "QUIC_EVENT_STREAM_CLOSED " + event + " stream_id " + param);
                        }
                        synchronized (MQuicSocketImplCid.this) {
                        LinkedList<byte[]> pending = pendingReads.get(param);
                        if (pending != null && pending.size() == 0) {
                            pendingReads.remove(param);
                            if (QuicLogger.enabled) {
                                QuicLogger.debug(TAG, String.format("QUIC_EVENT_READ_DATA free key  %d", param));
                            }
                        }
                        }
                        if (QuicLogger.enabled) {
                            QuicLogger.debug(TAG, String.format("QUIC_EVENT_READ_DATA active key  %d", pendingReads.size()));
                        }
                    }
                };
                // Shares the read executor with event 103, so a stream's close is handled after
                // the read events queued before it.
                if (MQuicConfig.switchSocketCb && readExecutor != null) {
                    readExecutor.execute(runnableClosed);
                } else {
                    runnableClosed.run();
                }
                break;
            default:
                QuicLogger.debug(TAG, "QUIC_EVENT_OTHER>>>" + event);
                break;
        }
    }

    /**
     * Signals the callback again when the stream still has queued data.
     */
    @Override
    public void c(int streamID) {
        LinkedList<byte[]> pendingReadStream = pendingReads.get(streamID);
        if (pendingReadStream != null && pendingReadStream.size() > 0) {
            callback.d(streamID);
        }
    }

    @Override
    public void close() throws IOException {
        QuicLogger.error(TAG, "java -> close, cid: " + connectionId);
        if (quicClient != null) {
            quicClient.closeConn();
        }
    }

    /**
     * Handshake JSON, built once and then returned as is on later calls to d.
     */
    private volatile JSONObject handshakeInfo;

    /**
     * Returns null without a client or with an empty trace. The timestamps are copied in only when
     * the JSON is first built, so later entries are not included. A parse failure returns null,
     * and the next call tries again.
     */
    @Override
    public JSONObject d() {
        if (quicClient == null) {
            return null;
        }
        try {
            if (handshakeInfo == null) {
                byte[] handshakeTrace = quicClient.getMquicHandshakeTrace();
                if (handshakeTrace == null || handshakeTrace.length == 0) {
                    return null;
                }
                handshakeInfo = new JSONObject(new String(handshakeTrace));
                // 附加连接各阶段时间戳
                for (Map.Entry<String, Long> entry : timestamps.entrySet()) {
                    handshakeInfo.put(entry.getKey(), entry.getValue());
                }
            }
            return handshakeInfo;
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Records a01 and a02, then creates a new client and starts the connection, passing the whole
     * backing array of byteBuffer as initial data. For a SocketAddress that is not an
     * InetSocketAddress, only a01 is recorded and no client is created.
     */
    @Override
    public void e(long l, SocketAddress socketAddress, ByteBuffer byteBuffer) throws IOException {
        if (QuicLogger.enabled) {
            Log.d(TAG, "quic connect");
        }
        timestamps.put("a01", System.currentTimeMillis());
        if (socketAddress instanceof InetSocketAddress) {
            String host = Utils.c(socketAddress);
            int port = ((InetSocketAddress) socketAddress).getPort();

            timestamps.put("a02", System.currentTimeMillis());
            quicClient = new MQuicAsyncClientV2(this);
            quicClient.startConnecion(host, port, byteBuffer == null ? null : byteBuffer.array());
        }
    }

    /**
     * Returns the client's handshake data as text; a one-byte result is reported with that byte as
     * the code and gives null.
     */
    @Override
    public String h() {
        if (quicClient == null) {
            return null;
        }
        byte[] data = quicClient.getMquicHandshakeData();
        if (data == null) {
            return null;
        }
        if (data.length == 1) {
            Monitor.b().pv4(0L, "mquic_handshake_error", 0,
                    5,
                    data[0], 10,
                    10, 0, "", "",
                    100);
            return null;
        }
        String host = new String(data);
        return host;
    }

    /**
     * Same scheme as h, but for one stream's monitor data, reported under a separate metric name.
     */
    @Override
    public String k(int streamID) {
        if (quicClient == null) {
            return null;
        }
        byte[] data = quicClient.getMquicMonitorData(streamID);
        if (data == null) {
            return null;
        }
        if (data.length == 1) {
            Monitor.b().pv4(0L, "mquic_waterfull_error", 0,
                    5,
                    data[0], 10,
                    10, 0, "", "",
                    100);
            return null;
        }
        String stateName = new String(data);
        return stateName;
    }

    /**
     * Opens a new stream for each call and sends bytes.array() in full, storing any unsent tail
     * for flushPendingWrite. Returns the stream id. A missing client, a negative stream id or a
     * negative write count ends in failWrite, which throws.
     */
    @Override
    public int write(ByteBuffer bytes) throws IOException {
        if (quicClient == null) {
            failWrite("quic write error with null quic client");
        }
        long streamID = quicClient.createStream();
        if (streamID < 0) {
            failWrite("quic write error with invalid streamId");
        }
        byte[] data = bytes.array();
        int totalLen = data.length;
        int sumNumWritten = 0;
        byte[] cutByte;
        // Holding the pendingWrites lock makes a writable event for this stream wait in
        // flushPendingWrite until the remainder below is stored.
        synchronized (pendingWrites) {
        while (true) {
            int tempNumWritten = quicClient.write(streamID, data, data.length, true);
            if (tempNumWritten < 0) {
                failWrite("quic write error with except len");
            }

            sumNumWritten += tempNumWritten;
            int cutLen = totalLen - sumNumWritten;
            cutByte = new byte[cutLen];
            System.arraycopy(data, tempNumWritten, cutByte, 0, cutLen);
            data = cutByte;

            if (!(!quicClient.canWrite(streamID) || cutLen <= 0)) {
                continue;
            }
            break;
        }
        // Example: 1000 bytes with 700 accepted and canWrite false stores the last 300 under the
        // new stream id.
        if (totalLen - sumNumWritten > 0) {
            if (QuicLogger.enabled) {
                QuicLogger.debug(TAG, "store buff with streamId " + streamID);
            }
            pendingWrites.put(streamID, cutByte);
        }
        }
        // The long stream id is narrowed to int, matching the int ids used by a, c and the stream
        // events.
        return (int) streamID;
    }

    @Override
    public void i(Callback cb) {
        callback = cb;
    }

    @Override
    public boolean isConnected() {
        return quicClient != null && quicClient.isConnected();
    }

    /**
     * Connects with no initial data.
     */
    @Override
    public void j(long l, SocketAddress socketAddress) throws IOException {
        e(l, socketAddress, null);
    }
}
