/*
 * Holds a task's result code and message, plus per-task details that the setters fill in: the BGM
 * path, overall start and end time, media format, output path and finished/cancelled flags. The
 * static constants name the success code and several negative failure codes. Equality and hash use
 * only the code, so any TaskState whose code matches a constant equals that constant, whatever its
 * message or other fields. The constants are single shared objects, so calling a setter on one
 * changes it for every holder.
 */
package com.dianping.video.monitor;

import android.media.MediaFormat;

import androidx.annotation.Nullable;

public class TaskState {

    public static final TaskState SUCCESS = new TaskState(200,"操作成功");
    public static final TaskState SOURCE_NOT_FOUND = new TaskState(- 10002,"源文件不存在");
    public static final TaskState BGM_NOT_FOUND = new TaskState(- 10003,"BGM文件不存在");
    public static final TaskState BGM_PROCESS_FAILED = new TaskState(- 10005,"BGM处理失败");
    public static final TaskState TARGET_CREATE_FAILED = new TaskState(- 10006,"创建目标文件失败");
    public static final TaskState TRANSCODE_FAILED = new TaskState(- 10008,"视频转码失败");
    public static final TaskState PERMISSION_CHECK_FAILED = new TaskState(- 10099,"权限检查失败");

    private String bgmPath;
    //视频总开始时间
    private long startTime = -1;
    //视频总结束时间
    private long endTime = -1;
    private MediaFormat mediaFormat;
    //用于设置结束
    private boolean finished;
    private boolean cancelled;
    private String outputPath;
    /**
     * Among the constants, 200 means success and every failure code is negative.
     */
    private int code;
    private String message;

    public TaskState(int code, String message) {
        this.code = code;
        this.message = message;
    }

    @Override
    public boolean equals(@Nullable Object obj) {
        if (this == obj) {return true;}
        // Message and all other fields are ignored, so new TaskState(200, "x") equals SUCCESS;
        // null fails the instanceof test and returns false.
        return obj instanceof TaskState && code == ((TaskState) obj).getCode();
    }

    @Override
    public int hashCode() {
        // Returns the code itself, which keeps hashing consistent with equals.
        return code;
    }

    public String getBgmPath() {
        return bgmPath;
    }

    public long getEndTime() {
        return endTime;
    }

    public int getCode() {
        return code;
    }

    public String getOutputPath() {
        return outputPath;
    }

    public String getMessage() {
        return message;
    }

    public MediaFormat getMediaFormat() {
        return mediaFormat;
    }

    public long getStartTime() {
        return startTime;
    }

    public boolean isCancelled() {
        return cancelled;
    }

    public boolean isFinished() {
        return finished;
    }

    public void setBgmPath(String bgmPath) {
        this.bgmPath = bgmPath;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public void setOutputPath(String outputPath) {
        this.outputPath = outputPath;
    }

    public void setCancelled(boolean cancelled) {
        this.cancelled = cancelled;
    }

    public void setFinished(boolean finished) {
        this.finished = finished;
    }

    public void setMediaFormat(MediaFormat mediaFormat) {
        this.mediaFormat = mediaFormat;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }
}
