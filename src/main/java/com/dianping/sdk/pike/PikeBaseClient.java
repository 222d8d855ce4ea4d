package com.dianping.sdk.pike;

import android.content.Context;

import com.dianping.sdk.pike.auth.AuthenticationListener;
import com.dianping.sdk.pike.handler.SyncNewHandler;
import com.dianping.sdk.pike.message.MessageReceiver;
import com.dianping.sdk.pike.message.PikeRecvMessage;
import com.dianping.sdk.pike.message.PikeRrpcMessage;
import com.dianping.sdk.pike.message.PikeSendMessage;
import com.dianping.sdk.pike.packet.MessageBaseSendBean;
import com.dianping.sdk.pike.packet.MessageUpSendBean;
import com.dianping.sdk.pike.packet.RrpcMessageDownSendBean;
import com.dianping.sdk.pike.packet.SyncReplyNewBean;
import com.dianping.sdk.pike.packet.SyncSendNewBean;
import com.dianping.sdk.pike.packet.SyncTopicBean;
import com.dianping.sdk.pike.service.ClientMessageReceiver;
import com.dianping.sdk.pike.service.PikeMessageSender;
import com.dianping.sdk.pike.service.RawClient;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * A business's client of the pike server: while started it is its business's receiver on the
 * connection and gets the messages pushed on the topics it syncs, and replies to them; each runs
 * on the config's executor, else on the connection's thread.
 */
public abstract class PikeBaseClient implements ClientMessageReceiver {

    /**
     * Error code for "no connection to the push server".
     */
    public static final int ERROR_NO_CONNECTION = RawClient.ERROR_NO_CONNECTION;

    private static final long SEND_TIMEOUT_MS = 10_000;
    /**
     * A sync that fails to go out or gets no answer is sent this many times more.
     */
    private static final int SYNC_RETRY_COUNT = 2;

    protected final Context context;
    protected final PikeConfig config;
    private final RawClient rawClient = RawClient.getInstance();
    private final PikeSyncNewManager syncNewManager;
    private final PikeMessageSender messageSender = new PikeMessageSender();
    private final SyncNewHandler syncHandler = new SyncNewHandler(rawClient, rawClient);
    private volatile AuthenticationListener authenticationListener;
    private volatile MessageReceiver messageReceiver;
    private volatile boolean started;

    protected PikeBaseClient(Context context, PikeConfig config) {
        this.context = context;
        this.syncNewManager = new PikeSyncNewManager(context, rawClient);
        this.config = config;
        messageSender.setup(config.getBzId(), rawClient);
    }

    public void setAuthenticationListener(AuthenticationListener listener) {
        this.authenticationListener = listener;
    }

    public void setMessageReceiver(MessageReceiver receiver) {
        this.messageReceiver = receiver;
    }

    public void start() {
        if (!started) {
            started = true;
            rawClient.getReceiverManager().registerMessageReceiver(config.getBzId(), this);
            rawClient.connect();
        }
    }

    public void stop() {
        if (started) {
            started = false;
            rawClient.getReceiverManager().unregisterMessageReceiver(config.getBzId(), this);
        }
    }

    public boolean isStarted() {
        return started;
    }

    /**
     * Sends the business's message up on its topic; the message's deadline is its timeout, and it
     * is done when the server acks it if it needs an ack, else once written.
     */
    public void sendMessage(PikeSendMessage message, CommonCallback callback) {
        MessageUpSendBean bean = new MessageUpSendBean();
        bean.messageId = message.getMessageId();
        bean.attachment = message.getTag();
        bean.bizId = config.getBzId();
        bean.topic = message.getTopic();
        bean.payload = message.getPayload();
        sendMessage(bean, message.getDeadline(), message.isNeedAck(), callback);
    }

    /**
     * Hands the message to the sender, which keeps the send model's window of messages in flight;
     * the callback is told on the main thread.
     */
    public void sendMessage(MessageBaseSendBean message, long timeout, boolean needAck, CommonCallback callback) {
        messageSender.sendMessage(message, timeout, needAck, callback);
    }

    /**
     * Starts receiving the topic's messages from the last one received. A PikeSyncCallback is also
     * told, for the topic, whether the server holds messages the client has not had.
     */
    public void beginSync(String topic, CommonCallback callback) {
        beginSync(Collections.singletonList(topic), callback);
    }

    public void beginSync(List<String> topics, PikeSyncCallback callback) {
        beginSync(topics, (CommonCallback) callback);
    }

    private void beginSync(final List<String> topics, final CommonCallback callback) {
        final Map<String, Boolean> results = new HashMap<>();
        final AtomicInteger left = new AtomicInteger(topics.size());
        for (final String topic : topics) {
            SyncSendNewBean bean = new SyncSendNewBean();
            bean.bizId = config.getBzId();
            bean.topicName = topic;
            // the next sync of a topic starts from the offset of its last pushed message (the sync cache's)
            syncNewManager.beginSync(bean);
            bean.opType = SyncSendNewBean.OP_TYPE_BEGIN_SYNC;
            rawClient.send(bean, SEND_TIMEOUT_MS, SYNC_RETRY_COUNT, syncHandler, new RawClient.ReplyCallback<SyncReplyNewBean>() {
                @Override
                public void onReply(SyncReplyNewBean reply) {
                    boolean unread = false;
                    if (reply.topics != null) {
                        for (SyncTopicBean topicBean : reply.topics) {
                            if (topic.equals(topicBean.topicName)) {
                                unread = topicBean.offsetDelta > 0;
                            }
                        }
                    }
                    synchronized (results) {
                        results.put(topic, unread);
                    }
                    if (left.decrementAndGet() == 0) {
                        post(new Runnable() {
                            @Override
                            public void run() {
                                if (callback instanceof PikeSyncCallback) {
                                    ((PikeSyncCallback) callback).onSyncResult(results);
                                }
                                callback.onSuccess("sync began: " + topics);
                            }
                        });
                    }
                }

                @Override
                public void onFailed(final int errorCode, final String errorMessage) {
                    // the first failure answers for the whole call
                    if (left.getAndSet(-1) > 0) {
                        post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onFailed(errorCode, errorMessage);
                            }
                        });
                    }
                }
            });
        }
    }

    /**
     * Answers a pushed message as handled; the message's rrpc id is the channel it came on.
     */
    public void sendRrpcMessage(PikeRrpcMessage message) {
        RrpcMessageDownSendBean bean = new RrpcMessageDownSendBean();
        bean.messageId = message.getRrpcId();
        bean.bizId = config.getBzId();
        bean.status = RrpcMessageDownSendBean.STATUS_SUCCESS;
        rawClient.send(bean, SEND_TIMEOUT_MS, null, null);
    }

    /**
     * The messages the connection's message-down handler passed on for this business (each new
     * message id once), handed to the client's receiver.
     */
    @Override
    public void onMessagesPushed(List<PikeRecvMessage> messages) {
        onMessagesReceived(messages);
    }

    @Override
    public void onMessagesReceived(final List<PikeRecvMessage> messages) {
        if (!started) {
            return;
        }
        post(new Runnable() {
            @Override
            public void run() {
                MessageReceiver receiver = messageReceiver;
                if (receiver != null) {
                    receiver.onMessagesReceived(messages);
                }
            }
        });
    }

    @Override
    public void onMessagesAcked(List<PikeRecvMessage> ackList) {
    }

    private void post(Runnable runnable) {
        ExecutorService executor = config.getExecutorService();
        if (executor != null) {
            executor.execute(runnable);
        } else {
            runnable.run();
        }
    }
}
