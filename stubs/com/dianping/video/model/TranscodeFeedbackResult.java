// Stand-in for the video SDK's media data models: TranscodeFeedbackResult.
package com.dianping.video.model;

/** What the transcoder reports back after a failed pass: the audio format it needs. */
public class TranscodeFeedbackResult {
    public int sampleRate;
    public int channelCount;
}
