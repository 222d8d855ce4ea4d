package com.meituan.android.httpdns;

/**
 * Key-value storage of the resolver's saved state.
 */
public interface IHttpDnsStorage {
    boolean setValue(String key, String value);

    String getValue(String key);
}
