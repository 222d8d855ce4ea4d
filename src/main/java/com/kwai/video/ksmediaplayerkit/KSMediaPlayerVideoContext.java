package com.kwai.video.ksmediaplayerkit;

/**
 * What the app tells the player about the video it plays.
 */
public class KSMediaPlayerVideoContext {
    public String mVideoId;
    public long mClickTime;
    public String mPageName;
}
