// Stand-in for the platform sign-in SDK's user center, a sign-in service: no one can sign in here, so
// there is never a signed-in user.
package com.meituan.passport;

import android.content.Context;

public final class UserCenter {
    private static final UserCenter INSTANCE = new UserCenter();

    private UserCenter() {
    }

    public static UserCenter getInstance(Context context) {
        return INSTANCE;
    }

    public boolean isLogin() {
        return false;
    }

    /**
     * -1: no signed-in user.
     */
    public long getUserId() {
        return -1L;
    }

    public String getToken() {
        return null;
    }
}
