/*
 * Process-wide playback switches and constants, held as public statics. PlaybackHornConfig and
 * other code set them, and they decide whether playback may run or upload. isPlaybackReady needs
 * both the local switch and the Horn flag. canUsePlayback adds tracking, non-empty route-link data
 * and matching versions on top of that. Fields marked volatile make their writes visible across
 * threads; the others are plain statics without that guarantee.
 */
package com.meituan.sankuai.navisdk.playback;

import androidx.annotation.Nullable;

import com.meituan.sankuai.navisdk.api.inside.Navigator;
import com.meituan.sankuai.navisdk.playback.data.TaskPlayback;
import com.meituan.sankuai.navisdk.shadow.init.InfoProvider;
import com.meituan.sankuai.navisdk.shadow.init.TokenHolder;
import com.meituan.sankuai.navisdk.utils.ListUtils;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * @Description 回溯模块的静态属性
 */
public class PlaybackConstants {

    /**
     * Defaults to true. isUploadEnabled also requires uploadEnabled, so turning this off blocks
     * uploads even when the Horn config allows them.
     */
    public static boolean recordEnabled = true;

    public static volatile boolean hornConfigLoaded = false;

    public static class APIConstants {

        public static final String naviHostDefault = "https://navi.example/";

        public static final String naviHost = "https://navi.example/";

        /**
         * The id, timestamp and bid are joined with "%23", the percent-encoded '#', inside one
         * task_id value. For example, taskId "a", timestamp 5 and bid 7 give the host followed by
         * api/navi/taskV2?task_id=a%235%237. A null Long appears as the text null.
         */
        public static String buildTaskUrl(String taskId, Long timestamp, Long bid) {
            return naviHost + taskPath + "?task_id=" + taskId
                    + "%23" + timestamp
                    + "%23" + bid;
        }

        public static final String taskListPath = "api/navi/tasklistV2";

        public static final String taskPath = "api/navi/taskV2";

        public static final String playbackPostPath = "api/navi/navi_tool/playback/postV2";

    }

    public static final String HORN_SUCCESS_KEY = "mt_navi_playback_with_horn_success";

    public static volatile boolean naviPlaybackSwitch = true;

    /**
     * Starts false, so isPlaybackReady stays false until a Horn config that enables playback is
     * applied.
     */
    public static volatile boolean hornPlaybackEnabled = false;

    public static final float ALPHA_MIN = 0.0f;

    public static final float ALPHA_MAX = 1.0f;

    public static final int ROUTE_MODE_NONE = 0;

    public static final int ROUTE_MODE_FIRST = 1;

    public static final int ROUTE_MODE_SECOND = 2;

    @Retention(RetentionPolicy.SOURCE)
    public @interface NaviRouteMode {

    }

    public static final int ROUTE_STATUS_NONE = 0;

    public static final int ROUTE_STATUS_FIRST = 1;

    public static final int ROUTE_STATUS_SECOND = 2;

    public static final int ROUTE_STATUS_THIRD = 3;

    public static final int NAVI_TYPE_NONE = 0;

    public static final int NAVI_TYPE_REAL = 1;

    public static final int NAVI_TYPE_SIMULATE = 2;

    public static final int NAVI_TYPE_CRUISE = 3;

    public static final int NAVI_TYPE_EXPLORE = 4;

    public static final int NAVI_TYPE_REPLAY = 5;

    @Retention(RetentionPolicy.SOURCE)
    public @interface NaviType {
    }

    public static boolean uploadEnabled = false;

    public static boolean uploadErrorNavEnabled = false;

    public static boolean uploadIgnoreNaviType = false;

    public static boolean legacyFlag = false;

    public static volatile boolean trackingEnabled = false;

    public static volatile boolean legacyTrackingEnabled = false;

    public static boolean playbackFlag = false;

    public static long playbackStartTime;

    public static String playbackId;

    public static TaskPlayback currentPlayback;

    /**
     * A null provider leaves the TokenHolder values unchanged.
     */
    public static void applyTokens(@Nullable InfoProvider infoProvider) {
        if (infoProvider == null) {
            return;
        }
        TokenHolder.setAppId(infoProvider.getAppId());
        TokenHolder.setBizId(infoProvider.getBizId());
    }

    /**
     * Returns true only when all of these hold: playback is ready, tracking is on, the task has
     * route-link playbacks, its data server version equals the navigator's current one, and its
     * playback data version is exactly 8. Any failed check yields false.
     */
    public static boolean canUsePlayback(TaskPlayback playback) {
        boolean result = false;
        if (!isPlaybackReady()) {
            return false;
        }

        if (PlaybackConstants.isTrackingEnabled() && playback != null && !ListUtils.isListEmpty(playback.rLinkPlaybacks)) {
            int taskDataServerVersion = playback.indexInfo.dataServerVersion;
            int currentDataServerVersion = Navigator.getInstance().getDataServerVersion();

            int playDataVersion = playback.indexInfo.playbackDataVersion;
            if (taskDataServerVersion == currentDataServerVersion && playDataVersion == 8) {
                result = true;
            }
        }

        return result;
    }


    /**
     * Known types map to display names. Any other value gets the unknown label with the number
     * appended, e.g. 7 gives "NAVI_TYPE_UNKNOWN7".
     */
    public static String getNaviTypeName(int naviType) {
        switch (naviType) {
            case NAVI_TYPE_NONE:
                return "NAVI_TYPE_NONE";
            case NAVI_TYPE_REAL:
                return "真实导航";
            case NAVI_TYPE_SIMULATE:
                return "模拟导航";
            case NAVI_TYPE_CRUISE:
                return "巡航";
            case NAVI_TYPE_EXPLORE:
                return "探路";
            case NAVI_TYPE_REPLAY:
                return "回溯";
            default:
                return "NAVI_TYPE_UNKNOWN" + naviType;
        }
    }

    public static boolean isPlaybackReady() {
        return naviPlaybackSwitch
                && hornPlaybackEnabled;
    }

    public static boolean isUploadIgnoreNaviType() {
        return uploadIgnoreNaviType;
    }

    public static boolean isTrackingEnabled() {
        return trackingEnabled;
    }

    public static boolean isPlaybackFlag() {
        return playbackFlag;
    }

    public static boolean isUploadErrorNavEnabled() {
        return uploadErrorNavEnabled;
    }

    public static boolean isUploadEnabled() {
        return recordEnabled && uploadEnabled;
    }

    public static void setPlaybackSwitch(boolean naviPlaybackSwitch) {
        PlaybackConstants.naviPlaybackSwitch = naviPlaybackSwitch;
    }

    public static void setLegacyTrackingEnabled(boolean legacyTrackingEnabled) {
        PlaybackConstants.legacyTrackingEnabled = legacyTrackingEnabled;
    }

    public static void setHornPlaybackEnabled(boolean hornPlaybackEnabled) {
        PlaybackConstants.hornPlaybackEnabled = hornPlaybackEnabled;
    }

    /**
     * One-way marker; nothing here resets it to false.
     */
    public static void markHornConfigLoaded() {
        PlaybackConstants.hornConfigLoaded = true;
    }

    public static void setUploadErrorNavEnabled(boolean uploadErrorNavEnabled) {
        PlaybackConstants.uploadErrorNavEnabled = uploadErrorNavEnabled;
    }

    public static void setUploadIgnoreNaviType(boolean uploadIgnoreNaviType) {
        PlaybackConstants.uploadIgnoreNaviType = uploadIgnoreNaviType;
    }

    /**
     * Sets only uploadEnabled; isUploadEnabled still combines it with recordEnabled.
     */
    public static void setUploadEnabled(boolean openFlag) {
        uploadEnabled = openFlag;
    }

    public static void setTrackingEnabled(boolean trackingEnabled) {
        PlaybackConstants.trackingEnabled = trackingEnabled;
    }

    public static void setPlaybackFlag(boolean playbackFlag) {
        PlaybackConstants.playbackFlag = playbackFlag;
    }

    public static void setRecordEnabled(boolean recordEnabled) {
        PlaybackConstants.recordEnabled = recordEnabled;
    }

}
