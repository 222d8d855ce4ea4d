/*
 * Collects metrics for one template preview playback and flattens them into a map for reporting.
 * fillFromModel copies canvas size, duration, device scores and segment counts from a model, and
 * setTaskInfo records the task. The add methods accumulate per-event timings together with
 * matching counters. reset zeroes only those playback timings so the same item can be reused for
 * another run, and toMap emits each public field under a short key.
 */
package com.dianping.video.template.monitor;

import android.content.Context;
import android.os.Build;

import com.dianping.video.template.model.TemplateModel;
import com.dianping.video.template.model.tracksegment.VideoTrackSegment;
import com.dianping.video.util.VideoUtils;

import java.util.HashMap;
import java.util.Map;

public class TemplatePreviewReportItem {
    /**
     * Stays -1 unless setTaskInfo is called with video type 3.
     */
    public String taskId = "-1";//任务ID
    public int originalWidth;//视频原始宽
    public int originalHeight;//视频原始高
    public long videoDuration;
    public int waitTime;
    /**
     * Read from the platform build info when the item is constructed.
     */
    public String hardware = Build.HARDWARE;
    public int videoCount;
    public int imageCount;
    public int videoType;
    public int sceneCount;
    public long firstFrameTime;
    public int videoFrameCount;
    public long videoFrameTotalTime;
    public long stallTime;
    public int stallCount;
    public long loopTime;
    public int loopCount;

    public String compositeId;
    public int hardwareLevel;
    public String hdrType;
    public String errorMessage;//播放错误信息
    public boolean softDecode;
    public int softErrorCode;
    public String softErrorMessage;

    private static final int TYPE_ZERO = 0;
    private static final int TYPE_ONE = 1;
    private static final int TYPE_TWO = 2;
    private static final int TYPE_THREE = 3;

    /**
     * Model-derived fields, task info, hardware data and error fields are left untouched, so only
     * per-run timings start over.
     */
    public void reset() {
        firstFrameTime = 0;
        stallCount = 0;
        stallTime = 0;
        videoFrameCount = 0;
        videoFrameTotalTime = 0;
        loopTime = 0;
        loopCount = 0;
        waitTime = 0;
    }

    /**
     * A new map is built on each call; null string fields such as errorMessage are stored as null
     * values, which HashMap allows.
     */
    public Map<String, Object> toMap() {
        Map<String, Object> map = new HashMap<>();
        map.put("tid", taskId);
        map.put("ow", originalWidth);
        map.put("oh", originalHeight);
        map.put("vd", videoDuration);
        map.put("vids", videoCount);
        map.put("imgs", imageCount);
        map.put("vt", videoType);
        map.put("sc", sceneCount);
        map.put("fft", firstFrameTime);
        map.put("vfts", videoFrameCount);
        map.put("vft", videoFrameTotalTime);
        map.put("wt", waitTime);
        map.put("sts", stallCount);
        map.put("st", stallTime);
        map.put("lts", loopCount);
        map.put("lt", loopTime);
        map.put("cid", compositeId);
        map.put("level", hardwareLevel);
        map.put("hardware", hardware);
        map.put("hdrType", hdrType);
        map.put("errorMsg", errorMessage);
        map.put("softDecode", softDecode);
        map.put("softErrorCode", softErrorCode);
        map.put("softErrorMsg", softErrorMessage);
        return map;
    }

    public void fillFromModel(TemplateModel model, Context context) {
        originalWidth = model.getCanvasWidth();
        originalHeight = model.getCanvasHeight();
        videoDuration = model.getDuration();
        hardwareLevel = VideoUtils.getDeviceScore(context);
        hdrType = VideoUtils.getHdrTypes(context);
        // Counts are zeroed first so calling this again on the same item recounts rather than
        // adds; the main and the overlay segment lists both feed the two counts.
        videoCount = 0;
        imageCount = 0;
        for (VideoTrackSegment segment : model.getVideoSegments()) {
            if (segment.hasAudio()) {
                imageCount++;
            } else {
                videoCount++;
            }
        }
        for (VideoTrackSegment segment : model.getVideoOverlaySegments()) {
            if (segment.hasAudio()) {
                imageCount++;
            } else {
                videoCount++;
            }
        }
    }

    public void setTaskInfo(String taskId, int videoType, String compositeId) {
        this.videoType = videoType;
        // For any other type the previous task ID, by default -1, is kept, while videoType and
        // compositeId are overwritten on every call.
        if (this.videoType == TYPE_THREE) {
            this.taskId = taskId;
        }
        this.compositeId = compositeId;
    }

    /**
     * Each call adds one sample, so two calls with 16 and 20 give videoFrameCount 2 and
     * videoFrameTotalTime 36, an average of 18 per frame.
     */
    public void addVideoFrameTime(long totalTime) {
        videoFrameCount++;
        videoFrameTotalTime += totalTime;
    }

    public void addLoopTime(long loopTime) {
        this.loopTime += loopTime;
        loopCount++;
    }

    /**
     * Count and total grow together; two stalls of 120 and 80 leave stallCount 2 and stallTime
     * 200.
     */
    public void addStallTime(long stallTime) {
        this.stallTime += stallTime;
        stallCount++;
    }
}
