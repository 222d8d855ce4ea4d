/*
 * Holds shared audio constants: fixed numbers for rates, channel counts, retries and gains, plus
 * file-suffix strings. Of these, AudioEngine uses BIT_RATE_LOW, as a factor in its 4096-byte chunk
 * size.
 */
package com.dianping.video.audio;

public class Constant {
    public static final boolean ENABLE_DEBUG = false;//是否开启debug

    /***** 常量 *****/
    public static final int UNSET_VALUE = -1;
    public static final int TIMEOUT_MS = 1000;
    public static final int SAMPLE_RATE = 44100;
    public static final int CHANNEL_COUNT = 2;
    public static final int MONO_CHANNELS = 1;
    public static final int BYTE_RATE = 88200;
    public static final int DEFAULT_SAMPLE_RATE = 44100;
    public static final int AAC_PROFILE_INDEX = 7;
    public static final int AAC_OBJECT_TYPE = 1;
    /**
     * Besides naming a rate, this value sizes AudioEngine's PCM buffers as BIT_RATE_LOW * 64, so
     * changing it also changes the chunk length handed to AACEncoder.
     */
    public static final int BIT_RATE_LOW = 64;
    public static final int BIT_RATE_HIGH = 128;
    public static final int CHANNEL_STEREO = 2;
    public static final int PERCENT_HALF = 50;
    public static final int PERCENT_FULL = 100;
    public static final int MAX_RETRY_COUNT = 9;
    public static final int RETRY_INTERVAL = 5;
    public static final float VOLUME_BOOST_GAIN = 1.1f;
    public static final float VOLUME_CUT_GAIN = 0.9f;

    public static final String IPG_SUFFIX = ".ipg";
    public static final String JPG_SUFFIX = ".jpg";
    public static final String PNG_SUFFIX = ".png";

    public static final String MP3_SUFFIX = ".mp3";
    public static final String LRC_SUFFIX = ".lrc";

    public static final String MP3_EXTENSION = ".mp3";
    public static final String PCM_SUFFIX = ".pcm";
}
