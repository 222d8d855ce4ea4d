package com.sankuai.xm.video;

import android.content.Context;
import android.content.Intent;

import java.io.File;

/**
 * Entry of the video module: opens the record screen for a caller and keeps the caller's
 * callback, the directory new videos go to and the longest recording allowed.
 */
public class VideoAgent {
    // 默认最长录制时长
    private static final int DEFAULT_MAX_DURATION_MS = 10 * 1000;

    private static final VideoAgent INSTANCE = new VideoAgent();

    private volatile RecordCallback recordCallback;
    private volatile String videoDir;
    private volatile int maxDuration = DEFAULT_MAX_DURATION_MS;

    public static VideoAgent getInstance() {
        return INSTANCE;
    }

    public RecordCallback getRecordCallback() {
        return recordCallback;
    }

    public int getMaxDuration() {
        return maxDuration;
    }

    public String getVideoDir() {
        return videoDir;
    }

    public void setVideoDir(String videoDir) {
        this.videoDir = videoDir;
    }

    /**
     * Opens the record screen; the new video goes to the video directory, named by the time, and
     * the outcome goes to callback.
     */
    public void startRecordVideo(Context context, RecordCallback callback) {
        recordCallback = callback;
        String dir = videoDir;
        if (dir == null) {
            dir = context.getFilesDir().getAbsolutePath();
        }
        String videoPath = new File(dir, System.currentTimeMillis() + ".mp4").getAbsolutePath();
        Intent intent = new Intent(context, RecordVideoActivity.class);
        intent.putExtra(RecordVideoActivity.VIDEO_PATH_EXTRA, videoPath);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
