package com.dianping.sdk.pike.service;

import com.dianping.sdk.pike.CommonCallback;
import com.dianping.sdk.pike.PikeGlobal;
import com.dianping.sdk.pike.PikeLogger;
import com.dianping.sdk.pike.packet.BaseReplyBean;
import com.dianping.sdk.pike.packet.BaseSendBean;
import com.dianping.sdk.pike.packet.MessageBaseSendBean;
import com.dianping.sdk.pike.packet.MessageUpReplyBean;
import com.dianping.sdk.pike.packet.Packet;
import com.dianping.sdk.pike.packet.RrpcMessageDownReplyNewBean;
import com.dianping.sdk.pike.util.BinaryProtocolUtils;
import com.dianping.sdk.pike.util.GsonUtils;
import com.sankuai.android.jarvis.Jarvis;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * The process's one connection to the pike server, shared by every client: sends packets, pairs
 * each reply with its request by sequence and hands the messages pushed for a business to the
 * clients started for it. The server's address is the setting {@link #SERVER_PROPERTY}
 * ("host:port").
 */
public class RawClient {

    public static final String SERVER_PROPERTY = "pike.server";

    public static final int ERROR_NO_CONNECTION = -1;
    public static final int ERROR_TIMEOUT = -2;
    public static final int ERROR_REJECTED = -3;

    private static final String TAG = "RawClient";
    private static final int CONNECT_TIMEOUT_MS = 10_000;
    private static final int MAX_PACKET_SIZE = 5 * 1024 * 1024;

    private static volatile RawClient instance;

    private final ScheduledExecutorService executor = Jarvis.newScheduledThreadPool("pike-raw", 1);
    private final Map<Long, Pending<?>> pending = new ConcurrentHashMap<>();
    private final Map<String, List<MessageListener>> listeners = new ConcurrentHashMap<>();

    private Socket socket;
    private DataOutputStream out;

    /**
     * Told each message pushed for its business.
     */
    public interface MessageListener {
        void onMessageDown(RrpcMessageDownReplyNewBean message);
    }

    /**
     * Told a request's reply, or why none came.
     */
    public interface ReplyCallback<R extends BaseReplyBean> {
        void onReply(R reply);

        void onFailed(int errorCode, String errorMessage);
    }

    public static RawClient getInstance() {
        if (instance == null) {
            synchronized (RawClient.class) {
                if (instance == null) {
                    instance = new RawClient();
                }
            }
        }
        return instance;
    }

    public void addListener(String bizId, MessageListener listener) {
        List<MessageListener> list = listeners.get(bizId);
        if (list == null) {
            listeners.putIfAbsent(bizId, new CopyOnWriteArrayList<MessageListener>());
            list = listeners.get(bizId);
        }
        list.add(listener);
    }

    public void removeListener(String bizId, MessageListener listener) {
        List<MessageListener> list = listeners.get(bizId);
        if (list != null) {
            list.remove(listener);
        }
    }

    /**
     * Connects in the background if no connection stands.
     */
    public void connect() {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                ensureConnected();
            }
        });
    }

    public synchronized boolean isConnected() {
        return socket != null && !socket.isClosed();
    }

    /**
     * Sends the bean; its reply, read as replyType, goes to the callback, or a failure if there is no
     * connection or no reply within timeoutMs. A null callback sends without waiting for a reply.
     */
    public <R extends BaseReplyBean> void send(final BaseSendBean bean, final long timeoutMs,
                                               final Class<R> replyType, final ReplyCallback<R> callback) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                final Packet packet = new Packet(bean.monitorCommand(), bean);
                packet.sequence = BinaryProtocolUtils.generateSequence(packet);
                if (callback != null) {
                    pending.put(packet.sequence, new Pending<>(replyType, callback));
                }
                if (!sendNow(bean, packet)) {
                    fail(packet.sequence, ERROR_NO_CONNECTION, "no connection to the pike server");
                    return;
                }
                if (callback != null) {
                    executor.schedule(new Runnable() {
                        @Override
                        public void run() {
                            fail(packet.sequence, ERROR_TIMEOUT, "no reply in " + timeoutMs + " ms");
                        }
                    }, timeoutMs, TimeUnit.MILLISECONDS);
                }
            }
        });
    }

    /**
     * Sends a message up: with a window of 0 it is done once written, else when the server's ack
     * (its reply) comes, within timeoutMs.
     */
    public void send(final MessageBaseSendBean bean, long timeoutMs, int windowSize, final CommonCallback callback) {
        if (windowSize > 0) {
            send(bean, timeoutMs, MessageUpReplyBean.class, new ReplyCallback<MessageUpReplyBean>() {
                @Override
                public void onReply(MessageUpReplyBean reply) {
                    callback.onSuccess(reply.data());
                }

                @Override
                public void onFailed(int errorCode, String errorMessage) {
                    callback.onFailed(errorCode, errorMessage);
                }
            });
            return;
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                Packet packet = new Packet(bean.monitorCommand(), bean);
                packet.sequence = BinaryProtocolUtils.generateSequence(packet);
                if (sendNow(bean, packet)) {
                    callback.onSuccess("");
                } else {
                    callback.onFailed(ERROR_NO_CONNECTION, "no connection to the pike server");
                }
            }
        });
    }

    private boolean sendNow(BaseSendBean bean, Packet packet) {
        bean.onSendStart(String.valueOf(packet.sequence));
        long start = System.currentTimeMillis();
        if (!ensureConnected() || !write(packet)) {
            bean.onSendFailed(ERROR_NO_CONNECTION, System.currentTimeMillis() - start);
            return false;
        }
        bean.onSendSuccess(System.currentTimeMillis() - start);
        return true;
    }

    private synchronized boolean write(Packet packet) {
        if (out == null) {
            return false;
        }
        byte[] bytes = BinaryProtocolUtils.encode(packet);
        try {
            out.writeInt(bytes.length);
            out.write(bytes);
            out.flush();
            return true;
        } catch (IOException e) {
            PikeLogger.e(TAG, "write failed", e);
            close(socket);
            return false;
        }
    }

    private synchronized boolean ensureConnected() {
        if (isConnected()) {
            return true;
        }
        String server = System.getProperty(SERVER_PROPERTY);
        int colon = server == null ? -1 : server.lastIndexOf(':');
        if (colon <= 0) {
            PikeLogger.d(TAG, "no pike server set (" + SERVER_PROPERTY + ")");
            return false;
        }
        final Socket connection = new Socket();
        try {
            connection.connect(new InetSocketAddress(server.substring(0, colon),
                    Integer.parseInt(server.substring(colon + 1))), CONNECT_TIMEOUT_MS);
            out = new DataOutputStream(connection.getOutputStream());
            final DataInputStream in = new DataInputStream(connection.getInputStream());
            socket = connection;
            Thread reader = new Thread(new Runnable() {
                @Override
                public void run() {
                    read(connection, in);
                }
            }, "pike-raw-reader");
            reader.setDaemon(true);
            reader.start();
        } catch (IOException | RuntimeException e) {
            PikeLogger.e(TAG, "connect to " + server + " failed", e);
            closeQuietly(connection);
            return false;
        }
        PikeGlobal.notifyTunnelState(true);
        return true;
    }

    private void read(Socket connection, DataInputStream in) {
        try {
            while (true) {
                int length = in.readInt();
                if (length < 0 || length > MAX_PACKET_SIZE) {
                    throw new IOException("bad packet length " + length);
                }
                byte[] bytes = new byte[length];
                in.readFully(bytes);
                Packet packet = BinaryProtocolUtils.decode(bytes);
                if (packet == null) {
                    throw new IOException("bad packet");
                }
                dispatch(packet);
            }
        } catch (IOException e) {
            PikeLogger.d(TAG, "connection ended: " + e.getMessage());
        }
        close(connection);
    }

    private void dispatch(Packet packet) {
        Pending<?> request = pending.remove(packet.sequence);
        if (request != null) {
            request.reply(packet);
            return;
        }
        if (packet.command == 104) {
            RrpcMessageDownReplyNewBean message = parse(packet, RrpcMessageDownReplyNewBean.class);
            List<MessageListener> list = message == null ? null : listeners.get(message.bizId);
            if (list != null) {
                for (MessageListener listener : list) {
                    listener.onMessageDown(message);
                }
            }
            return;
        }
        PikeLogger.d(TAG, "packet of command " + packet.command + " unanswered");
    }

    private static <R extends BaseReplyBean> R parse(Packet packet, Class<R> type) {
        try {
            R bean = GsonUtils.fromJson(packet.data, type);
            if (bean != null) {
                bean.updatePayload(packet.payload);
            }
            return bean;
        } catch (RuntimeException e) {
            PikeLogger.e(TAG, "packet of command " + packet.command + " unreadable", e);
            return null;
        }
    }

    private void fail(long sequence, int errorCode, String errorMessage) {
        Pending<?> request = pending.remove(sequence);
        if (request != null) {
            request.callback.onFailed(errorCode, errorMessage);
        }
    }

    private void close(Socket connection) {
        synchronized (this) {
            if (socket != connection) {
                return;
            }
            socket = null;
            out = null;
        }
        closeQuietly(connection);
        for (Long sequence : pending.keySet()) {
            fail(sequence, ERROR_NO_CONNECTION, "connection to the pike server lost");
        }
        PikeGlobal.notifyTunnelState(false);
    }

    private static void closeQuietly(Socket connection) {
        try {
            connection.close();
        } catch (IOException ignored) {
            // closing anyway
        }
    }

    private static final class Pending<R extends BaseReplyBean> {
        final Class<R> type;
        final ReplyCallback<R> callback;

        Pending(Class<R> type, ReplyCallback<R> callback) {
            this.type = type;
            this.callback = callback;
        }

        void reply(Packet packet) {
            R reply = parse(packet, type);
            if (reply == null) {
                callback.onFailed(ERROR_REJECTED, "unreadable reply");
            } else if (!reply.isStatusOk()) {
                callback.onFailed(ERROR_REJECTED, "refused: " + packet.data);
            } else {
                callback.onReply(reply);
            }
        }
    }
}
