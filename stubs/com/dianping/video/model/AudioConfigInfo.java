// Stand-in for the video SDK's media data models: AudioConfigInfo.
package com.dianping.video.model;

/** Audio settings of a composition: PCM format, AAC encoder settings and processing switches. */
public class AudioConfigInfo {

    public int sampleRate = 44100;
    public int channelCount = 2;
    /** Bits per sample (16 or 8). */
    public int bitWidth = 16;
    public int bitRate = 128000;
    public int maxInputSize = 16384;
    public boolean enabled;
    public boolean volumeEnabled;
    public boolean mirrorEnabled;
    public boolean enableNoProcessAudio;
    public boolean enableFlavorDecoder;
    public boolean flavorEncoderEnabled;
    public boolean encodeSpeedUpEnabled;
}
