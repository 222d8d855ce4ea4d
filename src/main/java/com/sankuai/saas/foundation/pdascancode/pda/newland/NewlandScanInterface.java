package com.sankuai.saas.foundation.pdascancode.pda.newland;

import android.content.Context;
import android.content.Intent;

import com.alibaba.fastjson.JSONObject;
import com.sankuai.saas.common.util.parser.JsonParser;
import com.sankuai.saas.foundation.horn.HornService;
import com.sankuai.saas.framework.BundlePlatform;

public class NewlandScanInterface {

    // 开启/关闭 扫码
    public static final String KEY_BARCODE_ENABLESCANNER_ACTION = "EXTRA_SCAN_POWER";

    /** scan start 开始扫描 */
    public static final String KEY_BARCODE_STARTSCAN_ACTION = "nls.action.SCANNER_TRIG";

    /** 停止扫描 scan Stop */
    public static final String KEY_BARCODE_STOPSCAN_ACTION = "nlscan.action.STOP_SCAN";

    /** KEY SCAN_PREFIX_ENABLE Description: scan Prefix Enable */
    public static final String KEY_SET_SCAN_PREFIX_ENABLE = "SCAN_PREFIX_ENABLE";

    /** KEY SCAN_SUFFIX_ENABLE Description: scan Suffix Enable */
    public static final String KEY_SET_SCAN_SUFFIX_ENABLE = "SCAN_SUFFIX_ENABLE";

    /** KEY OUTPUT_RECOVERABLE Description: Output Recoverable */
    public static final String KEY_SET_OUTPUT_RECOVERABLE = "OUTPUT_RECOVERABLE";

    public static final String KEY_SET_SCAN_ENCODE = "SCAN_ENCODE";

    /** KEY PREFIX Description: Scan Code Prefix */
    public static final String KEY_SET_PREFIX = "SCAN_PREFIX";

    /** KEY SUFFIX Description: Scan Code Suffix */
    public static final String KEY_SET_SUFFIX = "SCAN_SUFFIX";

    /** KEY TRIG_MODE Description: Setting Scan trigger mode */
    public static final String KEY_SET_TRIG_MODE = "EXTRA_TRIG_MODE";

    public static final String KEY_ENABLE_TRIGGER_LEFT = "TRIGGER_MODEL_LEFT";
    public static final String KEY_ENABLE_TRIGGER_RIGHT = "TRIGGER_MODEL_RIGHT";
    public static final String KEY_ENABLE_TRIGGER_MAIN = "TRIGGER_MODEL_MAIN";
    public static final String KEY_ENABLE_TRIGGER_BACK = "TRIGGER_MODEL_BLACK";

    /** KEY EXTRA_SCAN_NOTY_SND Description: Setting Scan sound mode Type:int */
    public static final String KEY_SET_NOTY_SOUND = "EXTRA_SCAN_NOTY_SND";

    /** KEY EXTRA_SCAN_NOTY_VIB Description: Setting Scan vibration mode Type:int */
    public static final String KEY_SET_NOTY_VIB = "EXTRA_SCAN_NOTY_VIB";

    /** KEY EXTRA_SCAN_NOTY_LED Description: Setting Scan light mode */
    public static final String KEY_SET_NOTY_LED = "EXTRA_SCAN_NOTY_LED";

    /** KEY EXTRA_SCAN_AUTOENT Description: Setting whether to use Enter key Type:int */
    public static final String KEY_SET_AUTOENT = "EXTRA_SCAN_AUTOENT";

    /**
     * KEY EXTRA_SCAN_MODE Description: Setting Scan output mode Type:int Value:1=FOCUS(TEXT
     * OUTPUT) 2=EMUKEY 3=BROADCAST(RECEIVE BY APP)
     */
    public static final String KEY_SET_OUTPUT_MODE = "EXTRA_SCAN_MODE";

    public static final String KEY_SET_BARCODE_PARAM = "ACTION_BAR_SCANCFG";

    /** KEY SCAN_TIMEOUT Description: Scan timeout */
    public static final String KEY_SET_TIMEOUT_ACTION = "SCAN_TIMEOUT";

    /** KEY SCAN_INTERVAL Description: Timed scan interval */
    public static final String KEY_SET_SCAN_INTERVAL = "SCAN_INTERVAL";

    /** KEY NON_REPEAT_TIMEOUT Description: non repeat output timeout */
    public static final String KEY_SET_NON_REPEAT_TIMEOUT = "NON_REPEAT_TIMEOUT";

    /** Scan Type */
    public static final String KEY_SCAN_TYPE = "SCAN_TYPE";

    private volatile boolean hasInit = false;
    private Context mContext;

    NewlandScanInterface(Context context) {
        mContext = context;
    }

    public void close() {
        //  关闭扫码
        if (mContext != null) {
            Intent intent = new Intent(KEY_SET_BARCODE_PARAM);
            intent.putExtra(KEY_BARCODE_ENABLESCANNER_ACTION, 0);
            mContext.sendBroadcast(intent);
        }
    }

    public void enablePlaySound(int enable) {
        // 设置扫码声音
        if (mContext != null) {
            Intent intent = new Intent(KEY_SET_BARCODE_PARAM);
            intent.putExtra(KEY_SET_NOTY_SOUND, enable);
            mContext.sendBroadcast(intent);
        }
    }

    public void enablePlayVibrate(int enable) {
        // 设置扫码震动
        if (mContext != null) {
            Intent intent = new Intent(KEY_SET_BARCODE_PARAM);
            intent.putExtra(KEY_SET_NOTY_VIB, enable);
            mContext.sendBroadcast(intent);
        }
    }

    public void initSetting() {
        if (!hasInit) {
            // 开启扫码并设置输出模式，默认广播输出
            JSONObject jsonObject =
                    JsonParser.parseJsonObject(
                            BundlePlatform.getService(HornService.class)
                                    .getString("scan_newland_setting", null));
            if (jsonObject == null) {
                jsonObject = new JSONObject();
            }
            if (mContext != null) {
                Intent intent = new Intent(KEY_SET_BARCODE_PARAM);
                intent.putExtra(KEY_BARCODE_ENABLESCANNER_ACTION, 1);
                intent.putExtra(KEY_SET_AUTOENT, 0);
                intent.putExtra(
                        KEY_SET_OUTPUT_MODE,
                        jsonObject.containsKey("outputMode") ? jsonObject.getIntValue("outputMode") : 3);
                mContext.sendBroadcast(intent);
            }
            hasInit = true;
        }
    }

    public void restoreSetting() {
        if (hasInit) {
            JSONObject jsonObject =
                    JsonParser.parseJsonObject(
                            BundlePlatform.getService(HornService.class)
                                    .getString("scan_newland_default_setting", null));
            if (jsonObject == null) {
                jsonObject = new JSONObject();
            }
            // 恢复输出模式，默认焦点输出
            if (mContext != null) {
                Intent intent = new Intent(KEY_SET_BARCODE_PARAM);
                intent.putExtra(
                        KEY_SET_OUTPUT_MODE,
                        jsonObject.containsKey("outputMode") ? jsonObject.getIntValue("outputMode") : 1);
                mContext.sendBroadcast(intent);
            }
            hasInit = false;
        }
    }

    public void scan_start() {
        // 开始扫码
        if (mContext != null) {
            Intent intent = new Intent(KEY_BARCODE_STARTSCAN_ACTION);
            mContext.sendBroadcast(intent);
        }
    }

    public void scan_stop() {
        // 停止扫码
        if (mContext != null) {
            Intent intent = new Intent(KEY_BARCODE_STOPSCAN_ACTION);
            mContext.sendBroadcast(intent);
        }
    }
}
