package com.meituan.android.base;

/**
 * App-wide facts the platform modules read; set by the app at start-up.
 */
public class BaseConfig {

    /**
     * The distribution channel, e.g. "meituaninternaltest" for internal test builds.
     */
    public static volatile String channel;
}
