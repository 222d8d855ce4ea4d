/*
 * Receives one worker's outcome for a frame: a success result, a failure, or a zoom rate.
 */
package com.sankuai.saas.foundation.ebar.decode;

import androidx.annotation.NonNull;

public interface DecodeCallback {

    void onDecodeSuccess(@NonNull CallBackResult result);

    void onDecodeFail();

    /**
     * @param zoomRate 缩放比率
     */
    void onZoom(float zoomRate);
}
