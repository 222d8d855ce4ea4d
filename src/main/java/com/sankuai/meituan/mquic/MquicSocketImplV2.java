/*
 * Adapts an asynchronous QUIC client to a socket-style delegate, turning its numbered events into
 * connect, read, write and close results. Connecting creates a new client, and the outcome arrives
 * later as event 100 or 101. Each write opens a new stream and sends as much as the stream
 * accepts. Any unsent tail waits in pendingWrites until event 105 says the stream is writable
 * again. Received chunks (event 103) queue per stream in streamReadQueues, and a message on the
 * read handler thread then tells the callback that the stream can be read. Stream-closed events
 * travel through that same handler queue, so they are handled after any read notification posted
 * earlier.
 */
package com.sankuai.meituan.mquic;

import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;
import android.util.Log;

import com.dianping.monitor.impl.MetricMonitorService;
import com.dianping.nvtunnelkit.core.ExecutorTask;
import com.dianping.nvtunnelkit.core.HandlerThreadPool;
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
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedDeque;
import java.util.concurrent.ExecutorService;

import org.json.JSONObject;

/**
 * Serves three roles at once: message callback for its own read handler, socket delegate for the
 * tunnel kit, and event sink for the QUIC client it creates.
 */
public class MquicSocketImplV2 implements Handler.Callback, SocketKitDelegate, MQuicAsyncClient.QuicEventCallback {
    private static final String LOG_TAG = "MQuicSocketImpl";
    /**
     * Replaced on every connect call; a null value makes reads return -1 and writes throw.
     */
    private volatile MQuicAsyncClient client;
    /**
     * Built lazily by d() and then reused for the rest of this object's life.
     */
    private volatile JSONObject handshakeTrace;
    private volatile SocketKitDelegate.Callback callback;
    private ExecutorService executor;
    private static final int ERROR_CODE_VERSION_FAIL = -229;
    private static final int ERROR_CODE_UNKNOWN = -999;//未知的错误码
    /**
     * Read notifications use the stream id itself as the message what, so this negative value
     * keeps close markers apart from them as long as stream ids are non-negative.
     */
    private static final int STREAM_CLOSED_WHAT = -10; //stream_closed 的消息 what
    /**
     * Maps a stream id to its received chunks in arrival order; the event callback appends and the
     * read method consumes from the front.
     */
    private final ConcurrentHashMap<Integer, ConcurrentLinkedDeque<byte[]>> streamReadQueues
            = new ConcurrentHashMap<>();

    /**
     * Maps a stream id to the bytes the client has not yet accepted for that stream.
     */
    private ConcurrentHashMap<Long, byte[]> pendingWrites = new ConcurrentHashMap<>();
    private String connectionId = null;
    /**
     * Keyed time markers taken during connect, merged into the handshake trace JSON by d().
     */
    private ConcurrentHashMap<String, Long> traceTimestamps = new ConcurrentHashMap<>();
    /**
     * Used only for stream-writable events, and only when the config switch is on.
     */
    private ExecutorService writeExecutor = Jarvis.newSingleThreadExecutor(
            "mquic_write_v2",
            "tunnel_kit_mquic_socket_write", 60L);
    private HandlerThreadPool readThreadPool = HandlerThreadPool.Factory.a("mquic_read_v2");
    /**
     * Messages posted here run handleMessage on the pool's handler thread, which gives one ordered
     * queue for read and close notifications.
     */
    private HandlerThreadPool.ProcessHandler readHandler = readThreadPool.a(this);

    @Override
    public void a(SocketKitDelegate.Callback callback) {
        this.callback = callback;
    }

    @Override
    public void a(long socketId, SocketAddress address) throws IOException {
        // Connects with no handshake payload.
        a(socketId, address, null);
    }

    @Override
    public void a(long requestId, SocketAddress address, ByteBuffer handshakeData) throws IOException {
        if (QuicLogger.a) {
            Log.d(LOG_TAG, "quic connect");
        }
        traceTimestamps.put("a01", System.currentTimeMillis());
        if (address instanceof InetSocketAddress) {
            String host = Utils.a(address);
            int port = ((InetSocketAddress) address).getPort();
            traceTimestamps.put("a02", System.currentTimeMillis());
            client = new MQuicAsyncClient(this);
            client.startConnecion(
                    host,
                    port,
                    handshakeData == null ? null : handshakeData.array());
        }
    }

    @Override
    public synchronized int a(ByteBuffer srcBuffer) throws IOException {
        // reportWriteError always throws, so the dereference below is never reached with a null
        // client.
        if (client == null) {
            reportWriteError("quic write error with null quic client");
        }
        long streamId = client.createStream();
        if (streamId < 0) {
            reportWriteError("quic write error with invalid streamId");
        }
        byte[] data = srcBuffer.array();
        int dataSize = data.length;
        int totalLen = 0;
        int spaceLen;
        byte[] leftData;
        // Example: 1000 bytes and the first write accepts 600, so totalLen is 600, spaceLen is 400
        // and leftData holds bytes 600 to 999. If the stream is still writable, the next pass
        // sends those 400; if that accepts all 400, spaceLen becomes 0 and the loop stops.
        do {
            int writeSize = client.write(streamId, data, data.length, true);
            if (writeSize < 0) {
                reportWriteError("quic write error with except len");
            }
            totalLen += writeSize;
            spaceLen = dataSize - totalLen;
            leftData = new byte[spaceLen];
            // Copying from offset writeSize works because data is replaced by the remaining tail
            // on every pass.
            System.arraycopy(data, writeSize, leftData, 0, spaceLen);
            if (!client.canWrite(streamId)) break;
            if (spaceLen <= 0) break;
            data = leftData;
        } while (true);
        // Whatever is left when the stream stops accepting data is sent later by onStreamWritable,
        // after event 105.
        if (spaceLen > 0) {
            if(QuicLogger.a) {
                QuicLogger.a(LOG_TAG, "store buff with streamId " + streamId);
            }
            pendingWrites.put(streamId, leftData);
        }
        return (int) streamId;
    }

    private void reportWriteError(String reason) throws IOException{

        // Sends a single count of 1.0 tagged with the reason, then throws so the write call fails.
        MetricMonitorService service = new MetricMonitorService(390, NVLinker.getContext(), NVLinker.getUnionID());
        service.a("reason",reason);
        service.a("MQUIC_WRITE_ERROR", new ArrayList(Collections.nCopies(1, 1.0f))).a();
        throw new IOException(reason);
    }

    /**
     * Resumes a stored tail for one stream. Unlike the first write, a negative write size here
     * simply stops the loop and keeps the tail, and no error is raised. The entry is replaced with
     * the unsent remainder, or removed once it is fully sent.
     */
    private synchronized void onStreamWritable(long streamId) {
        if (pendingWrites != null && pendingWrites.containsKey(streamId)) {
            if(QuicLogger.a) {
                QuicLogger.a(LOG_TAG, "do stream writable " + streamId);
            }
            byte[] data = pendingWrites.get(streamId);
            int dataSize = data.length;
            int totalLength = 0;
            do {
                int writeSize = client.write(streamId, data, data.length, true);
                if (writeSize < 0) break;
                totalLength += writeSize;
                int spaceLen = dataSize - totalLength;
                byte[] leftData = new byte[spaceLen];
                System.arraycopy(data, writeSize, leftData, 0, spaceLen);
                // data is replaced before the break checks, so the value stored below is always
                // the unsent tail. If the first write fails, the original bytes stay stored.
                data = leftData;
                if (!client.canWrite(streamId)) break;
                if (spaceLen <= 0) break;
            } while (true);

            int spaceLength = dataSize - totalLength;
            if (spaceLength > 0) {
                pendingWrites.replace(streamId, data);
            } else {
                pendingWrites.remove(streamId);
            }
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    private int drainReadQueue(ByteBuffer outBuffer,
                               ConcurrentLinkedDeque<byte[]> dataList) {

        int bufferCapacity = outBuffer.capacity();
        int hasRemain = outBuffer.remaining();
        if (bufferCapacity > 0 && hasRemain > 0) {
            while (hasRemain > 0 && dataList.size() > 0) {
                byte[] head = dataList.getFirst();
                if (hasRemain >= head.length) {
                    outBuffer.put(head);
                    dataList.removeFirst();
                    if (QuicLogger.a) {
                        QuicLogger.a(LOG_TAG, String.format("QUIC_EVENT_READ_DATA consume all  %d", head.length));
                    }
                } else {
                    outBuffer.put(head, 0, hasRemain);
                    byte[] dataLeft = new byte[head.length - hasRemain];
                    System.arraycopy(head, hasRemain, dataLeft, 0, head.length - hasRemain);
                    dataList.removeFirst();//删除已经消耗的
                    dataList.addFirst(dataLeft);
                    if (QuicLogger.a) {
                        QuicLogger.a(LOG_TAG,
                                String.format("QUIC_EVENT_READ_DATA consume splice %d, retain %d ", hasRemain,
                                        head.length - hasRemain));
                    }

                }
                hasRemain = outBuffer.remaining();
            }
            // Returns the buffer position, which also counts bytes that were already in the buffer
            // before this call, not only the bytes added here.
            return outBuffer.position();
        } else {
            return -1;
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    public int a(ByteBuffer dstBuffer, int requestId) throws IOException {
        if (client == null) {
            return -1;
        }
        int readSize = -1;
        try {
            ConcurrentLinkedDeque<byte[]> dataList = streamReadQueues.get(requestId);
            if (dataList != null) {
                if (dataList.size() <= 0) {
                    readSize = -1;
                } else {
                    readSize = drainReadQueue(dstBuffer, dataList);
                    streamReadQueues.replace(requestId, dataList);
                }
            }
        } catch (Exception e) {
            QuicLogger.b(LOG_TAG, "quic read exception");
        }
        return readSize;
    }

    @Override
    public boolean b() {
        // True only when a client exists and reports itself connected.
        return (client != null && client.isConnected());
    }

    @Override
    public void a(int requestId) {
        ConcurrentLinkedDeque<byte[]> dataList = streamReadQueues.get(requestId);
        if (dataList != null && dataList.size() > 0) {
            readHandler.removeMessages(requestId);
            Message msg = readHandler.obtainMessage(requestId);
            readHandler.sendMessage(msg);
        }
    }

    @Override
    public String b(int flag) {

        if (client == null) {
            return null;
        }

        byte[] monitorData = client.getMquicMonitorData(flag);
        if (monitorData == null) {
            return null;
        }

        if (monitorData.length == 1) {
            Monitor.a().pv4(0, "mquic_waterfull_error", 0, 5, monitorData[0],
                    10, 10, 0, "", "", 100);
            return null;
        }
        return new String(monitorData);
    }

    @Override
    public String c() {
        if (client == null) {
            return null;
        }

        byte[] handshakeData = client.getMquicHandshakeData();
        if (handshakeData == null) {
            return null;
        }

        if (handshakeData.length == 1) {
            Monitor.a().pv4(0, "mquic_handshake_error", 0, 5, handshakeData[0],
                    10, 10, 0, "", "", 100);
            return null;
        }
        return new String(handshakeData);
    }

    @Override
    public JSONObject d() {
        if (client == null) {
            return null;
        }
        try {
            if (handshakeTrace == null) {
                byte[] handshakeTraceData = client.getMquicHandshakeTrace();
                if (handshakeTraceData == null || handshakeTraceData.length == 0) {
                    return null;
                }
                handshakeTrace = new JSONObject(new String(handshakeTraceData));

                //先合入所有的网络库的时间戳
                for (Map.Entry<String, Long> entry : traceTimestamps.entrySet()) {
                    handshakeTrace.put(entry.getKey(), entry.getValue());
                }
            }
            return handshakeTrace;
        } catch (Throwable e) {
            e.printStackTrace();
            return null;
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    private void cacheReadData(int key, byte[] cache, int dataSize) {

        if (callback == null || client == null || streamReadQueues == null) {
            return;
        }

        if (QuicLogger.a) {
            QuicLogger.a(LOG_TAG, "QUIC_EVENT_READ_DATA processRead " + dataSize);
        }

        ConcurrentLinkedDeque<byte[]> dataList = streamReadQueues.get(key);
        // The first chunk for a stream creates its queue.
        if (dataList == null) {
            dataList = new ConcurrentLinkedDeque<>();
        }
        dataList.add(cache);
        streamReadQueues.put(key, dataList);
    }

    @Override
    public void a() throws IOException {
        QuicLogger.b(LOG_TAG, "java -> close, cid: " + connectionId);
        readThreadPool.a(readHandler);
        if (client != null) {
            client.closeConn();
        }
    }

    //eventId = 200，日志
    //eventId = 201，上报指标
    public static void reportEvent(final int eventId, final int errorCode, final byte[] json, final int dataSize,
                                   final HashMap<String, String> metrics) {

        Runnable reportTask = new Runnable() {
            @Override
            public void run() {
                switch (eventId) {
                    case 200: {
                        QuicLogger.b(LOG_TAG, new String(json));
                        break;
                    }
                    case 201: {
                        try {
                            MetricMonitorService monitorService = new MetricMonitorService(390, NVLinker.getContext(), NVLinker.getUnionID());
                            for (Map.Entry<String, String> entry : metrics.entrySet()) {
                                monitorService.a(entry.getKey(), entry.getValue());
                            }
                            String manufacturer = Build.MANUFACTURER;
                            String androidVersion = String.valueOf(Build.VERSION.SDK_INT);
                            monitorService.a("manufacturer", manufacturer);
                            monitorService.a("os", androidVersion);
                            monitorService.a("network_status", String.valueOf(NetworkUtils.a()));
                            monitorService.a(new String(json), new ArrayList(Collections.nCopies(1, 1.0f))).a();
                            break;
                        } catch (Throwable e) {
                            // Reporting failures are ignored so they never reach the caller.
                            break;
                        }
                    }
                    default:
                        QuicLogger.a(LOG_TAG, "QUIC_EVENT_OTHER>>>" + eventId);
                        break;
                }
            }
        };

        //放到后台任务中执行
        ExecutorTask.a().a(reportTask);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    public void a(final int eventId, final int arg, final byte[] json, final int dataSize) {
        // What arg means depends on the event: an error code for 100, a value reported with the
        // success metric for 101, a stream id for 103 to 105, and an accepted flag for 107.
        switch (eventId) {
            case 100: {
                //mquic连接失败
                QuicLogger.a(LOG_TAG, "QUIC_EVENT_CONN_ERROR " + eventId);
                if (callback != null) {
                    callback.a(new ConnectException("quic connect err."));
                }
                //降级
                if (arg == ERROR_CODE_VERSION_FAIL || arg == ERROR_CODE_UNKNOWN) {
                    MQuicManager.setQuicVersionOk(false);
                }
                //上报
                try {
                    // The JSON payload is read as an integer for the report; non-numeric text
                    // throws, and that one report is then skipped.
                    Monitor.a().pv4(0, "mquic_connect", 0, 5, arg,
                            10, 10, Integer.parseInt(new String(json)), "", "", 100);
                } catch (Exception e) {
                }

                break;
            }
            case 101: {
                //mquic连接成功
                try {
                    traceTimestamps.put("a03", System.currentTimeMillis());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    // The connection id is stored before the callback runs, so close logs and the
                    // success report can include it.
                    connectionId = new String(json);
                } catch (Exception e) {

                }
                if (callback != null) {
                    callback.a(connectionId);
                }


                //mquic连接成功，上报
                Runnable task = new Runnable() {
                    @Override
                    public void run() {
                        try {
                            QuicLogger.b(LOG_TAG, "quic connect success dcid " + connectionId);
                            Monitor.a().pv4(0, "mquic_connect", 0, 5, 200,
                                    10, 10, arg, "", "", 100);
                        } catch (Exception e) {

                        }
                    }
                };
                ExecutorTask.a().a(task);
                break;
            }
            case 102: {
                if (callback != null) {
                    callback.a(new ConnectException("quic connect closed."));
                }
                //mquic连接关闭
                try {
                    QuicLogger.b(LOG_TAG, "quic connect closed dcid " + new String(json));
                    Monitor.a().pv4(0, "mquic_closed", 0, 5, arg,
                            10, 10, 10, "", "", 100);
                } catch (Exception e) {

                }
                break;
            }
            case 103: {
                //读到数据，缓存后通知读取
                cacheReadData(arg, json, dataSize);
                readHandler.removeMessages(arg);
                Message msg = readHandler.obtainMessage(arg);
                readHandler.sendMessage(msg);
                break;
            }
            case 104: {
                //发送空包，通知streamID可以回收
                Message msg = readHandler.obtainMessage(STREAM_CLOSED_WHAT);
                msg.arg1 = arg;
                readHandler.sendMessage(msg);
                break;
            }
            case 105: {
                //stream可写，继续写入缓存的数据
                Runnable task = new Runnable() {
                    @Override
                    public void run() {
                        onStreamWritable(arg);
                        if (QuicLogger.a) {
                            QuicLogger.a(LOG_TAG, "QUIC_EVENT_STREAM_WRITABLE " + eventId
                                    + " stream_id " + arg);
                        }
                    }
                };

                // Either path ends in the synchronized onStreamWritable; the switch only decides
                // whether that happens on the write thread or on the thread that delivered the
                // event.
                if (MQuicConfig.switchSocketCb && writeExecutor != null) {
                    writeExecutor.execute(task);
                }else{
                    task.run();
                }

                break;
            }
            case 107: {
                if (QuicLogger.a) {
                    QuicLogger.a(LOG_TAG, "Early data QUIC_EVENT_EARLY_DATA_ACCEPTED "
                            + eventId + " accepted " + arg);
                }
                if (callback != null) {
                    // Reports early data as accepted only when arg is exactly 1.
                    callback.a(arg == 1);
                }
                break;
            }
            default: {
                QuicLogger.a(LOG_TAG, "QUIC_EVENT_OTHER>>>" + eventId);
                break;
            }
        }
    }

    @Override
    public boolean handleMessage(@NonNull Message msg) {
        // The stream's queue is removed only if it is empty. If data is still waiting, the queue
        // is kept and only a log line records its size.
        if (msg.what == STREAM_CLOSED_WHAT) {
            if (QuicLogger.a) {
                QuicLogger.a(LOG_TAG, "QUIC_EVENT_STREAM_CLOSED  stream_id " + msg.arg1);
            }
            ConcurrentLinkedDeque<byte[]> dataList = streamReadQueues.get(msg.arg1);
            if (dataList != null && dataList.size() == 0) {
                streamReadQueues.remove(msg.arg1);
                if (QuicLogger.a) {
                    QuicLogger.a(LOG_TAG, String.format("QUIC_EVENT_READ_DATA free key  %d", msg.arg1));
                }
            } else {
                if (QuicLogger.a) {
                    QuicLogger.a(LOG_TAG, String.format("QUIC_EVENT_READ_DATA free key err %d dataList size %d",
                            msg.arg1, dataList == null ? 0 : dataList.size()));
                }
            }
            if (QuicLogger.a) {
                QuicLogger.a(LOG_TAG, String.format("QUIC_EVENT_READ_DATA active key  %d", streamReadQueues.size()));
            }
        } else {
            // Any other what is a stream id, and the callback is told to read it only while data
            // is waiting.
            ConcurrentLinkedDeque<byte[]> dataList = streamReadQueues.get(msg.what);
            if (dataList != null && dataList.size() > 0) {
                callback.a(msg.what);
            }
        }
        return true;
    }
}
