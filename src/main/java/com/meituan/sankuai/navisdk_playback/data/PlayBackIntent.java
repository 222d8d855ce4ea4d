/*
 * Describes one recorded playback event: the time it was recorded, an int code saying what kind of
 * event it is, and two sequence numbers. Codes are plain int constants. Negative codes are control
 * actions such as clearing context or starting navigation, and 0 to 20 are data updates and UI
 * actions. intentToString turns a code into a Chinese label for logs and toString. copy makes a
 * new event with the same time, type and point index, which the producer uses to derive extra
 * events from a recorded one.
 */
package com.meituan.sankuai.navisdk_playback.data;

import androidx.annotation.Keep;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * describe: 播放任务的元数据
 **/
@Keep
public class PlayBackIntent {

    /**
     * Retained only in source and listing no allowed values, this annotation just documents that
     * an int holds one of the codes below; the compiler does not check the value.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface PlayBackIntentDef {
    }

    /** 播放任务的时间戳 */
    public Long time;

    /** 播放任务的标识 */
    public
    @PlayBackIntentDef
    int playBackIntent;

    /** 定位点的序号 */
    public int pointIndex;
    /** 播放任务的序号 */
    public int intentIndex;


    /**
     * 清空上下文
     */
    public static final int PLAYBACK_INTENT_CLEAR_R_LINK = -1;

    /**
     * 开始导航
     */
    public static final int PLAYBACK_INTENT_START_NAVIGATOR = -2;

    /**
     * 问题上报-预警
     */
    public static final int PLAYBACK_INTENT_ISSUE_ALERT = -3;

    /**  更新规划路线 Intent */
    public static final int PLAYBACK_INTENT_UPDATE_ROUTE_DATA = 0;

    /**  更新定位 Intent */
    public static final int PLAYBACK_INTENT_UPDATE_LOCATION = 1;

    /**  更新路网 Intent */
    public static final int PLAYBACK_INTENT_UPDATE_R_LINK = 2;

    /**  更新路段路况 */
    public static final int PLAYBACK_INTENT_UPDATE_TRAFFIC = 3;

    /**  进入全览模式 */
    public static final int PLAYBACK_INTENT_OVERVIEW = 4;

    /**  调起问题上报 */
    public static final int PLAYBACK_INTENT_ISSUE = 5;

    /**  通用 */
    public static final int PLAYBACK_INTENT_COMMON = 6;

    /**  标题 */
    public static final int PLAYBACK_INTENT_TITLE = 7;

    /**  调起额外 TTS */
    public static final int PLAYBACK_INTENT_EXTRA_TTS = 8;

    /**  停止导航 */
    public static final int PLAYBACK_INTENT_STOP_NAVIGATOR = 9;

    /**  平行路切换 */
    public static final int PLAYBACK_INTENT_PARALLEL_ROUTE = 10;

    /**  解除全览，恢复正常显示 */
    public static final int PLAYBACK_INTENT_RECOVER = 11;

    /** 首次算路 */
    public static final int PLAYBACK_INTENT_FIRST_CALCULATE_ROUTE = 12;

    /** 选路ID */
    public static final int PLAYBACK_INTENT_SELECT_PATH_ID = 13;

    /** 导航播报手动点击， 播报语音 */
    public static final int PLAYBACK_INTENT_PLAY_NAVI_MANUAL = 14;

    /** 途径点 */
    public static final int PLAYBACK_INTENT_WAY_POINT = 15;

    /** 多备选路线 */
    public static final int PLAYBACK_INTENT_MULTI_PATH = 16;
    /** 深色模式 */
    public static final int PLAYBACK_INTENT_DARK_MODE = 17;

    /** 更新红绿灯读秒 */
    public static final int PLAYBACK_INTENT_UPDATE_TRAFFIC_LIGHT = 19;

    /** 首次设置路线数据 */
    public static final int PLAYBACK_INTENT_FIRST_SET_ROUTE_DATA = 20;


    /**
     * Builds a fresh object field by field; time refers to the same Long object, which cannot
     * change, so the two events stay independent.
     */
    public PlayBackIntent copy() {
        PlayBackIntent playBackIntent = new PlayBackIntent();
        playBackIntent.pointIndex = this.pointIndex;
        playBackIntent.time = this.time;
        playBackIntent.playBackIntent = this.playBackIntent;
        return playBackIntent;
    }

    @Override
    public String toString() {
        // The code is printed through intentToString, so a type 1 event shows as
        // playBackIntent=更新定位.
        return "PlayBackIntent{" +
                "pointIndex=" + pointIndex +
                ", time=" + time +
                ", playBackIntent=" + intentToString(playBackIntent) +
                '}';
    }

    /**
     * Matches the code exactly; any value without a case, such as 18 or a number below -3, returns
     * 未知, so a new constant needs its own case here to get a readable label.
     */
    public static String intentToString(@PlayBackIntentDef int intentDef) {
        switch (intentDef) {
            case PLAYBACK_INTENT_CLEAR_R_LINK:
                return "清空上下文";
            case PLAYBACK_INTENT_ISSUE_ALERT:
                return "问题上报-预警";
            case PLAYBACK_INTENT_START_NAVIGATOR:
                return "开始导航";
            case PLAYBACK_INTENT_STOP_NAVIGATOR:
                return "停止导航";
            case PLAYBACK_INTENT_ISSUE:
                return "问题上报";
            case PlayBackIntent.PLAYBACK_INTENT_OVERVIEW:
                return "进入全览";
            case PLAYBACK_INTENT_UPDATE_ROUTE_DATA:
                return "更新算路";
            case PLAYBACK_INTENT_UPDATE_LOCATION:
                return "更新定位";
            case PlayBackIntent.PLAYBACK_INTENT_UPDATE_TRAFFIC:
                return "更新路况";
            case PLAYBACK_INTENT_UPDATE_R_LINK:
                return "更新路网";
            case PLAYBACK_INTENT_PARALLEL_ROUTE:
                return "平行路切换";
            case PLAYBACK_INTENT_RECOVER:
                return "解除全览";
            case PLAYBACK_INTENT_FIRST_CALCULATE_ROUTE:
                return "首次算路";
            case PLAYBACK_INTENT_SELECT_PATH_ID:
                return "选路";
            case PLAYBACK_INTENT_PLAY_NAVI_MANUAL:
                return "手动点击导航面板播报语音";
            case PLAYBACK_INTENT_MULTI_PATH:
                return "多备选路线";
            case PLAYBACK_INTENT_DARK_MODE:
                return "深色模式";
            case PLAYBACK_INTENT_UPDATE_TRAFFIC_LIGHT:
                return "更新红绿灯读秒";
            case PLAYBACK_INTENT_FIRST_SET_ROUTE_DATA:
                return "首次设置路线数据";
            default:
                return "未知";
        }
    }

    /**
     * Label of this event's own code, used by the producer when logging each sent intent.
     */
    public String getPlayBackIntentStr() {
        return intentToString(playBackIntent);
    }

}
