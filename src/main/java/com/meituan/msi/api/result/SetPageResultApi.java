/*
 * Sets the current Activity's result from the page's request. The code is mapped and then stored
 * both as the Activity result code and as a resultCode extra beside resultData, after which
 * success is reported. Without an Activity, nothing is set.
 */
package com.meituan.msi.api.result;

import android.app.Activity;
import android.content.Intent;

import com.meituan.msi.annotations.MsiApiMethod;
import com.meituan.msi.api.IMsiApi;
import com.meituan.msi.bean.ApiException;
import com.meituan.msi.bean.MsiContext;

public class SetPageResultApi implements IMsiApi {
    @MsiApiMethod(name = "setPageResult", onUiThread = true, request = SetPageResultParam.class)
    public void setPageResult(SetPageResultParam param, MsiContext context) throws ApiException {
        Activity activity = context.getActivity();
        if (activity == null) {
            context.onActivityNotFound("");
            return;
        }
        int resultCode;

        Intent intent = new Intent();
        // Both named constants equal Android's own values, so the mapping keeps the number. Any
        // other code, for example 5, is passed through unchanged.
        switch (param.resultCode) {
            case SetPageResultParam.RESULT_CANCEL:
                resultCode = Activity.RESULT_CANCELED;
                break;
            case SetPageResultParam.RESULT_OK:
                resultCode = Activity.RESULT_OK;
                break;
            default:
                // 其他取值原样透传
                resultCode = param.resultCode;
        }
        intent.putExtra("resultCode", resultCode);
        intent.putExtra("resultData", param.resultData);
        activity.setResult(resultCode, intent);
        context.onSuccess("");
    }
}
