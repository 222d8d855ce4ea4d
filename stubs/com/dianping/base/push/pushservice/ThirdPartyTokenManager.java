// Stand-in for the push SDK's vendor token store: tokens per channel in shared preferences.
package com.dianping.base.push.pushservice;

import android.content.Context;

public final class ThirdPartyTokenManager {
    private static final String PREFS = "push_third_party_token";

    private ThirdPartyTokenManager() {
    }

    public static void saveToken(Context context, int channel, String token) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString(String.valueOf(channel), token).apply();
    }

    public static String getToken(Context context, int channel) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(String.valueOf(channel), null);
    }

    public static void clearToken(Context context, int channel) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().remove(String.valueOf(channel)).apply();
    }
}
