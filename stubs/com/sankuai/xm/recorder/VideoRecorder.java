// Stand-in for the IM SDK's camera video recorder, a video codec engine: there is no camera or encoder here, so init reports a camera init error (2) and nothing is recorded.
package com.sankuai.xm.recorder;

import android.app.Activity;
import android.view.SurfaceHolder;

public class VideoRecorder {

    public static final int ERROR_CAMERA_INIT = 2;

    protected final VideoRecordListener listener;

    public VideoRecorder(VideoRecordListener listener) {
        this.listener = listener;
    }

    public void init(Activity activity) {
        if (listener != null) {
            listener.onError(ERROR_CAMERA_INIT, "no camera");
        }
    }

    public void setSurfaceHolder(SurfaceHolder holder) {
    }

    public void startRecord(String videoPath) {
    }

    public void stopRecord() {
    }

    public void cancelRecord() {
    }

    public void focus() {
    }

    public void release() {
    }
}
