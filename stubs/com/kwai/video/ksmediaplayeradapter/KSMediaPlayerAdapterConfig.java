// Stand-in for the Kwai player adapter's setup (the engine layer between the kit and its players): keeps the context and app config handed in.
package com.kwai.video.ksmediaplayeradapter;

import android.content.Context;

import com.kwai.video.ksmediaplayeradapter.model.c_2;

public class KSMediaPlayerAdapterConfig {
    private static volatile Context context;
    private static volatile c_2 appConfig;

    public static void init(Context appContext, c_2 config) {
        context = appContext;
        appConfig = config;
    }
}
