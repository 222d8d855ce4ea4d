/*
 * The integer states a player moves through, sent as the reason of event 10103 and checked by
 * VodPlayerImpl.isPrepared; they run from 0 to 6 with no gaps.
 */
package com.kwai.video.ksmediaplayerkit;

/**
 * The player's states, as event 10103 reports them.
 */
public class KSMediaPlayerConstants {
    public static final int KS_MEDIA_PLAYER_STATE_IDLE = 0;
    public static final int KS_MEDIA_PLAYER_STATE_ASYNC_PREPARING = 1;
    public static final int KS_MEDIA_PLAYER_STATE_PREPARED = 2;
    public static final int KS_MEDIA_PLAYER_STATE_PLAYING = 3;
    public static final int KS_MEDIA_PLAYER_STATE_PAUSED = 4;
    public static final int KS_MEDIA_PLAYER_STATE_COMPLETED = 5;
    public static final int KS_MEDIA_PLAYER_STATE_ERROR = 6;
}
