package com.meituan.passport.exception.monitor;

import com.meituan.passport.exception.ApiException;
import com.meituan.passport.pojo.User;
import com.meituan.passport.utils.LoganManager;

/**
 * Records how a sign-in request of one API ended: its error, or the user it signed in.
 */
class LoginMonitor implements IMonitor<User> {
    protected final int apiCode;

    LoginMonitor(int apiCode) {
        this.apiCode = apiCode;
    }

    @Override
    public void reportError(Throwable e) {
        if (e instanceof ApiException) {
            ExceptionMonitor.getInstance().reportApiException(apiCode, (ApiException) e);
        } else if (e != null) {
            LoganManager.logMessage("LoginMonitor.reportError", "api " + apiCode, e.toString());
        }
    }

    @Override
    public void reportUser(User user) {
        ExceptionMonitor.getInstance().addExtra("login_api", String.valueOf(apiCode));
    }
}
