package com.dianping.sdk.pike.service;

import com.dianping.nvtunnelkit.exception.SendException;
import com.dianping.sdk.pike.CommonCallback;
import com.dianping.sdk.pike.PikeGlobal;
import com.dianping.sdk.pike.PikeLogger;
import com.dianping.sdk.pike.handler.BaseHandler;
import com.dianping.sdk.pike.handler.CommonHandler;
import com.dianping.sdk.pike.handler.MessageDownNewHandler;
import com.dianping.sdk.pike.handler.RetryDelegate;
import com.dianping.sdk.pike.message.PikeRecvMessage;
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
import java.util.Collections;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * The process's one connection to the pike server, shared by every client: sends each request as a
 * session, hands the reply (paired by sequence) or the send error to the session's handler, which
 * asks it to send again where it retries, and passes the messages pushed for a business, through
 * the message-down handler, to the receiver its client registered. The server's address is the
 * setting {@link #SERVER_PROPERTY} ("host:port").
 */
public class RawClient implements RetryDelegate {

    public static final String SERVER_PROPERTY = "pike.server";

    public static final int ERROR_NO_CONNECTION = -1;
    public static final int ERROR_REJECTED = -3;

    private static final String TAG = "RawClient";
    private static final int CONNECT_TIMEOUT_MS = 10_000;
    private static final int MAX_PACKET_SIZE = 5 * 1024 * 1024;

    private static volatile RawClient instance;

    private final ScheduledExecutorService executor = Jarvis.newScheduledThreadPool("pike-raw", 1);
    private final Map<Long, PikeSession> sessions = new ConcurrentHashMap<>();
    private final ReceiverManager receiverManager = new ReceiverManager(this);
    private final MessageDownNewHandler<RrpcMessageDownReplyNewBean> messageDownHandler =
            new MessageDownNewHandler<>(this, RrpcMessageDownReplyNewBean.class);
    /**
     * The offset of the last message pushed on each business's topic ("bizId topic").
     */
    private final Map<String, Integer> topicOffsets = new ConcurrentHashMap<>();

    private Socket socket;
    private DataOutputStream out;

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

    public ReceiverManager getReceiverManager() {
        return receiverManager;
    }

    /**
     * Runs the task on the connection's thread, after the tasks before it.
     */
    public void postTask(Runnable task) {
        executor.execute(task);
    }

    /**
     * The offset of the last message pushed on the business's topic, 0 before any.
     */
    public int getTopicOffset(String bizId, String topic) {
        Integer offset = topicOffsets.get(bizId + " " + topic);
        return offset == null ? 0 : offset;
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
    public <R extends BaseReplyBean> void send(BaseSendBean bean, long timeoutMs,
                                               Class<R> replyType, ReplyCallback<R> callback) {
        send(bean, timeoutMs, 0, callback == null ? null
                : new CommonHandler<>(this, replyType, bean.monitorCommand(), ERROR_REJECTED), callback);
    }

    /**
     * Sends the bean as a session whose reply or send error goes to the handler (none: sent
     * without waiting for a reply); a retrying handler may have it sent maxRetryCount times more.
     */
    public void send(BaseSendBean bean, long timeoutMs, int maxRetryCount, BaseHandler handler,
                     ReplyCallback<?> callback) {
        sendSession(new PikeSession(bean, handler, timeoutMs, maxRetryCount, callback));
    }

    @Override
    public void onRetry(PikeSession session) {
        session.sendBean.onSendRetry();
        sendSession(session);
    }

    private void sendSession(final PikeSession session) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                final Packet packet = new Packet(session.sendBean.monitorCommand(), session.sendBean);
                packet.sequence = BinaryProtocolUtils.generateSequence(packet);
                if (session.handler != null) {
                    sessions.put(packet.sequence, session);
                }
                if (!sendNow(session.sendBean, packet)) {
                    fail(packet.sequence, "no connection to the pike server");
                    return;
                }
                if (session.handler != null) {
                    executor.schedule(new Runnable() {
                        @Override
                        public void run() {
                            fail(packet.sequence, "no reply in " + session.timeoutMs + " ms");
                        }
                    }, session.timeoutMs, TimeUnit.MILLISECONDS);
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
        receiverManager.notifyTunnelReady();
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
        PikeSession session = sessions.remove(packet.sequence);
        if (session != null) {
            session.handler.handlePacket(session, packet);
            return;
        }
        if (packet.command == 104) {
            messageDownHandler.handlePacket(null, packet);
            return;
        }
        PikeLogger.d(TAG, "packet of command " + packet.command + " unanswered");
    }

    /**
     * Passes a message pushed for a business to the receiver its client registered, and keeps its
     * topic's offset for the next sync.
     */
    public void notifyMessage(BaseReplyBean bean) {
        if (!(bean instanceof RrpcMessageDownReplyNewBean)) {
            return;
        }
        RrpcMessageDownReplyNewBean down = (RrpcMessageDownReplyNewBean) bean;
        if (down.topicName != null) {
            topicOffsets.put(down.bizId + " " + down.topicName, down.ackOffset);
        }
        ClientMessageReceiver receiver = receiverManager.getMessageReceiver(down.bizId);
        if (receiver == null) {
            PikeLogger.d(TAG, "no receiver for " + down.bizId);
            return;
        }
        PikeRecvMessage message = new PikeRecvMessage();
        message.setMessageId(down.messageId);
        message.setChannel(down.messageId);
        message.setGroup(down.topicName);
        message.setTimestamp(down.timestamp);
        message.setPayload(down.payload);
        receiver.onMessagesPushed(Collections.singletonList(message));
    }

    public static <R extends BaseReplyBean> R parse(Packet packet, Class<R> type) {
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

    private void fail(long sequence, String errorMessage) {
        PikeSession session = sessions.remove(sequence);
        if (session != null) {
            session.handler.onSendError(session, new SendException(errorMessage));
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
        for (Long sequence : sessions.keySet()) {
            fail(sequence, "connection to the pike server lost");
        }
        PikeGlobal.notifyTunnelState(false);
        receiverManager.notifyTunnelClosed();
    }

    private static void closeQuietly(Socket connection) {
        try {
            connection.close();
        } catch (IOException ignored) {
            // closing anyway
        }
    }
}
