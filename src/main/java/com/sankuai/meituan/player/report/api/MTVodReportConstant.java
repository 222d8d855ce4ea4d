/*
 * Holds string keys for a video-disappeared marker and for start and end stamps of SDK startup
 * stages. Each value is the constant's own name with an MTVOD_ prefix, so a key found in a map can
 * be traced back to its constant.
 */
package com.sankuai.meituan.player.report.api;

public class MTVodReportConstant {

    public static final String VIDEO_DISAPPEARED = "MTVOD_VIDEO_DISAPPEARED";

    /**
     * From here down the keys come in START_TIME and END_TIME pairs, one pair per stage name, so
     * adding a stage means adding both halves.
     */
    public static final String KS_SDK_START_TIME = "MTVOD_KS_SDK_START_TIME";
    public static final String KS_SDK_END_TIME = "MTVOD_KS_SDK_END_TIME";
    public static final String KS_HODOR_START_TIME = "MTVOD_KS_HODOR_START_TIME";
    public static final String KS_HODOR_END_TIME = "MTVOD_KS_HODOR_END_TIME";
    public static final String KS_AEGON_START_TIME = "MTVOD_KS_AEGON_START_TIME";
    public static final String KS_AEGON_END_TIME = "MTVOD_KS_AEGON_END_TIME";
    public static final String KS_OPEN_KANANS_START_TIME = "MTVOD_KS_OPEN_KANANS_START_TIME";
    public static final String KS_OPEN_KANANS_END_TIME = "MTVOD_KS_OPEN_KANANS_END_TIME";
    public static final String KS_AZEROTH_START_TIME = "MTVOD_KS_AZEROTH_START_TIME";
    public static final String KS_AZEROTH_END_TIME = "MTVOD_KS_AZEROTH_END_TIME";
    public static final String KS_UPDATE_CONFIG_START_TIME = "MTVOD_KS_UPDATE_CONFIG_START_TIME";
    public static final String KS_UPDATE_CONFIG_END_TIME = "MTVOD_KS_UPDATE_CONFIG_END_TIME";
    public static final String KS_PREFETCHER_START_TIME = "MTVOD_KS_PREFETCHER_START_TIME";
    public static final String KS_PREFETCHER_END_TIME = "MTVOD_KS_PREFETCHER_END_TIME";
}
