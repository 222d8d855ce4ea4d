/*
 * Contract for sending one image to a recognition backend, reporting the outcome through a
 * callback, with lifecycle hooks around it.
 */
package com.meituan.android.edfu.mbar.netservice;

public interface IImageNetProcessor {

    interface IRecognitionCallback {
        void onSuccess(Object msg);

        /**
         * In NetDetector, type is the value passed to recognize, echoed back so callers can tell
         * requests apart.
         */
        void onServerFailure(int serverCode, String serverMessage, int type);

        void onError(String reason, int type);
    }

    /**
     * 识别
     */
    void recognize(int androidImageFormat, int type, byte[] data, IRecognitionCallback callback);

    void init();

    void release();

    void start();

    void stop();

}
