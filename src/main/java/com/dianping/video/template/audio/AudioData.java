package com.dianping.video.template.audio;

import java.nio.ShortBuffer;

/**
 * One chunk of samples from a segment, with its volume and timestamp, for the mixer.
 */
public class AudioData {
    public long timeUs; //pts in video time
    public ShortBuffer samples;
    public float volume;
    public int sampleRate;
    /** MediaCodec buffer flags; BUFFER_FLAG_END_OF_STREAM marks the chunk after the last. */
    public int flags;

}
