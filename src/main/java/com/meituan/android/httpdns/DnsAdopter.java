package com.meituan.android.httpdns;

public interface DnsAdopter {

    /**
     * the other thread may call {@code recordResult()} concurrently, impl need to keep it safe
     *
     * @param host httpDns supported host
     * @return true: allow to call httpDns, false: otherwise
     */
    boolean isAllowed(String host);

    /**
     *
     * @param host the host that req-ed
     */
    void recordResult(String host, int resultCode);
}
