/*
 * Holds one domain's answer from the HTTP DNS service, with the fields a query result fills and
 * three transient ones the resolver sets afterwards: when the answer stops being fresh, when its
 * addresses were ranked and the ranked list. HttpNameService keeps it per domain and checks
 * isExpired before reusing it.
 */
package com.meituan.android.httpdns;

import java.util.List;

/**
 * The HTTP DNS service's answer for one domain (its JSON fields), with when it expires and the
 * addresses IP optimisation ranked.
 */
class DnsRecord {
    private String state;
    private String detail;
    private String domain;
    private long ttl;
    private List<String> ipv4;
    private List<String> ipv6;
    private String clientIP;

    /**
     * Transient, so Java serialization leaves these three out; they hold resolver state, not the
     * service's answer.
     */
    private transient long expireTime;
    private transient long optimizeHostTime;
    private transient List<IpInfo> optimizeMergeIpList;

    String getState() {
        return state;
    }

    String getDetail() {
        return detail;
    }

    String getDomain() {
        return domain;
    }

    long getTtl() {
        return ttl;
    }

    List<String> getIpv4() {
        return ipv4;
    }

    List<String> getIpv6() {
        return ipv6;
    }

    String getClientIP() {
        return clientIP;
    }

    long getExpireTime() {
        return expireTime;
    }

    void setExpireTime(long expireTime) {
        this.expireTime = expireTime;
    }

    /**
     * An expireTime that was never set stays 0, so such a record counts as expired at once; the
     * exact instant also counts as expired.
     */
    boolean isExpired() {
        return System.currentTimeMillis() >= expireTime;
    }

    long getOptimizeHostTime() {
        return optimizeHostTime;
    }

    void setOptimizeHostTime(long optimizeHostTime) {
        this.optimizeHostTime = optimizeHostTime;
    }

    List<IpInfo> getOptimizeMergeIpList() {
        return optimizeMergeIpList;
    }

    void setOptimizeMergeIpList(List<IpInfo> optimizeMergeIpList) {
        this.optimizeMergeIpList = optimizeMergeIpList;
    }

    /**
     * One address as the optimiser probed it.
     */
    static class IpInfo {
        final String ip;
        final boolean isIpv4;
        /**
         * Volatile so a probe result written on one thread is seen by another thread reading the
         * record.
         */
        volatile boolean reachable;
        volatile long connectCost;

        IpInfo(String ip, boolean isIpv4) {
            this.ip = ip;
            this.isIpv4 = isIpv4;
        }

        boolean isValid() {
            return reachable && !TextUtils.isEmpty(ip);
        }

        @Override
        public String toString() {
            return ip + (reachable ? "(" + connectCost + "ms)" : "(unreachable)");
        }
    }
}
