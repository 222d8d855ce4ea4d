package com.meituan.ai.speech.fusetts.player.tracker;

import android.media.AudioDeviceInfo;

/**
 * Told which output device the player's audio track is routed to.
 */
public interface IAudioTrackCallback {

    void onRoutedDevice(AudioDeviceInfo routedDevice);
}
