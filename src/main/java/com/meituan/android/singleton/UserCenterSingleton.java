package com.meituan.android.singleton;

import com.meituan.passport.UserCenter;

/**
 * The passport's user center of the app-wide context.
 */
public class UserCenterSingleton {

    public static UserCenter getInstance() {
        return UserCenter.getInstance(ContextSingleton.getContext());
    }
}
