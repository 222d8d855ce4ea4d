/*
 * Serves empower.openSystemSetting by launching the system settings screen whose action string the
 * page sends as type. exec runs the type through four filters in order: the android.settings.
 * prefix, a blocklist, minimum API levels for two actions, and whether any activity resolves the
 * intent. A type is started only if it passes all four. Each outcome sends one JS callback and
 * logs one business event through report.
 */
package com.sankuai.saas.extension.knb.jshandler;

import android.content.Intent;
import android.provider.Settings;

import com.dianping.titans.js.jshandler.BaseJsHandler;
import com.sankuai.meituan.android.knb.bean.KNBJsErrorInfo;
import com.sankuai.saas.common.util.SaContext;
import com.sankuai.saas.foundation.knb.annotation.JsHandler;
import com.sankuai.saas.foundation.log.CodeLogService;
import com.sankuai.saas.framework.BundlePlatform;
import com.sankuai.titans.protocol.utils.AppUtils;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * [funcId]empower.openSystemSetting
 *
 * [desc]打开系统设置
 *
 * [in]type 系统设置类型
 *
 */
@JsHandler(name = "empower.openSystemSetting",signature = "oVsa4xv8Y42/Mr1w523y3+EnKMFOtiGktl2imD/+r5Md+7pxdeq5J1Los7lxGbvWowTqUfTBmYBEVSEvncR/5A==")
public class OpenSystemSettingJsHandler extends BaseJsHandler {

    private final static String SCENE = "knb";
    private final static String MODULE = "open_system_setting";
    private final static String RESULT_SUCCESS = "success";
    private final static String RESULT_FAIL = "fail";

    /**
     * Actions refused even though they carry the android.settings. prefix; they are checked after
     * the prefix test.
     */
    private final static Set<String> BLOCKED_SETTINGS = new HashSet<>(Arrays.asList(
            Settings.ACTION_ACCESSIBILITY_SETTINGS,
            Settings.ACTION_APPLICATION_DEVELOPMENT_SETTINGS,
            Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES));


    @Override
    public void exec() {
        try {
            // A missing type becomes an empty string, which fails the prefix check below rather
            // than throwing.
            String type = jsBean().argsJson.optString("type","");
            int sdkVersion = AppUtils.getSDKVersion();
            if (!type.startsWith("android.settings.")) {
                jsCallbackError(KNBJsErrorInfo.Error_5_Container_Type_Not_Support.getErrorCode(), "不支持的系统设置类型");
                report("filter_whitelist",RESULT_FAIL,type,"");
                return;
            }
            if (BLOCKED_SETTINGS.contains(type)) {
                jsCallbackError(KNBJsErrorInfo.Error_5_Container_Type_Not_Support.getErrorCode(), "不支持的系统设置类型");
                report("filter_blacklist",RESULT_FAIL,type,"");
                return;
            }
            // && binds tighter than ||, so each action is tied to its own API level: the data
            // usage action needs 28 and the battery optimization action needs 23. For example,
            // android.settings.DATA_USAGE_SETTINGS on API 27 is rejected here, and the SDK version
            // is logged as the error.
            if (Settings.ACTION_DATA_USAGE_SETTINGS.equals(type) && sdkVersion<28 ||
                Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS.equals(type)&&sdkVersion<23){
                jsCallbackError(KNBJsErrorInfo.Error_5_Container_Type_Not_Support.getErrorCode(), "API版本过低");
                report("filter_api",RESULT_FAIL,type,String.valueOf(sdkVersion));
                return;
            }
            Intent intent = new Intent(type);
            // Checking resolution first turns an action that no activity handles into an
            // "unavailable action" error instead of an exception from startActivity.
            if (intent.resolveActivity(jsHost().getContext().getPackageManager()) == null) {
                jsCallbackError(KNBJsErrorInfo.Error_7_Api_Not_Support.getErrorCode(), "unavailable action");
                report("filter_action",RESULT_FAIL,type,"");
                return;
            }
            // The host context is not guaranteed to be an Activity, and starting an activity from
            // a non-Activity context requires FLAG_ACTIVITY_NEW_TASK.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            jsHost().getContext().startActivity(intent);
            jsCallback();
            report("success_start",RESULT_SUCCESS,type,"");
        } catch (Exception e) {
            jsCallbackError(KNBJsErrorInfo.Error_8_System_Api.getErrorCode(), "action 跳转失败");
            // The action is logged as the literal Unknown here, with the exception text placed in
            // the error field.
            report("failed_start",RESULT_FAIL,"Unknown",e.toString());
        }
    }

    private void report(String eventName,String result,String type,String extra){
        BundlePlatform.getService(CodeLogService.class).obtainBusinessLog()
                .setScene(SCENE)
                .setModule(MODULE)
                .setEvent(eventName)
                .setValue("1")
                .setTraceId(SaContext.getUuidAndReportIfEmpty())
                .addExtra("result",result)
                .addExtra("action",type)
                .setError(extra)
                .report();
    }
}
