package com.meituan.android.httpdns;

import java.util.List;

/**
 * One query of the HTTP DNS service, as its report tells it.
 */
public class DnsEvent {
    private static final ThreadLocal<DnsEvent> CURRENT = new ThreadLocal<>();


    String hostname;
    List<String> ipv4;
    List<String> ipv6;
    String clientIp;
    String errorType;
    String errorDetail;

    /**
     * The last query that this thread made, or null.
     */
    public static DnsEvent current() {
        return CURRENT.get();
    }

    static void setCurrent(DnsEvent event) {
        CURRENT.set(event);
    }

    static void setErrorDetail(DnsEvent event, String detail) {
        if (event != null) {
            event.errorDetail = detail;
        }
    }

    static void setErrorType(DnsEvent event, String type) {
        if (event != null) {
            event.errorType = type;
        }
    }

    @Override
    public String toString() {
        return "DnsEvent{" + hostname + ", ipv4=" + ipv4 + ", ipv6=" + ipv6 + ", clientIp=" + clientIp
                + ", errorType=" + errorType + ", errorDetail=" + errorDetail + '}';
    }
}
