/*
 * Receives log lines at five levels, from verbose to error, each with a tag, a message and a
 * Throwable that may be null.
 */
package com.kwai.video.ksmediaplayerkit.logger;

import androidx.annotation.Nullable;

/**
 * Receives the kit's and its engine's log lines.
 */
public interface KSMediaPlayerLogListener {

    void v(String tag, String msg, @Nullable Throwable tr);

    void d(String tag, String msg, @Nullable Throwable tr);

    void i(String tag, String msg, @Nullable Throwable tr);

    void w(String tag, String msg, @Nullable Throwable tr);

    void e(String tag, String msg, @Nullable Throwable tr);
}
