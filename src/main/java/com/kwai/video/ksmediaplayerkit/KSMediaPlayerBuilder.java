/*
 * Collects a player's options through chained setters, each returning the same builder, and build
 * makes a player from them. Nothing is checked or copied when set, so a later call to a setter
 * overwrites an earlier one.
 */
package com.kwai.video.ksmediaplayerkit;

import android.content.Context;

import com.kwai.video.ksmediaplayerkit.config.PlayBufferConfig;
import com.kwai.video.ksmediaplayerkit.internal.VodPlayerImpl;

/**
 * Collects a player's source and options; build makes the player.
 */
public class KSMediaPlayerBuilder {

    /**
     * Kept as passed to the constructor and handed to the player on each build.
     */
    final Context context;
    String dataSource;
    int startPlayType;
    boolean enableFirstFrameForceRender;
    int forceDecodeType;
    long seekAtStartMs;
    int videoBlockThreshold;
    PlayBufferConfig playBufferConfig;
    int playerType;
    /**
     * The only option that starts true; every other field starts at Java's zero, false or null
     * until its setter runs.
     */
    boolean enableAdjustRateVoice = true;

    public KSMediaPlayerBuilder(Context context) {
        this.context = context;
    }

    public KSMediaPlayerBuilder setDataSource(String url) {
        dataSource = url;
        return this;
    }

    public KSMediaPlayerBuilder setStartPlayType(int type) {
        startPlayType = type;
        return this;
    }

    public KSMediaPlayerBuilder setEnableFirstFrameForceRender(boolean enable) {
        enableFirstFrameForceRender = enable;
        return this;
    }

    public KSMediaPlayerBuilder setForceDecodeType(int type) {
        forceDecodeType = type;
        return this;
    }

    /**
     * The start position in milliseconds; VodPlayerImpl seeks there once prepared, and only when
     * the value is above zero.
     */
    public KSMediaPlayerBuilder seekAtStart(long msec) {
        seekAtStartMs = msec;
        return this;
    }

    public KSMediaPlayerBuilder setVideoBlockThreshold(int thresholdMs) {
        videoBlockThreshold = thresholdMs;
        return this;
    }

    public KSMediaPlayerBuilder setPlayBufferConfig(PlayBufferConfig config) {
        playBufferConfig = config;
        return this;
    }

    public KSMediaPlayerBuilder setPlayerType(int type) {
        playerType = type;
        return this;
    }

    public KSMediaPlayerBuilder setEnableAdjustRateVoice(boolean enable) {
        enableAdjustRateVoice = enable;
        return this;
    }

    /**
     * Each call makes a new VodPlayerImpl from the context, source, start seek and player type as
     * they stand now, so one builder can make several players.
     */
    public IKSMediaPlayer build() {
        return new VodPlayerImpl(context, dataSource, seekAtStartMs, playerType);
    }
}
