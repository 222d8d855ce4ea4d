package com.dianping.nvnetwork;

/**
 * The network library's global switches: whether the activities' lifecycle moves it into and out
 * of background mode, and how long a tunnel's close waits (ms) before it applies; the tunnels' A/B
 * group and their ready-time report and probe-address switches (both on); the QUIC tunnel's
 * switches and QUIC library settings; and the listener told when the tunnel switch changes.
 */
public class NVGlobalConfig {
    private static final NVGlobalConfig INSTANCE = new NVGlobalConfig();

    public volatile boolean lifecycleBackgroundEnabled;
    private volatile long tunnelSwitchDelay;
    /**
     * The unit of the bitrates a request's status reports; 0 until configured.
     */
    private volatile int bitrateUnit;
    private volatile String abTestGroup = "";
    private volatile boolean tunnelReadyMonitorEnabled = true;
    private volatile boolean updateProbeIpEnabled = true;
    /**
     * The QUIC tunnel's switches and the settings handed to the QUIC library: QUIC's transport
     * defaults where it has them (RFC 9000/9002: active connection ids 2, ack delay 25 ms, initial
     * RTT 333 ms, congestion window 10 packets, payload 1200 bytes, ack every 2 packets), QUIC off
     * until configured, 30 s idle timeout, one loop and one pool thread.
     */
    private volatile boolean quicEnabledInMainProcess;
    private volatile boolean quicEnabledInOtherProcess;
    private volatile int quicMinSdkVersion = 21;
    private volatile boolean quicWarmUpEnabled;
    private volatile int quicActiveConnectionIdLimit = 2;
    private volatile boolean quicDisableActiveMigration;
    private volatile long quicInitialMaxData;
    private volatile int quicMaxAckDelay = 25;
    private volatile int quicMaxIdleTimeout = 30000;
    private volatile long quicInitialMaxStreamDataBidiLocal;
    private volatile int quicInitialMaxStreamsBidi;
    private volatile boolean quicEnable0Rtt;
    private volatile int quicMaxRetransmitDuration;
    private volatile int quicAckThresh = 2;
    private volatile int quicCcAlgo;
    private volatile int quicInitCwnd = 10;
    private volatile int quicInitialRtt = 333;
    private volatile int quicMaxUdpPayloadSize = 1200;
    private volatile boolean quicUseAdaptiveReorderThreshold;
    private volatile boolean quicUseAppLimit;
    private volatile boolean quicUseDynamicSwitchCcAlgo;
    private volatile boolean quicUseMinRttExpire;
    private volatile int quicMaxWritePktCnt;
    private volatile boolean quicEnableJniOpt;
    private volatile boolean quicEnableReportConnectErrno;
    private volatile int quicConnectRetryCount;
    private volatile int quicConnectRetryInterval;
    private volatile boolean quicEnableLogSendErrno;
    private volatile boolean quicEnableReportConnectTrace;
    private volatile boolean quicEnableWriteLog;
    private volatile boolean quicCwndInitOpen;
    private volatile int quicPtoRatio;
    private volatile boolean quicDisableClearCid;
    private volatile int quicServerAbtest;
    private volatile boolean quicEnableFreeEcc;
    private volatile int quicPskInterval;
    private volatile int quicKeepAliveInterval;
    private volatile int quicSocketRetryCount;
    private volatile int quicSocketRetryErrno;
    private volatile boolean quicSwitchSocketCb;
    private volatile int quicLoopNum = 1;
    private volatile boolean quicImplV2Enabled;
    private volatile boolean quicClientV2Enabled;
    private volatile int quicThreadPoolSize = 1;
    private volatile boolean quicSwitch2002;
    private volatile boolean quicSwitch2003;
    private volatile boolean quicSwitch2005;
    private volatile boolean quicSwitch2006;
    private volatile boolean quicSwitch2007;
    private volatile boolean quicSwitch2008;
    private volatile boolean quicSwitch2009;
    private volatile boolean quicSwitch2120;
    private volatile boolean quicSwitch2300;
    private volatile boolean monitorEnabled = true;
    private volatile boolean earlyDataEnabled;

    public static NVGlobalConfig getInstance() {
        return INSTANCE;
    }

    public int getBitrateUnit() {
        return bitrateUnit;
    }

    /**
     * Who the requests' statuses are traced for: the app's union id.
     */
    public String getIdentity() {
        return NVGlobal.unionid();
    }

    public boolean isDebug() {
        return NVGlobal.debug();
    }

    /**
     * The A/B group the tunnels report under; empty when the app is in none.
     */
    public String abTestGroup() {
        return abTestGroup;
    }

    /**
     * Whether a tunnel reports how long it took to get ready.
     */
    public boolean tunnelReadyMonitorEnabled() {
        return tunnelReadyMonitorEnabled;
    }

    /**
     * Whether a ready tunnel hands its first connection's address to the network probe.
     */
    public boolean updateProbeIpEnabled() {
        return updateProbeIpEnabled;
    }

    /**
     * Whether QUIC is taken ahead of need in the main process.
     */
    public boolean quicEnabledInMainProcess() {
        return quicEnabledInMainProcess;
    }

    /**
     * Whether and in the other processes.
     */
    public boolean quicEnabledInOtherProcess() {
        return quicEnabledInOtherProcess;
    }

    /**
     * The lowest Android SDK that takes QUIC.
     */
    public int quicMinSdkVersion() {
        return quicMinSdkVersion;
    }

    /**
     * Whether a QUIC tunnel made ahead of need opens its connections at once.
     */
    public boolean quicWarmUpEnabled() {
        return quicWarmUpEnabled;
    }

    public int quicActiveConnectionIdLimit() {
        return quicActiveConnectionIdLimit;
    }

    public boolean quicDisableActiveMigration() {
        return quicDisableActiveMigration;
    }

    public long quicInitialMaxData() {
        return quicInitialMaxData;
    }

    public int quicMaxAckDelay() {
        return quicMaxAckDelay;
    }

    public int quicMaxIdleTimeout() {
        return quicMaxIdleTimeout;
    }

    public long quicInitialMaxStreamDataBidiLocal() {
        return quicInitialMaxStreamDataBidiLocal;
    }

    public int quicInitialMaxStreamsBidi() {
        return quicInitialMaxStreamsBidi;
    }

    public boolean quicEnable0Rtt() {
        return quicEnable0Rtt;
    }

    public int quicMaxRetransmitDuration() {
        return quicMaxRetransmitDuration;
    }

    public int quicAckThresh() {
        return quicAckThresh;
    }

    public int quicCcAlgo() {
        return quicCcAlgo;
    }

    public int quicInitCwnd() {
        return quicInitCwnd;
    }

    public int quicInitialRtt() {
        return quicInitialRtt;
    }

    public int quicMaxUdpPayloadSize() {
        return quicMaxUdpPayloadSize;
    }

    public boolean quicUseAdaptiveReorderThreshold() {
        return quicUseAdaptiveReorderThreshold;
    }

    public boolean quicUseAppLimit() {
        return quicUseAppLimit;
    }

    public boolean quicUseDynamicSwitchCcAlgo() {
        return quicUseDynamicSwitchCcAlgo;
    }

    public boolean quicUseMinRttExpire() {
        return quicUseMinRttExpire;
    }

    public int quicMaxWritePktCnt() {
        return quicMaxWritePktCnt;
    }

    public boolean quicEnableJniOpt() {
        return quicEnableJniOpt;
    }

    public boolean quicEnableReportConnectErrno() {
        return quicEnableReportConnectErrno;
    }

    public int quicConnectRetryCount() {
        return quicConnectRetryCount;
    }

    public int quicConnectRetryInterval() {
        return quicConnectRetryInterval;
    }

    public boolean quicEnableLogSendErrno() {
        return quicEnableLogSendErrno;
    }

    public boolean quicEnableReportConnectTrace() {
        return quicEnableReportConnectTrace;
    }

    public boolean quicEnableWriteLog() {
        return quicEnableWriteLog;
    }

    public boolean quicCwndInitOpen() {
        return quicCwndInitOpen;
    }

    public int quicPtoRatio() {
        return quicPtoRatio;
    }

    public boolean quicDisableClearCid() {
        return quicDisableClearCid;
    }

    public int quicServerAbtest() {
        return quicServerAbtest;
    }

    public boolean quicEnableFreeEcc() {
        return quicEnableFreeEcc;
    }

    public int quicPskInterval() {
        return quicPskInterval;
    }

    public int quicKeepAliveInterval() {
        return quicKeepAliveInterval;
    }

    public int quicSocketRetryCount() {
        return quicSocketRetryCount;
    }

    public int quicSocketRetryErrno() {
        return quicSocketRetryErrno;
    }

    public boolean quicSwitchSocketCb() {
        return quicSwitchSocketCb;
    }

    public int quicLoopNum() {
        return quicLoopNum;
    }

    public boolean quicImplV2Enabled() {
        return quicImplV2Enabled;
    }

    public boolean quicClientV2Enabled() {
        return quicClientV2Enabled;
    }

    public int quicThreadPoolSize() {
        return quicThreadPoolSize;
    }

    public boolean quicSwitch2002() {
        return quicSwitch2002;
    }

    public boolean quicSwitch2003() {
        return quicSwitch2003;
    }

    public boolean quicSwitch2005() {
        return quicSwitch2005;
    }

    public boolean quicSwitch2006() {
        return quicSwitch2006;
    }

    public boolean quicSwitch2007() {
        return quicSwitch2007;
    }

    public boolean quicSwitch2008() {
        return quicSwitch2008;
    }

    public boolean quicSwitch2009() {
        return quicSwitch2009;
    }

    public boolean quicSwitch2120() {
        return quicSwitch2120;
    }

    public boolean quicSwitch2300() {
        return quicSwitch2300;
    }

    /**
     * Whether the QUIC tunnel reports its 0-RTT attempts.
     */
    public boolean isMonitorEnabled() {
        return monitorEnabled;
    }

    /**
     * Whether the QUIC tunnel opens an early-data (0-RTT) connection to the last best address.
     */
    public boolean is0rttEnabled() {
        return earlyDataEnabled;
    }

    public long getTunnelSwitchDelay() {
        return tunnelSwitchDelay;
    }

    public interface TunnelSwitchChangeListener {
        void onTunnelSwitchChanged(boolean closeTunnel);
    }
}
