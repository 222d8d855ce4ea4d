package com.dianping.sdk.pike.service;

import com.dianping.nvtunnelkit.exception.SendException;
import com.dianping.sdk.pike.CommonCallback;
import com.dianping.sdk.pike.PikeGlobal;
import com.dianping.sdk.pike.PikeLogger;
import com.dianping.sdk.pike.PikeSyncNewManager;
import com.dianping.sdk.pike.TunnelStateListener;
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
import com.dianping.sdk.pike.util.GsonUtils;
import com.sankuai.android.jarvis.Jarvis;

import java.util.Collections;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * The process's one connection to the pike server, shared by every client: sends each request as a
 * session over the pike tunnel service, hands the reply (paired by sequence) or the send error to
 * the session's handler, which asks it to send again where it retries, and passes the messages
 * pushed for a business, through the message-down handler, to the receiver its client registered.
 * The tunnel service's server is the setting {@link #SERVER_PROPERTY} ("host:port").
 */
public class RawClient implements RetryDelegate {

    public static final String SERVER_PROPERTY = PikeTunnelService.SERVER_PROPERTY;

    public static final int ERROR_NO_CONNECTION = -1;
    public static final int ERROR_REJECTED = -3;

    private static final String TAG = "RawClient";

    private static volatile RawClient instance;

    private final ScheduledExecutorService executor = Jarvis.newScheduledThreadPool("pike-raw", 1);
    private final Map<Long, PikeSession> sessions = new ConcurrentHashMap<>();
    private final ReceiverManager receiverManager = new ReceiverManager(this);
    private final MessageDownNewHandler<RrpcMessageDownReplyNewBean> messageDownHandler =
            new MessageDownNewHandler<>(this, RrpcMessageDownReplyNewBean.class);
    private final PikePackageGenerator packageGenerator = new PikePackageGenerator();
    /**
     * The packets handed to the tunnel service and not yet written, with what to tell then.
     */
    private final Map<Packet, Sending> sending = new ConcurrentHashMap<>();
    /**
     * The sync cache, which keeps the offset of the last message pushed on each business's topic.
     */
    private final PikeSyncNewManager syncNewManager;

    private final IPikeTunnelService tunnelService;

    private static final class Sending {
        final BaseSendBean bean;
        final long start = System.currentTimeMillis();
        final CommonCallback done;

        Sending(BaseSendBean bean, CommonCallback done) {
            this.bean = bean;
            this.done = done;
        }
    }

    /**
     * Told a request's reply, or why none came.
     */
    public interface ReplyCallback<R extends BaseReplyBean> {
        void onReply(R reply);

        void onFailed(int errorCode, String errorMessage);
    }

    private RawClient() {
        tunnelService = new PikeTunnelServiceController(PikeGlobal.context());
        syncNewManager = new PikeSyncNewManager(PikeGlobal.context(), this);
        tunnelService.setCallback(new PikeTunnel.Callback() {
            @Override
            public void onPacketSent(Packet packet) {
                Sending s = sending.remove(packet);
                if (s != null) {
                    s.bean.onSendSuccess(System.currentTimeMillis() - s.start);
                    s.done.onSuccess("");
                }
            }

            @Override
            public void onPacketFailed(Packet packet, Throwable error) {
                Sending s = sending.remove(packet);
                if (s != null) {
                    s.bean.onSendFailed(ERROR_NO_CONNECTION, System.currentTimeMillis() - s.start);
                    s.done.onFailed(ERROR_NO_CONNECTION, "no connection to the pike server: " + error.getMessage());
                }
            }

            @Override
            public void onPacketReceived(final Packet packet) {
                executor.execute(new Runnable() {
                    @Override
                    public void run() {
                        dispatch(packet);
                    }
                });
            }
        });
        tunnelService.addStateListener(new TunnelStateListener() {
            @Override
            public void onTunnelReady() {
                PikeGlobal.notifyTunnelState(true);
                receiverManager.notifyTunnelReady();
            }

            @Override
            public void onTunnelClosed() {
                for (Long sequence : sessions.keySet()) {
                    fail(sequence, "connection to the pike server lost");
                }
                PikeGlobal.notifyTunnelState(false);
                receiverManager.notifyTunnelClosed();
            }
        });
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
     * Connects in the background if no connection stands.
     */
    public void connect() {
        tunnelService.start();
        tunnelService.checkHeartbeat();
    }

    public boolean isConnected() {
        return tunnelService.isConnected();
    }

    public void ensureConnected() {
        connect();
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
                final Packet packet = packageGenerator.createPacket(session.sendBean.monitorCommand(), session.sendBean);
                if (session.handler != null) {
                    sessions.put(packet.sequence, session);
                }
                sendNow(session.sendBean, packet, new CommonCallback() {
                    @Override
                    public void onSuccess(String body) {
                        if (session.handler != null) {
                            executor.schedule(new Runnable() {
                                @Override
                                public void run() {
                                    fail(packet.sequence, "no reply in " + session.timeoutMs + " ms");
                                }
                            }, session.timeoutMs, TimeUnit.MILLISECONDS);
                        }
                    }

                    @Override
                    public void onFailed(int errorCode, String errorMessage) {
                        executor.execute(new Runnable() {
                            @Override
                            public void run() {
                                fail(packet.sequence, "no connection to the pike server");
                            }
                        });
                    }
                });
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
                sendNow(bean, packageGenerator.createPacket(bean.monitorCommand(), bean), callback);
            }
        });
    }

    /**
     * Hands the packet to the tunnel service; done hears once it is written or cannot be.
     */
    private void sendNow(BaseSendBean bean, Packet packet, CommonCallback done) {
        bean.onSendStart(String.valueOf(packet.sequence));
        sending.put(packet, new Sending(bean, done));
        tunnelService.sendPacket(packet);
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
            syncNewManager.saveDownReply(down, false, down.ackOffset);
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
}
