// Stand-in for the verification (captcha) SDK's entry, a sign-in service: no verification pages exist
// here, so it never offers to intercept and a confirm request is answered as not handled.
package com.meituan.android.yoda;

import android.content.Context;

public final class YodaConfirm {
    private YodaConfirm() {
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
