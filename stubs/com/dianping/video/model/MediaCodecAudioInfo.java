// Stand-in for the video SDK's media data models: MediaCodecAudioInfo.
package com.dianping.video.model;

import android.util.Range;

/** Capabilities of the audio codec in use, kept for reports. */
public class MediaCodecAudioInfo {

    public String codecName;
    public Range<Integer> bitrateRange;
    public int[] supportedSampleRates;
    public Range<Integer>[] supportedSampleRateRanges;
    public int maxInputChannelCount;
}
