/*
 * Holds the setting keys and typed read and write helpers over two stores: the private
 * SharedPreferences file named by SP_MAP_SETTING and a CIPStorageCenter obtained through FileUtil.
 * setStringPref and setBooleanPref reach SharedPreferences through a Context the caller passes and
 * commit synchronously. getStringSetting, getBooleanSetting, setStringSetting and
 * setBooleanSetting use NaviInit's context, and their writes are applied asynchronously. The
 * NaviStorage methods, getIntSetting and getLongSetting use the store for NaviInit's application
 * context, while the CipStorage pair uses AppProxy's context. Each helper returns its default,
 * returns false or does nothing when its context or store is null, so calls made before NaviInit
 * has a context quietly read defaults.
 */
package com.meituan.sankuai.navisdk.setting;

import android.content.Context;
import android.content.SharedPreferences;

import com.meituan.android.cipstorage.CIPStorageCenter;
import com.meituan.sankuai.navisdk.init.NaviInit;
import com.meituan.sankuai.navisdk.shadow.proxy.AppProxy;
import com.meituan.sankuai.navisdk.shadow.util.FileUtil;

public class SettingStorage {
    /**
     * Key strings are used as they are in storage, so changing a value leaves data already saved
     * under the old string unread.
     */
    public static final String CUSTOM_CAR_CROSS_STYLE = "custom_car_cross_style";
    public static final String CUSTOM_CAR_CROSS_NIGHT_STYLE = "custom_car_cross_night_style";
    public static final String CUSTOM_RIDE_CROSS_STYLE = "custom_ride_cross_style";
    public static final String CUSTOM_RIDE_CROSS_NIGHT_STYLE = "custom_ride_cross_night_style";
    public static final String PRESET_HORN_DEBUG = "preset_horn_debug";
    public static final String DYNAMIC_RES_DEBUG = "dynamic_res_debug";

    /**
     * 24 × 60 × 60 × 1000 milliseconds.
     */
    public static final long ONE_DAY_MILLIS = 86400000;
    public static final String SINGLE_YAW_SWITCH = "singleYawSwitch";
    public static final String ALWAYS_YAW_SWITCH = "alwaysYawSwitch";
    public static final String DEBUG_MAP_STAGE = "debugMapStage";
    public static final String AUTO_CAR = "autoCar";
    public static final String FORBID_AUTO_EMULATOR = "navi_forbid_auto_emulator";
    public static final String USE_OLD_MOCK_MODEL = "use_old_mock_model";
    public static final String FORCE_USE_MOCK_NAVI = "FORCE_USE_MOCK_NAVI";

    public static final String ENABLE_MOCK = "enableMock";

    public static final String ENABLE_NAVI_INIT_MOCK = "enableNaviInitMock";

    public static final String ENABLE_SAFETY_ON_NAVI_INIT = "enableSafetyOnNaviInit";

    public static final String DISABLE_NAVI_ENGINE_LOG = "disableNaviEngineLog";
    public static final String DISABLE_NAVI_TTS = "disableNaviTTS";

    public static final String HORN_TEST_ENV = "hornTestEnv";
    public static final String PLAYBACK_EXTERNAL_MODE_KEY = "sp_key_playback_storage_is_external_mode";

    public static final String RIDE_DRIVER_APP_ENV = "ride_driver_app_env";
    public static final String RIDE_DRIVER_APP_ENV_SEGMENT_DEBUG_COLOR = "ride_driver_app_env_segment_debug_color";

    public static final String RIDE_DRIVER_APP_ENV_MOCK_DATA = "ride_driver_app_env_mock_data";

    public static final String AOI_TEST_HOST = "aoi_test_host";
    public static final String DEST_GUIDANCE_TEST_HOST = "dest_guidance_test_host";
    public static final String NAVI_INTERRUPT_AUTO_LEVEL = "NAVI_INTERRUPT_AUTO_LEVEL";

    public static final String BUILDING_HIGHLIGHT_TEST_HOST = "building_highlight_test_host";
    public static final String CHANGE_SERVER_TAG = "change_server_tag";
    public static final String UPLOAD_LOC_FOR_MT = "upload_loc_for_mt";
    public static final String NAVI_DAY_NIGHT_MODE = "NAVI_DAY_NIGHT_MODE";

    public static final String UPLOAD_CROSS_LOC_FOR_CROWDSOURCE = "upload_cross_loc_for_crowdsource";
    public static final String NAVI_ROTATE_MODE = "NAVI_ROTATE_MODE";

    public static final String UPLOAD_LOC_FORCE_ENABLE_ON_SIMULATE_NAVI = "upload_loc_force_enable_on_simulate_navi";

    public static final String NAVI_PATH_PLAN_STRATEGY_LIST = "navi_path_plan_strategy_list";

    public static final String NEED_DISABLE_CROSS = "need_disable_cross";

    /**
     * A JSON array literal rather than a key: four path-plan strategies, each with a string id, a
     * display name and a numeric code stored as a string.
     */
    public static final String PATH_PLAN_STRATEGY_OPTIONS = "[" +
            "{\"id\": \"RECOMMEND\",\"name\": \"综合推荐\",\"numId\": \"0\"}," +
            "{\"id\":\"AVOID_CONGESTION\",\"name\": \"躲避拥堵\",\"numId\": \"4\"}," +
            "{\"id\":\"AVOID_HIGHWAY\",\"name\": \"不走高速\",\"numId\": \"8\"}," +
            "{\"id\": \"PREFER_HIGHWAY\",\"name\": \"高速优先\",\"numId\": \"32\"}" +
            "]";

    public static final String NEED_DISABLE_ICON_MARKER = "need_disable_icon_marker";
    public static final String NAVI_CROSS = "navi_cross";

    public static final String NEED_DISABLE_RETROGRADE_MARKER = "need_disable_retrograde_marker";

    public static final String NAVI_TTS_INTERRUPT_CALL = "navi_tts_interrupt_call";

    /**
     * A file name rather than a key: getMapPrefs and getDefaultMapPrefs both open this one private
     * file, so a value saved by setStringPref is read back by getStringSetting.
     */
    private static final String SP_MAP_SETTING = "sp_map_setting";

    public static final String NAVI_TTS_AUDIO_FOCUS_FLAG = "navi_tts_audio_focus_flag";

    public static final String SP_TRAFFIC_STATUS = "sp_traffic_status";

    public static final String NAVI_VOICE_MODE = "NAVI_VOICE_MODE";

    public static final String UGC_LAYOUT_STAGE_HOST = "ugc_layout_stage_host";

    public static final String TBT_TEST_ENV = "tbt_test_env";

    public static final String SP_EMBED_TTS_DOWNGRADE_DEADLINE = "sp_key_embed_tts_downgrade_deadline";

    public static final String LAST_CLEAR_OLD_FILE_TIME = "sp_key_last_clear_old_file_time";

    public static final String NAVI_APK_VERSION = "navi_apk_version";

    public static final String NAVI_JS_VERSION = "navi_js_version";

    public static final String NAVI_JS_ENV = "navi_js_env";

    public static final String NAVI_JARVIS_INIT = "navi_jarvis_init";

    public static final String NAVI_LOCAL_JS = "navi_local_js";
    public static final String ENABLE_HOOK = "enable_hook";
    public static final String DOWNLOAD_SO_IN_SHELL = "download_so_in_shell";
    public static final String CITY_ID = "city_id";
    public static final String CUSTOM_LANE = "custom_lane";
    public static final String CUSTOM_SET = "custom_set";
    public static final String SP_SMOKE = "sp_smoke";
    public static final String CUSTOM_CROSS_STYLE = "custom_cross_style";
    public static final String CUSTOM_CROSS_STYLE_BG = "custom_cross_style_bg";
    public static final String CUSTOM_CROSS_STYLE_NIGHT_BG = "custom_cross_style_night_bg";

    /**
     * Writes through the caller's Context and commits synchronously on the calling thread, so the
     * value is on disk when this returns; the boolean result of commit is dropped, and a null
     * context makes this a no-op.
     */
    public static void setStringPref(String key, String value, Context context) {
        SharedPreferences sharedPref = getMapPrefs(context);
        if (sharedPref != null) {
            SharedPreferences.Editor sEditor = sharedPref.edit();
            sEditor.putString(key, value);
            sEditor.commit();
        }
    }

    /**
     * Boolean version of setStringPref, also committing on the calling thread.
     */
    public static void setBooleanPref(String key, boolean value, Context context) {
        SharedPreferences sharedPref = getMapPrefs(context);
        if (sharedPref != null) {
            SharedPreferences.Editor sEditor = sharedPref.edit();
            sEditor.putBoolean(key, value);
            sEditor.commit();
        }
    }

    /**
     * Reads through NaviInit's context rather than a caller's, and returns defaultValue both when
     * that context is null and when the key is absent; a key stored with another type makes
     * getString throw ClassCastException.
     */
    public static String getStringSetting(String key, String defaultValue) {
        String value = defaultValue;
        SharedPreferences sharedPref = getDefaultMapPrefs();
        if (sharedPref != null) {
            value = sharedPref.getString(key, defaultValue);
        }
        return value;
    }

    public static boolean getBooleanSetting(String key, boolean defaultValue) {
        boolean value = defaultValue;
        SharedPreferences sharedPref = getDefaultMapPrefs();
        if (sharedPref != null) {
            value = sharedPref.getBoolean(key, defaultValue);
        }
        return value;
    }

    /**
     * getNaviCipStorage is evaluated once for the null check and again for the read.
     */
    public static boolean getBooleanFromNaviStorage(final String key, final boolean defaultValue) {
        if (getNaviCipStorage() == null)
            return defaultValue;
        return getNaviCipStorage().getBoolean(key, defaultValue);
    }

    /**
     * Unlike getBooleanFromNaviStorage, this looks up the store from AppProxy.getContext() and
     * passes that context to FileUtil as it is, not its application context.
     */
    public static boolean getBooleanFromCipStorage(final String key, final boolean defaultValue) {
        boolean defaultValue2 = defaultValue;
        CIPStorageCenter cips = FileUtil.getCIPS(AppProxy.getContext());
        if (cips != null) {
            defaultValue2 = cips.getBoolean(key, defaultValue);
        }
        return defaultValue2;
    }

    /**
     * Returns null until NaviInit holds a context; every caller treats null as a reason to use its
     * default or skip the write.
     */
    private static SharedPreferences getDefaultMapPrefs() {
        if (NaviInit.getContext() != null) {
            return NaviInit.getContext().getSharedPreferences(SP_MAP_SETTING, Context.MODE_PRIVATE);
        }
        return null;
    }

    /**
     * Despite the Setting name, this reads from the CIP store, not SharedPreferences, so it does
     * not see values written by setStringSetting or setBooleanSetting.
     */
    public static int getIntSetting(final String key, final int defaultValue) {
        if (getNaviCipStorage() == null)
            return defaultValue;
        return getNaviCipStorage().getInteger(key, defaultValue);
    }

    /**
     * The default is a boxed Long, so a null default comes back unchanged when no store is
     * available.
     */
    public static Long getLongSetting(final String key, final Long defaultValue) {
        if (getNaviCipStorage() == null)
            return defaultValue;
        return getNaviCipStorage().getLong(key, defaultValue);
    }

    public static String getStringFromNaviStorage(final String key, final String defaultValue) {
        if (getNaviCipStorage() == null)
            return defaultValue;
        return getNaviCipStorage().getString(key, defaultValue);
    }

    /**
     * apply updates memory at once, so getStringSetting sees the new value straight away, while
     * the disk write is queued and this returns without waiting.
     */
    public static void setStringSetting(String key, String value) {
        SharedPreferences sharedPref = getDefaultMapPrefs();
        if (sharedPref != null) {
            SharedPreferences.Editor sEditor = sharedPref.edit();
            sEditor.putString(key, value);
            sEditor.apply();
        }
    }

    public static void setBooleanSetting(String key, boolean value) {
        SharedPreferences sharedPref = getDefaultMapPrefs();
        if (sharedPref != null) {
            SharedPreferences.Editor sEditor = sharedPref.edit();
            sEditor.putBoolean(key, value);
            sEditor.apply();
        }
    }

    /**
     * Returns false when there is no store, otherwise whatever setBoolean reports.
     */
    public static boolean saveBooleanToNaviStorage(final String key, final boolean value) {
        if (getNaviCipStorage() == null)
            return false;
        return getNaviCipStorage().setBoolean(key, value);
    }

    /**
     * Unlike saveBooleanToNaviStorage, this returns nothing, so the caller cannot detect a missing
     * store or a failed write.
     */
    public static void saveBooleanToCipStorage(final String key, final boolean value) {
        CIPStorageCenter cips = FileUtil.getCIPS(AppProxy.getContext());
        if (cips != null) {
            cips.setBoolean(key, value);
        }
    }

    public static boolean saveIntToNaviStorage(final String key, final int value) {
        if (getNaviCipStorage() == null)
            return false;
        return getNaviCipStorage().setInteger(key, value);
    }

    public static boolean saveLongToNaviStorage(final String key, final Long value) {
        if (getNaviCipStorage() == null)
            return false;
        return getNaviCipStorage().setLong(key, value);
    }

    public static boolean saveStringToNaviStorage(final String key, final String value) {
        if (getNaviCipStorage() == null)
            return false;
        return getNaviCipStorage().setString(key, value);
    }

    /**
     * Looks up the store from NaviInit's application context on every call, and returns null until
     * NaviInit holds a context.
     */
    private static CIPStorageCenter getNaviCipStorage() {
        if (NaviInit.getContext() == null) {
            return null;
        }
        return FileUtil.getCIPS(NaviInit.getContext().getApplicationContext());
    }

    /**
     * Counterpart of getDefaultMapPrefs that uses the caller's Context and opens the same file.
     */
    private static SharedPreferences getMapPrefs(Context context) {
        if (context != null) {
            return context.getSharedPreferences(SP_MAP_SETTING, Context.MODE_PRIVATE);
        }
        return null;
    }
}
