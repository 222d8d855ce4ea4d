// Stand-in for the video SDK's media data models: MediaCodecVideoInfo.
package com.dianping.video.model;

import android.util.Range;

/** Capabilities of the video codec in use, kept for reports. */
public class MediaCodecVideoInfo {

    public String codecName;
    public Range<Integer> supportedWidths;
    public Range<Integer> supportedHeights;
    public Range<Integer> bitrateRange;
    public Range<Integer> supportedFrameRates;
}
