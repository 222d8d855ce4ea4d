package com.meituan.msi.api.audio;

import com.meituan.msi.annotations.MsiSupport;

/**
 * Result of playCustomSoundEffect: the loaded sample, for releaseCustomSoundEffect.
 */
@MsiSupport
public class SoundEffectResponse {
    public int soundId;
}
