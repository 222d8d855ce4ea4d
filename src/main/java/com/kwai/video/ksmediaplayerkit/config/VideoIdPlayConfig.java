package com.kwai.video.ksmediaplayerkit.config;

/**
 * The two values of the video-id play config that the player adapter reads.
 */
public class VideoIdPlayConfig {
    public int primaryValue;
    public int secondaryValue;
}
