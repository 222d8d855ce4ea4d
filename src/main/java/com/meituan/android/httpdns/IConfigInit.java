package com.meituan.android.httpdns;

/**
 * The HTTP DNS configuration a host app hands in (the ServiceLoader key "ConfigInit"); no caller
 * in the app reads a member of it.
 */
public interface IConfigInit {
}
