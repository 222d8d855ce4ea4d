package com.meituan.android.risk.mtretrofit.bean;

import java.util.List;

/**
 * The risk-control switches from the remote config: which networks are signed and which hosts
 * and urls are in or out.
 */
public class RiskConfigInfo {

    public Available available;

    /**
     * Hosts (suffix match) whose requests may be signed.
     */
    public List<String> white_host;

    /**
     * Hosts (exact match) never signed.
     */
    public List<String> black_host;

    /**
     * host+path prefixes never signed.
     */
    public List<String> black_url;

    public static class Available {
        public boolean mt;

        public boolean mapi;

        public boolean dpMrn;
    }
}
