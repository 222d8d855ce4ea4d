// Stand-in for the logging SDK's preferences: the app's private shared preferences of the name.
package com.dianping.networklog.util;

import android.content.Context;
import android.content.SharedPreferences;

public final class LoganPreferences {
    private LoganPreferences() {
    }

    public static SharedPreferences getSharedPreferences(Context context, String name) {
        return context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }
}
