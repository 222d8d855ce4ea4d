/*
 * Mutable enum singleton holding the scheme, host, port and path of the login environment; the
 * first three have defaults, and path stays null until setPath is called.
 */
package com.meituan.epassport.base.network;

import android.text.TextUtils;

public enum EPassportEnv {

    INSTANCE;

    private String host = "login.example";
    private String scheme = "https";
    private int port = 4;
    private String path;

    public int getPort() {
        return port;
    }

    public String getHost() {
        return host;
    }

    public String getScheme() {
        return scheme;
    }

    public String getPath() {
        return path;
    }

    /**
     * True when the host is null or empty, or the scheme equals "http" exactly; e.g. scheme "HTTP"
     * with a non-empty host returns false, since TextUtils.equals is case-sensitive.
     */
    public boolean isPlainHttp() {
        return TextUtils.isEmpty(host) || TextUtils.equals(scheme, "http");
    }

    public void setPort(int port) {
        this.port = port;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public void setScheme(String scheme) {
        this.scheme = scheme;
    }

    public void setPath(String path) {
        this.path = path;
    }

}
