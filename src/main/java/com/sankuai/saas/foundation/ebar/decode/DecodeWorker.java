/*
 * Frame decoder: decode takes image bytes with size, stride, format and rotation, while start,
 * stop and release control the worker.
 */
package com.sankuai.saas.foundation.ebar.decode;

import androidx.annotation.NonNull;

public interface DecodeWorker {

    void decode(@NonNull byte[] data, int width, int height, int stride, int format, int rotation);

    void stop();

    void start();

    void release();

    boolean isRunning();
}
