package com.sankuai.xm.recorder;

/**
 * Told of a video recorder's progress: ready, recording started, finished with the file's
 * properties, cancelled, or failed with an error code.
 */
public interface VideoRecordListener {

    void onPrepared();

    void onStart(String videoPath, String coverPath);

    void onFinish(String videoPath, String coverPath, int duration, int fps, short bitRate, short videoWidth, int videoHeight, int videoSize);

    void onCancel(String videoPath, String coverPath);

    void onError(int error, String message);
}
