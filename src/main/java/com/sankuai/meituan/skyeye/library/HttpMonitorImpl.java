/*
 * Reports Retrofit response-conversion outcomes to SkyeyeCenter's monitor under the data-convert
 * module. Each callback first asks MonitorRuleDelegate whether that module may report, and returns
 * early if not. Success reports carry the current belong value and the request URL. Error reports
 * also add a message, and errors whose cause is the passport ApiException class are not reported.
 */
package com.sankuai.meituan.skyeye.library;

import android.text.TextUtils;

import com.sankuai.meituan.retrofit2.Call;
import com.sankuai.meituan.retrofit2.Request;
import com.sankuai.meituan.retrofit2.exception.ConversionException;
import com.sankuai.meituan.skyeye.library.core.MonitorRuleDelegate;
import com.sankuai.meituan.skyeye.library.core.SkyeyeCenter;

import java.util.HashMap;
import java.util.Map;

class HttpMonitorImpl implements HttpMonitor {

    /**
     * Passed to SkyeyeCenter.getCurrentBelong and set only by the constructors.
     */
    private boolean enabled;

    HttpMonitorImpl() {
        this.enabled = false;
    }

    /*package*/ HttpMonitorImpl(boolean isDataDog) {
        this.enabled = isDataDog;
    }

    @Override
    public void onConvertError(Call call, Request request, Throwable error) {
        if (!MonitorRuleDelegate.getInstance().matchRule(SkyeyeConstants.DATA_CONVERT_MODULE, null, false)) {
            if (SkyeyeCenter.debug)
                System.out.println(String.format("Bussiness-Monitor:Report-Block:[module:%s],[type:%s]", SkyeyeConstants.DATA_CONVERT_MODULE, "null"));
            return;
        }

        // The report is skipped only when the cause's class name is exactly
        // com.meituan.passport.exception.ApiException. The match is by name, so subclasses are
        // still reported, and a null error or an error without a cause is reported too.
        if (error == null || error.getCause() == null || !TextUtils.equals(error.getCause().getClass().getName(), "com.meituan.passport.exception.ApiException")) {
            String belong = SkyeyeCenter.getCurrentBelong(enabled);

            // A null request gives an empty requestUrl rather than a failure.
            String requestUrl = request == null ? "" : request.url();
            String errorMessage;

            // For a ConversionException with a cause, the cause's message is used. Any other error
            // gives its own message, and a null error gives an empty string.
            if (error instanceof ConversionException && error.getCause() != null)
                errorMessage = error.getCause().getMessage();
            else
                errorMessage = error == null ? "" : error.getMessage();

            Map<String, Object> data = new HashMap<>();
            data.put("belong", belong);
            data.put("requestUrl", requestUrl);
            data.put("errorMessage", errorMessage);

            if (SkyeyeCenter.isDebug())
                System.out.println(SkyeyeConstants.TAG + ":Http:" + "onConvertError:" + data.toString());
            SkyeyeCenter.getMonitor().reportError(SkyeyeConstants.SDK_MODULE, SkyeyeConstants.DATA_CONVERT_MODULE, SkyeyeConstants.DATA_CONVERT_OTHER_TYPE, "数据解析监控-其他", data);
        }
    }

    @Override
    public void onConvertSuccess(Call call, Request request) {
        // Same gate as onConvertError: nothing is reported when the data-convert rule does not
        // match.
        if (!MonitorRuleDelegate.getInstance().matchRule(SkyeyeConstants.DATA_CONVERT_MODULE, null, false)) {
            if (SkyeyeCenter.debug)
                System.out.println(String.format("Bussiness-Monitor:Report-Block:[module:%s],[type:%s]", SkyeyeConstants.DATA_CONVERT_MODULE, "null"));
            return;
        }

        // Success data holds only belong and requestUrl, with no message.
        Map<String, Object> data = new HashMap<>();
        data.put("belong", SkyeyeCenter.getCurrentBelong(enabled));
        data.put("requestUrl", request == null ? "" : request.url());

        if (SkyeyeCenter.isDebug())
            System.out.println(SkyeyeConstants.TAG + ":Http:" + "onConvertSuccess:" + data.toString());
        SkyeyeCenter.getMonitor().reportSuccess(SkyeyeConstants.SDK_MODULE, SkyeyeConstants.DATA_CONVERT_MODULE, SkyeyeConstants.DATA_CONVERT_SUCCESS_TYPE, data);
    }
}
