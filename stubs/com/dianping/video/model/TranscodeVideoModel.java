// Stand-in for the video SDK's media data models: TranscodeVideoModel.
package com.dianping.video.model;

import com.dianping.video.videofilter.gpuimage.GPUImageFilterGroup;
import com.dianping.video.videofilter.transcoder.format.MediaFormatStrategy;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * A transcode job: its source, target and audio files, the frame geometry (source size and
 * rotation, the crop as fractions of each side or a 3:4 / 4:3 crop, offsets and scale, the output
 * size), the time range, speed and encoding settings, the filters, and the transcoder's feedback.
 */
public class TranscodeVideoModel {

    public String originVideoPath;
    public String targetVideoPath;
    public String workDir;
    public String cachePath;
    public String audioPath;
    public String aacPath;
    public String pcmPath;
    public String pcmCacheDir;
    public String musicPath;
    public boolean hasMusic;
    public boolean audioEnabled;
    public int audioMode;
    public boolean isEmptyAudio;
    public boolean needProcessAudio;
    public boolean skipAudioFilter;
    public long startTime;
    public long endTime;
    public long durationLimit;
    public boolean hasDurationLimit;
    public double speed;
    public int bitrate;
    public int frameRate;
    public boolean frameSkipping;
    public boolean fastStart;
    public boolean forceReencode;
    public boolean sliceEnabled;
    public boolean hardwareMode;
    public boolean softwareMode;
    public boolean hardwareDisabled;
    public int priority;
    public boolean needTransform;
    public float offsetX;
    public float offsetY;
    public double scaleX;
    public double scaleY;
    public MediaFormatStrategy formatStrategy;
    public GPUImageFilterGroup filterGroup;
    public RenderStrategyModel renderStrategy;
    public ArrayList<ArrayList<RenderFilterInfo>> renderFilters;
    public ArrayList<SectionFilterData> sectionFilters;
    public boolean extraInfoEnabled;
    public HashMap<String, String> extraInfo;
    public boolean isRetry;
    public boolean cancelled;
    public TranscodeFeedbackResult feedbackResult = new TranscodeFeedbackResult();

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
