/*
 * Handles the setStatusBarStyle call on the UI thread: it turns the requested style into a light
 * flag, asks StatusBarUtils to apply it to the calling activity, and reports success or one of
 * three MSI error codes through the context.
 */
package com.meituan.msi.api.systemui.statusbar;

import android.text.TextUtils;
import android.util.Pair;

import com.meituan.msi.annotations.MsiApiMethod;
import com.meituan.msi.api.IMsiApi;
import com.meituan.msi.api.MSIError;
import com.meituan.msi.bean.MsiContext;
import com.meituan.msi.util.StatusBarUtils;

public class StatusBarApi implements IMsiApi {
    private static final int invalidParamCode = 29999;
    private static final int styleFailureCode = 20010;
    private static final int exceptionCode = 20011;

    @MsiApiMethod(name = "setStatusBarStyle", onUiThread = true, request = StatusBarStyleParam.class)
    public void setStatusBarStyle(final StatusBarStyleParam param, final MsiContext apiCallback) {

        // A null param is reported with status 400 and the invalid-parameter code, and the method
        // returns before the activity is touched.
        if (null == param) {
            apiCallback.onError(400, "StatusBarStyleParam is invalid", MSIError.fromCode(invalidParamCode));
            return;
        }
        try {
            // Only "black" yields true; "white" or any other value yields false.
            boolean isLight = TextUtils.equals(param.style, StatusBarStyleParam.STYLE_BLACK);
            Pair<Boolean, String> pair = StatusBarUtils.setStatusBarStyleLight(apiCallback.getActivity(), isLight);

            if (pair.first) {
                apiCallback.onSuccess(null);
            } else {
                apiCallback.onError("StatusBarUtils.setStatusBarStyleLight() exception : " + pair.second, MSIError.fromCode(styleFailureCode));
            }
        } catch (Exception e) {
            apiCallback.onError(e.getMessage(), MSIError.fromCode(exceptionCode));
        }
    }
}
