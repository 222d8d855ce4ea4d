package com.meituan.passport.plugins;

import android.content.Context;
import android.util.Pair;

import com.meituan.passport.pojo.User;
import com.meituan.passport.sso.SSOSharePrefrenceHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * The signed-in users shared for single sign-on (SSO), loaded from the SDK's shared store.
 */
public final class NewSSOLoginInfoHook {

    private static final NewSSOLoginInfoHook INSTANCE = new NewSSOLoginInfoHook();

    private volatile List<User> loginInfos = new ArrayList<>();

    public static NewSSOLoginInfoHook getInstance() {
        return INSTANCE;
    }

    /**
     * Reloads the shared users; none where the store holds no user.
     */
    public void loadLoginInfo(Context context) {
        List<User> infos = new ArrayList<>();
        Pair<User, String> userPair = SSOSharePrefrenceHelper.getUserPair(context);
        if (userPair != null && userPair.first != null) {
            infos.add(userPair.first);
        }
        loginInfos = infos;
    }
}
