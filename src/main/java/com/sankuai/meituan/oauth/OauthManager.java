/*
 * A process-wide singleton over the private "oauth" preferences, where each site's token sits
 * under the site's key; removeToken deletes one such entry.
 */
package com.sankuai.meituan.oauth;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keeps the third-party sign-in tokens (one per site: "sina", "renren", "tencent",
 * "tencent_weibo") in the "oauth" preferences.
 */
public class OauthManager {

    /**
     * It is volatile so that the double-checked lock in getInstance hands other threads a fully
     * built instance.
     */
    private static volatile OauthManager instance;

    private final SharedPreferences preferences;

    private OauthManager(Context context) {
        preferences = context.getSharedPreferences("oauth", Context.MODE_PRIVATE);
    }

    public static OauthManager getInstance(Context context) {
        if (instance == null) {
            synchronized (OauthManager.class) {
                if (instance == null) {
                    // Only the first caller's context is used; contexts passed on later calls are
                    // ignored.
                    instance = new OauthManager(context);
                }
            }
        }
        return instance;
    }

    public void removeToken(String type) {
        // apply writes in the background; removing a key that is absent changes nothing.
        preferences.edit().remove(type).apply();
    }
}
