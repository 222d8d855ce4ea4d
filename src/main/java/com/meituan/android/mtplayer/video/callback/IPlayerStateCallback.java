package com.meituan.android.mtplayer.video.callback;

/**
 * Told of the player's state and progress (a cover view shows them).
 */
public interface IPlayerStateCallback {

    void onPlayStateChanged(int state);

    void onProgressUpdate(int cur, int total, int bufferPercent);
}
