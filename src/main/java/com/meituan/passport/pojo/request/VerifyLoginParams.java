package com.meituan.passport.pojo.request;

import android.text.TextUtils;

/**
 * Sign-in after a passed verification: its request code, response code and type.
 */
public class VerifyLoginParams extends BaseParams {
    public Param<String> requestCode = new Param<>();
    public Param<String> responseCode = new Param<>();
    public Param<String> verifyType = new Param<>();

    @Override
    public boolean isValid() {
        return !TextUtils.isEmpty(requestCode.getValue()) && !TextUtils.isEmpty(responseCode.getValue());
    }
}
