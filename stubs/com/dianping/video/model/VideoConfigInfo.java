// Stand-in for the video SDK's media data models: VideoConfigInfo.
package com.dianping.video.model;

/** Video settings of a composition: output size and encoder settings, and processing switches. */
public class VideoConfigInfo {

    public int width;
    public int height;
    public int bitrate;
    public double bitrateMultiple = 1.0;
    public int frameRate = 30;
    public int iFrameInterval = 1;
    public boolean enableHevc;
    public boolean enableHighProfile;
    /** Whether encoder codecs (not decoders) are listed when picking a codec by MIME type. */
    public boolean codecSelectConfig = true;
    public String encoderCodecName;
    public boolean enabled;
    public boolean async;
    public boolean templateEnabled;
    public boolean encodeSpeedUpEnabled;
    public boolean enableNoProcessVideo;
    public int renderMode;
    public int processMode;

    /** Height first, then width; the bitrate defaults to about 4 bits per pixel per second at 30 fps. */
    public VideoConfigInfo(int height, int width) {
        this.height = height;
        this.width = width;
        this.bitrate = width * height * 4;
    }
}
