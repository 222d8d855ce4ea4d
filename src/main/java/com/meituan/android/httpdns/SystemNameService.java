/*
 * Resolves a name through the platform resolver and returns all addresses in a fixed-size list.
 * Failure throws UnknownHostException.
 */
package com.meituan.android.httpdns;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Arrays;
import java.util.List;

/**
 * 使用系统DNS解析域名
 */
public class SystemNameService {

    public List<InetAddress> resolveAll(String domain) throws UnknownHostException {
        return Arrays.asList(InetAddress.getAllByName(domain));
    }
}
