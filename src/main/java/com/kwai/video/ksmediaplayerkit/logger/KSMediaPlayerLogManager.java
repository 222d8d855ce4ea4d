/*
 * Holds one eagerly made instance whose reporter starts null and is replaced by each setReporter
 * call; the field is volatile, so a reporter set on one thread is seen by the others.
 */
package com.kwai.video.ksmediaplayerkit.logger;

import com.kwai.video.waynecommon.LogReporter;

/**
 * Holds the reporter the kit's play logs go to.
 */
public class KSMediaPlayerLogManager {
    private static final KSMediaPlayerLogManager INSTANCE = new KSMediaPlayerLogManager();
    private volatile LogReporter reporter;

    public static KSMediaPlayerLogManager getInstance() {
        return INSTANCE;
    }

    public void setReporter(LogReporter logReporter) {
        reporter = logReporter;
    }
}
