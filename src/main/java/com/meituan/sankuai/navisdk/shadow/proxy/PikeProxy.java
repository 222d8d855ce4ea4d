/*
 * Runs one Pike client that sends byte payloads, using a business ID as the topic and a UUID as
 * the tag and alias. start records both values and queues a task that replaces any existing client
 * with a newly configured one. stop and sendMessage act on whatever client exists at that moment.
 * A start sequence number, read and written under the instance lock, lets only the newest start
 * task build a client and lets stop cancel a task that has not run yet.
 */
package com.meituan.sankuai.navisdk.shadow.proxy;

import androidx.annotation.Keep;

import com.dianping.sdk.pike.PikeBaseClient;
import com.dianping.sdk.pike.PikeClient;
import com.dianping.sdk.pike.PikeConfig;
import com.dianping.sdk.pike.PikeGlobal;
import com.dianping.sdk.pike.auth.AuthenticationListener;
import com.dianping.sdk.pike.message.MessageReceiver;
import com.dianping.sdk.pike.message.PikeRecvMessage;
import com.dianping.sdk.pike.message.PikeSendMessage;

import java.util.List;
import java.util.Map;

@Keep
public class PikeProxy {
    private static final String TAG = "PikeProxy";

    private PikeClient pikeClient;
    /**
     * Bumped by every start and stop; a queued start task compares it with the value it captured.
     */
    private int mStartSeq = 0;
    private String mUUID = null;
    /**
     * Holds the business ID given to start; it is sent as the topic and set as the config's bzId2.
     */
    private String MT_NAVI_LOCATION_LOG_UPLOAD = null;
    private boolean debug = false;

    public void sendMessage(byte[] data, int timeout, final CommonCallback commonCallback) {
        PikeSendMessage pikeSendMessage = new PikeSendMessage();
        // Before any start, the tag and topic are both null.
        pikeSendMessage.setTag(mUUID);
        pikeSendMessage.setTopic(MT_NAVI_LOCATION_LOG_UPLOAD);
        pikeSendMessage.setDeadline(timeout);
        // Failures of setRetryEnable are logged, and the message is still sent.
        try {
            pikeSendMessage.setRetryEnable(false);
        } catch (Throwable e) {
            LoganProxy.w("Shadow-MtNavi-" + TAG + "sendMessage() setRetryEnable error with: " + e.getMessage(), 3);
        }
        pikeSendMessage.setPayload(data);
        // Copied once so the null check and the send see the same client; with no client the
        // message is dropped and commonCallback is never called.
        PikeClient client = pikeClient;
        if (client != null) {
            client.sendMessage(pikeSendMessage, new com.dianping.sdk.pike.CommonCallback() {
                @Override
                public void onFailed(int errorCode, String errorMessage) {
                    if (commonCallback != null) {
                        commonCallback.onFailed(errorCode, errorMessage);
                    }
                }

                @Override
                public void onSuccess(String body) {
                    if (commonCallback != null) {
                        commonCallback.onSuccess(body);
                    }
                }
            });
        }
    }

    /**
     * Starts the Pike client on the Pike thread.
     */
    public PikeProxy start(String bizId, String uuid) {
        // The queued task reads these fields when it runs, not the arguments of this call; only
        // the newest task proceeds, so it normally sees the newest call's values.
        MT_NAVI_LOCATION_LOG_UPLOAD = bizId;
        mUUID = uuid;
        final int seq;
        synchronized (this) {
            seq = ++mStartSeq;
        }
        // The client is built inside this task, so start can return before any client exists.
        PikeGlobal.runAfterInit(new Runnable() {
            @Override
            public void run() {
                synchronized (PikeProxy.this) {
                    // Example: start is called twice, then both tasks run. Their captured values
                    // are 1 and 2 while mStartSeq is 2, so the first returns and only the second
                    // builds a client.
                    if (seq != mStartSeq) {
                        return;
                    }
                    // Stopping the previous client first keeps at most one client per proxy.
                    if (pikeClient != null) {
                        pikeClient.stop();
                        pikeClient = null;
                    }
                    // Only turns debug on; a later setDebug(false) does not turn it back off
                    // globally.
                    if (debug) {
                        PikeGlobal.setDebug(true);
                    }
                    PikeConfig pikeConfig = new PikeConfig.Builder()
                            .setBzId2(MT_NAVI_LOCATION_LOG_UPLOAD)
                            .setAlias2(mUUID)
                            .build();
                    pikeClient = PikeClient.newClient(AppProxy.getContext(), pikeConfig);
                    // The auth and message callbacks only log; received messages are not passed on
                    // to callers.
                    pikeClient.setAuthenticationListener(new AuthenticationListener() {
                        @Override
                        public void onAuthError(int errorCode, String errorMessage) {
                            LoganProxy.w("Shadow-MtNavi-" + TAG + " onAuthFailure() called with: errorCode = [" + errorCode
                                    + "], errorMessage = [" + errorMessage + "]", 3);
                        }

                        @Override
                        public void onAuthSuccess(Map<String, String> extra) {
                            LoganProxy.w("Shadow-MtNavi-" + TAG + " onAuthSuccess() called with: extra = [" + extra + "]", 3);
                        }
                    });
                    pikeClient.setMessageReceiver(new MessageReceiver() {
                        @Override
                        public void onMessagesReceived(List<PikeRecvMessage> messages) {
                            LoganProxy.w("Shadow-MtNavi-" + TAG + " onMessageReceived() called with: messages = [" + messages
                                    + "]", 3);
                        }
                    });
                    pikeClient.start();
                    LoganProxy.w("Shadow-MtNavi-" + TAG + " pikeClient.start() called", 3);
                }
            }
        });
        return this;
    }

    /**
     * Copied to a local before the check. A second call does nothing; a call before the start task
     * has run keeps that task from creating a client.
     */
    public void stop() {
        synchronized (this) {
            mStartSeq++;
            PikeBaseClient client = pikeClient;
            if (client != null) {
                client.stop();
                pikeClient = null;
            }
        }
    }

    public void setDebug(boolean debug) {
        this.debug = debug;
    }

    @Keep
    public interface CommonCallback {
        void onSuccess(String content);

        void onFailed(int errorCode, String errorMessage);
    }
}
