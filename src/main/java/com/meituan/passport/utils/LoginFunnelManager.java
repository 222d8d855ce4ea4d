package com.meituan.passport.utils;

import android.content.Context;

/**
 * Records the steps of a sign-in that runs through a verification, in the app's log.
 */
public final class LoginFunnelManager {

    private static final LoginFunnelManager INSTANCE = new LoginFunnelManager();

    public static LoginFunnelManager getInstance() {
        return INSTANCE;
    }

    /** A verification was asked for by the error with this code. */
    public void reportYodaStart(Context context, int code, String loginType, String loginSource) {
        LoganManager.logMessage("LoginFunnel.yodaStart", loginType + ", " + loginSource, String.valueOf(code));
    }

    /** A verification ended: 1 passed, else the error code (-999 when there is none). */
    public void reportYodaResult(Context context, String loginType, String loginSource, int code) {
        LoganManager.logMessage("LoginFunnel.yodaResult", loginType + ", " + loginSource, String.valueOf(code));
    }

    /** An account sign-in went on to a verification. */
    public void reportAccountYoda(Context context, String loginType, String loginSource, int code) {
        LoganManager.logMessage("LoginFunnel.accountYoda", loginType + ", " + loginSource, String.valueOf(code));
    }
}
