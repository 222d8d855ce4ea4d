/*
 * Static helpers, one per OnTakeImageListener callback, each taking the listener and that
 * callback's arguments: base64 text, progress, remote URL, or error code and message.
 */
package com.sankuai.saas.foundation.media.listener;

public final class OnTakeImageListenerKt {

    public static void notifyBase64Encoded(OnTakeImageListener listener, String base64) {
    }

    public static void notifyError(OnTakeImageListener listener, int errCode, String errMsg) {
    }

    public static void notifyUpload(OnTakeImageListener listener, double progress) {
    }

    public static void notifyUploadCompleted(OnTakeImageListener listener, String remoteUrl) {
    }

}
