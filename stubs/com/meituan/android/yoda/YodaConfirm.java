// Stand-in for the verification (captcha) SDK's entry, a sign-in service: no verification pages exist
// here, so it never offers to intercept and a confirm request is answered as not handled; a started
// verification ends as cancelled, since it can't be shown.
package com.meituan.android.yoda;

import android.content.Context;

public final class YodaConfirm {
    private final YodaResponseListener listener;

    private YodaConfirm() {
        this(null);
    }

    private YodaConfirm(YodaResponseListener listener) {
        this.listener = listener;
    }

    public static YodaConfirm getInstance(Context context, YodaResponseListener listener) {
        return new YodaConfirm(listener);
    }

    public YodaConfirm registerBusinessUIConfig(YodaUIConfig config) {
        return this;
    }

    /**
     * No verification page can be shown, so the request is reported back as cancelled.
     */
    public void startConfirm(String requestCode) {
        if (listener != null) {
            listener.onCancel(requestCode);
        }
    }

    public static String getVersion() {
        return "0";
    }

    public static boolean isInterceptReady() {
        return false;
    }

    /**
     * False: the verification could not be started.
     */
    public static boolean interceptConfirm(Context context, String requestCode, YodaResponseListener listener) {
        return false;
    }
}
