/*
 * Wraps the scanner service's broadcast protocol: each operation is a one-way sendBroadcast with
 * an action and extras, and no reply is read. initSetting and restoreSetting form a pair toggled
 * by hasInit. The first applies the app's remote settings; the second applies remote or built-in
 * defaults. The result action is a static field shared with the service's receiver, so a
 * constructor must run before anything registers for it.
 */
package com.sankuai.saas.foundation.pdascancode.pda.seuic;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.sankuai.saas.common.util.parser.JsonParser;
import com.sankuai.saas.foundation.horn.HornService;
import com.sankuai.saas.framework.BundlePlatform;
import com.sankuai.saas.framework.utils.NumberUtils;

public class SeuicScanInterface {

    public static final String ACTION_ENABLE = "com.android.scanner.ENABLED";
    private static final String ACTION_SCANNER_SETTINGS = "com.android.scanner.service_settings";

    public static final String ACTION_PARAM_SETTINGS = "com.seuic.scanner.action.PARAM_SETTINGS";

    public static final String DEFAULT_ACTION_BARCODE_RESULT = "com.android.server.scannerservice.broadcast";
    /**
     * Static and mutable, so every instance and the service's IntentFilter see the value set by
     * the most recent constructor call.
     */
    public static String ACTION_BARCODE_RESULT;
    public static final String ACTION_BARCODE_STARTSCAN = "com.scan.onStartScan";
    public static final String ACTION_BARCODE_STOPSCAN = "com.scan.onEndScan";

    public static final String KEY_ENABLE = "enabled";
    public static final String KEY_SCAN_CONTINUE = "scan_continue";
    public static final String KEY_SOUND = "sound_play";
    public static final String KEY_VIBRATE = "viberate";
    public static final String KEY_BOOT_START = "boot_start";
    public static final String KEY_ENDCHAR = "endchar";
    public static final String KEY_FILTER_INVISIBLE = "filter_invisible_chars";
    public static final String KEY_FILTER_BLANK = "filter_prefix_suffix_blank";
    public static final String KEY_RESULT_SEND_MODE = "barcode_send_mode";
    public static final String KEY_RESULT_SEND_ACTION = "action_barcode_broadcast";
    public static final String KEY_RESULT_SEND_KEY = "key_barcode_broadcast";
    public static final String KEY_RESULT_CODE = "scannerdata";

    public static final String KEY_SUFFIX = "suffix";
    public static final String KEY_PREFIX = "prefix";
    public static final String KEY_INTERVAL = "interval";

    private final Context context;
    /**
     * True between initSetting and restoreSetting. It makes repeated initSetting calls no-ops and
     * makes restoreSetting do nothing unless settings were applied.
     */
    private volatile boolean hasInit = false;

    public SeuicScanInterface(Context context) {

        this.context = context;

        // The first construction derives a package-based default; for package com.example.app this
        // gives com.example.app.android.pdascan.result. The remote value then overrides it,
        // falling back to the current value.
        if (TextUtils.isEmpty(ACTION_BARCODE_RESULT)) {
            ACTION_BARCODE_RESULT = context.getPackageName() + ".android.pdascan.result";
        }
        ACTION_BARCODE_RESULT = BundlePlatform.getService(HornService.class).getString("scan_seuic_send_action",
                ACTION_BARCODE_RESULT);
    }

    /**
     * Sends one numbered parameter to the scanner as the extras number and value.
     */
    private void setParam(int number, int value) {
        Intent paramSettings = new Intent(ACTION_PARAM_SETTINGS);
        paramSettings.putExtra("number", number);
        paramSettings.putExtra("value", value);
        context.sendBroadcast(paramSettings);
    }

    public void close() {
        //关闭扫码功能
        Intent broadcast = new Intent(ACTION_ENABLE);
        broadcast.putExtra(KEY_ENABLE, false);
        context.sendBroadcast(broadcast);
    }

    /**
     * Runs only once until restoreSetting clears hasInit. A missing or unparsable remote config
     * becomes an empty object, so every default applies.
     */
    public void initSetting() {
        if (!hasInit) {
            JSONObject settings =
                    JsonParser.parseJsonObject(BundlePlatform.getService(HornService.class).getString("scan_seuic_setting"
                            , null));
            if (settings == null) {
                settings = new JSONObject();
            }
            Intent intent = new Intent();
            intent.setAction(ACTION_SCANNER_SETTINGS);
            // Each boolean is on unless its key is present and false. For example, {"sound":false}
            // turns sound off but leaves vibrate and boot start on.
            intent.putExtra(KEY_SOUND, !settings.containsKey("sound") || settings.getBooleanValue("sound"));
            intent.putExtra(KEY_VIBRATE, !settings.containsKey("vibrate") || settings.getBooleanValue("vibrate"));
            intent.putExtra(KEY_BOOT_START, !settings.containsKey("bootStart") || settings.getBooleanValue(
                    "bootStart"));
            intent.putExtra(KEY_ENDCHAR, settings.containsKey("endChar") ? settings.getString("endChar") : SeuicEndChar.NONE);
            intent.putExtra(KEY_RESULT_SEND_MODE, settings.containsKey("sendMode") ? settings.getString("sendMode") :SeuicResultSendMode.BROADCAST);
            // Results reach the service's receiver only while this action equals
            // ACTION_BARCODE_RESULT, which is the default here.
            intent.putExtra(KEY_RESULT_SEND_ACTION, settings.containsKey("sendAction") ? settings.getString(
                    "sendAction") : ACTION_BARCODE_RESULT);
            context.sendBroadcast(intent);

            // Keys must parse as integers. Keys that parse to -1, or do not parse at all, are
            // skipped, and every other key sends one setParam broadcast with its integer value.
            JSONObject paramSettings =
                    JsonParser.parseJsonObject(BundlePlatform.getService(HornService.class).getString("scan_seuic_switch_number_map", "{\"260\":1}"));
            if (paramSettings != null && paramSettings.size() > 0) {
                for (String key : paramSettings.keySet()) {
                    int number = NumberUtils.parseIntOr(key, -1);
                    if (number != -1) {
                        setParam(number, paramSettings.getIntValue(key));
                    }
                }
            }
            // Set only after both broadcast steps, so a throw while building them leaves hasInit
            // false and the next call retries.
            hasInit = true;

        }

    }

    public void open() {
        Intent intent = new Intent(ACTION_ENABLE);
        intent.putExtra(KEY_ENABLE, true);
        context.sendBroadcast(intent);
    }

    /**
     * Does nothing unless initSetting ran, so nothing is restored on a scanner that was never
     * configured.
     */
    public void restoreSetting() {
        if (hasInit) {
            JSONObject settings =
                    JsonParser.parseJsonObject(BundlePlatform.getService(HornService.class).getString(
                            "scan_seuic_default_setting", null));
            if (settings == null) {
                settings = new JSONObject();
            }
            Intent intent = new Intent();
            intent.setAction(ACTION_SCANNER_SETTINGS);
            intent.putExtra(KEY_SOUND, !settings.containsKey("sound") || settings.getBooleanValue("sound"));
            intent.putExtra(KEY_VIBRATE, !settings.containsKey("vibrate") || settings.getBooleanValue("vibrate"));
            intent.putExtra(KEY_BOOT_START, !settings.containsKey("bootStart") || settings.getBooleanValue(
                    "bootStart"));
            // The built-in defaults here differ from initSetting: ENTER, FOCUS and the system
            // default result action, so after this call scans no longer reach the app's receiver.
            intent.putExtra(KEY_ENDCHAR, settings.containsKey("endChar") ? settings.getString("endChar") : SeuicEndChar.ENTER);
            intent.putExtra(KEY_RESULT_SEND_MODE, settings.containsKey("sendMode") ? settings.getString("sendMode") :SeuicResultSendMode.FOCUS);
            intent.putExtra(KEY_RESULT_SEND_ACTION, settings.containsKey("sendAction") ? settings.getString(
                    "sendAction") : DEFAULT_ACTION_BARCODE_RESULT);
            context.sendBroadcast(intent);

            // With no remote map configured this parses null, and no parameter broadcasts are
            // sent.
            JSONObject paramSettings =
                    JsonParser.parseJsonObject(BundlePlatform.getService(HornService.class).getString("scan_seuic_default_switch_number_map", null));
            if (paramSettings != null && paramSettings.size() > 0) {
                for (String key : paramSettings.keySet()) {
                    int number = NumberUtils.parseIntOr(key, -1);
                    if (number != -1) {
                        setParam(number, paramSettings.getIntValue(key));
                    }
                }
            }
            // Cleared so the next startScan calls initSetting and the app's settings are applied
            // again.
            hasInit = false;
        }
    }

    /**
     * Only requests a scan. The code itself arrives later as a separate result broadcast.
     */
    public void startScan() {
        Intent intent = new Intent(ACTION_BARCODE_STARTSCAN);
        context.sendBroadcast(intent);
    }

    public void stopScan() {
        Intent intent = new Intent(ACTION_BARCODE_STOPSCAN);
        context.sendBroadcast(intent);
    }
}
