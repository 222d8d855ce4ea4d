package com.sankuai.xm.recorder;

import com.sankuai.xm.log.MLog;

/**
 * Log of the video module, under the single "video" tag.
 */
public class VideoLog {
    private static final String TAG = "video";

    public static void error(String msg) {
        MLog.error(TAG, msg);
    }
}
