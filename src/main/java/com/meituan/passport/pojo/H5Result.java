package com.meituan.passport.pojo;

import androidx.annotation.Keep;

/**
 * What a web (KNB) sign-in page hands back with its result: whether it signed the user in.
 */
@Keep
public class H5Result {
    public boolean isLogin;
}
