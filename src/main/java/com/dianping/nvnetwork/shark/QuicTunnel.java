/*
 * Sends request traffic over pooled QUIC connections and adds a 0-RTT early-data path for when the
 * pool is empty. The IP of the first connection to become ready is stored under a fixed key. When
 * a later request finds the pool empty, tryCreate0rttConnection dials that IP in early-data mode,
 * and selectConnection hands requests to it until it becomes ready and joins the pool, or closes.
 * Per-request timing and 0-RTT outcome are written into InnerStatusHelper and TNNetMonitor, both
 * from the tunnel hooks and from a wrapper placed around the caller's callback.
 */
package com.dianping.nvnetwork.shark;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.SystemClock;

import com.dianping.nvnetwork.InnerStatusHelper;
import com.dianping.nvnetwork.NVGlobal;
import com.dianping.nvnetwork.NVGlobalConfig;
import com.dianping.nvnetwork.TNCallback;
import com.dianping.nvnetwork.TNRequest;
import com.dianping.nvnetwork.TNResponse;
import com.dianping.nvnetwork.TNSession;
import com.dianping.nvnetwork.TNTunnelConfig;
import com.dianping.nvnetwork.shark.monitor.TNNetMonitor;
import com.dianping.nvnetwork.tnold.TNTunnel;
import com.dianping.nvtunnelkit.conn.ConnectionConfig;
import com.dianping.nvtunnelkit.conn.NvConnectionListener;
import com.dianping.nvtunnelkit.core.INvConnectionManager;
import com.dianping.nvtunnelkit.exception.SendException;
import com.dianping.nvtunnelkit.ext.Monitor;
import com.dianping.nvtunnelkit.kit.AddressDelegate;
import com.dianping.nvtunnelkit.kit.TunnelConfig;
import com.dianping.nvtunnelkit.logger.LogTagUtils;
import com.dianping.nvtunnelkit.logger.Logger;
import com.dianping.nvtunnelkit.utils.NetworkUtils;
import com.dianping.nvtunnelkit.utils.StringUtils;
import com.sankuai.meituan.mquic.MQuicAsyncClientV2;
import com.sankuai.meituan.mquic.MQuicManager;

import java.net.InetSocketAddress;
import java.net.SocketAddress;

public class QuicTunnel extends TNTunnelWrapper<QuicConnection> implements SharkCallbackSetter {
    /**
     * Storage key shared by the write in onConnectionReady and the read in
     * tryCreate0rttConnection.
     */
    private static final String LAST_BEST_IP_KEY = "last_best_ip";
    private static final String TAG = LogTagUtils.buildTag("QuicTunnel");
    private final TunnelConfig tunnelConfig;
    /**
     * There is at most one early-data connection at a time; close() clears it, and a closed one
     * (failed, refused by a full pool, or lost from the pool) is dropped before the next selection.
     */
    private QuicConnection early0rttConnection;
    /**
     * True until a ready connection's IP has been saved; close() sets it back so the next ready
     * connection is saved again.
     */
    private boolean needSaveBestIp = true;
    /**
     * While true, the init report sends 100 instead of 0 and the compliance report adds 100 to its
     * code; it is cleared only after an init report is sent with monitoring enabled.
     */
    private boolean reportTunnelInit = true;

    // the first broadcast after registering is ignored
    private volatile boolean ignoreConnectivityChange;

    private final TNNetMonitor netMonitor;


    public QuicTunnel(Context context, TNTunnelConfig tunnelConfig1, TunnelConfig tunnelConfig2, AddressDelegate addressDelegate) {
        super(context, tunnelConfig1, tunnelConfig2, addressDelegate);
        registerConnectivityReceiver(context);
        this.tunnelConfig = tunnelConfig2;
        netMonitor = TNNetMonitor.getInstance(context);

    }

    private void registerConnectivityReceiver(Context context) {
        // Set before registering because Android delivers the current sticky connectivity
        // broadcast as soon as a receiver is registered, and that delivery only restates the
        // existing state.
        ignoreConnectivityChange = true;
        IntentFilter intentFilter = new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE");
        BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (ignoreConnectivityChange) {
                    ignoreConnectivityChange = false;
                    return;
                }
                boolean connected = NetworkUtils.isConnected();
                Logger.log(TAG, "connectivity state changed! isConnected: " + connected);
                // Losing connectivity is only logged; the manager is notified only when the device
                // is connected.
                if (!connected) {
                    return;
                }
                INvConnectionManager<QuicConnection> manager = getConnectionManager();
                if (manager != null) {
                    manager.onNetworkAvailable();
                }
            }
        };
        context.registerReceiver(broadcastReceiver, intentFilter);
    }

    /**
     * Reports how an early-data connection turned out and writes that outcome into every session
     * bound to it. Status 1 (ready) is sent as code 200 and the only other value passed, 2 from
     * onConnectionClosed, as 400, with the sent count as the value; the same number then becomes
     * each session's read position, replacing the 0 that selectConnection marked.
     */
    private void report0rttStatus(QuicConnection quicConnection, int status) {

        if (NVGlobalConfig.getInstance().isMonitorEnabled()) {
            Monitor.getInstance().pv4(0,
                    "0rtt_request_count",
                    0,
                    5,
                    status == 1 ? 200 : 400,
                    10,
                    10,
                    quicConnection.getSentCount(),
                    "",
                    "",
                    100);
            if (NVGlobal.debug()) {
                Logger.log("mquic", "Early data 0rtt 0rtt_request_count " + quicConnection.getSentCount() + " status " + status);
            }
        }
        // Matching is by identity, so only sessions routed to this exact connection object are
        // marked.
        for (TNTunnel.SessionExtend sessionExtend : sessions.values()) {
            if (sessionExtend.session.connection == quicConnection) {
                if (NVGlobal.debug()) {
                    Logger.log("mquic", "Early data 0rtt handle 0rtt status " + sessionExtend.session.request.url);
                }
                int readPosition = status;
                InnerStatusHelper.getStatus(sessionExtend.session.request.id).markRead(readPosition);
            }
        }

    }


    /**
     * Starts at most one early connection, and only when 0-RTT is on, the pool is empty and MQuic
     * reports compliance; check0rttCompliant is last in the condition, so its query and report
     * happen only when the cheaper checks pass.
     */
    private void tryCreate0rttConnection() {
        if (early0rttConnection != null && early0rttConnection.isClosed()) {
            early0rttConnection = null;
        }
        if (NVGlobalConfig.getInstance().is0rttEnabled() && early0rttConnection == null &&
                getConnectionManager().getConnections().isEmpty() &&
                check0rttCompliant()
        ) {
            long t1 = SystemClock.elapsedRealtime();
            String bestIpString = MQuicAsyncClientV2.storageReadString(LAST_BEST_IP_KEY);
            // With no stored IP nothing is dialed, so early data is unavailable until some
            // connection has been ready once.
            if (StringUtils.isNotEmpty(bestIpString)) {
                InetSocketAddress bestIpAddress = new InetSocketAddress(bestIpString, 443);
                early0rttConnection = connector.connect(bestIpAddress, new NvConnectionListener<QuicConnection>() {
                    @Override
                    public void onConnectionClosed(QuicConnection connection) {
                        report0rttStatus(connection, 2);
                        if (NVGlobal.debug()) {
                            Logger.log("mquic", "Early data 0rtt connection closed. ip: " + connection.getIp());
                        }
                    }

                    @Override
                    public void onConnectionReady(QuicConnection connection) {
                        report0rttStatus(connection, 1);
                        // Early-data mode is switched off before the connection can enter the
                        // pool.
                        connection.setEarlyData(false);
                        // Joins only while there is room: with a maximum of 2 and 1 pooled
                        // connection it is added, at 2 of 2 it is closed instead.
                        if (getConnectionManager().getMaxConnections() > getConnectionManager().getConnections().size()) {
                            getConnectionManager().addConnection(connection);
                            if (NVGlobal.debug()) {
                                Logger.log("mquic", "Early data 0rtt connection enter poll ip: " + connection.getIp());
                            }
                        } else {
                            if (NVGlobal.debug()) {
                                Logger.log("mquic", "Early data 0rtt connection not enter poll ip: " + connection.getIp());
                            }
                            connection.close();
                        }
                    }

                    @Override
                    public void onConnectionFailed(QuicConnection connection, Throwable throwable) {
                    }
                });


                // The measured cost runs from before the stored-IP read to after this flag is set.
                early0rttConnection.setEarlyData(true);
                int cost = (int) (SystemClock.elapsedRealtime() - t1);
                if (NVGlobalConfig.getInstance().isMonitorEnabled()) {
                    Monitor.getInstance().pv4(0,
                            "tunnel_0rtt_init",
                            0,
                            5,
                            reportTunnelInit ? 100 : 0,
                            10,
                            10,
                            cost,
                            "",
                            "",
                            100);
                    reportTunnelInit = false;
                }
                if (NVGlobal.debug()) {
                    Logger.log("mquic", "Early data 0rtt connect create, cost: " + cost);
                }
            }
        }
    }

    /**
     * Queries MQuic and times the query; an exception is printed and counts as not compliant
     * because compliant starts false. The code combines both flags, e.g. compliant on a first
     * attempt gives 200 + 100 = 300, compliant later 200, refused later 400.
     */
    private boolean check0rttCompliant() {
        boolean compliant = false;
        try {
            long t5 = SystemClock.elapsedRealtime();
            compliant = MQuicManager.is0rttCompliant();
            int cost = (int) (SystemClock.elapsedRealtime() - t5);
            if (NVGlobalConfig.getInstance().isMonitorEnabled()) {
                Monitor.getInstance().pv4(0,
                        "tunnel_0rtt_compliant",
                        0,
                        5,
                        (compliant ? 200 : 400) + (reportTunnelInit ? 100 : 0),
                        10,
                        10,
                        cost,
                        "",
                        "",
                        100);
            }
            if (NVGlobal.debug()) {
                Logger.log("mquic", "Early data 0rtt is0rttCompliant: " + compliant + "  " + cost);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return compliant;
    }


    @Override
    public void onTunnelStateChanged(boolean available) {
        super.onTunnelStateChanged(available);
        if (available) {
            InnerStatusHelper.setSecondaryReferenceTime(System.nanoTime());
        } else {
            InnerStatusHelper.setSecondaryReferenceTime(-1);
        }
    }


    @Override
    public void onConnectionReady(QuicConnection connection) {
        super.onConnectionReady(connection);
        // Only the first connection ready after construction or close() is stored, and only while
        // 0-RTT is on; with 0-RTT off the flag stays true, so the first ready connection after it
        // is switched on is saved.
        if (needSaveBestIp && NVGlobalConfig.getInstance().is0rttEnabled()) {
            MQuicAsyncClientV2.storageWriteString(LAST_BEST_IP_KEY, connection.getIp());
            needSaveBestIp = false;
        }
    }

    @Override
    public void onProgress(TNRequest request, QuicConnection connection, long bytesWritten, int readPosition, byte state) {
        super.onProgress(request, connection, bytesWritten, readPosition, state);
        TunnelInnerStatusHelper.updateStatus(request, connection, bytesWritten, readPosition, state);
    }

    @Override
    public void onProcessEnd(TNRequest request, QuicConnection connection, byte state) {
        super.onProcessEnd(request, connection, state);
        TunnelInnerStatusHelper.updateStatusFinish(request, connection, state);
        String requestId = request.id;
        // The finish status is recorded even without an id; only the id-keyed bookkeeping below is
        // skipped.
        if (StringUtils.isEmpty(requestId)) {
            return;
        }
        if (state == 0) {
            InnerStatusHelper.getStatus(requestId).markTunnelStart();
            netMonitor.recordRequestBytes(requestId, System.currentTimeMillis());
        }
    }

    @Override
    public QuicConnection selectConnection(TNRequest request) {
        InnerStatusHelper.InnerStatus status = InnerStatusHelper.getStatus(request.id);
        // Judged before tryCreate0rttConnection runs, so the flag reflects the pool as the request
        // found it.
        if (getConnectionManager().getConnections().isEmpty() && request.enable0Rtt) {
            status.setEarlyDataFlag(1);
        } else {
            status.setEarlyDataFlag(0);
        }
        tryCreate0rttConnection();
        // Read position records the 0-RTT situation: -1 when switched off, -2 when pooled
        // connections exist, -3 when the request disallows it, 0 when it is eligible.
        if (NVGlobalConfig.getInstance().is0rttEnabled()) {
            if (!getConnectionManager().getConnections().isEmpty()) {
                InnerStatusHelper.getStatus(request.id).markRead(-2);
            } else if (!request.enable0Rtt) {
                InnerStatusHelper.getStatus(request.id).markRead(-3);
            } else {
                InnerStatusHelper.getStatus(request.id).markRead(0);
            }
        } else {
            InnerStatusHelper.getStatus(request.id).markRead(-1);
        }
        // An eligible request still falls through to normal selection when no early connection
        // exists, for example because no IP is stored yet.
        if (early0rttConnection != null &&
                getConnectionManager().getConnections().isEmpty() &&
                request.enable0Rtt) {
            if (NVGlobal.debug()) {
                Logger.log("mquic", "Early data 0rtt connection has been choose. url: " + request.url + " id:" + request.id);
            }
            return early0rttConnection;
        }
        if (NVGlobal.debug()) {
            Logger.log("mquic", "Early data 0rtt connection has been not choose. isEnable0Rtt: " + request.enable0Rtt +
                    " ConnectionsNum: " + getConnectionManager().getConnections().size() +
                    " quicConnection0Rtt: " + early0rttConnection +
                    " is0rttCompliant: " + null +
                    " url: " + request.url
            );
        }
        return super.selectConnection(request);
    }


    @Override
    public void onBindConnection(TNRequest request, QuicConnection connection) {
        super.onBindConnection(request, connection);
        String requestId = request.id;
        if (StringUtils.isEmpty(requestId)) {
            return;
        }
        InnerStatusHelper.getStatus(requestId).markWaitStart();
        InnerStatusHelper.getStatus(requestId).markTunnelReady();
        InnerStatusHelper.getStatus(requestId).appendChannelName(connection.getIp());

    }

    @Override
    public void close() {
        super.close();
        needSaveBestIp = true;
        early0rttConnection = null;
    }

    @Override
    public void start() {
        super.start();
        Logger.log("mquic", "Early data 0rtt connect start, switch: " + NVGlobalConfig.getInstance().is0rttEnabled());
    }

    @Override
    public QuicConnection createConnection(ConnectionConfig connectionConfig, SocketAddress address) {
        return new QuicConnection(connectionConfig, address);
    }

    @Override
    public void startSend(TNRequest request) {
        super.startSend(request);
    }

    @Override
    public void endSend(TNRequest request) {
        super.endSend(request);
    }


    @Override
    public void setCallback(TNCallback outerCallback) {
        TNCallback innerCallback = new TNCallback() {
            @Override
            public void onSendFailed(TNSession session, SendException exception) {
                if (outerCallback != null) {
                    outerCallback.onSendFailed(session, exception);
                }
            }

            @Override
            public void onSendSuccess(TNSession session) {
                if (outerCallback != null) {
                    outerCallback.onSendSuccess(session);
                }
            }

            @Override
            public void onResponse(TNSession session) {
                TNResponse response = session.response;
                InnerStatusHelper.InnerStatus status = InnerStatusHelper.getStatus(response.id);
                // Ack responses set elapsedMillis as the time since tunnel start in nanoseconds
                // divided by 1,000,000, e.g. 25,000,000 ns becomes 25 ms, before the outer
                // callback sees the session.
                if (response.isAck) {
                    status.appendActiveCount(response.ackCount)
                            .markTransfer(response.ackCount > 0);
                    session.elapsedMillis = ((System.nanoTime() - status.getTunnelStartNanos()) / 1000000);
                    netMonitor.recordLongLinkTime(session.request.url, session.elapsedMillis);
                    netMonitor.recordRequestStart(response.id);
                } else {
                    status.appendScores(session.scores);
                    status.setServerNanos(session.elapsedMillis);
                    status.setReceiveNanos(response.receiveNanos);
                    status.setSendNanos(response.sendNanos);
                    status.markTunnelConnected(response.tunnelConnected);
                    netMonitor.recordLongLinkTtfb(status.getConnectGap());
                    netMonitor.recordRequestEnd(response.id);
                }
                if (outerCallback != null) {
                    outerCallback.onResponse(session);
                }
            }

            @Override
            public void onStatusMessage(TNSession session, String clusterName) {
                if (outerCallback != null) {
                    outerCallback.onStatusMessage(session, clusterName);
                }
            }

            @Override
            public void onError(Throwable throwable) {
                if (outerCallback != null) {
                    outerCallback.onError(throwable);
                }
            }
        };
        super.setCallback(innerCallback);
    }
}
