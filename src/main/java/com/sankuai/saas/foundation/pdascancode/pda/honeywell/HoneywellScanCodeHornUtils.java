/*
 * Reads Honeywell scanner settings from the remote config file, each with a built-in default: the
 * barcode-data broadcast action, profile and scanner names, decoder properties, and the device
 * patterns that decide support. isSupportPDAScan checks build fields against those patterns, and
 * getProperties turns a JSON string into a Bundle of primitive values. Every lookup goes through
 * getString, so values are read from HornService on each call. The one exception is the action,
 * which is cached in a static field once it is non-empty.
 */
package com.sankuai.saas.foundation.pdascancode.pda.honeywell;

import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.google.gson.reflect.TypeToken;
import com.sankuai.saas.common.util.collection.CollectionUtils;
import com.sankuai.saas.foundation.horn.HornService;
import com.sankuai.saas.foundation.pdascancode.util.CommonUtils;
import com.sankuai.saas.framework.BundlePlatform;

import java.util.Collections;
import java.util.Map;

public class HoneywellScanCodeHornUtils {
    private static final String CONFIG_FILE = "shuguopai_android_config";
    /**
     * Filled lazily by getBroadcastReceiverAction and never reset, so a config change after the
     * first non-empty read is not picked up.
     */
    private static String ACTION_RECEIVED;
    private static final String KEY_ACTION_RECEIVED = "scan_honeywell_action_data_code_received";
    private static final String KEY_BRAND = "scan_honeywell_brand";
    private static final String KEY_MANUFACTURER = "scan_honeywell_manufacturer";
    private static final String KEY_MODEL = "scan_honeywell_model";
    private static final String KEY_PRODUCT = "scan_honeywell_product";
    private static final String KEY_DEVICE = "scan_honeywell_device";
    private static final String KEY_EXTRA_PROFILE = "scan_honeywell_extra_profile";
    private static final String KEY_EXTRA_SCANNER = "scan_honeywell_extra_scanner";
    private static final String KEY_EXTRA_PROPERTIES = "scan_honeywell_extra_properties";

    private static final String DEFAULT_BRAND = "^(Honeywell)$";
    private static final String DEFAULT_MANUFACTURER = "^(Honeywell)$";
    private static final String DEFAULT_MODEL = "^(CT45)$";
    private static final String DEFAULT_PRODUCT = ".*";
    private static final String DEFAULT_DEVICE = ".*";
    private static final String DEFAULT_ACTION_RECEIVED = "com.honeywell.scanner.epwer.action.BARCODE_DATA";
    private static final String DEFAULT_EXTRA_PROFILE = "DEFAULT";
    private static final String IMAGER_EXTRA_SCANNER = "dcs.scanner.imager";
    private static final String RING_EXTRA_SCANNER = "dcs.scanner.ring";
    /**
     * Default decoder properties, which getProperties turns into Bundle booleans.
     */
    private static final String DEFAULT_EXTRA_PROPERTIES = "{" +
            "\"NTF_GOOD_READ_ENABLED\":true," +
            "\"NTF_BAD_READ_ENABLED\":true," +
            "\"DEC_EAN13_ENABLED\":true," +
            "\"DEC_EAN13_CHECK_DIGIT_TRANSMIT\":true," +
            "\"DEC_EAN8_ENABLED\":true," +
            "\"DEC_CODE39_ENABLED\":true," +
            "\"DEC_CODE39_FULL_ASCII_ENABLED\":true," +
            "\"DEC_CODE93_ENABLED\":true" +
            "}";

    public static String getBroadcastReceiverAction() {
        // An empty cached value, including one from an empty config value, means the config is
        // queried again on the next call.
        if (TextUtils.isEmpty(ACTION_RECEIVED)) {
            ACTION_RECEIVED = getString(KEY_ACTION_RECEIVED, DEFAULT_ACTION_RECEIVED);
        }
        return ACTION_RECEIVED;
    }

    public static Bundle getProperties() {
        final String propertyString = getString(KEY_EXTRA_PROPERTIES, DEFAULT_EXTRA_PROPERTIES);
        Map<String, Object> properties = Collections.emptyMap();
        // A malformed JSON string is swallowed and leaves the empty map, so callers get an empty
        // Bundle rather than an exception.
        try {
            properties = JSON.parseObject(propertyString, new TypeToken<Map<String, Object>>() {
                                     }.getType()
            );
        } catch(Exception e) {
            // ignore error
        }
        Bundle bundle = new Bundle();
        if (CollectionUtils.isEmpty(properties)) {
            return bundle;
        }
        // Only String, Boolean, Integer and Long values are copied, and any other JSON value, such
        // as a fractional number or a nested object, is dropped. For example, the default string
        // yields a Bundle of eight true booleans.
        for (Map.Entry<String, Object> entry : properties.entrySet()) {
            if (entry.getValue() instanceof String) {
                bundle.putString(entry.getKey(), (String)entry.getValue());
            } else if (entry.getValue() instanceof Boolean) {
                bundle.putBoolean(entry.getKey(), (Boolean)entry.getValue());
            } else if (entry.getValue() instanceof Integer) {
                bundle.putInt(entry.getKey(), (Integer)entry.getValue());
            } else if (entry.getValue() instanceof Long) {
                bundle.putLong(entry.getKey(), (Long)entry.getValue());
            }
        }
        return bundle;
    }


    private static String getString(String key, String defaultValue) {
        HornService hornService = BundlePlatform.getService(HornService.class);
        // Uses the lookup scoped to CONFIG_FILE, unlike the two-argument form the eDub service
        // uses.
        return hornService.getString(CONFIG_FILE, key, defaultValue);
    }


    /**
     * Checks run in order and stop at the first mismatch. With the defaults, product and device
     * accept any value, so support depends on brand, manufacturer and model.
     */
    public static boolean isSupportPDAScan() {
        // 设备的品牌、厂商、型号、产品、设备名均需匹配配置的正则
        if (!CommonUtils.match(Build.BRAND, getString(KEY_BRAND, DEFAULT_BRAND))) {
            return false;
        }
        if (!CommonUtils.match(Build.MANUFACTURER, getString(KEY_MANUFACTURER, DEFAULT_MANUFACTURER))) {
            return false;
        }
        if (!CommonUtils.match(Build.MODEL, getString(KEY_MODEL, DEFAULT_MODEL))) {
            return false;
        }
        if (!CommonUtils.match(Build.PRODUCT, getString(KEY_PRODUCT, DEFAULT_PRODUCT))) {
            return false;
        }
        if (!CommonUtils.match(Build.DEVICE, getString(KEY_DEVICE, DEFAULT_DEVICE))) {
            return false;
        }

        // 支持PDA扫码服务
        return true;
    }

    public static String getProfileName() {
        return getString(KEY_EXTRA_PROFILE, DEFAULT_EXTRA_PROFILE);
    }

    public static String getScanner() {
        // Falls back to the imager scanner name when the config has none.
        return getString(KEY_EXTRA_SCANNER, IMAGER_EXTRA_SCANNER);
    }
}
