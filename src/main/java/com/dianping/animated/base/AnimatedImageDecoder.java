package com.dianping.animated.base;

import android.graphics.Bitmap;

import java.io.InputStream;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Decodes an animated image and steps through its frames with a frame pointer. Loading methods
 * return one of the STATUS_ codes.
 */
public interface AnimatedImageDecoder {

    /**
     * File read status: No errors.
     */
    int STATUS_OK = 0;

    /**
     * File read status: Error decoding file.
     */
    int STATUS_FORMAT_ERROR = 1;

    /**
     * File read status: Unable to open source.
     */
    int STATUS_OPEN_ERROR = 2;

    /**
     * File read status: Animation images are only partially decoded.
     */
    int STATUS_PARTIAL_DECODE = 3;

    /**
     * File read status: image is cleared。
     */
    int STATUS_CLEARED = 4;

    /**
     * Frame index meaning that no frame is selected.
     */
    int NO_FRAME = -1;

    /**
     * Marks ints holding a STATUS_ code. It has source retention, so nothing is kept at runtime.
     */
    @Retention(RetentionPolicy.SOURCE)
    @interface AnimatedImageDecodeStatus {}

    int getLoopCount();

    void resetFrameIndex();

    void clear();

    int getCurrentFrameIndex();

    int readFromStream(InputStream inputStream, int contentLength);

    @AnimatedImageDecodeStatus
    int getStatus();

    int getWidth();

    int getFrameCount();

    Bitmap getNextFrame();

    int getCurrentFrameDelay();

    int getFrameDelay(int n);

    void advance();

    int getHeight();

    int read(byte[] data);
}
