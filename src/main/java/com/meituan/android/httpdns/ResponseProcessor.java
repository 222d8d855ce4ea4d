/*
 * Turns an HTTPDNS JSON response into a DnsRecord, rejecting failed or mismatched answers and
 * recording why on the event.
 */
package com.meituan.android.httpdns;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

/**
 * 返回值处理器，解析httpdns返回结果
 */
class ResponseProcessor {

    /**
     * Returns null for an empty body, bad JSON, a state other than "success" or a domain not equal
     * to hostname. A record with both IP lists empty is still returned but counted as failed. The
     * finally block runs on every return, so each failure also sets the error type "serverError".
     */
    static DnsRecord parseResponse(String response, String hostname, DnsEvent event) {
        boolean isOk = false;
        DnsRecord dnsRecord = null;
        try {
            if (TextUtils.isEmpty(response)) {
                DnsEvent.setErrorDetail(event, "empty response");
                return null;
            }
            Gson gson = new Gson();

            // 解析JSON
            dnsRecord = gson.fromJson(response, DnsRecord.class);
            if (dnsRecord == null) {
                DnsEvent.setErrorDetail(event, "gson parse error");
                return null;
            }

            if (!"success".equals(dnsRecord.getState())) {
                String detail = TextUtils.isEmpty(dnsRecord.getDetail()) ? "no detail" : dnsRecord.getDetail();
                DnsEvent.setErrorDetail(event, detail);
                return null;
            }
            // hostname must be non-null, or equals throws.
            if (!hostname.equals(dnsRecord.getDomain())) {
                DnsEvent.setErrorDetail(event, "hostname not match");
                return null;
            }

            // TTL is in seconds: 60 sets expiry 60000 ms from now.
            dnsRecord.setExpireTime(System.currentTimeMillis() + dnsRecord.getTtl() * 1000L);
            isOk = !(Utils.isEmpty(dnsRecord.getIpv4()) && Utils.isEmpty(dnsRecord.getIpv6()));
            if (!isOk) {
                DnsEvent.setErrorDetail(event, "ip list empty");
            }
            if (event != null) {
                event.ipv4 = dnsRecord.getIpv4();
                event.ipv6 = dnsRecord.getIpv6();
                event.clientIp = dnsRecord.getClientIP();
            }
        } catch (JsonSyntaxException e) {
            DnsEvent.setErrorDetail(event, "json syntax error");
        } finally {
            if (!isOk) {
                DnsEvent.setErrorType(event, "serverError");
            }
        }
        return dnsRecord;
    }

}
