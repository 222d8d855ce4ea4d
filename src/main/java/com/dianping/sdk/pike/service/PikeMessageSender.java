/*
 * Flow-controlled message sending: each request takes a slot in sendingQueue, waits in
 * pendingQueue, or is rejected with -62 when the pending queue is full. Queue and model changes
 * run as tasks on PikeExecutor. When a send finishes, whether it succeeds or fails, its slot is
 * freed and one pending request is promoted. Results reach the caller through
 * CommonCallbackHandler, and until setup supplies a RawClient every request fails with -65.
 */
package com.dianping.sdk.pike.service;

import androidx.annotation.NonNull;

import com.dianping.sdk.pike.CommonCallback;
import com.dianping.sdk.pike.message.MessageSendModel;
import com.dianping.sdk.pike.message.MessageSender;
import com.dianping.sdk.pike.packet.MessageBaseSendBean;
import com.dianping.sdk.pike.util.PikeExecutor;

import java.util.LinkedList;
import java.util.Queue;

public class PikeMessageSender implements MessageSender {
    private static final String TAG = "PikeMessageSender";

    private String identity;
    /**
     * Makes the send model settable once: the first non-null model sticks and later ones are
     * ignored.
     */
    private boolean sendModelSet;
    private MessageSendModel sendModel = new MessageSendModel();
    /**
     * Requests handed to rawClient that have not yet finished; its size is compared against the
     * window size.
     */
    private Queue<MessageSendRequest> sendingQueue = new LinkedList<>();
    /**
     * Requests waiting for a free slot, in arrival order; its limit is
     * sendModel.getAvailableWindow().
     */
    private Queue<MessageSendRequest> pendingQueue = new LinkedList<>();
    private RawClient rawClient;

    public void setup(String identity, RawClient rawClient) {
        this.identity = identity;
        this.rawClient = rawClient;
    }

    private static class MessageSendRequest {
        public MessageBaseSendBean message;
        public long timeout;
        public CommonCallback callback;
        public boolean needAck;

        public MessageSendRequest(MessageBaseSendBean message, long timeout, boolean needAck, CommonCallback callback) {
            this.message = message;
            this.timeout = timeout;
            this.callback = callback;
            this.needAck = needAck;
        }
    }

    private void sendRequest(@NonNull final MessageSendRequest request) {
        if (rawClient != null) {
            // 窗口大小，只能发0或MessageSendModel里的配置
            int windowSize = request.needAck ? sendModel.getBatchSize() : 0;
            long timeout = request.timeout > 0 ? request.timeout : sendModel.getTimeout();
            rawClient.send(request.message, timeout, windowSize, new CommonCallback() {
                @Override
                public void onFailed(int responseCode, String errorMessage) {
                    // Both callback branches free the slot and then notify, so a failed send
                    // releases its slot just as a successful one does.
                    onRequestFinished(request);
                    CommonCallbackHandler.getInstance().notifyFailed(request.callback, responseCode, errorMessage);
                }

                @Override
                public void onSuccess(String data) {
                    onRequestFinished(request);
                    CommonCallbackHandler.getInstance().notifySuccess(request.callback, data);
                }
            });
        } else {
            // Without a client the request still goes through onRequestFinished, which frees its
            // slot and lets a pending request try; that request fails the same way while rawClient
            // stays null.
            onRequestFinished(request);
            CommonCallbackHandler.getInstance().notifyFailed(request.callback, -65, "raw client is null");
        }
    }

    private void onRequestFinished(final MessageSendRequest finished) {
        // Queue changes are made on the executor, as in sendMessage, rather than on whatever
        // thread invokes the send callback.
        runOnExecutor(new Runnable() {
            @Override
            public void run() {
                sendingQueue.remove(finished);
                // Only one request is promoted per finished send; with a window of 2, both slots
                // busy and three requests pending, each completion moves in one pending request.
                if (sendingQueue.size() < sendModel.getWindowSize()) {
                    // 有空闲窗口了
                    MessageSendRequest next = pendingQueue.poll();
                    if (next != null) {
                        sendingQueue.offer(next);
                        sendRequest(next);
                    }
                }
            }
        });
    }

    private void runOnExecutor(Runnable runnable) {
        PikeExecutor.getInstance().execute(runnable);
    }

    @Override
    public void sendMessage(@NonNull final MessageBaseSendBean message, final long timeout, final boolean needAck, final CommonCallback callback) {
        runOnExecutor(new Runnable() {
            @Override
            public void run() {
                MessageSendRequest request = new MessageSendRequest(message, timeout, needAck, callback);
                boolean canSend = false;
                if (sendingQueue.size() < sendModel.getWindowSize()) {
                    // 有空闲窗口了，可以直接发送
                    sendingQueue.offer(request);
                    canSend = true;
                } else {
                    // With a window of 2 and an available window of 3, the third to fifth
                    // concurrent messages wait and the sixth is rejected.
                    if (pendingQueue.size() >= sendModel.getAvailableWindow()) {
                        // 等待发送队列已满，不可再添加
                        CommonCallbackHandler.getInstance().notifyFailed(request.callback, -62, "send cache queue size limit");
                    } else {
                        pendingQueue.offer(request);
                    }
                }
                if (canSend) {
                    sendRequest(request);
                }
            }
        });
    }

    public void setSendModel(final MessageSendModel sendModel) {
        runOnExecutor(new Runnable() {
            @Override
            public void run() {
                if (sendModelSet) {
                    return;
                }
                // A null model neither replaces the default nor blocks a later non-null model.
                if (sendModel != null) {
                    sendModelSet = true;
                    PikeMessageSender.this.sendModel = sendModel;
                }
            }
        });
    }
}
