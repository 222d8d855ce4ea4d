/*
 * Holds three process-wide upgrade switches that are loaded from the remote Horn entry
 * "upgrade_config". The constructor registers a change callback, then reads Horn's cached value
 * and parses it. init() only builds an instance for those side effects. Each parse overwrites all
 * three static fields from one JSON object.
 */
package com.meituan.android.upgrade;

import android.text.TextUtils;

import com.meituan.android.common.horn.Horn;
import com.meituan.android.common.horn.HornCallback;

import org.json.JSONObject;

public class UpgradeHornConfig {
    // 是否开启监控
    public  static boolean enableAddMonitor = true;
    // 是否切换为应用商城
    public  static boolean switchMarket = true;
    public static  boolean hwNotificationCategory = true;
    private static final String KEY_UPGRADE_CONFIG = "upgrade_config";
    private static final String KEY_ENABLE_ADD_MONITOR = "enable_add_monitor";
    private static final String KEY_SWITCH_MARKET = "switch_market";
    private static final String KEY_HW_NOTIFICATION_CATEGORY = "hw_notification_category";

    public UpgradeHornConfig() {
        // 监听 horn 配置更新
        Horn.register(KEY_UPGRADE_CONFIG, new HornCallback() {
            @Override
            public void onChanged(boolean isFirstInit, String content) {
                // Content is applied only on the first-init callback and only when it is
                // non-empty; later change callbacks do nothing here.
                if (isFirstInit && !TextUtils.isEmpty(content)) {
                    parseConfig(content);
                }
            }
        });
        String config = Horn.accessCache(KEY_UPGRADE_CONFIG);
        if (TextUtils.isEmpty(config)) {
            return;
        }
        parseConfig(config);
    }


    private synchronized void parseConfig(String config) {
        // Malformed JSON is swallowed, so the fields keep their earlier values.
        try {
            final JSONObject configJson = new JSONObject(config);
            // A missing key turns the first two switches off, though their initial value is true,
            // while the third defaults to true; for example, "{}" yields false, false, true.
            enableAddMonitor = configJson.optBoolean(KEY_ENABLE_ADD_MONITOR,false);
            switchMarket = configJson.optBoolean(KEY_SWITCH_MARKET,false);
            hwNotificationCategory = configJson.optBoolean(KEY_HW_NOTIFICATION_CATEGORY,true);

        } catch (Throwable ignore) {
        }
    }

    public static void init() {
        new UpgradeHornConfig();
    }

}
