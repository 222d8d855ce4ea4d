package com.meituan.android.mtplayer.video;

/**
 * The player kernel asked of {@link com.meituan.android.mtplayer.video.player.PlayerManager}: the
 * system media player or the IJK player.
 */
public enum PlayerType {
    TYPE_ANDROID,
    TYPE_IJK
}
