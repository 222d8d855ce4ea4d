/*
 * Serves the empower.getOnceLocationInfo bridge call by returning a single location fix to the web
 * page. exec checks three things in order: that the host activity is alive, that system location
 * is enabled, and that fine location permission is held or can be requested. Only after these
 * checks does requestLocation read the location reporter service and pass the fix through
 * formatLocation. Each failure path sends a JS error callback and logs a business event through
 * report. The haveRequested flag is instance state shared between exec and the permission
 * callback.
 */
package com.sankuai.saas.extension.knb.jshandler;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

import com.dianping.titans.js.JsHost;
import com.dianping.titans.js.jshandler.BaseJsHandler;
import com.sankuai.meituan.android.knb.bean.KNBJsErrorInfo;
import com.sankuai.meituan.android.knb.util.LocationManagerProvider;
import com.sankuai.saas.biz.location.LocationReporterService;
import com.sankuai.saas.common.util.SaContext;
import com.sankuai.saas.foundation.knb.annotation.JsHandler;
import com.sankuai.saas.foundation.location.model.EMPLocation;
import com.sankuai.saas.foundation.log.CodeLogService;
import com.sankuai.saas.framework.BundlePlatform;
import com.sankuai.titans.protocol.utils.AppUtils;
import com.sankuai.titans.result.TitansPermissionUtil;

import javax.annotation.Nonnull;

import org.json.JSONObject;

@SuppressWarnings("deprecation")
@JsHandler(name = "empower.getOnceLocationInfo",signature = "WHlzRQRTK0Z321FVnfmWBaqZAlPuAeS3mwDBwxE0XC3yqVeguqn64iKEYGSXxPchHwqsf8tH4ULpD0K558H0+w==")
public class GetOnceLocationInfoJsHandler extends BaseJsHandler {

    /**
     * Permission type passed to the permission request; SCENE_TOKEN_LOCATION is passed both to the
     * location-service check and to the permission request.
     */
    private static final String TYPE_LOCATION_ONCE = "Locate.once";
    private static final String SCENE_TOKEN_LOCATION = "dj-07bd0c7a1d693336";

    /**
     * Set after the user denies the permission prompt. The next exec then fails at once without
     * prompting and clears the flag, so while the permission stays denied, prompts and immediate
     * failures alternate.
     */
    private boolean haveRequested = false;

    private static final int ERROR_INVOKE = 1521;
    private static final int SERVICE_OFF = 547;
    private final static String SCENE = "knb";
    private final static String MODULE = "once_locating";
    private final static String RESULT_SUCCESS = "success";
    private final static String RESULT_FAIL = "fail";


    @Override
    public void exec() {

        JsHost host = jsHost();
        Activity activity = host.getActivity();
        Context context = host.getContext();
        if (!AppUtils.isActivityAlive(activity)) {
            jsCallbackError(KNBJsErrorInfo.Error_8_System_Api.getErrorCode(), "context is invalid!");
            report("check_context", RESULT_FAIL);
            return;
        }

        if (!LocationManagerProvider.isLocationServiceEnable(context, SCENE_TOKEN_LOCATION, true)) {
            jsCallbackError(SERVICE_OFF, "用户未开启系统定位");
            report("service_off", RESULT_FAIL);
            return;
        }

        // When the permission is already granted, exec skips the prompt and leaves haveRequested
        // untouched.
        if (ContextCompat.checkSelfPermission(context, "android.permission.ACCESS_FINE_LOCATION") == PackageManager.PERMISSION_GRANTED) {
            requestLocation();
            return;
        }

        // Example: a denial sets haveRequested to true. The second call then takes the else branch
        // with ERROR_INVOKE and resets the flag to false, and the third call prompts again.
        if (!haveRequested) {
            TitansPermissionUtil.checkAndRequestPermission(activity, TYPE_LOCATION_ONCE, SCENE_TOKEN_LOCATION, false, (granted, errorCode) -> {
                if (granted) {
                    requestLocation();
                } else {
                    haveRequested = true;
                    jsCallbackError(errorCode, "获取定位权限失败");
                    report("user_denied",RESULT_FAIL);
                }
            });
        } else {
            jsCallbackError(ERROR_INVOKE, "获取定位权限失败");
            report("filter_invoke",RESULT_FAIL);
            haveRequested = false;
        }

    }

    /**
     * Subscribes to the location reporter's stream. A result with no location sends Error_543
     * instead of data, and the success event is logged only when a location is sent.
     */
    private void requestLocation() {

        LocationReporterService locationReporter = BundlePlatform.getService(LocationReporterService.class);
        locationReporter.observeLocation()
                .onErrorReturn(throwable -> {
                    return null;
                }).subscribe(result -> {
                    if (result != null && result.getLocation() != null) {
                        jsCallback(formatLocation(result));
                        report("callback_location",RESULT_SUCCESS);
                    } else {
                        jsCallbackError(KNBJsErrorInfo.Error_543_No_Permission.getErrorCode(),
                                "location is null");
                    }
                });
    }


    /**
     * Every numeric field is converted to a String, so the page receives values such as latitude
     * as text rather than as JSON numbers; provider is stored as returned.
     */
    private JSONObject formatLocation(@Nonnull EMPLocation nowLocation) {
        JSONObject json = new JSONObject();

        try {
            json.put("latitude", String.valueOf(nowLocation.getLatitude()));
            json.put("longitude", String.valueOf(nowLocation.getLongitude()));
            json.put("provider", nowLocation.getProvider());
            json.put("time", String.valueOf(nowLocation.getTime()));
            json.put("accuracy", String.valueOf(nowLocation.getAccuracy()));
            json.put("speed", String.valueOf(nowLocation.getSpeed()));
            json.put("bearing", String.valueOf(nowLocation.getBearing()));
        } catch (Exception e) {
            jsCallbackError(KNBJsErrorInfo.Error_8_System_Api.getErrorCode(), "定位数据Json化失败");
            report("failed_serialize", RESULT_FAIL);
        }
        return json;
    }

    /**
     * Each event is logged with value 1 under scene knb and module once_locating, with the trace
     * id from SaContext and the outcome in the result extra.
     */
    private void report(String eventName,String result){
        BundlePlatform.getService(CodeLogService.class).obtainBusinessLog()
                .setScene(SCENE)
                .setModule(MODULE)
                .setEvent(eventName)
                .setValue("1")
                .setTraceId(SaContext.getUuidAndReportIfEmpty())
                .addExtra("result",result)
                .report();
    }
}
