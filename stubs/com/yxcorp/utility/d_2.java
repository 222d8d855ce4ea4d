// Stand-in for the Kwai utility library's context holder (obfuscated `d`).
package com.yxcorp.utility;

import android.content.Context;

public class d_2 {
    private static volatile Context context;

    public static void a(Context appContext) {
        context = appContext;
    }
}
