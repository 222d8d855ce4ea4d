/*
 * Receives audio bytes with an index, or a failure code, for a segment id.
 */
package com.meituan.ai.speech.embedtts;

import androidx.annotation.Keep;

@Keep
public interface TTSCallback {
    void success(String segmentId, int index, byte[] bytes);

    void failed(String segmentId, int code, String message);
}
