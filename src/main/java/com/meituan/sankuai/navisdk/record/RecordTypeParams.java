/*
 * Defines the integer code for each kind of recorded navigation data, plus two tables that tie a
 * code to its registered key name and to its playback data class. registerTypes fills both static
 * maps, and they stay empty until it is called, so any lookup made earlier finds nothing.
 * getTypeDescription does not use the maps. It turns a code into a readable label and falls back
 * to unknown_ plus the number. The RecordType and RecordDirType annotations let lint check that
 * only listed codes are passed where they are declared.
 */
package com.meituan.sankuai.navisdk.record;

import androidx.annotation.IntDef;

import com.meituan.sankuai.navisdk.playback.data.CommonInfoPlayback;
import com.meituan.sankuai.navisdk.playback.data.DarkModePlayback;
import com.meituan.sankuai.navisdk.playback.data.IssueReportPlayback;
import com.meituan.sankuai.navisdk.playback.data.LocationPlayback;
import com.meituan.sankuai.navisdk.playback.data.MultiPathsPlayBack;
import com.meituan.sankuai.navisdk.playback.data.NaviPathPlayback;
import com.meituan.sankuai.navisdk.playback.data.OverviewPlayback;
import com.meituan.sankuai.navisdk.playback.data.ParallelRoutePlayback;
import com.meituan.sankuai.navisdk.playback.data.PlayNaviManualPlayback;
import com.meituan.sankuai.navisdk.playback.data.RLinkPlayback;
import com.meituan.sankuai.navisdk.playback.data.TTSMsgExtra;
import com.meituan.sankuai.navisdk.playback.data.TbtMsgExtra;
import com.meituan.sankuai.navisdk.playback.data.TrafficLightPlayback;
import com.meituan.sankuai.navisdk.playback.data.TrafficPlayback;
import com.meituan.sankuai.navisdk.playback.data.WayPointPlayback;
import com.meituan.sankuai.navisdk.playback.utils.BaseRecordCaseExtraInfo;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.HashMap;

public class RecordTypeParams {

    // 路线
    public static final int TYPE_NAVI_PATH = 0;
    // 定位
    public static final int TYPE_LOCATION = 1;
    // 路网
    public static final int TYPE_RLINK = 2;
    // 路况
    public static final int TYPE_TRAFFIC = 3;
    // 全览
    public static final int TYPE_OVERVIEW = 4;
    // 问题反馈
    public static final int TYPE_ISSUE_REPORT = 5;
    // 公共信息
    public static final int TYPE_COMMON_INFO = 6;
    /**
     * TYPE_TITLE gets a label from getTypeDescription but has no entry in either map, so
     * registerTypes gives it no key name or class.
     */
    public static final int TYPE_TITLE = 7;
    //tts
    public static final int TYPE_TTS = 8;

    /**
     * The reserved codes are left out of the RecordType annotation and both maps.
     * getTypeDescription labels them through its default case, so 9 becomes unknown_9.
     */
    public static final int TYPE_RESERVED_9 = 9;
    //平行路
    public static final int TYPE_PARALLEL_ROUTE = 10;

    public static final int TYPE_RESERVED_11 = 11;

    public static final int TYPE_RESERVED_12 = 12;
    /**
     * The codes are not in order: 20 is reserved, while 19 is the traffic light code defined
     * below. A new type must pick a number that no constant here already uses.
     */
    public static final int TYPE_RESERVED_20 = 20;

    public static final int TYPE_RESERVED_13 = 13;
    // 手动诱导面板播报
    public static final int TYPE_MANUAL_PLAYBACK = 14;
    // 途经点
    public static final int TYPE_WAY_POINT = 15;
    // 多备选
    public static final int TYPE_MULTI_PATHS = 16;
    // 深色模式
    public static final int TYPE_DARK_MODE = 17;
    // TBT消息
    public static final int TYPE_TBT_MSG = 18;
    //红绿灯
    public static final int TYPE_TRAFFIC_LIGHT = 19;

    /**
     * case extra
     */
    public static final int TYPE_CASE_EXTRA_INFO = 97;

    /**
     * With source retention the annotation serves only lint and the IDE, so at run time any int
     * can still be passed.
     */
    @IntDef({TYPE_NAVI_PATH, TYPE_LOCATION, TYPE_RLINK, TYPE_TRAFFIC, TYPE_OVERVIEW
            , TYPE_ISSUE_REPORT, TYPE_COMMON_INFO, TYPE_TITLE, TYPE_TTS, TYPE_PARALLEL_ROUTE, TYPE_MANUAL_PLAYBACK, TYPE_WAY_POINT
            , TYPE_MULTI_PATHS, TYPE_DARK_MODE, TYPE_CASE_EXTRA_INFO, TYPE_TBT_MSG, TYPE_TRAFFIC_LIGHT})
    @Retention(RetentionPolicy.SOURCE)
    public @interface RecordType {
    }

    //recordDir
    public static final int DIR_ROOT = 0;
    public static final int DIR_RECORDING = 1;
    public static final int DIR_UPLOADED = 2;
    public static final int DIR_EXPORTED = 3;

    @IntDef({DIR_ROOT, DIR_RECORDING, DIR_UPLOADED, DIR_EXPORTED})
    @Retention(RetentionPolicy.SOURCE)
    public @interface RecordDirType {
    }

    /**
     * Keyed by type code and holding the key name registered for each type; for example, 0 maps to
     * naviPathPlaybacks.
     */
    public static final HashMap<Integer, String> TYPE_NAME_MAP = new HashMap<>();
    /**
     * Pairs each type code with the playback data class registered for it. Because Class is raw,
     * callers get no compile-time element type.
     */
    public static final HashMap<Integer, Class> TYPE_CLASS_MAP = new HashMap<>();

    /**
     * Both maps receive the same sixteen codes, one put per line, so a new type needs a line in
     * each map and a case in getTypeDescription. Calling this again only overwrites the same keys
     * with the same values.
     */
    public static void registerTypes() {
        TYPE_NAME_MAP.put(TYPE_NAVI_PATH, "naviPathPlaybacks");
        TYPE_NAME_MAP.put(TYPE_LOCATION, "locationPlaybacks");
        TYPE_NAME_MAP.put(TYPE_RLINK, "rLinkPlaybacks");
        TYPE_NAME_MAP.put(TYPE_TRAFFIC, "trafficPlaybacks");
        TYPE_NAME_MAP.put(TYPE_TRAFFIC_LIGHT, "trafficLightPlaybacks");
        TYPE_NAME_MAP.put(TYPE_OVERVIEW, "overviewPlaybacks");
        TYPE_NAME_MAP.put(TYPE_PARALLEL_ROUTE, "parallelRoutePlaybacks");
        TYPE_NAME_MAP.put(TYPE_ISSUE_REPORT, "issueReportPlaybacks");
        TYPE_NAME_MAP.put(TYPE_COMMON_INFO, "commonInfoPlaybacks");
        // The TTS and TBT message types use names starting with "extra", unlike the
        // Playbacks-style names of the other types.
        TYPE_NAME_MAP.put(TYPE_TTS, "extraTTS");
        TYPE_NAME_MAP.put(TYPE_TBT_MSG, "extraTBTMsg");
        TYPE_NAME_MAP.put(TYPE_MANUAL_PLAYBACK, "playNaviManualPlaybacks");
        TYPE_NAME_MAP.put(TYPE_WAY_POINT, "wayPointPlaybacks");
        TYPE_NAME_MAP.put(TYPE_MULTI_PATHS, "multiPathsPlayBacks");
        TYPE_NAME_MAP.put(TYPE_DARK_MODE, "darkModePlayBacks");
        // The case extra code 97 uses a snake_case name, unlike the camelCase names above.
        TYPE_NAME_MAP.put(TYPE_CASE_EXTRA_INFO, "navi_case_extra_info");

        TYPE_CLASS_MAP.put(TYPE_NAVI_PATH, NaviPathPlayback.class);
        TYPE_CLASS_MAP.put(TYPE_LOCATION, LocationPlayback.class);
        TYPE_CLASS_MAP.put(TYPE_RLINK, RLinkPlayback.class);
        TYPE_CLASS_MAP.put(TYPE_TRAFFIC, TrafficPlayback.class);
        TYPE_CLASS_MAP.put(TYPE_TRAFFIC_LIGHT, TrafficLightPlayback.class);
        TYPE_CLASS_MAP.put(TYPE_OVERVIEW, OverviewPlayback.class);
        TYPE_CLASS_MAP.put(TYPE_PARALLEL_ROUTE, ParallelRoutePlayback.class);
        TYPE_CLASS_MAP.put(TYPE_ISSUE_REPORT, IssueReportPlayback.class);
        TYPE_CLASS_MAP.put(TYPE_COMMON_INFO, CommonInfoPlayback.class);
        TYPE_CLASS_MAP.put(TYPE_TTS, TTSMsgExtra.class);
        TYPE_CLASS_MAP.put(TYPE_MANUAL_PLAYBACK, PlayNaviManualPlayback.class);
        TYPE_CLASS_MAP.put(TYPE_WAY_POINT, WayPointPlayback.class);
        TYPE_CLASS_MAP.put(TYPE_MULTI_PATHS, MultiPathsPlayBack.class);
        TYPE_CLASS_MAP.put(TYPE_DARK_MODE, DarkModePlayback.class);
        TYPE_CLASS_MAP.put(TYPE_CASE_EXTRA_INFO, BaseRecordCaseExtraInfo.class);
        TYPE_CLASS_MAP.put(TYPE_TBT_MSG, TbtMsgExtra.class);
    }

    /**
     * This is a plain switch with no map lookup, so it works before registerTypes runs. Codes
     * without a case fall to the default.
     */
    public static String getTypeDescription(int type) {
        switch (type) {
            case TYPE_TBT_MSG:
                return "TbtMsg";
            case TYPE_CASE_EXTRA_INFO:
                return "CASE_EXTRA_INFO";
            case RecordTypeParams.TYPE_TTS:
                return "tts";
            case RecordTypeParams.TYPE_NAVI_PATH:
                return "路线";
            case RecordTypeParams.TYPE_ISSUE_REPORT:
                return "ISSUE";
            case RecordTypeParams.TYPE_COMMON_INFO:
                return "COMMON";
            case RecordTypeParams.TYPE_LOCATION:
                return "定位";
            case RecordTypeParams.TYPE_RLINK:
                return "路网";
            case RecordTypeParams.TYPE_OVERVIEW:
                return "全览";
            case RecordTypeParams.TYPE_TRAFFIC:
                return "路况";
            case RecordTypeParams.TYPE_TITLE:
                return "TITLE";
            case TYPE_MANUAL_PLAYBACK:
                return "手动诱导面板播报";
            case TYPE_WAY_POINT:
                return "途经点";
            case TYPE_MULTI_PATHS:
                return "多备选路线";
            case TYPE_DARK_MODE:
                return "深色模式";
            case TYPE_TRAFFIC_LIGHT:
                return "红绿灯读秒";
            default:
                // For example, reserved code 13 gives unknown_13, so the label still shows the raw
                // number.
                return "unknown_" + type;
        }

    }


}
