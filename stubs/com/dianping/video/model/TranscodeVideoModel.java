// Stand-in for the video SDK's media data models: TranscodeVideoModel.
package com.dianping.video.model;

/**
 * A transcode job's frame geometry: the source size and rotation, the crop (fractions of each
 * side, or a 3:4 / 4:3 crop) and the resulting output size.
 */
public class TranscodeVideoModel {

    public int width;
    public int height;
    public int rotation;
    public boolean cropTo3x4;
    public boolean cropTo4x3;
    public float cropLeft;
    public float cropTop;
    public float cropRight;
    public float cropBottom;
    public int outputWidth;
    public int outputHeight;
}
