/*
 * Mirrors user display and playback settings from the app's default SharedPreferences into static
 * fields that any class can read. Each setting has a key constant and a matching field, and
 * loadVisibilitySettings copies the stored values into the fields. The fields are only as current
 * as the last call to that method. Before the first call, every boolean reads false and
 * fastForwardMs reads 5000.
 */
package com.meituan.sankuai.navisdk_playback;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class Constants {
    public static final String POLYLINE_VISIBLE_KEY = "polyline_visible";
    public static final String ISSUE_VISIBLE_KEY = "issue_visible";
    public static final String RLINK_VISIBLE_KEY = "rlink_visible";
    public static final String TTS_VISIBLE_KEY = "tts_visible";
    public static final String OVERVIEW_VISIBLE_KEY = "overview_visible";
    public static final String ROAD_CONDITION_VISIBLE_KEY = "road_condition_visible";
    public static final String PLAY_NAVI_MANUAL_VISIBLE_KEY = "is_play_navi_manual_visible";
    public static final String PLAY_NAVI_PATH_VISIBLE_KEY = "is_play_navi_path_visible";
    public static final String PLAY_NAVI_WAYPOINT_VISIBLE_KEY = "is_play_navi_waypoint_visible";
    public static final String PARALLEL_VISIBLE_KEY = "parallel_visible";
    public static final String MULTI_PATH_VISIBLE_KEY = "multi_path_visible";
    public static final String DARK_MODE_VISIBLE_KEY = "dark_mode_visible";
    public static final String FAST_SEEK_AUTO_ZOOM_KEY = "is_fast_seek_auto_zoom";
    public static final String QCS_MODE_KEY = "is_qcs_mode";
    public static final String FAST_MODE_KEY = "isFastMode";
    public static final String FAST_FORWARD_MS_KEY = "FastForwardMS";

    /**
     * Plain static fields shared across the process. They do not follow preference changes on
     * their own, so loadVisibilitySettings must run again after a setting is stored.
     */
    public static boolean issueVisible;
    public static boolean rlinkVisible;
    public static boolean ttsVisible;
    public static boolean polylineVisible;
    public static boolean overviewVisible;
    public static boolean playNaviPathVisible;
    public static boolean playNaviManualVisible;
    public static boolean playNaviWaypointVisible;
    public static boolean roadConditionVisible;
    public static boolean parallelVisible;
    public static boolean multiPathVisible;
    public static boolean darkModeVisible;
    public static boolean fastSeekAutoZoom;
    public static boolean qcsMode;
    public static boolean fastMode;
    /**
     * Initial fast-forward step in milliseconds. It is also the fallback value when the preference
     * key has never been written.
     */
    public static int fastForwardMs = 5000;
    /**
     * When a key is missing, every flag defaults to true except fastMode, which defaults to false;
     * fastForwardMs keeps its current value.
     */
    public static void loadVisibilitySettings(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

        issueVisible = prefs.getBoolean(ISSUE_VISIBLE_KEY, true);
        rlinkVisible = prefs.getBoolean(RLINK_VISIBLE_KEY, true);
        ttsVisible = prefs.getBoolean(TTS_VISIBLE_KEY, true);
        polylineVisible = prefs.getBoolean(POLYLINE_VISIBLE_KEY, true);
        overviewVisible = prefs.getBoolean(OVERVIEW_VISIBLE_KEY, true);
        roadConditionVisible = prefs.getBoolean(ROAD_CONDITION_VISIBLE_KEY, true);
        playNaviManualVisible = prefs.getBoolean(PLAY_NAVI_MANUAL_VISIBLE_KEY, true);
        playNaviPathVisible = prefs.getBoolean(PLAY_NAVI_PATH_VISIBLE_KEY, true);
        playNaviWaypointVisible = prefs.getBoolean(PLAY_NAVI_WAYPOINT_VISIBLE_KEY, true);
        parallelVisible = prefs.getBoolean(PARALLEL_VISIBLE_KEY, true);
        multiPathVisible = prefs.getBoolean(MULTI_PATH_VISIBLE_KEY, true);
        darkModeVisible = prefs.getBoolean(DARK_MODE_VISIBLE_KEY, true);
        fastSeekAutoZoom = prefs.getBoolean(FAST_SEEK_AUTO_ZOOM_KEY, true);
        qcsMode = prefs.getBoolean(QCS_MODE_KEY, true);
        fastMode = prefs.getBoolean(FAST_MODE_KEY, false);
        // The field itself is passed as the default, so an unset key leaves it unchanged. For
        // example, on first load it stays at 5000.
        fastForwardMs = prefs.getInt(FAST_FORWARD_MS_KEY, fastForwardMs);;
    }

}
