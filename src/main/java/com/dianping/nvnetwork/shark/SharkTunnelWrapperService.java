/*
 * Routes each request to one of two lazily created SharkTunnelService instances: requests marked
 * QUIC-only go to the QUIC tunnel, and all others go to the TCP tunnel. The tunnel fields are
 * volatile and are created with double-checked locking on the class object, so every instance of
 * this wrapper shares one lock. Before a QUIC tunnel is built, initMQuicConfig copies
 * NVGlobalConfig values into a fresh MQuicConfig and pushes it, along with static flags and
 * numbered switches, into MQuicManager. exec, getAdapter, warmUp and the count methods all pass
 * through selectTunnel, so any of them may create a tunnel on first use.
 */
package com.dianping.nvnetwork.shark;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.dianping.nvnetwork.NVGlobal;
import com.dianping.nvnetwork.NVGlobalConfig;
import com.dianping.nvnetwork.Request;
import com.dianping.nvnetwork.Response;
import com.dianping.nvnetwork.http.RxHttpService;
import com.dianping.nvnetwork.util.UtilTool;
import com.dianping.nvtunnelkit.kit.NvTunnelCoreBaseAdapter;
import com.dianping.nvtunnelkit.utils.ProcessUtil;
import com.dianping.nvtunnelkit.utils.StringUtils;
import com.sankuai.meituan.mquic.MQuicConfig;
import com.sankuai.meituan.mquic.MQuicManager;

import rx.Observable;

public class SharkTunnelWrapperService implements RxHttpService{

    private final Context context;
    /**
     * Null until first needed and read outside the lock, so volatile is what lets other threads
     * see a fully built instance.
     */
    private volatile SharkTunnelService tcpTunnel;
    private volatile SharkTunnelService quicTunnel;
    private volatile SharkTunnelService spareTunnel;

    private final NVGlobalConfig config;

    public SharkTunnelWrapperService(Context context){
        this.context = context;
        config = NVGlobalConfig.getInstance();
    }

    /**
     * A null request fails the QUIC-only test and takes the else branch, so it gets the TCP
     * tunnel; the count methods pass null and so read the TCP tunnel.
     */
    private SharkTunnelService selectTunnel(Request request) {
        // 只走 QUIC 的请求
        if (null != request && request.isOnlyQuic()) {
            // The unlocked check skips locking once the tunnel exists. The recheck inside the lock
            // stops two racing threads from each building a tunnel and configuring MQuic twice.
            if (null == quicTunnel) {
                synchronized (SharkTunnelWrapperService.class) {
                    if (null == quicTunnel) {
                        // Both QUIC creation paths call this inside the lock just before
                        // construction, so configuration runs once for each QUIC tunnel actually
                        // created.
                        initMQuicConfig();
                        quicTunnel = new SharkTunnelService(context, SharkTunnelService.UseType.QUIC);
                        if (NVGlobal.debug()) {
                            Log.d("tunnelInit", "quic tunnel normal init");
                        }
                    }
                }
            }
            return quicTunnel;
        } else {
            // Separate switches for the main process and other processes decide whether a QUIC
            // tunnel is created ahead of time for ordinary requests.
            boolean xNetEnabled = false;
            // 主进程和非主进程各用一个开关
            if (ProcessUtil.isMainProcess(context)) {
                xNetEnabled = NVGlobalConfig.getInstance().quicEnabledInMainProcess();
            } else {
                xNetEnabled = NVGlobalConfig.getInstance().quicEnabledInOtherProcess();
            }
            // QUIC 通道尚未创建、开关打开、系统版本满足配置要求且 MQUIC 加载成功时，提前创建 QUIC 通道
            if (null == quicTunnel && xNetEnabled && UtilTool.canUseQuic() && Build.VERSION.SDK_INT >= NVGlobalConfig.getInstance().quicMinSdkVersion() && MQuicManager.isQuicLoadedOk()) {
                // This path builds, and optionally warms up, the QUIC tunnel ahead of time for
                // later QUIC-only requests, yet this branch still returns the TCP tunnel. All five
                // conditions must hold: the tunnel is absent, the process switch is on,
                // UtilTool.canUseQuic passes, the SDK level is at least quicMinSdkVersion (for
                // example, a minimum of 23 on a level-21 device skips creation), and MQuic reports
                // that it loaded.
                synchronized (SharkTunnelWrapperService.class) {
                    if (null == quicTunnel) {
                        initMQuicConfig();
                        quicTunnel = new SharkTunnelService(context, SharkTunnelService.UseType.QUIC);
                        if (NVGlobalConfig.getInstance().quicWarmUpEnabled()) {
                            // Only this ahead-of-time path warms up the tunnel; the QUIC-only path
                            // above returns it without a warm-up.
                            quicTunnel.warmUp();
                        }
                        if (NVGlobal.debug()) {
                            Log.d("tunnelInit", "quic tunnel advanced init");
                        }
                    }
                }
            }

            // 如果不用 QUIC，最后还是使用了 TCP 连接
            if (null == tcpTunnel) {
                // The TCP tunnel is created once and then returned for every request that is not
                // QUIC-only, whether or not a QUIC tunnel exists.
                synchronized (SharkTunnelWrapperService.class) {
                    if (null == tcpTunnel) {
                        tcpTunnel = new SharkTunnelService(context, SharkTunnelService.UseType.TCP_OLD);
                    }
                }
            }
            return tcpTunnel;
        }
    }

    /**
     * The local MQuicConfig named config shadows the NVGlobalConfig field, so values from the
     * field are read through this.config, and a bare config in this method means the MQuic object.
     */
    private void initMQuicConfig() {
        // 初始化配置
        MQuicConfig config = new MQuicConfig();
        // 初始化 QUIC 传输配置
        MQuicConfig.TransportConfig transportConfig = config.getTransportConfig();
        transportConfig.setActive_connection_id_limit_(this.config.quicActiveConnectionIdLimit());
        transportConfig.setDisable_active_migration_(this.config.quicDisableActiveMigration());
        transportConfig.setInitial_max_data_(this.config.quicInitialMaxData());
        transportConfig.setMax_ack_delay_(this.config.quicMaxAckDelay());
        transportConfig.setMax_idle_timeout_(this.config.quicMaxIdleTimeout());
        transportConfig.setInitial_max_stream_data_bidi_local_(this.config.quicInitialMaxStreamDataBidiLocal());
        transportConfig.setInitial_max_streams_bidi_(this.config.quicInitialMaxStreamsBidi());
        transportConfig.setEnable_0_rtt_(NVGlobalConfig.getInstance().quicEnable0Rtt());
        transportConfig.setMax_retransmit_duration_(NVGlobalConfig.getInstance().quicMaxRetransmitDuration());
        // QUIC 拥塞控制设置
        MQuicConfig.CongestionConfig congestionConfig = config.getCongestionConfig();
        congestionConfig.setAck_thresh_(this.config.quicAckThresh());
        congestionConfig.setCc_algo_(this.config.quicCcAlgo());
        congestionConfig.setInit_cwnd_(this.config.quicInitCwnd());
        congestionConfig.setInitial_rtt_(this.config.quicInitialRtt());
        congestionConfig.setMax_udp_payload_size_(this.config.quicMaxUdpPayloadSize());
        congestionConfig.setUse_adaptive_reorder_threshold_(this.config.quicUseAdaptiveReorderThreshold());
        congestionConfig.setUse_app_limit_(this.config.quicUseAppLimit());
        congestionConfig.setUse_dynamic_switch_cc_algo_(this.config.quicUseDynamicSwitchCcAlgo());
        congestionConfig.setUse_min_rtt_expire(this.config.quicUseMinRttExpire());
        // QUIC 客户端自定义配置
        MQuicConfig.ClientCustomConfig clientCustomConfig = config.getClientCustomConfig();
        clientCustomConfig.setMax_write_pkt_cnt_(this.config.quicMaxWritePktCnt());
        clientCustomConfig.setEnable_jni_opt_(this.config.quicEnableJniOpt());
        clientCustomConfig.setEnable_report_connect_errno_(this.config.quicEnableReportConnectErrno());
        clientCustomConfig.setConnect_retry_count_(this.config.quicConnectRetryCount());
        clientCustomConfig.setConnect_retry_interval_(this.config.quicConnectRetryInterval());
        clientCustomConfig.setEnable_log_send_errno_(this.config.quicEnableLogSendErrno());
        clientCustomConfig.setEnable_report_connect_trace_(this.config.quicEnableReportConnectTrace());
        clientCustomConfig.setEnable_write_log_(this.config.quicEnableWriteLog());
        clientCustomConfig.setCwnd_init_open_(this.config.quicCwndInitOpen());
        clientCustomConfig.setPto_ratio_(this.config.quicPtoRatio());
        clientCustomConfig.setDisable_clear_cid_(this.config.quicDisableClearCid());
        clientCustomConfig.setServer_abtest_(this.config.quicServerAbtest());
        clientCustomConfig.setEnable_free_ECC_(this.config.quicEnableFreeEcc());
        clientCustomConfig.setPsk_interval_(this.config.quicPskInterval());
        clientCustomConfig.setKeep_alive_interval_(this.config.quicKeepAliveInterval());
        clientCustomConfig.setSocket_retry_count_(this.config.quicSocketRetryCount());
        clientCustomConfig.setSocket_retry_errno_(this.config.quicSocketRetryErrno());
        try {
            // An empty group gives index 0. A non-numeric group such as "b" throws
            // NumberFormatException, which is printed; the index setter is then never called,
            // while the rest of the configuration still applies.
            clientCustomConfig.setAbtest_index_(StringUtils.isEmpty(this.config.abTestGroup()) ? 0 : Integer.parseInt(this.config.abTestGroup()));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // These four are static fields on MQuicConfig, so they take effect process-wide rather
        // than only through the object passed to setQuicConfig below.
        MQuicConfig.switchSocketCb = this.config.quicSwitchSocketCb();
        MQuicConfig.loopNum = this.config.quicLoopNum();
        MQuicConfig.quicImplV2Enable = this.config.quicImplV2Enabled();
        MQuicConfig.quicClientV2Enable = this.config.quicClientV2Enabled();

        // 开启 quicImplV2 时初始化 QUIC 线程池
        if (this.config.quicImplV2Enabled()) {
            MQuicManager.initQuicThreadPool(this.config.quicThreadPoolSize(), false);
        }

        // 设置 QUIC 配置
        MQuicManager.setQuicConfig(config);

        // 设置 QUIC 开关
        MQuicManager.setQuicSwitch(2002, this.config.quicSwitch2002());
        MQuicManager.setQuicSwitch(2003, this.config.quicSwitch2003());
        MQuicManager.setQuicSwitch(2005, this.config.quicSwitch2005());
        MQuicManager.setQuicSwitch(2006, this.config.quicSwitch2006());
        MQuicManager.setQuicSwitch(2007, this.config.quicSwitch2007());
        MQuicManager.setQuicSwitch(2008, this.config.quicSwitch2008());
        MQuicManager.setQuicSwitch(2009, this.config.quicSwitch2009());
        MQuicManager.setQuicSwitch(2120, this.config.quicSwitch2120());
        MQuicManager.setQuicSwitch(2300, this.config.quicSwitch2300());
    }

    /**
     * Delegates to whichever tunnel selectTunnel picks, so the first call may construct that
     * tunnel.
     */
    @Override
    public Observable<Response> exec(Request request) {
        return selectTunnel(request).exec(request);
    }

    private boolean isAvailable() {
        return true;
    }

    public NvTunnelCoreBaseAdapter getAdapter(Request request) {
        return selectTunnel(request).getAdapter();
    }

    public void warmUp(Request request){
        selectTunnel(request).warmUp();
    }

    /**
     * Reports the TCP tunnel's count because null selects it. Any exception, including one thrown
     * while creating a tunnel, becomes Integer.MAX_VALUE, so callers see a huge count instead of a
     * failure.
     */
    public int getConnectionCount() {
        try {
            return selectTunnel(null).getConnectionCount();
        } catch (Exception e) {
            return Integer.MAX_VALUE;
        }
    }

    /**
     * Reads the same TCP tunnel as getConnectionCount, but here exceptions propagate to the
     * caller.
     */
    public int getActiveCount() {
        return selectTunnel(null).getActiveCount();
    }
}
