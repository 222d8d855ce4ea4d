package com.meituan.passport.pojo;

import androidx.annotation.Keep;

/**
 * A signed-in user as the sign-in server answers it.
 */
@Keep
public class User {
    public long id;
    public String username;
    public String mobile;
    public String token;
}
