/*
 * Stops a Bluetooth LE scan for the service ID passed from JavaScript. exec runs a chain of
 * checks: Android version and BLE feature, Bluetooth on, scan support, location service, and
 * location permission. The first check that fails returns its own error code. Only after those
 * checks and the parameter check does it ask TitansBleManager to stop. It then replies with an
 * empty success callback, or with the exception's stack trace if stopping throws.
 */
package com.dianping.titans.js.jshandler.ble;

import android.os.Build;
import android.util.Log;

import com.dianping.titans.ble.BluetoothUtils;
import com.dianping.titans.ble.ScanParam;
import com.dianping.titans.ble.TitansBleManager;
import com.dianping.titans.js.jshandler.BaseJsHandler;
import com.sankuai.meituan.android.knb.bean.KNBJsErrorInfo;
import com.sankuai.titans.EventReporter;

import org.json.JSONObject;

public class StopScanDataJsHandler extends BaseJsHandler {
    @Override
    public void exec() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP ||
                !BluetoothUtils.hasBLESystemFeature(jsHost().getContext())) {
            jsCallbackError(KNBJsErrorInfo.Error_7_Api_Not_Support);
            return;
        }
        if (!BluetoothUtils.isBluetoothServiceEnable()) {
            jsCallbackError(547, "bluetooth not enable");
            return;
        }
        if (!BluetoothUtils.isSupportBleScan()) {
            jsCallbackError(549, "bluetooth scan not support");
            return;
        }
        if (!BluetoothUtils.isLocationServiceEnable(jsHost().getContext())) {
            jsCallbackError(546, "location service not enable");
            return;
        }
        if (!BluetoothUtils.hasLocationPermission(jsHost().getContext())) {
            jsCallbackError(550, "location permission not granted");
            return;
        }
        // Absent arguments are treated as an empty object, so the optString lookup below does not
        // throw.
        final JSONObject jsonObject = jsBean().argsJson != null ? jsBean().argsJson : new JSONObject();
        ScanParam scanParam = new ScanParam(jsonObject.optString("serviceId"), 0);
        if (!scanParam.isInValid()) {
            jsCallbackError(KNBJsErrorInfo.Error_521_Params_Miss_or_Invalid);
            return;
        }
        try {
            TitansBleManager.getInstance().stopScan(scanParam);
        } catch (Exception e) {
            // The exception is reported together with the page URL and also returned to the caller
            // as stack-trace text, and the success callback is skipped.
            EventReporter.getInstance().reportException("StopScanDataJsHandler", jsHost().getUrl(), e);
            jsCallbackErrorMsg(Log.getStackTraceString(e));
            return;
        }
        jsCallback();
    }
}
