// Stand-in for the React Native host's key-value storage (developer settings such as the debug host),
// kept in one CIP storage channel.
package com.facebook.react.common;

import android.content.Context;

import com.meituan.android.cipstorage.CIPStorageCenter;

public class ReactCIPStorageCenter {

    private static final String STORE_NAME = "react_native_storage";

    /** The storage channel. */
    public static CIPStorageCenter a(Context context) {
        return CIPStorageCenter.instance(context.getApplicationContext(), STORE_NAME);
    }

    /** Stores a string. */
    public static void a(Context context, String key, String value) {
        a(context).setString(key, value);
    }

    public static void setString(Context context, String key, String value) {
        a(context, key, value);
    }

    public static String getString(Context context, String key, String defaultValue) {
        return a(context).getString(key, defaultValue);
    }
}
