/*
 * Adapts a code request's YodaResult to an SmsRequestCode callback: it copies the request code
 * and, where the page data holds a non-null action, reads it as an int, then hands the result on.
 * The activity, when given, is held weakly and only decides whether the call goes through.
 */
package com.meituan.passport.successcallback;

import androidx.fragment.app.FragmentActivity;

import com.google.gson.JsonObject;
import com.meituan.passport.converter.SuccessCallBacks;
import com.meituan.passport.pojo.YodaResult;
import com.meituan.passport.pojo.response.SmsRequestCode;

import java.lang.ref.WeakReference;

/**
 * Turns a code request's answer (a request code and its page data) into the SmsRequestCode that
 * the code is then sent under: the request code, and the page data's action (0 where none).
 */
public class PageDataPraseCallback implements SuccessCallBacks<YodaResult> {

    private final WeakReference<FragmentActivity> activityRef;
    private final SuccessCallBacks<SmsRequestCode> callBacks;

    public PageDataPraseCallback(SuccessCallBacks<SmsRequestCode> callBacks) {
        // Built this way there is no activity, so the liveness check below is skipped.
        this.activityRef = null;
        this.callBacks = callBacks;
    }

    public PageDataPraseCallback(FragmentActivity activity, SuccessCallBacks<SmsRequestCode> callBacks) {
        this.activityRef = new WeakReference<>(activity);
        this.callBacks = callBacks;
    }

    @Override
    public void onSuccess(YodaResult result) {
        // With no callback or no result, nothing is passed on.
        if (callBacks == null || result == null) {
            return;
        }
        if (activityRef != null) {
            FragmentActivity activity = activityRef.get();
            if (activity == null || activity.isFinishing()) {
                return;
            }
        }
        SmsRequestCode requestCode = new SmsRequestCode();
        requestCode.value = result.requestCode;
        JsonObject data = result.data;
        // A missing or JSON-null action leaves the default 0; page data {"action":3} gives action
        // 3.
        if (data != null && data.has("action") && !data.get("action").isJsonNull()) {
            requestCode.action = data.get("action").getAsInt();
        }
        callBacks.onSuccess(requestCode);
    }
}
