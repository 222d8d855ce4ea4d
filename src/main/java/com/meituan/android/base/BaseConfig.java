package com.meituan.android.base;

/**
 * App-wide facts the platform modules read; set by the app at start-up.
 */
public class BaseConfig {

    /**
     * The distribution channel, e.g. "meituaninternaltest" for internal test builds.
     */
    public static volatile String channel;

    /**
     * The launch channel ("lch") of the current analytics session, "group" when the app was not
     * opened through a link.
     */
    public static volatile String businessLine;

    /**
     * The push id the session was launched with ("push" channel only), else "".
     */
    public static volatile String cityTag;

    /**
     * The device id that prefixes each analytics session id.
     */
    public static volatile String deviceImei;

    /**
     * The extra key that the app's log uploads are filed under.
     */
    public static volatile String extraKey;

    /**
     * The id of the city the user is in (the "C" part of a campaign id).
     */
    public static volatile long cityCode;

    /**
     * The signed-in user's id (the "E" part of a campaign id).
     */
    public static volatile long userId;

    /**
     * The device's push token (the "G" part of a campaign id), when there is one.
     */
    public static volatile String deviceToken;
}
