package com.meituan.sankuai.navisdk.infrastructure.request;

import android.text.TextUtils;

import com.meituan.sankuai.navisdk.setting.SettingStorage;

/**
 * Base URLs of the navigation service. The environment is chosen by the server tag kept under
 * SettingStorage.CHANGE_SERVER_TAG (set from the debug panel); serverTag and serverOverride pick a
 * set or a swimlane inside that environment.
 */
public class URLProvider {

    public static final String PROD_TAG = "online";
    public static final String STAGE_TAG = "stage";
    public static final String TEST_TAG = "test";

    /**
     * The online service, at the setting navi.server, as the playback's record service there reads it.
     */
    public static final String PROD_URL = System.getProperty("navi.server", "https://navi.example/");
    public static final String STAGE_URL = "https://navi.st.example/";
    public static final String TEST_URL = "https://navi.test.example/";

    /**
     * The environment that is neither online nor test.
     */
    public static final String SERVER_ENV = STAGE_TAG;

    /**
     * The URL every request of this process goes to; applyServerOverride sets it from the stored
     * server tag.
     */
    public static String baseUrl = PROD_URL;

    /**
     * The custom set the requests are routed to, empty for none.
     */
    public static String serverTag = "";

    /**
     * The custom swimlane of the test environment, empty for none.
     */
    public static String serverOverride = "";

    /**
     * Points baseUrl at the environment the stored server tag names, online when none is stored.
     */
    public void applyServerOverride() {
        baseUrl = urlForTag(SettingStorage.getStringSetting(SettingStorage.CHANGE_SERVER_TAG, PROD_TAG));
    }

    private static String urlForTag(String tag) {
        if (TextUtils.equals(tag, STAGE_TAG)) {
            return STAGE_URL;
        }
        if (TextUtils.equals(tag, TEST_TAG)) {
            return TEST_URL;
        }
        return PROD_URL;
    }
}
