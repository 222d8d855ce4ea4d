package com.meituan.android.httpdns;

/**
 * Supplied by the app to open the HTTP connections the DNS service uses; set on and read back from
 * {@link HttpDnsBaseConfig}.
 */
public interface IHttpURLConnectionProvider {
}
