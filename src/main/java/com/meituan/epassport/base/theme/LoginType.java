package com.meituan.epassport.base.theme;

/**
 * Which login pages the login screen offers, and in which order.
 */
public enum LoginType {
    ACCOUNT,
    MOBILE,
    ACCOUNT_MOBILE,
    MOBILE_ACCOUNT
}
