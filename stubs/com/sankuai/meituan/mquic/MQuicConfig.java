// Stand-in for the QUIC library's config: the transport, congestion and client settings handed to the native engine,
// and the process-wide switches of its socket implementations.
package com.sankuai.meituan.mquic;

public class MQuicConfig {
    public static volatile boolean switchSocketCb;
    public static volatile int loopNum;
    public static volatile boolean quicImplV2Enable;
    public static volatile boolean quicClientV2Enable;

    private final TransportConfig transportConfig = new TransportConfig();
    private final CongestionConfig congestionConfig = new CongestionConfig();
    private final ClientCustomConfig clientCustomConfig = new ClientCustomConfig();

    public TransportConfig getTransportConfig() {
        return transportConfig;
    }

    public CongestionConfig getCongestionConfig() {
        return congestionConfig;
    }

    public ClientCustomConfig getClientCustomConfig() {
        return clientCustomConfig;
    }

    public static class TransportConfig {
        private int active_connection_id_limit_;
        private boolean disable_active_migration_;
        private long initial_max_data_;
        private int max_ack_delay_;
        private int max_idle_timeout_;
        private long initial_max_stream_data_bidi_local_;
        private int initial_max_streams_bidi_;
        private boolean enable_0_rtt_;
        private int max_retransmit_duration_;

        public void setActive_connection_id_limit_(int value) {
            this.active_connection_id_limit_ = value;
        }

        public void setDisable_active_migration_(boolean value) {
            this.disable_active_migration_ = value;
        }

        public void setInitial_max_data_(long value) {
            this.initial_max_data_ = value;
        }

        public void setMax_ack_delay_(int value) {
            this.max_ack_delay_ = value;
        }

        public void setMax_idle_timeout_(int value) {
            this.max_idle_timeout_ = value;
        }

        public void setInitial_max_stream_data_bidi_local_(long value) {
            this.initial_max_stream_data_bidi_local_ = value;
        }

        public void setInitial_max_streams_bidi_(int value) {
            this.initial_max_streams_bidi_ = value;
        }

        public void setEnable_0_rtt_(boolean value) {
            this.enable_0_rtt_ = value;
        }

        public void setMax_retransmit_duration_(int value) {
            this.max_retransmit_duration_ = value;
        }
    }

    public static class CongestionConfig {
        private int ack_thresh_;
        private int cc_algo_;
        private int init_cwnd_;
        private int initial_rtt_;
        private int max_udp_payload_size_;
        private boolean use_adaptive_reorder_threshold_;
        private boolean use_app_limit_;
        private boolean use_dynamic_switch_cc_algo_;
        private boolean use_min_rtt_expire;

        public void setAck_thresh_(int value) {
            this.ack_thresh_ = value;
        }

        public void setCc_algo_(int value) {
            this.cc_algo_ = value;
        }

        public void setInit_cwnd_(int value) {
            this.init_cwnd_ = value;
        }

        public void setInitial_rtt_(int value) {
            this.initial_rtt_ = value;
        }

        public void setMax_udp_payload_size_(int value) {
            this.max_udp_payload_size_ = value;
        }

        public void setUse_adaptive_reorder_threshold_(boolean value) {
            this.use_adaptive_reorder_threshold_ = value;
        }

        public void setUse_app_limit_(boolean value) {
            this.use_app_limit_ = value;
        }

        public void setUse_dynamic_switch_cc_algo_(boolean value) {
            this.use_dynamic_switch_cc_algo_ = value;
        }

        public void setUse_min_rtt_expire(boolean value) {
            this.use_min_rtt_expire = value;
        }
    }

    public static class ClientCustomConfig {
        private int max_write_pkt_cnt_;
        private boolean enable_jni_opt_;
        private boolean enable_report_connect_errno_;
        private int connect_retry_count_;
        private int connect_retry_interval_;
        private boolean enable_log_send_errno_;
        private boolean enable_report_connect_trace_;
        private boolean enable_write_log_;
        private boolean cwnd_init_open_;
        private int pto_ratio_;
        private boolean disable_clear_cid_;
        private int server_abtest_;
        private boolean enable_free_ECC_;
        private int psk_interval_;
        private int keep_alive_interval_;
        private int socket_retry_count_;
        private int socket_retry_errno_;
        private int abtest_index_;

        public void setMax_write_pkt_cnt_(int value) {
            this.max_write_pkt_cnt_ = value;
        }

        public void setEnable_jni_opt_(boolean value) {
            this.enable_jni_opt_ = value;
        }

        public void setEnable_report_connect_errno_(boolean value) {
            this.enable_report_connect_errno_ = value;
        }

        public void setConnect_retry_count_(int value) {
            this.connect_retry_count_ = value;
        }

        public void setConnect_retry_interval_(int value) {
            this.connect_retry_interval_ = value;
        }

        public void setEnable_log_send_errno_(boolean value) {
            this.enable_log_send_errno_ = value;
        }

        public void setEnable_report_connect_trace_(boolean value) {
            this.enable_report_connect_trace_ = value;
        }

        public void setEnable_write_log_(boolean value) {
            this.enable_write_log_ = value;
        }

        public void setCwnd_init_open_(boolean value) {
            this.cwnd_init_open_ = value;
        }

        public void setPto_ratio_(int value) {
            this.pto_ratio_ = value;
        }

        public void setDisable_clear_cid_(boolean value) {
            this.disable_clear_cid_ = value;
        }

        public void setServer_abtest_(int value) {
            this.server_abtest_ = value;
        }

        public void setEnable_free_ECC_(boolean value) {
            this.enable_free_ECC_ = value;
        }

        public void setPsk_interval_(int value) {
            this.psk_interval_ = value;
        }

        public void setKeep_alive_interval_(int value) {
            this.keep_alive_interval_ = value;
        }

        public void setSocket_retry_count_(int value) {
            this.socket_retry_count_ = value;
        }

        public void setSocket_retry_errno_(int value) {
            this.socket_retry_errno_ = value;
        }

        public void setAbtest_index_(int value) {
            this.abtest_index_ = value;
        }
    }
}
