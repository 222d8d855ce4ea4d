/*
 * Empties the two legacy SharedPreferences files named in PREFERENCES_NAMES, using apply so each
 * clear is written asynchronously.
 */
package com.dianping.base.push.pushservice.util;

import android.content.Context;

public class PreferencesCompatibility {

    private static final String[] PREFERENCES_NAMES = {
            "dppushservice", "medusa"
    };

    public static void clearLegacyPreferences(Context context) {
        for (String name : PREFERENCES_NAMES) {
            context.getSharedPreferences(name, Context.MODE_PRIVATE).edit().clear().apply();
        }
    }
}
