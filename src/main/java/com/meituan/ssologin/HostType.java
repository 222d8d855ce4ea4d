package com.meituan.ssologin;

/**
 * The server environment the SSO login talks to.
 */
public enum HostType {
    PROD,
    TEST,
    PPE
}
