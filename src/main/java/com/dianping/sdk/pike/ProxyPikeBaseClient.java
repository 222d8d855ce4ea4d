/*
 * Adapts PikeBaseClient to the IPikeBaseDelegate interface, so a caller can drive a client through
 * that interface and still learn when a channel starts or stops. The constructor builds an inline
 * PikeBaseClient subclass whose start and stop hooks pass the channel name to the supplied
 * IPikeBaseCallback. Every interface method then hands its arguments unchanged to that one client
 * and returns its result. The proxy keeps no state beyond its two final references.
 */
package com.dianping.sdk.pike;

import android.content.Context;

import androidx.annotation.NonNull;

import com.dianping.sdk.pike.auth.AuthenticationListener;
import com.dianping.sdk.pike.handler.ICommonRetryHandler;
import com.dianping.sdk.pike.handler.INetworkOrStatusFailRetryHandler;
import com.dianping.sdk.pike.packet.BaseReplyBean;
import com.dianping.sdk.pike.packet.BaseSendBean;
import com.dianping.sdk.pike.packet.MessageBaseReplyBean;
import com.dianping.sdk.pike.packet.MessageBaseSendBean;
import com.dianping.sdk.pike.service.live.IPikeLiveTunnelService;

public class ProxyPikeBaseClient implements IPikeBaseDelegate {

    /**
     * Created once in the constructor and never replaced, so every forwarded call and both
     * lifecycle hooks act on the same client instance.
     */
    private final PikeBaseClient client;
    /**
     * May be null; the hooks check it before each use, so a proxy built without a callback drops
     * start and stop events.
     */
    private final IPikeBaseCallback callback;

    public ProxyPikeBaseClient(Context context, PikeConfig config, IPikeBaseCallback callback) {
        this.callback = callback;
        // The hooks are overridden in an inline subclass so that start and stop events reach this
        // proxy's callback without changing PikeBaseClient.
        client = new PikeBaseClient(context, config) {

            @Override
            protected void onClientStart(@NonNull String channel) {
                // The qualified form reads this proxy's field rather than any member of
                // PikeBaseClient that shares the name callback.
                if (ProxyPikeBaseClient.this.callback != null) {
                    ProxyPikeBaseClient.this.callback.onStart(channel);
                }
            }

            @Override
            protected void onClientStop(@NonNull String channel) {
                if (ProxyPikeBaseClient.this.callback != null) {
                    ProxyPikeBaseClient.this.callback.onStop(channel);
                }
            }
        };
    }

    /**
     * Here the parameter named callback shadows the field, so the per-call callback goes to the
     * client, not the lifecycle callback.
     */
    @Override
    public void sendMessage(MessageBaseSendBean message, long timeout, boolean needAck, CommonCallback callback) {
        client.sendMessage(message, timeout, needAck, callback);
    }

    @Override
    public <H extends BaseReplyBean> void addNetworkRetryHandler(int retryLimit, INetworkOrStatusFailRetryHandler<H> handler) {
        client.addNetworkRetryHandler(retryLimit, handler);
    }

    @Override
    public void sendReply(MessageBaseReplyBean replyBean) {
        client.sendReply(replyBean);
    }

    @Override
    public void execute(Runnable command, CommonCallback callback) {
        client.execute(command, callback);
    }

    @Override
    public boolean isAvailable(CommonCallback callback) {
        return client.isAvailable(callback);
    }

    @Override
    public void setAuthenticationListener(AuthenticationListener listener) {
        client.setAuthenticationListener(listener);
    }

    @Override
    public void setLiveTunnelService(IPikeLiveTunnelService service) {
        client.setLiveTunnelService(service);
    }

    @Override
    public String getClientId() {
        return client.getClientId();
    }

    @Override
    public void sendRequest(BaseSendBean message, long timeout, int retryLimit, CommonCallback callback) {
        client.sendRequest(message, timeout, retryLimit, callback);
    }

    @Override
    public void sendCommand(CommonCallback callback, String channel) {
        client.sendCommand(callback, channel);
    }

    @Override
    public int getStatus() {
        return client.getStatus();
    }

    @Override
    public <H extends BaseReplyBean> void addRetryHandler(int retryLimit, ICommonRetryHandler<H> handler) {
        client.addRetryHandler(retryLimit, handler);
    }

    @Override
    public void reportError(CommonCallback callback, int errCode, String errMsg) {
        client.reportError(callback, errCode, errMsg);
    }

    @Override
    public void postTask(Runnable runnable) {
        client.postTask(runnable);
    }

    /**
     * start and stop only forward; lifecycle events come back through the overridden hooks when
     * PikeBaseClient invokes them.
     */
    @Override
    public void start() {
        client.start();
    }

    @Override
    public void stop() {
        client.stop();
    }
}
