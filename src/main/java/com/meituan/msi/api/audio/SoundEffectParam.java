package com.meituan.msi.api.audio;

import com.meituan.msi.annotations.MsiSupport;

/**
 * Request of playCustomSoundEffect: the sound file to play.
 */
@MsiSupport
public class SoundEffectParam {
    public String filePath;
}
