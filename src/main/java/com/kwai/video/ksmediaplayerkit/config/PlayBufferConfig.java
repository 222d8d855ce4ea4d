/*
 * Holds four public int buffer settings in milliseconds with no logic of its own, and @Keep
 * preserves the class and its fields under shrinking. toString prints only the first two fields.
 */
package com.kwai.video.ksmediaplayerkit.config;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

@Keep
public class PlayBufferConfig {
    public int maxBufferTimeBspMs;
    public int maxBufferDurationMs;
    public int maxBlockBufferCostMs;
    public int playBlockBufferMs;

    @Override
    @NonNull
    public String toString() {
        return "maxBufferBeforeStartPlay: " + maxBufferTimeBspMs + "\nplayBufferTimeMs: " + maxBufferDurationMs;
    }
}
