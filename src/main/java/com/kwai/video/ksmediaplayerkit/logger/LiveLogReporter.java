package com.kwai.video.ksmediaplayerkit.logger;

import android.content.Context;

import com.kwai.kanas.Kanas;
import com.kwai.video.waynecommon.LogReporter;

/**
 * Sends the engine's live play logs to the analytics SDK.
 */
public class LiveLogReporter implements LogReporter {
    private final Context context;

    public LiveLogReporter(Context context) {
        this.context = context;
    }

    @Override
    public void report(String key, String value) {
        Kanas.get().addCustomStatEvent(key, value);
    }
}
