package com.meituan.passport.handler.resume;

import androidx.fragment.app.FragmentActivity;

import com.meituan.passport.converter.SuccessCallBacks;

/**
 * Takes the error that asks to confirm the user's identity ("identify_verify") and tells the user.
 */
public class IdentifyVerifyErrorResumeHandler<T> extends TipsErrorResumeHandler<T> {

    public IdentifyVerifyErrorResumeHandler(FragmentActivity activity, String loginSource) {
        super(activity, "identify_verify");
    }

    public IdentifyVerifyErrorResumeHandler(FragmentActivity activity, String number, String countryCode,
                                            String loginType, SuccessCallBacks successCallBacks, String loginSource) {
        super(activity, "identify_verify");
    }
}
