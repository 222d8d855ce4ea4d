package com.meituan.passport.pojo;

import androidx.annotation.Keep;

/**
 * What the server tells of the user behind a sign-in ticket, before signing in with it.
 */
@Keep
public class UserBaseInfo {
    public String username;
    public String mobile;
}
