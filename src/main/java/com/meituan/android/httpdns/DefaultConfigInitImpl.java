package com.meituan.android.httpdns;

/**
 * The configuration used when the app registers none.
 */
public class DefaultConfigInitImpl implements IConfigInit {
}
