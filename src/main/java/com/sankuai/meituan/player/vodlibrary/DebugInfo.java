/*
 * A plain mutable record of one play's engine statistics: the urls, codecs, size and frame rate,
 * the bitrates, the audio and video cache levels, stalls and dropped frames, and the step costs
 * and timestamps on the way to the first frame. Nothing here computes or checks a value.
 */
package com.sankuai.meituan.player.vodlibrary;

/**
 * The engine's debug detail of the current play (IMTVodPlayer.getDebugDetail); empty when the
 * player has no engine.
 */
public class DebugInfo {
    /**
     * Every field starts at Java's default (null, 0 or 0f) and keeps it unless the engine fills
     * it, so a zero can mean "not reported" rather than a measured zero.
     */
    public String version;
    public String inputUrl;
    public String playingUrl;
    public String videoCodec;
    public String audioCodec;
    public long duration;
    public int width;
    public int height;
    public float metaFps;
    public String deviceId;
    public String host;
    public String ip;
    public int playerType;
    public float videoBitrate;
    public long playableDuration;
    public float audioBitrate;
    /**
     * Each track's cache is given twice: once as a duration in milliseconds and once as a byte
     * count.
     */
    public long audioCacheDurationMs;
    public long audioCacheBytes;
    public long videoCacheDurationMs;
    public long videoCacheBytes;
    public float videoDecodeFps;
    public int blockCnt;
    public long blockTimeMs;
    public int dropFrame;
    public int videoRenderDroppedFrame;
    public int decodeDroppedFrame;
    /**
     * The first-screen cost, timestamp, step and vpp fields break the time to the first frame into
     * stages.
     */
    public String firstScreenStepCostInfo;
    public long firstScreenWithoutAppCost;
    public long totalCostFirstScreen;
    public long firstScreenCostDnsAnalyze;
    public long firstScreenCostHTTPConnect;
    public long firstScreenCostOpenInput;
    public long firstScreenCostFindStreamInfo;
    public long firstScreenCostDecodeFirstFrame;
    public long stepCostFirstFrameReceived;
    public long firstScreenTimeHttpFstData;
    public long firstScreenTimePktReceive;
    public long stepCostFirstFrameRender;
    public long firstScreenTimeCodecOpen;
    public long firstScreenTimeWaitForPlay;
    public long firstScreenTimePreDecode;
    public long vppDispatch;
    public long vppThreadDispatch;
    public long vppBeforeSinkPrepare;
    public long vppSinkPrepare;
    public long vppSinkMarkCur;
    public long vppFramePrepare;
    public long vppFrameRender;
    public long vppFramePresent;
    public long localCacheSize;
    public long videoRenderBytes;
    public long tsFirstFrameForceScreen;
    public long tsFirstFrameScreen;
    public long tsFirstFrameDecoded;
    public float downloadSpeed;
}
