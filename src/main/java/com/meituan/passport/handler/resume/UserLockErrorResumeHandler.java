package com.meituan.passport.handler.resume;

import androidx.fragment.app.FragmentActivity;

import com.meituan.passport.utils.LoganManager;

/**
 * Takes the error of a locked account ("user_locked") and tells the user why.
 */
public class UserLockErrorResumeHandler<T> extends TipsErrorResumeHandler<T> {

    public UserLockErrorResumeHandler(FragmentActivity activity, String number, int apiCode, String tag,
                                      String loginType, String loginSource) {
        super(activity, "user_locked");
        LoganManager.logMessage("UserLockErrorResumeHandler", loginType + ", " + loginSource, "api " + apiCode);
    }
}
