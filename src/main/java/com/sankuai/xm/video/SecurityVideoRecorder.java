/*
 * Adds nothing to VideoRecorder; the constructor passes the listener straight to it.
 */
package com.sankuai.xm.video;

import com.sankuai.xm.recorder.VideoRecordListener;
import com.sankuai.xm.recorder.VideoRecorder;

/**
 * The recorder the record screen uses.
 */
public class SecurityVideoRecorder extends VideoRecorder {

    public SecurityVideoRecorder(VideoRecordListener listener) {
        super(listener);
    }
}
