/*
 * Holds the numeric event and error codes and the string keys used by the on-demand video player
 * code in this package, all as fixed values with no behaviour of their own. Integer codes and
 * string keys are interleaved, and placing a key next to a code does not tie them together, since
 * nothing here links them. Public static final primitives and strings set from literals are
 * inlined into the classes that read them, so a changed value takes effect there only after those
 * classes are recompiled. Two nested enums add typed choices for a source file kind and a progress
 * strategy.
 */
package com.sankuai.meituan.player.vodlibrary;

/**
 * Contains no methods and no static initialiser logic; every value is fixed where it is declared,
 * apart from the instance fields further down.
 */
public class MTVodPlayerConstants {


    /**
     * Each code is the negative of the digits in its name, for example ERROR_CODE_9990100 holds
     * -9990100, so the name gives the magnitude of the value.
     */
    public static class MTVodAggregationError {
        public static final int ERROR_CODE_9990001 = -9990001;
        public static final int ERROR_CODE_9990002 = -9990002;
        public static final int ERROR_CODE_9990003 = -9990003;
        public static final int ERROR_CODE_9990004 = -9990004;
        public static final int ERROR_CODE_9990100 = -9990100;
    }

    /*
     * 启播时长1
     */
    public static final int EVENT_START_PLAY_DURATION1 = 2013;
    /**
     * Key strings are matched by exact text wherever they are compared, so their spelling and case
     * must stay as written even where the text differs from the constant name.
     */
    public static final String START_PLAY_DURATION1_KEY = "MTVOD_EVT_START_PLAY_DURATION1";
    public static final String FIRST_FRAME_OPEN_STREAM_COST_KEY = "DEBUG_INFO_FIRST_FRAME_OPEN_STREAM_COST";

    /*
     * 启播时长2
     */
    public static final int EVENT_START_PLAY_DURATION2 = 2014;
    public static final String START_PLAY_DURATION2_KEY = "MTVOD_EVT_START_PLAY_DURATION2";
    public static final String FIRST_FRAME_PARSE_STREAM_COST_KEY = "DEBUG_INFO_FIRST_FRAME_PARSE_STREAM_COST";

    /**
     * Event type constants are named after their own value, so EVENT_TYPE_2019 is simply 2019;
     * editing the value without the name would leave the two disagreeing.
     */
    public static final int EVENT_TYPE_2019 = 2019;

    public static final int EVENT_TYPE_1003101 = 1003101;
    public static final String FIRST_FRAME_VIDEO_DECODE_COST_KEY = "DEBUG_INFO_FIRST_FRAME_VIDEO_DECODE_COST";

    public static final int EVENT_TYPE_2103 = 2103;
    public static final String PROCESS_AFTER_RENDERING_COST_KEY = "MTVOD_EVT_PROCESS_AFTER_RENDERING_COST";
    public static final String FIRST_FRAME_HTTP_FST_DATA_COST_KEY = "DEBUG_INFO_FIRST_FRAME_HTTP_FST_DATA_COST";

    public static final int EVENT_TYPE_2026 = 2026;
    public static final String PLAY_COVER_URL_KEY = "EVT_PLAY_COVER_URL";
    /**
     * The stored text is longer than the constant name suggests and is compared verbatim, so
     * shortening it to match the name would produce a different key.
     */
    public static final String FIRST_FRAME_DEMUX_WAITING_COST_KEY = "DEBUG_INFO_FIRST_FRAME_DEMUX_INCLUDEING_WAITING_COST";

    /*
     * ERROR CODE
     */
    public static final int ERROR_CODE_NEG_2301 = -2301;

    /*
     * 视频播放metadata
     */
    public static final String PLAY_URL_KEY = "EVT_PLAY_URL";
    public static final String FIRST_FRAME_OPEN_DECODER_COST_KEY = "DEBUG_INFO_FIRST_FRAME_OPEN_DECODER_COST";

    /**
     * In this class every ERROR_CODE constant is negative and every EVENT_TYPE constant is
     * positive, so no value is both an error code and an event type.
     */
    public static final int ERROR_CODE_NEG_2303 = -2303;
    public static final String PLAY_NAME_KEY = "EVT_PLAY_NAME";
    public static final String FIRST_FRAME_ALL_PREPARED_COST_KEY = "DEBUG_INFO_FIRST_FRAME_ALL_PREPARED_COST";

    public static final int ERROR_CODE_NEG_2304 = -2304;
    public static final String PLAY_DESCRIPTION_KEY = "EVT_PLAY_DESCRIPTION";
    public static final String FIRST_FRAME_FIRST_PKT_COST_KEY = "DEBUG_INFO_FIRST_FRAME_FIRST_PKT_COST";

    public static final int ERROR_CODE_NEG_2305 = -2305;
    public static final String PLAY_PROGRESS_MS_KEY = "EVT_PLAY_PROGRESS_MS";
    public static final String FIRST_FRAME_PRE_DECODE_FIRST_PKT_COST_KEY = "DEBUG_INFO_FIRST_FRAME_PRE_DECODE_FIRST_PKT_COST";

    public static final int ERROR_CODE_NEG_2306 = -2306;
    public static final String PLAY_DURATION_MS_KEY = "EVT_PLAY_DURATION_MS";
    public static final String FIRST_FRAME_DECODE_FIRST_FRAME_COST_KEY = "DEBUG_INFO_FIRST_FRAME_DECODE_FIRST_FRAME_COST";

    public static final int EVENT_TYPE_2106 = 2106;
    public static final String PLAY_PROGRESS_KEY = "EVT_PLAY_PROGRESS";
    public static final String FIRST_FRAME_RENDERED_COST_KEY = "DEBUG_INFO_FIRST_FRAME_RENDERED_COST";

    public static final int ERROR_CODE_NEG_5 = -5;
    public static final String PLAY_DURATION_KEY = "EVT_PLAY_DURATION";
    public static final String FIRST_FRAME_TOTAL_COST_KEY = "DEBUG_INFO_FIRST_FRAME_TOTAL_COST";

    public static final int EVENT_TYPE_2016 = 2016;
    public static final String PLAYABLE_DURATION_MS_KEY = "EVT_PLAYABLE_DURATION_MS";
    public static final String DECODE_DROP_FRAME_KEY = "DEBUG_INFO_DECODE_DROP_FRAME";

    public static final int EVENT_TYPE_2017 = 2017;
    public static final String PLAYABLE_RATE_KEY = "EVT_PLAYABLE_RATE";
    public static final String VIDEO_RENDER_DROP_FRAME_KEY = "DEBUG_INFO_VIDEO_RENDER_DROP_FRAME";

    public static final int EVENT_TYPE_2018 = 2018;
    public static final String USERID_KEY = "EVT_USERID";

    public static final String LIVE_DOMAIN_KEY = "MTLIVE_DOMAIN";
    public static final int EVENT_TYPE_6001 = 6001;
    public static final String ID_KEY = "EVT_ID";
    public static final String PLAYER_VIDEO_CODEC_KEY = "MTPLAYER_VIDEO_CODEC";

    public static final int EVENT_TYPE_10001 = 10001;
    public static final String REPORT_TOKEN_KEY = "EVT_REPORT_TOKEN";
    public static final String LIVE_HOST_KEY = "MTLIVE_HOST";

    public static final int ERROR_CODE_NEG_22403 = -22403;
    public static final String STREAM_TYPE_KEY = "EVT_STREAM_TYPE";

    /*
     * CDN INFO
     */
    public static final String TX_CDN_HOST = "vod-tx.cdn.example";
    public static final int ERROR_CODE_NEG_5011 = -5011;
    public static final String PLAYABLE_DURATION_KEY = "EVT_PLAYABLE_DURATION";

    /**
     * The host constants share name prefixes with ServerTypeEnum entries, yet this class codes no
     * mapping from a host to a server type.
     */
    public static final String CDN_HOST = "vod.cdn.example";
    public static final int ERROR_CODE_NEG_5012 = -5012;
    public static final String IMAGESPRIT_WEBVTT_URL_KEY = "EVT_IMAGESPRIT_WEBVTTURL";

    public static final String KS_CDN_HOST = "vod-ks.cdn.example";
    public static final int EVENT_TYPE_8001 = 8001;
    public static final String IMAGESPRIT_IMAGE_URL_LIST_KEY = "EVT_IMAGESPRIT_IMAGEURL_LIST";

    public static final String KUAI_CDN_HOST = "vod-kuai.cdn.example";
    public static final int EVENT_TYPE_8002 = 8002;
    public static final String DRM_TYPE_KEY = "EVT_DRM_TYPE";
    public static final String HW_CDN_HOST = "vod-hw.cdn.example";

    /*
     * debug info 常量
     */
    static final String CPU_USAGE_KEY = "CPU_USAGE";
    public static final String CODEC_TYPE_KEY = "EVT_CODEC_TYPE";
    /**
     * CPU_USAGE_KEY and NET_JITTER_KEY lack the public modifier, so only classes in this package
     * can read them, unlike the other keys around them.
     */
    static final String NET_JITTER_KEY = "NET_JITTER";
    public static final String KEY_FRAME_CONTENT_LIST_KEY = "EVT_KEY_FRAME_CONTENT_LIST";

    public static final String VIDEO_WIDTH_KEY = "VIDEO_WIDTH";
    public static final String KEY_FRAME_TIME_LIST_KEY = "EVT_KEY_FRAME_TIME_LIST";

    public static final String VIDEO_HEIGHT_KEY = "VIDEO_HEIGHT";
    public static final String KEY_SELECT_TRACK_INDEX_KEY = "EVT_KEY_SELECT_TRACK_INDEX";

    public static final String VIDEO_FPS_KEY = "VIDEO_FPS";
    public static final String KEY_SELECT_TRACK_ERROR_CODE_KEY = "EVT_KEY_SELECT_TRACK_ERROR_CODE";

    public static final String VIDEO_GOP_KEY = "VIDEO_GOP";
    public static final String KEY_VIDEO_ROTATION_KEY = "EVT_KEY_VIDEO_ROTATION";

    public static final String VIDEO_BITRATE_KEY = "VIDEO_BITRATE";

    /**
     * STATE_ZERO to STATE_FOUR run from 0 to 4 in steps of one and share values with OPTION_ZERO,
     * OPTION_ONE and VALUE_0 to VALUE_4, so comparing a state with an option by value succeeds
     * whenever the numbers match.
     */
    public static final int STATE_ZERO = 0;

    public static final String AUDIO_BITRATE_KEY = "AUDIO_BITRATE";

    public static final String UNKNOWN_LABEL = "UNKNOWN";

    public static final String NET_SPEED_KEY = "NET_SPEED";

    public static final int STATE_ONE = 1;

    public static final String AUDIO_CACHE_KEY = "AUDIO_CACHE";

    /**
     * These labels are plain strings with no link, inside this class, to the host constants or to
     * ServerTypeEnum.
     */
    public static final String MT_VOD_LABEL = "MT-VOD";

    public static final String VIDEO_CACHE_KEY = "VIDEO_CACHE";

    public static final int STATE_TWO = 2;

    public static final String SERVER_IP_KEY = "SERVER_IP";

    public static final String TX_VOD_LABEL = "TX-VOD";

    public static final String VIDEO_DPS_KEY = "VIDEO_DPS";

    public static final int STATE_THREE = 3;

    public static final String NET_QUALITY_LEVEL_KEY = "NET_QUALITY_LEVEL";

    public static final String ANDROID_VOD_LABEL = "ANDROID-VOD";

    public static final int EVENT_TYPE_1001 = 1001;

    /**
     * ServerTypeEnum is a class of String constants rather than a Java enum, so values arriving
     * from outside must be compared with equals rather than ==, and nothing limits a variable to
     * these six values.
     */
    public static class ServerTypeEnum {
        /**
         * Reuses UNKNOWN_LABEL, so both hold "UNKNOWN" and changing the label changes this server
         * type too.
         */
        public static final String UNKNOWN_SERVER = UNKNOWN_LABEL;
        public static final String SOURCE_SERVER = "SOURCE";
        public static final String TX_CLOUD = "TX-CLOUD";
        public static final String KS_CLOUD = "KS-CLOUD";
        public static final String KUAI_CLOUD = "KUAI-CLOUD";
        public static final String HW_CLOUD = "HW-CLOUD";
    }

    /**
     * Holds the same 0 as STATE_ZERO, so a switch cannot list both as case labels; such a switch
     * fails to compile with a duplicate label.
     */
    @Deprecated
    public static final int DEPRECATED_STATE_ZERO = 0;
    public static final int STATE_FOUR = 4;

    public static final int EVENT_TYPE_3001 = 3001;

    public static final int OPTION_ONE = 1;

    public static final String KS_VOD_LABEL = "KS-VOD";

    public static final int EVENT_TYPE_3011 = 3011;

    /**
     * Holds the same 1 as OPTION_ONE, so the duplicate case label rule applies to this pair as
     * well.
     */
    @Deprecated
    public static final int DEPRECATED_OPTION_ONE = 1;

    public static final String LIST_LABEL = "LIST";

    /**
     * Codes 20071, 20072 and 20091 sit beside 2007 and 2009 but are plain, distinct integers;
     * nothing derives them from the shorter codes.
     */
    public static final int EVENT_TYPE_2003 = 2003;
    public static final int OPTION_ZERO = 0;
    public static final String MRN_LABEL = "MRN";
    public static final int EVENT_TYPE_2004 = 2004;
    public static final String UTC_TIME_KEY = "EVT_UTC_TIME";
    public static final String LIVE_NEED_REPORT_KEY = "MTLIVE_NEED_REPORT";
    public static final int EVENT_TYPE_200040 = 200040;
    public static final String BLOCK_DURATION_KEY = "EVT_BLOCK_DURATION";
    public static final String LIVE_VOD_EVENT_KEY = "MTLIVE_VOD_EVENT";
    public static final int EVENT_TYPE_2005 = 2005;
    public static final String TIME_KEY = "EVT_TIME";
    public static final String LIVE_LOCAL_VOD_TIMESTAMP_KEY = "MTLIVE_LOCAL_VOD_TIMESTAMP";
    public static final int EVENT_TYPE_2006 = 2006;
    public static final String MSG_KEY = "EVT_MSG";
    public static final String DEBUG_VIEW_MVQ_KEY = "DEBUG_VIEW_MVQ";
    public static final int EVENT_TYPE_2007 = 2007;
    public static final String URL_KEY = "EVT_URL";
    public static final String COMMON_BITRATE_KEY = "COMMON_INFO_BITRATE";
    public static final int EVENT_TYPE_20071 = 20071;
    public static final String PARAM1_KEY = "EVT_PARAM1";
    public static final String COMMON_AUDIO_BITRATE_KEY = "COMMON_INFO_AUDIO_BITRATE";
    public static final int EVENT_TYPE_20072 = 20072;
    public static final String PARAM2_KEY = "EVT_PARAM2";
    public static final String COMMON_RESOLUTION_KEY = "COMMON_INFO_RESOLUTION";
    public static final int EVENT_TYPE_2009 = 2009;
    public static final String GET_MSG_KEY = "EVT_GET_MSG";
    public static final String COMMON_FPS_KEY = "COMMON_INFO_FPS";
    public static final int EVENT_TYPE_20091 = 20091;
    public static final String TIME_STAMP_KEY = "MTVOD_EVT_TIME_STAMP";
    public static final String COMMON_DECODER_TYPE_KEY = "COMMON_INFO_DECODER_TYPE";
    public static final int EVENT_TYPE_2008 = 2008;
    public static final String LOCAL_CACHE_SIZE_KEY = "MTVOD_EVT_LOCAL_CACHE_SIZE";
    public static final String COMMON_PLAYER_TYPE_KEY = "COMMON_INFO_PLAYER_TYPE";
    public static final int EVENT_TYPE_2010 = 2010;
    public static final String PLAYER_CALL_START_KEY = "MTVOD_EVT_PLAYER_CALL_START";
    public static final String FIRST_FRAME_DNS_COST_KEY = "DEBUG_INFO_FIRST_FRAME_DNS_COST";
    public static final int EVENT_TYPE_2011 = 2011;
    public static final String CALLBACK_RENDERING_KEY = "MTVOD_EVT_CALLBACK_RENDERING";
    public static final String FIRST_FRAME_HTTP_LINK_COST_KEY = "DEBUG_INFO_FIRST_FRAME_HTTP_LINK_COST";

    /**
     * Without static these are instance fields, so each object of this class holds its own copy,
     * and without final they are not compile-time constants and cannot serve as case labels.
     */
    int VALUE_0 = 0;
    int VALUE_1 = 1;
    int VALUE_2 = 2;
    int VALUE_3 = 3;
    int VALUE_4 = 4;
    int VALUE_5 = 5;
    int VALUE_6 = 6;
    int VALUE_7 = 7;
    int VALUE_8 = 8;
    int VALUE_9 = 9;

    /**
     * Each constant carries a string that, for both VIDEO and AUDIO, equals its own name(), for
     * example AUDIO.getName() returns "AUDIO".
     */
    public enum SourceFileType {
        VIDEO("VIDEO"),
        AUDIO("AUDIO");
        /**
         * Set only by the constructor, which runs once per constant when the enum class
         * initialises.
         */
        private String name;

        SourceFileType(String name) {
            this.name = name;
        }

        /**
         * Returns the string passed to the constructor, not Enum.name(); the two match now but
         * would differ if a constant's argument were changed.
         */
        public String getName() {
            return name;
        }
    }

    /**
     * FROM_BEGIN has ordinal 0 and FROM_RESUME ordinal 1; ordinals follow declaration order, so
     * inserting or reordering constants changes ordinal() and any stored ordinal, while name() and
     * valueOf keep working by name.
     */
    public enum PMProgressStrategy {
        FROM_BEGIN,
        FROM_RESUME
    }

}
