/*
 * Ties a Shark tunnel of SharkOldConnection objects to per-request timing records and network
 * monitoring. The constructor subscribes to Message events on RxBus and handles them on the
 * computation scheduler, closing, reconnecting or reporting connections according to the message
 * code. The progress, process-end and bind callbacks update the shared InnerStatusHelper entry
 * keyed by the request id, and skip requests with an empty id. setCallback wraps the caller's
 * listener so that acks and responses update that same status and the net monitor before they are
 * passed on.
 */
package com.dianping.nvnetwork.shark;

import android.content.Context;
import android.os.Message;

import com.dianping.nvnetwork.InnerStatusHelper;
import com.dianping.nvnetwork.TNCallback;
import com.dianping.nvnetwork.TNRequest;
import com.dianping.nvnetwork.TNResponse;
import com.dianping.nvnetwork.TNSession;
import com.dianping.nvnetwork.TNTunnelConfig;
import com.dianping.nvnetwork.debug.NVDebugEvent;
import com.dianping.nvnetwork.debug.NVDebugEventCode;
import com.dianping.nvnetwork.shark.monitor.TNNetMonitor;
import com.dianping.nvnetwork.util.Log;
import com.dianping.nvnetwork.util.RxBus;
import com.dianping.nvtunnelkit.conn.ConnectionConfig;
import com.dianping.nvtunnelkit.core.INvConnectionManager;
import com.dianping.nvtunnelkit.core.SafetySubscriber;
import com.dianping.nvtunnelkit.exception.SendException;
import com.dianping.nvtunnelkit.kit.AddressDelegate;
import com.dianping.nvtunnelkit.kit.TunnelConfig;
import com.dianping.nvtunnelkit.utils.StringUtils;

import java.net.SocketAddress;
import java.util.List;

import rx.schedulers.Schedulers;

public class SharkOldTunnel extends TNTunnelWrapper<SharkOldConnection> implements SharkCallbackSetter {
    private static final String TAG = "SharkOldTunnel";
    /**
     * These codes are matched against Message.what in the bus subscriber, so posting a Message
     * with one of them to RxBus triggers the matching connection action.
     */
    public static final int MSG_DISCONNECT = 30000;
    public static final int MSG_CONNECTION_STATUS = 30001;
    public static final int MSG_CLOSE = 30002;
    public static final int MSG_RECONNECT = 30003;
    /**
     * These bytes are compared against the direction argument in onProgress and onProcessEnd;
     * neither switch has a case for RESULT_TIMEOUT, so direction 2 updates no per-request status.
     */
    public static final byte RESULT_SUCCESS = 0;
    public static final byte RESULT_ERROR = 1;
    public static final byte RESULT_TIMEOUT = 2;
    public static final byte RESULT_CANCELLED = 3;
    /**
     * Obtained once from the context and used to record request and long-link timings by request
     * id.
     */
    private final TNNetMonitor netMonitor;

    public SharkOldTunnel(Context context, TNTunnelConfig config, TunnelConfig tunnelConfig, AddressDelegate addressDelegate) {
        super(context, config, tunnelConfig, addressDelegate);
        netMonitor = TNNetMonitor.getInstance(context);
        // onBackpressureBuffer queues messages while the handler is busy, and observeOn moves
        // handling off the posting thread onto the computation scheduler.
        RxBus.getInstance().observeEvents(Message.class).onBackpressureBuffer().observeOn(Schedulers.computation()).subscribe(new SafetySubscriber<Message>() {
            @Override
            public void onNext(Message message) {
                INvConnectionManager<SharkOldConnection> connectionManager = getConnectionManager();
                if (message.what == MSG_DISCONNECT) {
                    Log.debug(">>>> notify disconnect.");
                    // All connections are closed first, so the reconnect that follows starts from
                    // an empty pool.
                    connectionManager.closeAll();
                    connectionManager.reconnect();
                } else if (message.what == MSG_CONNECTION_STATUS) {
                    List<SharkOldConnection> all = connectionManager.getConnections();
                    // Posts whether any connection exists, then posts one added event per
                    // connection with its info.
                    NVDebugEvent.post(NVDebugEventCode.NV_DEBUG_EVENT_CODE_SHARK_TUNNEL_STATUS_CHANGE, !all.isEmpty());
                    // Iterating while holding the list's monitor excludes other code that
                    // synchronizes on the same list.
                    synchronized (all) {
                        for (SharkOldConnection connection : all) {
                            NVDebugEvent.post(NVDebugEventCode.NV_DEBUG_EVENT_CODE_SHARK_CONNECTION_ADDED, connection.getSharkInfo());
                        }
                    }
                } else if (message.what == MSG_CLOSE) {
                    connectionManager.closeAll();
                } else if (message.what == MSG_RECONNECT) {
                    connectionManager.reconnect();
                }
            }
        });
    }

    @Override
    public void onProgress(TNRequest request, SharkOldConnection connection, long bytesTransferred, int writable, byte direction) {
        // The base class and the tunnel-level helper are always updated, even when the per-request
        // status below is skipped for a missing id.
        super.onProgress(request, connection, bytesTransferred, writable, direction);
        TunnelInnerStatusHelper.updateStatus(request, connection, bytesTransferred, writable, direction);
        String cacheId = request.id;
        if (StringUtils.isEmpty(cacheId)) {
            return;
        }
        InnerStatusHelper.InnerStatus status = InnerStatusHelper.getStatus(cacheId);
        // The meaning of bytesTransferred depends on direction: 0 calls markSend(bytesTransferred,
        // writable), 1 stores it as rtt nanos, 3 stores it as tunnel nanos, and any other value
        // changes nothing.
        switch (direction) {
            case SharkOldTunnel.RESULT_SUCCESS:
                status.markSend(bytesTransferred, writable);
                break;
            case SharkOldTunnel.RESULT_ERROR:
                status.setRttNanos(bytesTransferred);
                break;
            case SharkOldTunnel.RESULT_CANCELLED:
                status.setTunnelNanos(bytesTransferred);
                break;
        }
    }

    @Override
    public void onProcessEnd(TNRequest request, SharkOldConnection connection, byte direction) {
        super.onProcessEnd(request, connection, direction);
        TunnelInnerStatusHelper.updateStatusFinish(request, connection, direction);
        String cacheId = request.id;
        if (StringUtils.isEmpty(cacheId)) {
            return;
        }
        InnerStatusHelper.InnerStatus status = InnerStatusHelper.getStatus(cacheId);
        // Only success marks the tunnel start; onResponse later reads that start to compute the
        // elapsed time of an ack.
        switch (direction) {
            case SharkOldTunnel.RESULT_SUCCESS:
                status.markTunnelStart();
                netMonitor.recordRequestBytes(cacheId, System.currentTimeMillis());
                break;
        }
    }

    @Override
    public void onBindConnection(TNRequest request, SharkOldConnection connection) {
        super.onBindConnection(request, connection);
        String cacheId = request.id;
        if (StringUtils.isEmpty(cacheId)) {
            return;
        }
        // The wait start, tunnel ready mark and channel IP are all recorded on the same status
        // entry when a connection is bound.
        InnerStatusHelper.getStatus(cacheId).markWaitStart();
        InnerStatusHelper.getStatus(cacheId).markTunnelReady();
        InnerStatusHelper.getStatus(cacheId).appendChannelName(connection.getIp());
    }

    @Override
    public void onTunnelStateChanged(boolean connected) {
        super.onTunnelStateChanged(connected);
        // The reference time is a nanoTime value while connected and -1 after disconnect.
        if (connected) {
            InnerStatusHelper.setMainReferenceTime(System.nanoTime());
        } else {
            InnerStatusHelper.setMainReferenceTime(-1);
        }
    }

    @Override
    public SharkOldConnection createConnection(ConnectionConfig config, SocketAddress address) {
        // Each connection is built directly from the given config and address.
        return new SharkOldConnection(config, address);
    }

    @Override
    public void setCallback(final TNCallback listener) {
        // The wrapper still updates status when listener is null, but a null listener turns
        // success, failure and error events into no-ops.
        super.setCallback(new TNCallback() {
            @Override
            public void onSendSuccess(TNSession session) {
                // send success
                if (listener != null) {
                    // A synthetic ack response is attached to the session: it is flagged as an ack
                    // with count 1, takes the session id as its id, and carries status code 9998.
                    TNResponse response = new TNResponse();
                    response.isAck = true;
                    response.ackCount = 1;
                    response.id = session.sessionId;
                    response.statusCode = 9998;
                    session.response = response;
                    listener.onSendSuccess(session);
                }
            }

            // Status messages are dropped here and never reach the wrapped listener.
            @Override
            public void onStatusMessage(TNSession session, String message) {

            }

            @Override
            public void onResponse(TNSession session) {
                TNResponse response = session.response;
                // The status is looked up by response.id, so session.response must already be set
                // when this runs.
                InnerStatusHelper.InnerStatus status = InnerStatusHelper.getStatus(response.id);
                if (response.isAck) {
                    // For an ack, markTransfer gets true only when ackCount is above 0. Elapsed
                    // millis are (now - tunnel start) / 1000000; for example, a start of
                    // 1,000,000,000 and a now of 1,250,000,000 give 250.
                    status.appendActiveCount(response.ackCount).markTransfer(response.ackCount > 0);
                    session.elapsedMillis = (System.nanoTime() - status.getTunnelStartNanos()) / 1000000;
                    netMonitor.recordLongLinkTime(session.request.url, session.elapsedMillis);
                    netMonitor.recordRequestStart(response.id);
                } else {
                    // A full response copies the server, receive and send timings and the tunnel
                    // flags into the status, stores flagBase + flagExtra as one session flag, and
                    // then records TTFB from the connect gap.
                    status.appendScores(session.scores);
                    status.setServerNanos(session.elapsedMillis);
                    status.setReceiveNanos(response.receiveNanos);
                    status.setSendNanos(response.sendNanos);
                    status.markTunnelConnected(response.tunnelConnected);
                    status.setRequestEnd(response.requestEnd);
                    status.setSessionFlag(session.flagBase + session.flagExtra);
                    netMonitor.recordLongLinkTtfb(status.getConnectGap());
                    netMonitor.recordRequestEnd(response.id);
                }
                // The listener runs after the status is updated, so for acks it already sees
                // session.elapsedMillis filled in.
                if (listener != null) {
                    listener.onResponse(session);
                }
            }

            @Override
            public void onSendFailed(TNSession session, SendException exception) {
                // Failures are passed on unchanged, with no status bookkeeping.
                if (listener != null) {
                    listener.onSendFailed(session, exception);
                }
            }

            @Override
            public void onError(Throwable error) {
                if (listener != null) {
                    listener.onError(error);
                }
            }

        });
    }
}
