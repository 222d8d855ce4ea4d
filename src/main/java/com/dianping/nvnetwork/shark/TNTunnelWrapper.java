/*
 * Extends TNTunnel with per-request status flags, a one-shot readiness timing report and probe
 * address updates. start stamps readyStartTime and requestStartTime only when readyStartTime is
 * zero. The next ready state change reports the elapsed time and clears the stamp, and close
 * clears it too, so each start-to-ready cycle reports at most once. When the tunnel is ready and
 * the feature is enabled, the first connection's address is passed to the probe provider as TCP or
 * UDP, depending on the tunnel name.
 */
package com.dianping.nvnetwork.shark;

import android.content.Context;
import android.os.SystemClock;
import android.util.Log;

import com.dianping.nvnetwork.InnerStatusHelper;
import com.dianping.nvnetwork.NVGlobal;
import com.dianping.nvnetwork.NVGlobalConfig;
import com.dianping.nvnetwork.TNRequest;
import com.dianping.nvnetwork.TNTunnelConfig;
import com.dianping.nvnetwork.tnold.TNBaseConnection;
import com.dianping.nvnetwork.tnold.TNTunnel;
import com.dianping.nvnetwork.util.NetWorkLog;
import com.dianping.nvtunnelkit.ext.Monitor;
import com.dianping.nvtunnelkit.kit.AddressDelegate;
import com.dianping.nvtunnelkit.kit.TunnelConfig;
import com.dianping.nvtunnelkit.utils.Utils;
import com.meituan.mquic.base.probe.ProbeStatusProvider;

import java.net.InetSocketAddress;
import java.util.List;

import org.json.JSONObject;

public class TNTunnelWrapper<C extends TNBaseConnection> extends TNTunnel<C>{

    /**
     * Taken from the tunnel config's app key and compared below against the UseType tunnel names
     * to choose between TCP and UDP probe updates.
     */
    private String tunnelName;
    private String abTestGroup;
    private boolean monitorEnabled;
    private Context context;

    private ProbeStatusProvider probeStatus;

    public TNTunnelWrapper(Context context, TNTunnelConfig tunnelConfig, TunnelConfig config, AddressDelegate delegate){
        super(context, tunnelConfig, config, delegate);
        tunnelName = config.getAppKey();
        abTestGroup = NVGlobalConfig.getInstance().abTestGroup();
        monitorEnabled = NVGlobalConfig.getInstance().tunnelReadyMonitorEnabled();
        this.context = context;

        probeStatus = ProbeStatusProvider.getInstance(context);
    }

    /**
     * Zero means no timing is pending; start sets it, and both the ready report and close clear
     * it.
     */
    private long readyStartTime;
    private long requestStartTime;
    /**
     * Counts the ready reports sent so far. It is written into the tag before it is incremented,
     * so the first report carries rc 0.
     */
    private int readyCount = 0;

    /**
     * Sets the request's no-connection flag to 1 when the request has needConnect set and the
     * connection list is empty, and to 0 otherwise, then selects a connection as the base class
     * does.
     */
    @Override
    public C selectConnection(TNRequest tnRequest) {
        final InnerStatusHelper.InnerStatus status = InnerStatusHelper.getStatus(tnRequest.id);
        // 没有可用连接且请求带有该标记时置为 1，否则置为 0
        status.setNoConnection(getConnectionManager().getConnections().isEmpty() && tnRequest.needConnect ? 1 : 0);

        return super.selectConnection(tnRequest);
    }

    @Override
    public void onTunnelStateChanged(final boolean isReady) {
        super.onTunnelStateChanged(isReady);

        // Reports only when a start is pending and monitoring is enabled. For example, a start at
        // 10000 ms elapsed and a ready state at 10350 ms give a cost of 350.
        if (isReady && readyStartTime > 0 && monitorEnabled) {
            try {
                JSONObject json = new JSONObject();
                json.put("ab", abTestGroup);
                json.put("ty", "ti");
                json.put("rc", readyCount++);
                String tag = json.toString();
                int cost = (int) (SystemClock.elapsedRealtime() - readyStartTime);
                Monitor.getInstance().report(0L, "tunnel_" + tunnelName + "_ready", 0, 0, 0, 0, 200, 0, 0, cost,
                        null, null, 100, null, null, null, null, null, null, null, Utils.toPayloadJson(abTestGroup, tag));
                // Clearing the stamp stops later ready flips from reporting again until start runs
                // once more.
                readyStartTime = 0;
                if (NVGlobal.debug())
                    Log.d("TNTunnelWrapper", "tunnelName: " + tunnelName + " readyCount: " + readyCount + " cost: " + cost);
            } catch (Exception ignored) {
            }
        }

        com.dianping.nvnetwork.util.Log.info("TNTunnelWrapper", "isReady:" + isReady);
        if (isReady && NVGlobalConfig.getInstance().updateProbeIpEnabled()) {
            try {
                final List<C> connections = getConnectionManager().getConnections();
                    // Holds the list's monitor across the emptiness check and the get(0) read.
                    synchronized (connections){
                        if (!connections.isEmpty()){
                            final InetSocketAddress socketAddress = (InetSocketAddress) connections.get(0).getAddress();
                            String ip = socketAddress.getAddress().getHostAddress();
                            int port = socketAddress.getPort();

                            NetWorkLog.log("TNTunnelWrapper, update probe ip, tunnelName:" + tunnelName + ", ip:" + ip + ", port:" + port);
                            // A tunnel whose name matches neither the TCP_OLD nor the QUIC tunnel
                            // name updates no probe address.
                            if (tunnelName.equals(SharkTunnelService.UseType.TCP_OLD.tunnelName)){
                                probeStatus.updateTcpAddress(ip, port);
                            } else if (tunnelName.equals(SharkTunnelService.UseType.QUIC.tunnelName)){
                                probeStatus.updateUdpAddress(ip, port);
                            }
                        }
                    }
            } catch (Exception e) {
                // Any failure in the update, including a ClassCastException from an address that
                // is not an InetSocketAddress, is reported with the exception text instead of
                // being thrown.
                Monitor.getInstance().pv4(0L, "updateIpEx", 0, 2, 200, 0, 0, 0, null, "" + e);
            }
        }
    }

    @Override
    public void onSendFinished(TNRequest tnRequest) {
        super.onSendFinished(tnRequest);

        final InnerStatusHelper.InnerStatus status = InnerStatusHelper.getStatus(tnRequest.id);
        // Stores, through setMode, the milliseconds since the start that stamped requestStartTime.
        // That stamp is reset only together with readyStartTime, so later requests also measure
        // from that same start.
        status.setMode((int) (SystemClock.elapsedRealtime() - requestStartTime));
    }

    @Override
    public void close() {
        super.close();

        readyStartTime = 0;
    }

    @Override
    public void start() {
        super.start();

        // The zero check keeps a repeated start, with no ready report or close in between, from
        // restarting the timer.
        if (readyStartTime == 0) {
            readyStartTime = SystemClock.elapsedRealtime();
            requestStartTime = SystemClock.elapsedRealtime();
        }
    }
}
