package com.dianping.nvnetwork.tnold;

import android.content.Context;

import com.dianping.nvbinarytunnel.BinarySPackage;
import com.dianping.nvnetwork.TNCallback;
import com.dianping.nvnetwork.TNRequest;
import com.dianping.nvnetwork.TNResponse;
import com.dianping.nvnetwork.TNSession;
import com.dianping.nvnetwork.TNTunnelConfig;
import com.dianping.nvnetwork.tunnel.Encrypt.SecureProtocolData;
import com.dianping.nvnetwork.tunnel.protocol.SecureProtocol;
import com.dianping.nvtunnelkit.codec.Packer;
import com.dianping.nvtunnelkit.exception.SendException;
import com.dianping.nvtunnelkit.kit.AddressDelegate;
import com.dianping.nvtunnelkit.kit.TunnelConfig;
import com.dianping.nvtunnelkit.logger.LogTagUtils;

import android.util.Log;

import org.json.JSONObject;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The old TN tunnel: each request is packed by a per-connection compress manager (its head and
 * body encoded by the zip type of the tunnel's config) into a frame of the secure protocol.
 * Each request started is a session, kept by its id until its answer (the response with that id)
 * or its failure; the session's callback hears it was sent, answered or failed. A request goes on
 * the connected pooled connection with the best score (unless an outer send lifecycle picks one),
 * and its stages (tunnel start, send, write, RTT, response end) go to the process hooks. A secure
 * tunnel (its config's secure switch) opens each connection with the secure handshake
 * (TNSecureManagerHelper) and hands it the key packets it reads.
 */
public class TNTunnel<C extends TNBaseConnection> extends TNBaseTunnel<C> implements TNBaseTunnel.SecureDelegate {

    private static final String TAG = LogTagUtils.buildTag("TNTunnel");

    /** The stages given to the process hooks (as TunnelInnerStatusHelper reads them). */
    private static final byte STAGE_OPEN = 0;
    private static final byte STAGE_RECEIVE = 1;
    private static final byte STAGE_WRITTEN = 4;
    private static final byte STAGE_CLOSE = 5;

    private final TNTunnelConfig tunnelConfig;

    /**
     * The sessions started and not yet answered or failed, by their request's id.
     */
    protected final Map<String, SessionExtend> sessions = new ConcurrentHashMap<>();
    private volatile TNCallback callback;
    private volatile TNSecureManagerHelper secureManagerHelper;

    public TNTunnel(Context context, TNTunnelConfig tunnelConfig, TunnelConfig config, AddressDelegate delegate) {
        super(context, config, delegate);
        this.tunnelConfig = tunnelConfig;
        if (config.isSecure()) {
            new TNSecureManagerHelper(this, context, this);
        }
    }

    public TNTunnelConfig getTunnelConfig() {
        return tunnelConfig;
    }

    public int getCompressType() {
        return tunnelConfig.compressType;
    }

    public SecureProtocol getProtocolCodec() {
        return getSecureProtocol();
    }

    public byte getTimingStage() {
        return 0;
    }

    /**
     * A stage of a request's packing took costNanos.
     */
    public void recordTiming(TNRequest request, C connection, long costNanos, int count, byte stage) {
        Log.d(TAG, "request " + request.id + " stage " + stage + " took " + costNanos + "ns");
    }

    /**
     * A compress manager turned compression off after an encoding failure.
     */
    public void onCompressDisabled() {
        Log.i(TAG, "compression disabled");
    }

    @Override
    public void setSecureManagerHelper(TNSecureManagerHelper helper) {
        this.secureManagerHelper = helper;
    }

    /**
     * The old TN tunnel adds no parameters of its own to the handshake.
     */
    @Override
    public JSONObject getSecureParams() {
        return null;
    }

    @Override
    public void onConnectionOpened(C connection) {
        super.onConnectionOpened(connection);
        TNSecureManagerHelper helper = secureManagerHelper;
        if (helper != null) {
            helper.initSecureConnection(connection);
        }
    }

    @Override
    public void onConnectionLost(C connection) {
        super.onConnectionLost(connection);
        TNSecureManagerHelper helper = secureManagerHelper;
        if (helper != null) {
            helper.releaseSecureCell(connection);
        }
    }

    @Override
    protected boolean handleSecureData(C connection, SecureProtocolData secureData) throws Exception {
        TNSecureManagerHelper helper = secureManagerHelper;
        if (helper == null) {
            return false;
        }
        if (helper.handleKeyGenerate(secureData, connection)) {
            return true;
        }
        helper.handleSecureException(secureData, connection);
        helper.decryptPayload(secureData);
        return false;
    }

    public void setCallback(TNCallback callback) {
        this.callback = callback;
    }

    private SessionExtend sessionOf(TNRequest request) {
        return request.id == null ? null : sessions.get(request.id);
    }

    @Override
    public void startSend(TNRequest request) {
        if (request.id != null) {
            TNSession session = new TNSession(request);
            session.startNanos = System.nanoTime();
            sessions.put(request.id, new SessionExtend(session));
        }
        super.startSend(request);
    }

    @Override
    public C selectConnection(TNRequest request) {
        SessionExtend extend = sessionOf(request);
        C best = null;
        double bestScore = 0;
        for (C connection : getConnectionManager().getConnections()) {
            double score = connection.computeNetworkScore();
            if (extend != null) {
                TNSession.Score item = new TNSession.Score();
                item.address = connection.getIp();
                item.value = score;
                extend.session.scores.add(item);
            }
            if (connection.isConnected() && (best == null || score > bestScore)) {
                best = connection;
                bestScore = score;
            }
        }
        C chosen = super.selectConnection(request);
        return chosen != null ? chosen : best;
    }

    @Override
    public boolean shouldSend(TNRequest request, C connection) {
        return connection != null && connection.isConnected();
    }

    @Override
    public void onBindConnection(TNRequest request, C connection) {
        super.onBindConnection(request, connection);
        SessionExtend extend = sessionOf(request);
        if (extend != null) {
            extend.session.connection = connection;
            extend.session.boundNanos = System.nanoTime();
            connection.incrementPendingCount();
        }
    }

    @Override
    public void onPrepareSend(TNRequest request, C connection) {
        super.onPrepareSend(request, connection);
        onProcessEnd(request, connection, STAGE_OPEN);
        onProgress(request, connection, System.nanoTime(), request.body == null ? 0 : request.body.length, STAGE_OPEN);
    }

    @Override
    public void onSendFinished(TNRequest request) {
        super.onSendFinished(request);
        SessionExtend extend = sessionOf(request);
        if (extend == null) {
            return;
        }
        TNSession session = extend.session;
        session.sentNanos = System.nanoTime();
        onProcessEnd(request, (C) session.connection, STAGE_WRITTEN);
        TNCallback callback = this.callback;
        if (callback != null) {
            callback.onSendSuccess(session);
        }
    }

    @Override
    public void onResult(TNResponse response, C connection, int type) {
        super.onResult(response, connection, type);
        SessionExtend extend = response.id == null ? null : sessions.remove(response.id);
        if (extend == null) {
            Log.w(TAG, "answer to no pending request: " + response.id);
            return;
        }
        TNSession session = extend.session;
        long now = System.nanoTime();
        response.receiveNanos = now;
        response.sendNanos = session.startNanos;
        response.tunnelConnected = session.boundNanos;
        response.requestEnd = session.sentNanos;
        session.elapsedMillis = (now - session.startNanos) / 1000000;
        session.response = response;
        if (session.connection != null) {
            session.connection.decrementPendingCount();
        }
        long rttNanos = now - (session.sentNanos > 0 ? session.sentNanos : session.startNanos);
        connection.recordRtt((int) (rttNanos / 1000000));
        onProgress(session.request, connection, rttNanos, response.body == null ? 0 : response.body.length, STAGE_RECEIVE);
        onProcessEnd(session.request, connection, STAGE_CLOSE);
        TNCallback callback = this.callback;
        if (callback != null) {
            callback.onResponse(session);
        }
    }

    @Override
    public void onSendAborted(TNRequest request, SendException exception) {
        super.onSendAborted(request, exception);
        failed(request, exception);
    }

    @Override
    public void onSendFailed(TNRequest request, SendException exception) {
        super.onSendFailed(request, exception);
        failed(request, exception);
    }

    private void failed(TNRequest request, SendException exception) {
        SessionExtend extend = request.id == null ? null : sessions.remove(request.id);
        if (extend == null) {
            return;
        }
        if (extend.session.connection != null) {
            extend.session.connection.decrementPendingCount();
        }
        TNCallback callback = this.callback;
        if (callback != null) {
            callback.onSendFailed(extend.session, exception);
        }
    }

    @Override
    public void onError(Throwable throwable) {
        super.onError(throwable);
        TNCallback callback = this.callback;
        if (callback != null) {
            callback.onError(throwable);
        }
    }

    /**
     * A session as the tunnel keeps it while its request is pending.
     */
    public static class SessionExtend {
        public final TNSession session;

        public SessionExtend(TNSession session) {
            this.session = session;
        }
    }

    @Override
    public Packer<C, TNRequest, BinarySPackage> createPacker() {
        return new TNTunnelPacker<>(this);
    }
}
