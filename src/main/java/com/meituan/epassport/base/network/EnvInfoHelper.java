/*
 * Constant scheme names plus host and port tables; HOSTS and PORTS both have five entries.
 */
package com.meituan.epassport.base.network;

public final class EnvInfoHelper {

    public static final String HTTP_SCHEME = "http";

    public static final String HTTPS_SCHEME = "https";

    public static final String[] HOSTS = new String[]{
            "beta.login.example",
            "test.login.example",
            "dev.login.example",
            "staging.login.example",
            "login.example",
    };

    public static final int[] PORTS = new int[]{4, 5, 3, 2, 1};

}
