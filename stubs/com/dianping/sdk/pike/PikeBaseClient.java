// Stand-in for the long-connection push SDK's client, a push service: there is no push server here, so a
// started client never authenticates or receives messages, and every send fails.
package com.dianping.sdk.pike;

import com.dianping.sdk.pike.auth.AuthenticationListener;
import com.dianping.sdk.pike.message.MessageReceiver;
import com.dianping.sdk.pike.message.PikeSendMessage;

public abstract class PikeBaseClient {
    /**
     * Error code for "no connection to the push server".
     */
    public static final int ERROR_NO_CONNECTION = -1;

    protected final PikeConfig config;
    private volatile AuthenticationListener authenticationListener;
    private volatile MessageReceiver messageReceiver;
    private volatile boolean started;

    protected PikeBaseClient(PikeConfig config) {
        this.config = config;
    }

    public void setAuthenticationListener(AuthenticationListener listener) {
        this.authenticationListener = listener;
    }

    public void setMessageReceiver(MessageReceiver receiver) {
        this.messageReceiver = receiver;
    }

    public void start() {
        started = true;
    }

    public void stop() {
        started = false;
    }

    public boolean isStarted() {
        return started;
    }

    public void sendMessage(PikeSendMessage message, CommonCallback callback) {
        if (callback != null) {
            callback.onFailed(ERROR_NO_CONNECTION, "no connection to the push server");
        }
    }
}
