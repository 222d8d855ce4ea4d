/*
 * Wraps the Urovo ScanManager so the scanner can be opened, configured, started, stopped and
 * closed, with every call on scanManager caught and logged rather than thrown. The constructor
 * lets the Horn key scan_urovo_send_action replace the static broadcast action. That action is
 * shared by all instances. initSetting pushes the Horn scan_urovo_setting, symbology map and ext
 * map onto the device once, guarded by hasInit. restoreSetting runs only after that, pushes the
 * default-setting counterparts and clears hasInit so initSetting can apply again. Ext-map values
 * reach the device through ExtJsonParser, which turns JSON objects into parallel id and value
 * arrays.
 */
package com.sankuai.saas.foundation.pdascancode.pda.urovo;

import android.device.ScanManager;
import android.device.scanner.configuration.Symbology;
import android.util.Pair;

import androidx.annotation.NonNull;

import com.alibaba.fastjson.JSONObject;
import com.sankuai.saas.common.util.log.SaLogger;
import com.sankuai.saas.common.util.parser.JsonParser;
import com.sankuai.saas.foundation.horn.HornService;
import com.sankuai.saas.foundation.pdascancode.util.ExtJsonParser;
import com.sankuai.saas.framework.BundlePlatform;
import com.sankuai.saas.framework.utils.NumberUtils;

import java.util.List;

class UrovoScanInterface {

    private static final String TAG = "Urovo";
    private final ScanManager scanManager;
    /**
     * Set true only at the end of initSetting and back to false at the end of restoreSetting;
     * volatile so a flag written on one thread is seen on another.
     */
    private volatile boolean hasInit;

    /**
     * Static and non-final: each construction overwrites it with the Horn value, falling back to
     * its current value, so the most recently constructed instance decides the action for all of
     * them.
     */
    static String ACTION_BARCODE_RESULT = "android.intent.ACTION_DECODE_DATA";

    UrovoScanInterface() {
        this.hasInit = false;
        this.scanManager = new ScanManager();
        HornService hornService = BundlePlatform.getService(HornService.class);

        String tmpAction = hornService.getString("scan_urovo_send_action", ACTION_BARCODE_RESULT);
        ACTION_BARCODE_RESULT = tmpAction;
    }

    private void enableAllSymbologies(boolean enable) {
        try {
            scanManager.enableAllSymbologies(enable);
        } catch (Exception e) {
            SaLogger.debugWithThrowable(TAG, "enable all symbologies fail", e);
        }
    }

    /**
     * Catches Throwable rather than Exception, so Errors raised by setBeep or setUnBeep are logged
     * too instead of propagating; enableVibrate does the same.
     */
    private void enableBeep(boolean enable) {
        try {
            if (enable) {
                scanManager.setBeep();
            } else {
                scanManager.setUnBeep();
            }
        } catch (Throwable t) {
            SaLogger.debugWithThrowable(TAG, "set beep fail", t);
        }
    }

    /**
     * Any exception from the Symbology.fromInt lookup or from enableSymbology is logged with the
     * id and flag. The caller's loop then goes on to set the remaining symbologies.
     */
    private void enableSymbology(int symbologyInt, boolean enable) {
        try {
            Symbology symbology = Symbology.fromInt(symbologyInt);
            scanManager.enableSymbology(symbology, enable);
        } catch (Exception e) {
            SaLogger.debugWithThrowable(TAG, "enable symbology fail, symbologyInt = "
                    + symbologyInt + ", enable = " + enable, e);
        }
    }

    private void enableVibrate(boolean enable) {
        try {
            if (enable) {
                scanManager.setVibrate();
            } else {
                scanManager.setUnVibrate();
            }
        } catch (Throwable t) {
            SaLogger.debugWithThrowable(TAG, "set vibrate fail", t);
        }
    }

    /**
     * Returns def unless the device answers with exactly one non-null string for the single
     * requested key; a throwing read also gives def.
     */
    private String getParameterString(int key, String def) {
        try {
            String[] results = scanManager.getParameterString(new int[]{key});
            if (results != null && results.length == 1 && results[0] != null) {
                return results[0];
            }
        } catch (Exception e) {
            SaLogger.debugWithThrowable(TAG, "get string parameter fail", e);
        }
        return def;
    }

    // 200000: 广播Action参数，200002: 广播结果key参数
    private void setActionAndResultKey(@NonNull String action, @NonNull String resultKey) {
        setParameterString(
                new int[]{200000, 200002},
                new String[]{action, resultKey});
    }

    private void setOutputMode(int outputValue) {
        try {
            scanManager.switchOutputMode(outputValue);
        } catch (Exception e) {
            SaLogger.debugWithThrowable(TAG, "set output mode fail", e);
        }
    }

    /**
     * Null, empty or length-mismatched arrays are ignored without logging. This is what lets the
     * setting methods pass zero-length arrays for absent ext-map sections; the other three setters
     * use the same guard.
     */
    private void setParameterInts(int[] keys, int[] values) {
        if (keys == null || values == null || keys.length <= 0 || keys.length != values.length) {
            return;
        }

        try {
            scanManager.setParameterInts(keys, values);
        } catch (Exception e) {
            SaLogger.debugWithThrowable(TAG, "set int parameter fail", e);
        }
    }

    private void setParameterString(int[] keys, String[] values) {
        if (keys == null || values == null || keys.length <= 0 || keys.length != values.length) {
            return;
        }

        try {
            scanManager.setParameterString(keys, values);
        } catch (Exception e) {
            SaLogger.debugWithThrowable(TAG, "set string parameter fail", e);
        }
    }

    private void setPropertyInts(int[] keys, int[] values) {
        if (keys == null || values == null || keys.length <= 0 || keys.length != values.length) {
            return;
        }

        try {
            scanManager.setPropertyInts(keys, values);
        } catch (Exception e) {
            SaLogger.debugWithThrowable(TAG, "set ints property fail", e);
        }
    }

    private void setPropertyString(int[] keys, String[] values) {
        if (keys == null || values == null || keys.length <= 0 || keys.length != values.length) {
            return;
        }

        // Unlike the int setters, values are sent one key at a time, so an exception on one key is
        // logged and the loop carries on with the next.
        for (int i = 0; i < keys.length; ++i) {
            try {
                scanManager.setPropertyString(keys[i], values[i]);
            } catch (Exception e) {
                SaLogger.debugWithThrowable(TAG, "set string property fail", e);
            }
        }
    }

    void close() {
        try {
            scanManager.closeScanner();
        } catch (Exception e) {
            SaLogger.debugWithThrowable(TAG, "close scanner fail", e);
        }
    }

    /**
     * Runs at most once until restoreSetting clears hasInit.
     */
    void initSetting() {
        if (hasInit) {
            return;
        }

        HornService hornService = BundlePlatform.getService(HornService.class);
        String hornPdaHttpWorkMode = hornService.getString("scan_urovo_setting", null);
        JSONObject scanSetting = JsonParser.parseJsonObject(hornPdaHttpWorkMode);
        // A missing or unparsable setting becomes an empty object. Beep and vibrate are then on
        // unless the setting holds false for them, e.g. {"vibrate":false} keeps beep on and turns
        // vibrate off. Output mode is forced to 0, and the broadcast uses ACTION_BARCODE_RESULT
        // with result key barcode_string.
        if (scanSetting == null) {
            scanSetting = new JSONObject();
        }

        //enable beep
        enableBeep(!scanSetting.containsKey("beep") || scanSetting.getBooleanValue("beep"));
        //enable vibrate
        enableVibrate(
                !scanSetting.containsKey("vibrate") || scanSetting.getBooleanValue("vibrate"));
        //set output mode
        setOutputMode(0);
        //设置广播Action与广播key
        setActionAndResultKey(ACTION_BARCODE_RESULT, "barcode_string");
        //启用所有条码
        if (scanSetting.containsKey("enableAllSymbologies")
                && scanSetting.getBooleanValue("enableAllSymbologies")) {
            // Only a true flag acts here; a false or absent enableAllSymbologies makes no bulk
            // change to the device's symbologies.
            enableAllSymbologies(true);
        }

        //单独设置条码类型
        String hornScanSymbologyMap = hornService.getString("scan_urovo_symbology_map", null);
        // Keys are symbology ids as strings and values are booleans. Keys for which parseIntOr
        // yields 0, such as "0" itself, are skipped. E.g. {"3":true,"0":false} only enables
        // symbology 3.
        JSONObject symbologyEnableMap = JsonParser.parseJsonObject(hornScanSymbologyMap);
        if (symbologyEnableMap != null && symbologyEnableMap.size() > 0) {
            for (String symbologyInt : symbologyEnableMap.keySet()) {
                int key = NumberUtils.parseIntOr(symbologyInt, 0);
                if (key != 0) {
                    boolean enable = symbologyEnableMap.getBooleanValue(symbologyInt);
                    enableSymbology(key, enable);
                }
            }
        }

        String hornScanExtList = hornService.getString("scan_urovo_ext_map", null);
        JSONObject hornScanExtJsonMap = JsonParser.parseJsonObject(hornScanExtList);
        // The ext map holds four optional sections, intProperty, stringProperty, intParameter and
        // stringParameter, each mapping numeric ids to values. A missing section yields empty
        // arrays that the setters ignore, so each section applies on its own.
        if (hornScanExtJsonMap != null && hornScanExtJsonMap.size() > 0) {
            Pair<List<Integer>, List<Integer>> intPropertiesIdValue = ExtJsonParser.splitIntList(
                    hornScanExtJsonMap.getJSONObject("intProperty"));
            setPropertyInts(ExtJsonParser.convertAtomicIntArray(intPropertiesIdValue.first),
                    ExtJsonParser.convertAtomicIntArray(intPropertiesIdValue.second));

            Pair<List<Integer>, List<String>> strPropertiesIdValue = ExtJsonParser.splitStrList(
                    hornScanExtJsonMap.getJSONObject("stringProperty"));
            setPropertyString(ExtJsonParser.convertAtomicIntArray(strPropertiesIdValue.first),
                    ExtJsonParser.convertStrArray(strPropertiesIdValue.second));

            Pair<List<Integer>, List<Integer>> intParametersIdValue = ExtJsonParser.splitIntList(
                    hornScanExtJsonMap.getJSONObject("intParameter"));
            setParameterInts(ExtJsonParser.convertAtomicIntArray(intParametersIdValue.first),
                    ExtJsonParser.convertAtomicIntArray(intParametersIdValue.second));

            Pair<List<Integer>, List<String>> strParametersIdValue = ExtJsonParser.splitStrList(
                    hornScanExtJsonMap.getJSONObject("stringParameter"));
            setParameterString(ExtJsonParser.convertAtomicIntArray(strParametersIdValue.first),
                    ExtJsonParser.convertStrArray(strParametersIdValue.second));
        }

        // Set only after all steps ran. Failures inside the steps are logged, not thrown, so a
        // partly applied configuration still counts as initialized.
        hasInit = true;
    }

    void open() {
        try {
            scanManager.openScanner();
        } catch (Exception e) {
            SaLogger.debugWithThrowable(TAG, "open scanner fail", e);
        }
    }

    /**
     * Does nothing unless initSetting has completed, and reads the separate default-setting Horn
     * keys.
     */
    void restoreSetting() {
        if (!hasInit) {
            return;
        }

        HornService hornService = BundlePlatform.getService(HornService.class);
        String hornPdaHttpWorkMode = hornService.getString("scan_urovo_default_setting", null);
        JSONObject scanSetting = JsonParser.parseJsonObject(hornPdaHttpWorkMode);
        // Unlike initSetting, beep and vibrate change only when their keys are present, and output
        // mode falls back to 1 when outputMode is absent. The broadcast action goes back to the
        // literal android.intent.ACTION_DECODE_DATA, not ACTION_BARCODE_RESULT, so a
        // Horn-overridden action is undone.
        if (scanSetting == null) {
            scanSetting = new JSONObject();
        }
        //enable beep
        if (scanSetting.containsKey("beep")) {
            enableBeep(scanSetting.getBooleanValue("beep"));
        }
        //enable vibrate
        if (scanSetting.containsKey("vibrate")) {
            enableVibrate(scanSetting.getBooleanValue("vibrate"));
        }
        //set output mode
        setOutputMode(
                scanSetting.containsKey("outputMode") ? scanSetting.getIntValue("outputMode") : 1);
        //设置广播Action与广播key
        setActionAndResultKey(
                "android.intent.ACTION_DECODE_DATA", "barcode_string");
        //禁用所有条码
        if (scanSetting.containsKey("disableAllSymbologies")
                && scanSetting.getBooleanValue("disableAllSymbologies")) {
            // Only a true disableAllSymbologies turns every symbology off; otherwise no bulk
            // change is made.
            enableAllSymbologies(false);
        }

        //单独设置条码类型
        String hornScanSymbologyMap = hornService.getString("scan_urovo_default_symbology_map", null);
        // Parsed and filtered exactly as in initSetting, with ids that parse to 0 skipped.
        JSONObject symbologyEnableMap = JsonParser.parseJsonObject(hornScanSymbologyMap);
        if (symbologyEnableMap != null && symbologyEnableMap.size() > 0) {
            for (String symbologyInt : symbologyEnableMap.keySet()) {
                int key = NumberUtils.parseIntOr(symbologyInt, 0);
                if (key != 0) {
                    boolean enable = symbologyEnableMap.getBooleanValue(symbologyInt);
                    enableSymbology(key, enable);
                }
            }
        }

        String hornScanExtList = hornService.getString("scan_urovo_default_ext_map", null);
        JSONObject hornScanExtJsonMap = JsonParser.parseJsonObject(hornScanExtList);
        if (hornScanExtJsonMap != null && hornScanExtJsonMap.size() > 0) {
            Pair<List<Integer>, List<Integer>> intPropertiesIdValue = ExtJsonParser.splitIntList(
                    hornScanExtJsonMap.getJSONObject("intProperty"));
            setPropertyInts(ExtJsonParser.convertAtomicIntArray(intPropertiesIdValue.first),
                    ExtJsonParser.convertAtomicIntArray(intPropertiesIdValue.second));

            Pair<List<Integer>, List<String>> strPropertiesIdValue = ExtJsonParser.splitStrList(
                    hornScanExtJsonMap.getJSONObject("stringProperty"));
            setPropertyString(ExtJsonParser.convertAtomicIntArray(strPropertiesIdValue.first),
                    ExtJsonParser.convertStrArray(strPropertiesIdValue.second));

            Pair<List<Integer>, List<Integer>> intParametersIdValue = ExtJsonParser.splitIntList(
                    hornScanExtJsonMap.getJSONObject("intParameter"));
            setParameterInts(ExtJsonParser.convertAtomicIntArray(intParametersIdValue.first),
                    ExtJsonParser.convertAtomicIntArray(intParametersIdValue.second));

            Pair<List<Integer>, List<String>> strParametersIdValue = ExtJsonParser.splitStrList(
                    hornScanExtJsonMap.getJSONObject("stringParameter"));
            setParameterString(ExtJsonParser.convertAtomicIntArray(strParametersIdValue.first),
                    ExtJsonParser.convertStrArray(strParametersIdValue.second));
        }

        // Clearing the flag lets a later initSetting call apply the configuration again.
        hasInit = false;
    }

    /**
     * Failures are only logged, so the caller gets no signal that decoding did not start.
     */
    void startScan() {
        try {
            scanManager.startDecode();
        } catch (Exception e) {
            SaLogger.debugWithThrowable(TAG, "start scan fail", e);
        }
    }

    void stopScan() {
        try {
            scanManager.stopDecode();
        } catch (Exception e) {
            SaLogger.debugWithThrowable(TAG, "stop scan fail", e);
        }
    }
}
