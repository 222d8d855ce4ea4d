package com.kwai.video.ksmediaplayerkit.config;

import android.content.Context;

/**
 * The application context the kit runs in.
 */
public class ContextConfig {
    private static volatile Context appContext;

    public static void init(Context context) {
        appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

}
