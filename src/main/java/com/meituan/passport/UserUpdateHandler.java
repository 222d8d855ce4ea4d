package com.meituan.passport;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.dianping.titans.utils.StorageUtil;
import com.google.gson.Gson;
import com.meituan.passport.pojo.User;

/**
 * Refreshes the signed-in user from the details a web page has set in the container's shared
 * storage (under the same key that a web login leaves the user in).
 */
public final class UserUpdateHandler {
    static final String KEY_SET_USER_INFO = "Channel.Account.SetUserInfo";

    private final Context context;

    private UserUpdateHandler(Context context) {
        this.context = context;
    }

    public static UserUpdateHandler forContext(Context context) {
        return new UserUpdateHandler(context);
    }

    /**
     * Nothing changes while no one is signed in, or when the page left no user or one that can't
     * be read.
     */
    public void update(Activity activity) {
        UserCenter userCenter = UserCenter.getInstance(context);
        if (!userCenter.isLogin()) {
            return;
        }
        String userJson = StorageUtil.getSharedValue(activity, KEY_SET_USER_INFO);
        if (TextUtils.isEmpty(userJson)) {
            return;
        }
        User user;
        try {
            user = new Gson().fromJson(userJson, User.class);
        } catch (Exception e) {
            return;
        }
        if (user != null) {
            userCenter.updateUserInfo(user);
        }
    }
}
