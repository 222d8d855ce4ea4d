package com.meituan.passport.sso;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Pair;

import com.google.gson.Gson;
import com.meituan.passport.pojo.User;

/**
 * The signed-in user and its SSO record, kept in the app's shared preferences so that the user
 * survives a restart.
 */
public final class SSOSharePrefrenceHelper {
    private static final String PREFERENCES = "passport_sso";
    private static final String KEY_USER = "user";
    private static final String KEY_SSO_ID = "sso_id";
    private static final String KEY_SSO_TOKEN = "sso_token";
    private static final String KEY_TOKEN_UPDATE_TIME = "token_update_time";

    private SSOSharePrefrenceHelper() {
    }

    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    /**
     * Stores the user; a null user removes the stored one.
     */
    public static void saveUser(Context context, User user) {
        SharedPreferences.Editor editor = preferences(context).edit();
        if (user == null) {
            editor.remove(KEY_USER);
        } else {
            editor.putString(KEY_USER, new Gson().toJson(user));
        }
        editor.apply();
    }

    /**
     * The stored user and its SSO id, or null when no user is stored.
     */
    public static Pair<User, String> getUserPair(Context context) {
        String json = preferences(context).getString(KEY_USER, null);
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        return new Pair<>(new Gson().fromJson(json, User.class), getSsoId(context));
    }

    /**
     * Records the token as the SSO record of user id, stamped with the current time.
     */
    public static void saveToken(Context context, String token, long id) {
        preferences(context).edit()
                .putString(KEY_SSO_ID, String.valueOf(id))
                .putString(KEY_SSO_TOKEN, token)
                .putLong(KEY_TOKEN_UPDATE_TIME, System.currentTimeMillis())
                .apply();
    }

    public static String getSsoId(Context context) {
        return preferences(context).getString(KEY_SSO_ID, null);
    }

    /**
     * 0 when no token was recorded.
     */
    public static long getTokenUpdateTime(Context context) {
        return preferences(context).getLong(KEY_TOKEN_UPDATE_TIME, 0);
    }
}
