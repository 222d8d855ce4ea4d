package com.meituan.passport.pojo.request;

import android.text.TextUtils;

/**
 * Sign-in with an account shared by another app on the device: the share ticket.
 */
public class NewSSOLoginParams extends BaseParams {
    public Param<String> shareParam = new Param<>();

    @Override
    public boolean isValid() {
        return !TextUtils.isEmpty(shareParam.getValue());
    }
}
