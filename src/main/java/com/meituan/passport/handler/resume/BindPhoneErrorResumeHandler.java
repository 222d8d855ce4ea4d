package com.meituan.passport.handler.resume;

import androidx.fragment.app.FragmentActivity;

/**
 * Takes the error of an account that must bind a phone first ("bind_phone") and tells the user.
 */
public class BindPhoneErrorResumeHandler<T> extends TipsErrorResumeHandler<T> {

    public BindPhoneErrorResumeHandler(FragmentActivity activity, String loginType) {
        super(activity, "bind_phone");
    }
}
