package com.meituan.android.privacy.interfaces;

/**
 * 读取剪切板内容回调
 */
public interface IClipboardCallback {
    /**
     * 读取成功
     *
     * @param text  读取到的内容
     * @param cache 是否为缓存内容
     */
    void onSuccess(String text, boolean cache);

    /**
     * 读取失败
     *
     * @param errorCode 错误码 {@link ERROR}
     * @param msg       错误信息
     * @param e         异常（如果有）
     */
    void onError(int errorCode, String msg, Throwable e);

    /**
     * 错误码
     */
    interface ERROR {
        /**
         * Codes run from -1 down to -5 with no gaps, so every failure is negative and distinct
         * from any other.
         */
        int ERROR_UNKNOWN = -1;
        int ERROR_TIMEOUT = -2;
        int ERROR_DENIED = -3;
        int ERROR_FAILED = -4;
        int ERROR_CANCELLED = -5;
    }
}
