package com.kwai.video.ksmediaplayerkit.logger;

import android.content.Context;

import com.kwai.kanas.Kanas;
import com.kwai.video.waynecommon.LogReporter;

/**
 * Sends the engine's vod play logs to the analytics SDK.
 */
public class VodLogReporter implements LogReporter {
    private final Context context;

    public VodLogReporter(Context context) {
        this.context = context;
    }

    @Override
    public void report(String key, String value) {
        Kanas.get().addCustomStatEvent(key, value);
    }
}
