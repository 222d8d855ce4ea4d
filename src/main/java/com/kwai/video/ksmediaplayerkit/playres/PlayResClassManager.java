/*
 * Keeps one process-wide holder for the latest play-resolution class config; updateConfig replaces
 * the reference outright, and the volatile field makes the newest one visible to other threads.
 */
package com.kwai.video.ksmediaplayerkit.playres;

import com.kwai.video.ksmediaplayerkit.config.PlayResClassConfig;

/**
 * Holds the play-resolution classes of the latest config.
 */
public class PlayResClassManager {
    private static final PlayResClassManager INSTANCE = new PlayResClassManager();
    private volatile PlayResClassConfig config;

    public static PlayResClassManager getInstance() {
        return INSTANCE;
    }

    public void updateConfig(PlayResClassConfig newConfig) {
        config = newConfig;
    }
}
