package com.meituan.android.risk.mapi.bean;

import java.util.List;

/**
 * The risk-control config as the server sends it (JSON): whether the risk interceptors are on for
 * each network stack, and the hosts and urls they apply to or skip.
 */
public class RiskConfigInfo {

    public Available available;
    public List<String> white_host;
    public List<String> black_host;
    public List<String> black_url;

    /**
     * Per network stack: mt (the OkHttp/Retrofit stack) and mapi (the long-connection stack).
     */
    public static class Available {
        public boolean mt;
        public boolean mapi;
    }
}
